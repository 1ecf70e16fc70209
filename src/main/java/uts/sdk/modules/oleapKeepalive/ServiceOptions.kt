/*
 * Native holder for the optional callbacks passed to startService.
 */
package uts.sdk.modules.oleapKeepalive

import io.dcloud.uts.UTSObject

open class ServiceOptions(
    var success: ((Any) -> Unit)? = null,
    var stop:((Any) -> Unit)? = null
) : UTSObject()
