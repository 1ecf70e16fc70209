/*
 * Bundles optional success, fail and complete callbacks, where success receives a successProps and
 * fail receives a failProps.
 */
package uts.sdk.modules.oleapBlutooth

import io.dcloud.uts.UTSObject

open class OpenBluetoothAdapterOptions (
    var success:((e:successProps) -> Unit)? = null,
    var fail:((e:failProps) -> Unit)? = null,
    var complete:(() -> Unit)? = null,
) :UTSObject()
