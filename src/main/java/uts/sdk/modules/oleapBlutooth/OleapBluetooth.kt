/*
 * Wraps Android classic Bluetooth in callback-style calls: it opens the adapter, lists bonded
 * devices with their link and audio state, scans, listens for system broadcasts, opens an RFCOMM
 * socket, writes to it, and connects or disconnects the A2DP and headset profiles through
 * reflection. The calls share state held in fields. openBluetoothAdapter must run first, because
 * most other methods read bluetoothAdapter and several dereference it with !!. remoteDevice is
 * cached by address, and mmSocket is set by the connect thread and then read by write and
 * disconnect. Both listener methods store their receiver in the same broadcastReceiver field.
 */
package uts.sdk.modules.oleapBlutooth

import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.content.IntentFilter
import android.media.AudioDeviceInfo
import android.media.AudioManager

import io.dcloud.uts.Date
import io.dcloud.uts.Map
import io.dcloud.uts.UTSArray
import io.dcloud.uts._uO
import io.dcloud.uts.compareTo
import io.dcloud.uts.console
import io.dcloud.uts.minus
import io.dcloud.uts.toString

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.UUID

class OleapBluetooth {
    /**
     * Null until openBluetoothAdapter runs, and also null on a device without Bluetooth.
     */
    var bluetoothAdapter:BluetoothAdapter? = null
    /**
     * Kept so the ACL_CONNECTED branch in onBluetoothDeviceFound can report to the most recent
     * connect request.
     */
    var connectOption:deviceConnect? = null
    var deviceFoundOptions:DeviceFoundOptions? = null
    /**
     * Reused while the requested deviceId matches its address and replaced otherwise.
     */
    var remoteDevice:BluetoothDevice? = null
    /**
     * Assigned inside the connect thread, so it can still be null right after
     * onCreateDeviceConnection returns.
     */
    var mmSocket: BluetoothSocket? = null
    var mConnectThread: ConnectThread? = null
    var mConnectedThread: ConnectedThread? = null
    var mBluetoothA2dp: BluetoothA2dp? = null
    var mBluetoothHeadset: BluetoothHeadset? = null
    /**
     * Each call to onBluetoothDeviceFound or onBluetoothAdapterChange overwrites this field, so
     * onUnRegisterListener only removes the receiver registered last.
     */
    var broadcastReceiver: MyBroadcastReceiver? = null

    fun getContext(): Context? = context

    /**
     * The adapter is stored before the permission check. The result is success with code 0 or fail
     * 10001, and complete runs after either one.
     */
    fun openBluetoothAdapter(options: OpenBluetoothAdapterOptions) {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        checkPermission(options)
        if (bluetoothAdapter != null) {
            options.success?.invoke(successProps(0, "success"))
        } else {
            options.fail?.invoke(failProps(errorCode = "10001", errorMessage = "No Bluetooth adapter"))
        }
        options.complete?.invoke()
    }

    /**
     * 获取已配对的蓝牙设备信息（包括连接状态）
     * @param options getBondDevices 配置对象，包含成功/失败/完成回调
     */
    @Throws(IllegalAccessException::class, NoSuchMethodException::class, InvocationTargetException::class)
    fun onGetBondDevice(options : getBondDevices?){
        // Without an adapter only fail and complete run. The reflective calls below can throw the
        // declared exceptions out to the caller.
        if (bluetoothAdapter == null) {
            options?.fail?.invoke(_uO(
                "errorCode" to "10001",
                "errorMessage" to "No Bluetooth adapter"
            ))
        } else {
            val bondedDevices = bluetoothAdapter!!.bondedDevices
            // Needs a non-null context, otherwise !! throws before any callback runs.
            val audioManager = getContext()!!.getSystemService(Context.AUDIO_SERVICE) as AudioManager

            val arr = UTSArray<Any>()
            bondedDevices.forEach { device ->
                // 获取基本设备信息
                val deviceName: String? = device.name
                val deviceId = device.address

                // 获取实际连接状态（使用反射获取真实的连接状态）
                val method: Method =  BluetoothDevice::class.java.getMethod("isConnected")
                val isConnected = method.invoke(device)
                // 检查是否为实际的音频输出设备
                val isActiveAudioDevice = isActiveAudioDevice(audioManager, device)


                // Each entry has the form {deviceId, deviceName, isConnected, isActive}.
                // deviceName may be null.
                arr.push(_uO(
                    "deviceId" to deviceId,
                    "deviceName" to deviceName,
                    "isConnected" to isConnected,
                    "isActive" to isActiveAudioDevice
                ))
            }

            // An adapter with no bonded devices yields an empty array, still through success.
            options?.success?.invoke(arr)
        }

        options?.complete?.invoke()
    }
    // 辅助函数：检查设备是否为活跃音频设备
    fun isActiveAudioDevice(audioManager: AudioManager, device: BluetoothDevice): Boolean {
        // 获取当前活跃的蓝牙音频设备
        val outputDevices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)

        // Only outputs of type TYPE_BLUETOOTH_A2DP are compared by address, so a device that is
        // routed only over SCO counts as not active.
        for (audioDevice in outputDevices) {

            if (audioDevice.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP &&
                audioDevice.address == device.address) {
                return true
            }
        }

        return false
    }
    fun onStartDiscovery(options: OpenBluetoothAdapterOptions?){
        // A missing adapter reaches fail here and again at the startDiscovery check below.
        if (bluetoothAdapter == null&& options != null) {
            options.fail?.invoke(failProps(errorCode = "10001",errorMessage = "No Bluetooth adapter"))
        }
        // 如果正在扫描，先取消
        if (bluetoothAdapter!=null&&bluetoothAdapter!!.isDiscovering) {
            // Cancelling first makes startDiscovery begin a new scan instead of meeting one
            // already running.
            bluetoothAdapter?.cancelDiscovery()
        }
        // The result is null when there is no adapter and false when discovery did not start;
        // both go to fail.
        val startDiscovery = bluetoothAdapter?.startDiscovery()
        if( startDiscovery == true){
            options?.success?.invoke(successProps(0,"success"))
        }else{
            options?.fail?.invoke(failProps(errorCode = "10001",errorMessage = "No Bluetooth adapter"))
        }
    }


    fun onBluetoothDeviceFound(options : DeviceFoundOptions?){
        // options must not be null, because the cast throws before any receiver is registered.
        deviceFoundOptions= options as DeviceFoundOptions
        // Seven actions are registered, but only ACTION_FOUND and ACTION_ACL_CONNECTED do anything
        // beyond logging.
        val filter = IntentFilter().apply {
            addAction(BluetoothDevice.ACTION_FOUND)
            addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED)
            addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
            addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
            addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
            addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
            addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
        }
        broadcastReceiver = MyBroadcastReceiver{ action, intent ->
            console.log(action)

            val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
            // ACTION_FOUND can arrive several times for the same device during one scan, and each
            // arrival calls success again.
            if (action == BluetoothDevice.ACTION_FOUND && device != null) {
                // 只获取必要字段
                val name = device.name
                val deviceId = device.address
                deviceFoundOptions?.success?.invoke(deviceInfo(name, deviceId))
            }
            // This fires for any device that gets an ACL link, not only the one named in
            // connectOption.
            if(action == BluetoothDevice.ACTION_ACL_CONNECTED){
                if (device != null) {
                    connectOption?.success?.invoke(_uO(
                        "code" to 0,
                        "status" to "ok",
                        "device" to device
                    ))
                }
            }

        }
        // 注册广播
       getContext()?.registerReceiver(broadcastReceiver, filter)
    }
    fun onUnRegisterListener(option : unRegisterOption?){
        try {
            // Android throws IllegalArgumentException for a receiver that is not registered. That
            // exception is caught below and passed to fail.
            getContext()?.unregisterReceiver(broadcastReceiver)
            option?.success?.invoke(_uO("status" to "OK"))

        } catch (error: Throwable) {
            option?.fail?.invoke(error)
        }
        option?.complete?.invoke()
    }


    fun onCreateDeviceConnection(option : deviceConnect){
        connectOption = option
        // The device is resolved again whenever option.deviceId names another device than the one
        // held.
        if (remoteDevice?.address != option.deviceId){
            // getRemoteDevice throws IllegalArgumentException for a malformed address, which here
            // propagates to the caller.
            remoteDevice = bluetoothAdapter!!.getRemoteDevice(option.deviceId)
        }
        if (remoteDevice?.bondState != BluetoothDevice.BOND_BONDED) {
            // createBond is asynchronous, so the connect thread starts without waiting for bonding
            // to finish.
            remoteDevice?.createBond()
        }
        // The action closure creates the socket and connects it. connect() blocks until it
        // succeeds or fails, which is why this runs on a separate thread.
        mConnectThread= ConnectThread(action ={socket ->
            mmSocket = remoteDevice!!.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))
            try {
                // Cancel discovery before connecting
                bluetoothAdapter?.cancelDiscovery()
                mmSocket?.connect()
                // success receives the socket argument passed in by ConnectThread, not mmSocket.
                option.success?.invoke(socket)
            } catch (connectionException: Throwable) {
                // If close throws, fail is skipped and the error is only logged.
                try {
                    mmSocket?.close()
                    option.fail?.invoke(connectionException)
                } catch (closeException: Throwable) {
                    console.log(closeException)
                }
            }

        }
            ,closeSocket={
                try {
                    mmSocket?.close()
                } catch (closeException: Throwable) {
                    console.log(closeException)
                }

            })
        // mmSocket is only created inside this thread, so it can still be null right after start
        // returns.
        mConnectThread?.start()

        // complete runs as soon as the thread starts, before the connection result is known.
        option.complete?.invoke()
    }
    fun onDeviceDisConnection(option : deviceDisConnect){
        // With no socket, neither success nor fail runs and only complete is called.
        if (mmSocket!=null){
            try {
                // The stream thread is closed before the socket.
                mConnectedThread?.closeStream()
                mmSocket?.close()
                // Clearing the field makes a later onWritedataToDevice report "socket closed".
                mmSocket = null
                option.success?.invoke(_uO("status" to "OK"))
            } catch (exception:Throwable) {
                option.fail?.invoke(exception)
            }
        }
        option.complete?.invoke()
    }
    fun onCreateDeviceA2dp(option : deviceConnect){
        if (remoteDevice?.address != option.deviceId){
            remoteDevice = bluetoothAdapter!!.getRemoteDevice(option.deviceId)
        }
        try {
            // getProfileProxy delivers the proxy later through the listener. Only errors raised
            // while requesting it reach the catch below.
            bluetoothAdapter!!.getProfileProxy(getContext(), MProfileListener(onServiceConnected = { profile, proxy ->
                if (profile == BluetoothProfile.A2DP) {
                    mBluetoothA2dp =proxy as BluetoothA2dp
                    val connect : Method =  BluetoothA2dp::class.java.getDeclaredMethod("connect",BluetoothDevice::class.java)
                    // The hidden connect method is called by reflection on the proxy. Its return
                    // value is not checked, and no success callback is sent.
                    connect.invoke(mBluetoothA2dp,remoteDevice)
                }
            },onServiceDisconnected = { profile ->
                mConnectThread?.cancel()
            }), BluetoothProfile.A2DP)
        }catch (e:Throwable){
            option.fail?.invoke(e)
        }
        // complete runs before the proxy callback, so it says nothing about the profile state.
        option.complete?.invoke()
    }
    fun onDisconnectA2dp(option : deviceConnect) {
        if (remoteDevice?.address != option.deviceId){
            remoteDevice = bluetoothAdapter!!.getRemoteDevice(option.deviceId)
        }
        try {
            bluetoothAdapter!!.getProfileProxy(getContext(), MProfileListener(onServiceConnected = { profile, proxy ->
                if (profile == BluetoothProfile.A2DP) {
                    mBluetoothA2dp =proxy as BluetoothA2dp
                    val disconnect : Method =  BluetoothA2dp::class.java.getDeclaredMethod("disconnect",BluetoothDevice::class.java)
                    // A return of true or null counts as success, and false sends no callback at
                    // all.
                    if (disconnect.invoke(mBluetoothA2dp,remoteDevice) != false) {
                        option.success?.invoke(_uO("status" to "OK"))
                    }

                }
            },onServiceDisconnected = { profile ->
                mConnectThread?.cancel()
            }), BluetoothProfile.A2DP)
        }catch (e:Throwable){
            option.fail?.invoke(e)
        }
        option.complete?.invoke()

    }
    fun onDisconnectHeadset(option : deviceConnect){
        if (remoteDevice?.address != option.deviceId){
            remoteDevice = bluetoothAdapter!!.getRemoteDevice(option.deviceId)
        }
        try {
            bluetoothAdapter!!.getProfileProxy(getContext(), MProfileListener(onServiceConnected = { profile, proxy ->
                if (profile == BluetoothProfile.HEADSET) {
                    mBluetoothHeadset =proxy as BluetoothHeadset
                    val disconnect : Method =  BluetoothHeadset::class.java.getDeclaredMethod("disconnect",BluetoothDevice::class.java)
                    // Same rule as for A2DP: only a false result suppresses success.
                    if (disconnect.invoke(mBluetoothHeadset,remoteDevice) != false) {
                        option.success?.invoke(_uO("status" to "OK"))
                    }

                }
            },onServiceDisconnected = { profile ->
                mConnectThread?.cancel()
            }), BluetoothProfile.HEADSET)
        }catch (e:Throwable){
            option.fail?.invoke(e)
        }
        option.complete?.invoke()
    }
    fun onWritedataToDevice(option : writeToDeviceOption?){
      try {
            if (mmSocket!=null){
                // A new ConnectedThread wraps mmSocket on every write call and is started before
                // write is handed the option.
                mConnectedThread = ConnectedThread(mmSocket!!)
                mConnectedThread!!.start()
                mConnectedThread!!.write(option)
            }else{
                // Reached when no socket was opened or after onDeviceDisConnection cleared it.
                option?.fail?.invoke(_uO(
                    "message" to "socket closed"
                ))
            }
        } catch (error: Throwable) {
            option?.fail?.invoke(error)
        }
        option?.complete?.invoke()
    }
    
 

    fun onBluetoothAdapterChange(callback: ((data: Any?) -> Unit)?) {
        val filter = IntentFilter().apply {
            addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
            addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
            addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        }
        // 用于节流判断的时间记录
        val lastDisconnectTimes = Map<String, Number>() // MAC地址 -> 上次广播时间
        val lastConnectTimes = Map<String, Number>()    // MAC地址 -> 上次广播时间
        val throttleInterval = 2000 // 节流间隔，毫秒
        broadcastReceiver = MyBroadcastReceiver { action, intent ->

            // 获取蓝牙设备信息（如果有）
            val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
            val deviceName = device?.name
            val deviceId = device?.address
            val deviceType = device?.type
            console.log(deviceType, BluetoothDevice.DEVICE_TYPE_CLASSIC, BluetoothDevice.DEVICE_TYPE_DUAL)

            // 筛选条件：
            // 1. 只处理经典蓝牙设备（DEVICE_TYPE_CLASSIC）和双模设备（DEVICE_TYPE_DUAL）
            // 2. 忽略BLE设备和未知类型设备
            if (device != null && deviceType != BluetoothDevice.DEVICE_TYPE_CLASSIC && deviceType != BluetoothDevice.DEVICE_TYPE_DUAL)
            {
                console.log("忽略BLE设备事件: 名称=$deviceName, 地址=$deviceId, 类型=$deviceType")
                return@MyBroadcastReceiver
            }

            // 节流：同一MAC在2秒内重复断开则忽略
            if (BluetoothDevice.ACTION_ACL_DISCONNECTED == action) {
                val now = Date.now()
                // Events without a device all share the key "unknown", so they throttle one
                // another.
                val key = deviceId ?: "unknown"
                // A first event sees lastTime 0, so the gap is large and it is always reported.
                val lastTime = lastDisconnectTimes.get(key) ?: 0
                console.log("设备断开: $key, 上次时间: ${lastTime.toString(10)}, 当前时间: ${now.toString(10)}, 间隔: ${(now - lastTime).toString(10)}ms")
                // Only reported events update the time. For example, with events at 10000, 11500
                // and 12001 ms, the second gap is 1500 and is ignored, while the third gap is 2001
                // and is reported.
                if (now - lastTime > throttleInterval) {
                    lastDisconnectTimes.set(key, now)
                    callback?.invoke(_uO(
                        "state" to false,
                        "deviceName" to deviceName,
                        "deviceId" to deviceId
                    ))
                    console.log("经典蓝牙设备断开连接: 名称=$deviceName, 地址=$deviceId")
                } else {
                    console.log("过滤重复断开事件: 名称=$deviceName, 地址=$deviceId")
                }
            } else if (BluetoothDevice.ACTION_ACL_CONNECTED == action) {
                val now = Date.now()
                val key = deviceId ?: "unknown"
                // Connect events keep their own map, so a connect right after a disconnect of the
                // same address is not throttled.
                val lastTime = lastConnectTimes.get(key) ?: 0
                console.log("设备连接: $key, 上次时间: ${lastTime.toString(10)}, 当前时间: ${now.toString(10)}, 间隔: ${(now - lastTime).toString(10)}ms")
                if (now - lastTime > throttleInterval) {
                    lastConnectTimes.set(key, now)
                    callback?.invoke(_uO(
                        "state" to true,
                        "deviceName" to deviceName,
                        "deviceId" to deviceId
                    ))
                    console.log("经典蓝牙设备连接成功: 名称=$deviceName, 地址=$deviceId")
                } else {
                    console.log("过滤重复连接事件: 名称=$deviceName, 地址=$deviceId")
                }
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED == action) {
                // The Int.MIN_VALUE default matches no adapter state, so a missing extra reports
                // nothing. Only STATE_OFF reaches the callback, with the payload {state: false,
                // state_off: true}.
                val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Int.MIN_VALUE)
                if (state == BluetoothAdapter.STATE_OFF) {
                    callback?.invoke(_uO("state" to false, "state_off" to true))
                }
            }
        }
        // 动态注册广播
        getContext()?.registerReceiver(broadcastReceiver, filter)
    }
}
