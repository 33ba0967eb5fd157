package com.kakao.ad.common.json

/** Sent once per AdTracker, when the app becomes active. */
class AppLaunch : Event()
