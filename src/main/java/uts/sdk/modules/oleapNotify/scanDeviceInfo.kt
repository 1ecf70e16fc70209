package uts.sdk.modules.oleapNotify

import io.dcloud.uts.UTSJSONObject

/**
 * A device found by the scan: deviceId and name, as ScanningCallBack builds it.
 */
typealias scanDeviceInfo = UTSJSONObject
