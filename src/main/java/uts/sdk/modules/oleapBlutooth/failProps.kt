/*
 * Holds an optional error code and error message as a UTSObject.
 */
package uts.sdk.modules.oleapBlutooth

import io.dcloud.uts.UTSObject

open class failProps(
    var errorCode: String? = null,
    var errorMessage: String? = null
) : UTSObject()
