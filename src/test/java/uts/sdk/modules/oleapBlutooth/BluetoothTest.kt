/*
 * Exercises the oleapBlutooth module's JS-facing functions under Robolectric, with shadow
 * adapters, devices, sockets and profile proxies in place of real hardware. Before each test the
 * host is started, the location and Bluetooth permissions are granted, the module-level
 * oleapBluetooth is cleared and the adapter is reopened, so no state carries over from one test to
 * the next. Events reach the module as broadcasts, and each broadcast is followed by idling the
 * main looper so registered receivers run before the assertions. Two Recorder callbacks, ok and
 * bad, collect success and fail results, and most tests check one of them for its only or last
 * call while the other stays empty.
 */
package uts.sdk.modules.oleapBlutooth

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.BLUETOOTH_CONNECT
import android.Manifest.permission.BLUETOOTH_SCAN
import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.belnetor.ai.Recorder
import com.belnetor.ai.startHost
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothAdapter
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter.from

@RunWith(RobolectricTestRunner::class)
class BluetoothTest {
    /**
     * Getters, so each use reads the current environment's application and default adapter instead
     * of values captured when the field was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val adapter get() = BluetoothAdapter.getDefaultAdapter()
    private val mac = "00:11:22:33:44:55"
    private val ok = Recorder()
    private val bad = Recorder()

    /**
     * Sets the shadow name and type on the device for the address. The name may be null to cover
     * unnamed devices, and the type defaults to classic because the status test shows that LE
     * devices are dropped.
     */
    private fun device(name: String?, type: Int = BluetoothDevice.DEVICE_TYPE_CLASSIC, address: String = mac) =
        adapter.getRemoteDevice(address).also { shadowOf(it).setName(name); shadowOf(it).setType(type) }

    /**
     * sendBroadcast only queues delivery. Idling the main looper runs the receivers at once, so
     * the callbacks they trigger are recorded before the next assertion.
     */
    private fun broadcast(intent: Intent) {
        app.sendBroadcast(intent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Carries the device under EXTRA_DEVICE, the shape that the found and ACL-link broadcasts use.
     */
    private fun acl(action: String, device: BluetoothDevice) = broadcast(Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device))

    /**
     * Fresh options on each call, wired to the shared recorders.
     */
    private fun adapterOptions() = OpenBluetoothAdapterOptionsJSONObject().apply { success = ok; fail = bad }

    private fun deviceOptions(address: String = mac) = deviceConnectJSONObject().apply { deviceId = address; success = ok; fail = bad }

    @Before
    fun start() {
        // Comes first so that UTSAndroid holds a context and activity before any module call.
        startHost()
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, BLUETOOTH_CONNECT, BLUETOOTH_SCAN)
        // Clearing the shared instance makes the open call below build a new one. Its options
        // carry no callbacks, so setup adds nothing to ok or bad.
        oleapBluetooth = null
        openBluetoothAdapterByJs(OpenBluetoothAdapterOptionsJSONObject())
    }

    @Test
    fun checkPermissionSucceedsWhenGrantedAndFailsWhenDeniedAndWhenDeniedForGood() {
        // With location granted, success lists only ACCESS_FINE_LOCATION.
        checkPermissionByJs(adapterOptions())
        assertEquals(listOf(ACCESS_FINE_LOCATION), (ok.calls.single()[0] as successProps).permissionList)
        ok.calls.clear()
        // Denied while a rationale may still be shown gives 10002. Denied with no rationale
        // (denied for good) gives 10003, in the order of the two calls.
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION)
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, true)
        checkPermissionByJs(adapterOptions())
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, false)
        checkPermissionByJs(adapterOptions())
        assertEquals(listOf("10002", "10003"), bad.calls.map { (it[0] as failProps).errorCode })
        assertTrue(ok.calls.isEmpty())
    }

    @Test
    fun openBluetoothAdapterTakesTheDefaultAdapter() {
        openBluetoothAdapterByJs(adapterOptions())
        // Success code 0, and the module keeps the very adapter instance that getDefaultAdapter
        // returns.
        assertEquals(0, (ok.calls.single()[0] as successProps).code)
        assertSame(adapter, oleapBluetooth!!.bluetoothAdapter)
    }

    @Test
    fun withNoAdapterTheJobsFailWith10001() {
        // With Bluetooth unsupported there is no default adapter. The codes are compared as a set,
        // so the check passes whether one or both calls fail, as long as each failure is 10001.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false)
        openBluetoothAdapterByJs(adapterOptions())
        onStartDiscoveryByJs(adapterOptions())
        assertEquals(setOf("10001"), bad.calls.map { (it[0] as failProps).errorCode }.toSet())
        getConnectDeviceByJs(getBondDevicesJSONObject().apply { fail = bad })
        // A failProps prints as a map, so the message can be checked as text.
        assertEquals("{errorCode=10001, errorMessage=No Bluetooth adapter}", bad.last)
        assertTrue(ok.calls.isEmpty())
    }

    @Test
    fun getConnectDeviceListsBondedDevices() {
        val earbuds = device("Earbuds").also { shadowOf(it).setConnected(true) }
        // A linked set keeps the bonded order fixed. The connected, named device comes first; the
        // unnamed one shows deviceName=null and isConnected=false, and both show isActive=false.
        shadowOf(adapter).setBondedDevices(linkedSetOf(earbuds, device(null, address = "00:11:22:33:44:66")))
        getConnectDeviceByJs(getBondDevicesJSONObject().apply { success = ok })
        assertEquals("[{deviceId=$mac, deviceName=Earbuds, isConnected=true, isActive=false}, " +
            "{deviceId=00:11:22:33:44:66, deviceName=null, isConnected=false, isActive=false}]", ok.last)
    }

    @Test
    fun onStartDiscoveryRestartsDiscovery() {
        // Discovery is already running before the call, yet the call still reports code 0 and
        // discovery is running afterwards.
        adapter.startDiscovery()
        onStartDiscoveryByJs(adapterOptions())
        assertTrue(adapter.isDiscovering)
        assertEquals(0, (ok.calls.single()[0] as successProps).code)
    }

    @Implements(BluetoothAdapter::class)
    class DiscoveryRefused : ShadowBluetoothAdapter() {
        @Implementation
        override fun startDiscovery() = false
    }

    @Test
    @Config(shadows = [DiscoveryRefused::class])
    fun onStartDiscoveryFailsWhenDiscoveryDoesNotStart() {
        onStartDiscoveryByJs(adapterOptions())
        assertEquals("10001", (bad.calls.single()[0] as failProps).errorCode)
        assertTrue(ok.calls.isEmpty())
    }

    @Test
    fun onBluetoothDeviceValueChangeReportsFoundDevices() {
        onBluetoothDeviceValueChangeByJs(DeviceFoundOptionsJSONObject().apply { success = ok })
        acl(BluetoothDevice.ACTION_FOUND, device("Speaker"))
        // The found device arrives as a deviceInfo, with its address as deviceId.
        val info = ok.calls.single()[0] as deviceInfo
        assertEquals("Speaker" to mac, info.name to info.deviceId)
    }

    @Test
    fun onBluetoothStatusChangeReportsConnectDisconnectAndOff() {
        onBluetoothStatusChangeByJs(ok)
        acl(BluetoothDevice.ACTION_ACL_CONNECTED, device("Headset"))
        acl(BluetoothDevice.ACTION_ACL_DISCONNECTED, device("Headset"))
        broadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON))
        broadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF))
        // Four broadcasts give three reports. STATE_ON reports nothing, and STATE_OFF reports
        // state=false together with state_off=true.
        assertEquals(listOf(
            "{state=true, deviceName=Headset, deviceId=$mac}",
            "{state=false, deviceName=Headset, deviceId=$mac}",
            "{state=false, state_off=true}"
        ), ok.calls.map { it[0].toString() })
    }

    @Test
    fun statusChangeIgnoresLeDevicesAndThrottlesEachMacFor2s() {
        onBluetoothStatusChangeByJs(ok)
        val dual = device("Dual", BluetoothDevice.DEVICE_TYPE_DUAL)
        // The second connect of the same dual-mode MAC comes within 2 s and is not reported. A
        // different MAC reports on its own, and the LE-only device is not reported at all.
        acl(BluetoothDevice.ACTION_ACL_CONNECTED, dual)
        acl(BluetoothDevice.ACTION_ACL_CONNECTED, dual)
        acl(BluetoothDevice.ACTION_ACL_CONNECTED, device("Other", address = "00:11:22:33:44:66"))
        acl(BluetoothDevice.ACTION_ACL_CONNECTED, device("Band", BluetoothDevice.DEVICE_TYPE_LE, "00:11:22:33:44:77"))
        assertEquals(listOf("Dual", "Other"), ok.calls.map { it[0].toString().substringAfter("deviceName=").substringBefore(",") })
        // Waiting 2.1 s moves past the 2 s window, so the same MAC reports again and the count
        // becomes 3. This makes the test take more than two seconds.
        Thread.sleep(2100)
        acl(BluetoothDevice.ACTION_ACL_CONNECTED, dual)
        assertEquals(3, ok.calls.size)
    }

    @Test
    fun onUnRegisterListenerStopsTheReports() {
        // The status listener is the bad recorder, so after unregistering, the connect broadcast
        // must leave it untouched.
        onBluetoothStatusChangeByJs(bad)
        onUnRegisterListenerByJs(unRegisterOptionJSONObject().apply { success = ok })
        acl(BluetoothDevice.ACTION_ACL_CONNECTED, device("Headset"))
        assertEquals("{status=OK}", ok.last)
        assertTrue(bad.calls.isEmpty())
    }

    private fun connect() {
        onCreateDeviceConnectionByJs(deviceOptions())
        // The connection completes on another thread. await returns as soon as ok holds any call,
        // so this helper relies on ok being empty before it is called.
        ok.await()
    }

    @Test
    fun onCreateDeviceConnectionConnectsTheSppSocket() {
        device("Oleap")
        connect()
        assertEquals("{status=OK}", ok.last)
        assertTrue(bad.calls.isEmpty())
        // The stored options hear of the device's ACL link too.
        onBluetoothDeviceValueChangeByJs(DeviceFoundOptionsJSONObject())
        acl(BluetoothDevice.ACTION_ACL_CONNECTED, device("Oleap"))
        assertTrue(ok.last.startsWith("{code=0, status=ok, device="))
        // Connecting to a second address replaces remoteDevice.
        onCreateDeviceConnectionByJs(deviceOptions("00:11:22:33:44:66"))
        assertEquals("00:11:22:33:44:66", oleapBluetooth!!.remoteDevice!!.address)
    }

    @Test
    fun onDeviceDisConnectionClosesTheSocket() {
        val done = Recorder()
        // With no connection, the call sends no success, but complete is still called.
        onDeviceDisConnectionByJs(deviceDisConnectJSONObject().apply { success = ok; complete = done })
        assertTrue(ok.calls.isEmpty())
        connect()
        onDeviceDisConnectionByJs(deviceDisConnectJSONObject().apply { success = ok; complete = done })
        // One OK comes from connect and one from the disconnect. complete ran for both disconnect
        // calls, and the socket field ends up null.
        assertEquals(listOf("{status=OK}", "{status=OK}"), ok.calls.map { it[0].toString() })
        assertEquals(2, done.calls.size)
        assertNull(oleapBluetooth!!.mmSocket)
    }

    @Test
    fun profilesConnectAndDisconnectThroughTheirProxies() {
        // The profile classes are built through ReflectionHelpers, then registered as the
        // adapter's proxies so the module's profile requests receive these instances.
        val a2dp = ReflectionHelpers.callConstructor(BluetoothA2dp::class.java, from(Context::class.java, app), from(BluetoothAdapter::class.java, adapter))
        val headset = ReflectionHelpers.callConstructor(BluetoothHeadset::class.java, from(Context::class.java, app), from(BluetoothAdapter::class.java, adapter))
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp)
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset)
        onCreateDeviceA2dpByJs(deviceOptions())
        assertSame(a2dp, oleapBluetooth!!.mBluetoothA2dp)
        // The headset lists this address as connected, so disconnecting it reports OK and leaves
        // the list empty.
        shadowOf(headset).addConnectedDevice(adapter.getRemoteDevice("00:11:22:33:44:66"))
        onDisconnectHeadsetByJs(deviceOptions("00:11:22:33:44:66"))
        assertSame(headset, oleapBluetooth!!.mBluetoothHeadset)
        assertEquals("{status=OK}", ok.last)
        assertTrue(headset.connectedDevices.isEmpty())
        ok.calls.clear()
        // mac is not connected on either profile, so both calls send neither success nor fail.
        onDisconnectHeadsetByJs(deviceOptions())
        onDisconnectA2dpByJs(deviceOptions())
        assertTrue(ok.calls.isEmpty())
        assertTrue(bad.calls.isEmpty())
    }

    @Test
    fun writeSendsHexAsBytesAndReadsComeBackAsHex() {
        val received = Recorder()
        onCharacteristicValueChangeByJs(received)
        // Before connect, the write fails with the socket-closed message; success is also bad, so
        // either outcome is caught.
        onWritedataToDeviceByJs(writeToDeviceOptionJSONObject().apply { code = "1f0aff"; success = bad; fail = bad })
        assertEquals("{message=socket closed}", bad.last)
        connect()
        onWritedataToDeviceByJs(writeToDeviceOptionJSONObject().apply { code = "1f0aff"; success = ok })
        assertEquals("{status=OK}", ok.last)
        val socket = shadowOf(oleapBluetooth!!.mmSocket)
        // The hex "1f0aff" reaches the socket as the bytes 0x1F, 0x0A, 0xFF (which is -1 as a
        // signed byte).
        assertArrayEquals(byteArrayOf(0x1F, 0x0A, -1), ByteArray(3).also { socket.outputStreamSink.read(it) })
        // Incoming bytes -128 and 0x7F come back as the uppercase text "807F", delivered on the
        // reader thread, hence the await.
        socket.inputStreamFeeder.write(byteArrayOf(-128, 0x7F))
        assertEquals("807F", received.await().last)
    }

    @Test
    fun onCloseCharacteristicValueChangeStopsReading() {
        connect()
        onWritedataToDeviceByJs(writeToDeviceOptionJSONObject().apply { code = "00" })
        // The reader thread is taken after the write. The loop waits until the thread is in a
        // timed wait or has ended, so the close lands while the thread is waiting for input.
        val reader = oleapBluetooth!!.mConnectedThread!!
        while (reader.isAlive && reader.state != Thread.State.TIMED_WAITING) Thread.sleep(10)
        onCloseCharacteristicValueChangeByJs(unRegisterOptionJSONObject().apply { success = ok })
        assertEquals("{status=OK}", ok.last)
        // One byte wakes the reader. After the close it must exit within the 5 s join.
        shadowOf(oleapBluetooth!!.mmSocket).inputStreamFeeder.write(1)
        reader.join(5000)
        assertFalse(reader.isAlive)
    }
}
