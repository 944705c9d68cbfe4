package com.syvitia.tsh.bean

/** The icons of the notification shown for a new reply while the panel is closed. */
class IGGTSHybirdNotificationConfig {
    var smallIcon = 0
    var largeIcon = 0
}
