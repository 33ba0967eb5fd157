package com.kakao.ad.common.json

/** An event for the tracking server; its code is the class's simple name (see AdTracker.track). */
abstract class Event
