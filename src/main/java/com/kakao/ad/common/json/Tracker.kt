package com.kakao.ad.common.json

/** What is posted to the tracking server, as JSON under these names (nulls left out). */
class Tracker {
    var track_id: String? = null
    var ad_id: String? = null
    var event_code: String? = null
    var site: Site? = null
    var sdk: Sdk? = null
    var device: Device? = null
    var page: Page? = null
    var params: Event? = null
}

class Site {
    var identifier: String? = null
    var app_version: String? = null
}

class Sdk {
    var type: String? = null
    var version: String? = null
}

class Device {
    var dnt: String? = null
    var carrier: String? = null
    var network: String? = null
}

class Page {
    var ref_url: String? = null
}
