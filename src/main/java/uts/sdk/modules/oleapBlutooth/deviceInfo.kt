package uts.sdk.modules.oleapBlutooth

import io.dcloud.uts.UTSObject

/**
 * A device found by discovery.
 */
open class deviceInfo(
    var name: String? = null,
    var deviceId: String
) : UTSObject()
