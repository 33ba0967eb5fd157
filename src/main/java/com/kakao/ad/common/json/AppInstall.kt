package com.kakao.ad.common.json

/** Sent once per install, the first time the app becomes active. */
class AppInstall : Event()
