package uts.sdk.modules.oleapBlutooth

import io.dcloud.uts.UTSObject

// 定义 UTSObject
public open class DeviceFoundOptions constructor(
    public open var success: ((deviceInfo : deviceInfo) -> Unit)? = null,
    public open var fail: (() -> Unit)? = null,
    public open var complete: (() -> Unit)? = null
) : UTSObject()
