package uts.sdk.modules.oleapBlutooth

import android.bluetooth.BluetoothProfile
import io.dcloud.uts._uO

class MProfileListener (
    var onServiceConnected :(Int,BluetoothProfile) -> Unit,
    var onServiceDisconnected :(Any) -> Unit
) :BluetoothProfile.ServiceListener {
    override fun onServiceConnected(profile: Int, proxy: BluetoothProfile) {
        onServiceConnected.invoke(profile,proxy)
    }
    override fun onServiceDisconnected( profile: Int) {
        // A disconnect is sent to onServiceDisconnected, carrying the profile id paired with the key
        // "profile".
        onServiceDisconnected.invoke(_uO("profile" to profile))
    }
}
