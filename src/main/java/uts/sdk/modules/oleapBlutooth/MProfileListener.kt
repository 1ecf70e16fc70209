package uts.sdk.modules.oleapBlutooth

import android.bluetooth.BluetoothProfile
import io.dcloud.uts._uO

class MProfileListener (
    var resolveCallback :(Int,BluetoothProfile) -> Unit,
    var rejectCallBack :(Any) -> Unit
) :BluetoothProfile.ServiceListener {
    override fun onServiceConnected(profile: Int, proxy: BluetoothProfile) {
        resolveCallback(profile,proxy)
    }
    override fun onServiceDisconnected( profile: Int) {
        // A disconnect is sent to the reject callback, carrying the profile id paired with the key
        // "profile".
        rejectCallBack(_uO("profile" to profile))
    }
}
