/*
 * Exercises the oleapNotify BLE functions against a shadow BluetoothGatt. Setup clears the shared
 * myBlueTooth, initialises it, and registers the state recorder. The connect helper opens the
 * client, adds one primary service holding two characteristics, one with a configuration
 * descriptor and one without, then signals the connection so the module's gatt callback runs.
 * Scan, write, notify, value and MTU tests then drive the stored callbacks directly.
 */
package uts.sdk.modules.oleapNotify

import android.Manifest.permission.BLUETOOTH_CONNECT
import android.Manifest.permission.BLUETOOTH_SCAN
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.le.ScanResult
import com.belnetor.ai.Recorder
import com.belnetor.ai.startHost
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class NotifyTest {
    private val mac = "00:11:22:33:AA:BB"
    private val serviceId = "0000fff0-0000-1000-8000-00805f9b34fb"
    private val characteristicId = "0000fff1-0000-1000-8000-00805f9b34fb"
    /**
     * The standard Client Characteristic Configuration descriptor UUID, which the notify test
     * checks is written.
     */
    private val cccd = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    private val characteristic = BluetoothGattCharacteristic(UUID.fromString(characteristicId), PROPERTY_WRITE or PROPERTY_NOTIFY, 0)
        .apply { addDescriptor(BluetoothGattDescriptor(cccd, 0)) }
    /**
     * Has no descriptor, so enabling notify on it reaches the missing-descriptor failure.
     */
    private val noDescriptor = BluetoothGattCharacteristic(UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb"), PROPERTY_NOTIFY, 0)
    private val adapter get() = BluetoothAdapter.getDefaultAdapter()
    private val ok = Recorder()
    private val bad = Recorder()
    private val state = Recorder()

    @Before
    fun start() {
        startHost()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BLUETOOTH_CONNECT, BLUETOOTH_SCAN)
        myBlueTooth = null
        onInitBletoothByJs(initOptionJSONObject())
        onListerConnectStateByJs(state)
    }

    private fun connect(): BluetoothGatt {
        onDeviceConnectByJs(connectOptionJSONObject().apply { deviceId = mac; success = ok; fail = bad })
        // bluetoothGatt is set as soon as the connect call returns. The services are added before
        // notifyConnection so that discovery finds them.
        val gatt = myBlueTooth!!.bluetoothGatt!!
        val service = BluetoothGattService(UUID.fromString(serviceId), BluetoothGattService.SERVICE_TYPE_PRIMARY)
        shadowOf(gatt).addDiscoverableService(service.apply { addCharacteristic(characteristic); addCharacteristic(noDescriptor) })
        shadowOf(gatt).notifyConnection(mac)
        return gatt
    }

    private fun write(value: String, writeType: String? = null, service: String = serviceId, id: String = characteristicId) =
        onWriteValueByJs(writeOptionJSONObject().apply {
            this.value = value; serviceId = service; characteristicId = id; this.writeType = writeType; success = ok; fail = bad
        })

    @Test
    fun initTakesTheAdapterAndCloseDropsIt() {
        // Init gives one success. connect adds the service list, and close adds the third call,
        // after which the gatt is closed and myBlueTooth is null.
        onInitBletoothByJs(initOptionJSONObject().apply { success = ok })
        assertEquals(1, ok.calls.size)
        val gatt = connect()
        onCloseBletoothByJs(closeOptionJSONObject().apply { success = ok })
        assertEquals(3, ok.calls.size)
        assertTrue(shadowOf(gatt).isClosed)
        assertNull(myBlueTooth)
    }

    @Test
    fun scanningReportsNamedDevicesUntilStopped() {
        // Stopping with no scan running fails with a fixed text message.
        onStopScanningByJs(stopOptionJSONObject().apply { fail = bad })
        assertEquals("未初始化", bad.last)
        shadowOf(adapter).setEnabled(true)
        onStartScanningByJs(scannOptionJSONObject().apply { scanDevice = ok; fail = bad })
        onStartScanningByJs(scannOptionJSONObject().apply { scanDevice = ok; fail = bad })
        val scanner = shadowOf(adapter.bluetoothLeScanner)
        val named = adapter.getRemoteDevice(mac).also { shadowOf(it).setName("Oleap") }
        // Every registered callback is driven. The unnamed device is skipped, and failure code 2
        // arrives as the text "2".
        for (callback in scanner.scanCallbacks) {
            callback.onScanResult(1, ScanResult(adapter.getRemoteDevice("00:11:22:33:AA:CC"), null, -60, 0))
            callback.onScanResult(1, ScanResult(named, null, -50, 0))
            callback.onScanFailed(2)
        }
        // Only one report, although the scan was started twice.
        assertEquals(listOf("{deviceId=$mac, name=Oleap}"), ok.calls.map { it[0].toString() })
        assertEquals("2", bad.last)
        onStopScanningByJs(stopOptionJSONObject().apply { success = ok })
        assertEquals(2, ok.calls.size)
        // Stopping reports success and leaves no scan callback registered.
        assertTrue(scanner.scanCallbacks.isEmpty())
    }

    @Test
    fun deviceConnectReportsTheServicesAndTheState() {
        val first = connect()
        // Success receives the list of discovered service UUIDs, and the state listener receives
        // true.
        assertEquals("[$serviceId]", ok.last)
        assertEquals("true", state.last)
        // Connecting again closes the earlier client.
        connect()
        assertTrue(shadowOf(first).isClosed)
    }

    @Test
    fun disConnectDisconnectsAndClosesTheGatt() {
        // Without a client, disconnect fails with a fixed text message.
        onDisConnectByJs(disOptionJSONObject().apply { fail = bad })
        assertEquals("gatt不是null", bad.last)
        val gatt = connect()
        onDisConnectByJs(disOptionJSONObject().apply { success = ok })
        // The state goes true then false, and the gatt is closed.
        assertEquals(listOf("true", "false"), state.calls.map { it[0].toString() })
        assertTrue(shadowOf(gatt).isClosed)
    }

    @Test
    fun writeValueWritesHexWithTheWriteType() {
        val gatt = connect()
        // "default" selects WRITE_TYPE_DEFAULT, and an omitted writeType gives NO_RESPONSE. The
        // three successes are connect plus the two writes.
        write("0aff", "default")
        assertArrayEquals(byteArrayOf(10, -1), shadowOf(gatt).latestWrittenBytes)
        assertEquals(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, characteristic.writeType)
        write("01")
        assertEquals(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, characteristic.writeType)
        assertEquals(3, ok.calls.size)
        assertTrue(bad.calls.isEmpty())
    }

    @Test
    fun writeValueFailures() {
        write("01")
        val gatt = connect()
        write("01", service = characteristicId)
        write("01", id = serviceId)
        shadowOf(gatt).setWriteCharacteristicResult(BluetoothGatt.GATT_FAILURE)
        write("01")
        // 10000 before connecting, 10004 for an unknown service, 10005 for an unknown
        // characteristic, and 10014 when the gatt write fails. Each code is parsed from the text
        // after "code=".
        assertEquals(listOf(10000, 10004, 10005, 10014), bad.calls.map { it[0].toString().substringAfter("code=").substringBefore(",").toInt() })
    }

    @Test
    fun openNotifyEnablesNotifyOrIndicateThroughTheDescriptor() {
        val gatt = connect()
        shadowOf(gatt).allowCharacteristicNotification(characteristic)
        onListerNotifyByJs(Recorder())
        // Each kind writes its value to the descriptor. The last value must be
        // ENABLE_INDICATION_VALUE, and the first success (connect's) is dropped.
        for (kind in listOf("notify", "indicate")) {
            onOpenNotifyByJs(notifyOptionJSONObject().apply { serviceId = this@NotifyTest.serviceId; characteristicId = this@NotifyTest.characteristicId; notify = kind; success = ok })
            assertArrayEquals(shadowOf(gatt).latestWrittenBytes, characteristic.getDescriptor(cccd).value)
        }
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE, characteristic.getDescriptor(cccd).value)
        assertEquals(listOf("true", "true"), ok.calls.drop(1).map { it[0].toString() })
        shadowOf(gatt).allowCharacteristicNotification(noDescriptor)
        // A characteristic without the descriptor fails with 10007.
        onOpenNotifyByJs(notifyOptionJSONObject().apply { serviceId = this@NotifyTest.serviceId; characteristicId = noDescriptor.uuid.toString(); notify = "notify"; fail = bad })
        assertEquals("{code=10007, msg=描述符未找到}", bad.last)
    }

    @Test
    fun listerValueChangeReceivesCharacteristicValues() {
        val received = Recorder()
        onListerValueChangeByJs(received)
        val gatt = connect()
        characteristic.value = byteArrayOf(1, 2, 3)
        shadowOf(gatt).gattCallback.onCharacteristicChanged(gatt, characteristic)
        // The listener receives the characteristic's raw bytes as a ByteArray.
        assertArrayEquals(byteArrayOf(1, 2, 3), received.calls.single()[0] as ByteArray)
    }

    @Test
    fun setMtuSucceedsOrFailsWith400() {
        val gatt = connect()
        setMtuByJs(mtuOptionJSONObject().apply { deviceId = mac; value = 185; success = ok; fail = bad })
        // The request reports success at once, making two calls with connect's. A failed
        // onMtuChanged then reports code 400.
        assertEquals(2, ok.calls.size)
        shadowOf(gatt).gattCallback.onMtuChanged(gatt, 23, BluetoothGatt.GATT_FAILURE)
        assertEquals("{code=400, msg=请求失败}", bad.last)
    }
}
