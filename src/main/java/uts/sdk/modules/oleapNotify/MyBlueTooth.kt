/*
 * Wraps the Android Bluetooth adapter and a single GATT connection, and reports each outcome
 * through the success, fail and complete callbacks on the option object passed in. init must run
 * first: connectGatt and startScanning are skipped without the adapter it stores. connectGatt then
 * sets the shared bluetoothGatt that writeValue, openNotify, disConnectBle and setMtu act on.
 * Asynchronous GATT results go to a BluetoothCallback built with this instance, after handlers are
 * registered through setOnNotifyCallback and setOnMtuOption. closeBle clears both the adapter and
 * the GATT, so init is needed again afterwards.
 */
package uts.sdk.modules.oleapNotify

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.content.Context

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts._uO
import io.dcloud.uts.console

import java.util.UUID

/// 蓝牙  api封装
     open class  MyBlueTooth{
        /**
         * Null until init gets an adapter, and null again after closeBle.
         */
        open var bluetoothAdapter : BluetoothAdapter? = null
        /**
         * Holds one connection; each connectGatt call closes the earlier one before replacing it.
         */
        open var bluetoothGatt : BluetoothGatt? = null
        /**
         * Callback of the most recently started scan; stopScanning does not clear it.
         */
        open var scanCallback:ScanningCallBack? = null
        open fun init  (option:initOption){
             val bluetoothManager = UTSAndroid.getUniActivity()?.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager;
             bluetoothAdapter =  bluetoothManager.getAdapter();
            // success fires only when an adapter was returned; otherwise no callback runs, not
            // even fail.
            if(bluetoothAdapter != null ){
                 option.success?.invoke()
            }
        }
        // 连接蓝牙设备
        open fun connectGatt(option:connectOption) {
             if(bluetoothAdapter != null) {
                // deviceId is passed as the address string that getRemoteDevice expects.
                val device = bluetoothAdapter?.getRemoteDevice(option.deviceId);
                  bluetoothGatt?.close()
                  // autoConnect false requests a direct connection, and TRANSPORT_LE forces LE on
                  // dual-mode devices; the connection result arrives later through
                  // BluetoothCallback, not through option.success.
                  bluetoothGatt = device!!.connectGatt(
                        UTSAndroid.getUniActivity(),
                        false,
                        BluetoothCallback(this),
                        BluetoothDevice.TRANSPORT_LE
                    )
               
             }
        }
        // 关闭蓝牙接口
        open fun closeBle(option:closeOption){
             // Clearing the adapter as well means every later call except init returns early or
             // reports an error.
             bluetoothGatt?.close()
            bluetoothGatt = null
            bluetoothAdapter = null
            option.success?.invoke()
        }
        //  断开 低功耗设备蓝牙链接
        open fun disConnectBle(option:disOption) {
            
             // disconnect only requests the disconnection and the gatt stays set, so success fires
             // before the link is down, and the next connectGatt closes this gatt.
             if( bluetoothGatt != null){
                  bluetoothGatt!!.disconnect()
                  option.success?.invoke()
             }else{
                 option.fail?.invoke("gatt不是null")
                 option.complete?.invoke()
             }
        }

        // 低功耗蓝牙 写
        open fun writeValue(option:writeOption){
            // Error codes: 10000 no gatt, 10004 service not found, 10005 characteristic not found,
            // 10014 write not accepted.
            if(this.bluetoothGatt == null){
               option.fail?.invoke(_uO(
                        "code" to 10000,
                        "msg" to "gatt未初始化",
                    ))
            }else{
               
                // UUID.fromString throws IllegalArgumentException when serviceId or
                // characteristicId is not a valid UUID string.
                val  service = this.bluetoothGatt?.getService(UUID.fromString( option.serviceId))
                if (service == null){
                     option.fail?.invoke(
                        _uO(
                            "code" to  10004,
                        "msg" to "服务值未找到"
                        )
                    )
                    return
                }
				val  characteristic = service.getCharacteristic(UUID.fromString( option.characteristicId))
                if(characteristic == null){
                     option.fail?.invoke(_uO(
                            "code" to  10005,
                            "msg" to "特征值未找到",
                        ))
                     return
                }
                    val  bytes = hexStringToByteArray(option.value)
                    // Any writeType other than "default", including a missing one, selects
                    // WRITE_TYPE_NO_RESPONSE; for example, "noResponse" gives no response.
                    if (option.writeType == "default"){
                        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT)
                    }else{
                        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE)
                    }
                    characteristic.setValue(bytes)
                    // true only means the write was started; the device's reply comes later in the
                    // GATT callback.
                    if  (this.bluetoothGatt?.writeCharacteristic(characteristic) ==  true ) {
					
                         option.success?.invoke()
                    } else {
                         option.fail?.invoke(
                            _uO(
                                "code" to 10014,
                            "msg" to "写入失败"
                            )
                        )
                        
                       
                    }
					// Runs after both branches above, but not after the early returns for a
					// missing service or characteristic.
					option.complete?.invoke()
                
            }
        }

         // 低功耗蓝牙 开启
        open fun openNotify(option:notifyOption){
            // Uses the same codes as writeValue, plus 10007 when the characteristic has no
            // configuration descriptor.
            if(this.bluetoothGatt == null){
                  option.fail?.invoke(_uO(
                        "code" to 10000,
                        "msg" to "gatt未初始化",
                    ))
            }else{
                val  service =  this.bluetoothGatt?.getService(UUID.fromString(  option.serviceId));
                if (service == null){
                     option.fail?.invoke(_uO(
                            "code" to  10004,
                            "msg" to "服务值未找到",
                        ))
                }else{
                    val  characteristic = service.getCharacteristic(UUID.fromString(  option.characteristicId));
                    if (  characteristic == null){
                         option.fail?.invoke(
                                    _uO(
                                    "code" to 10005, 
                                    "msg" to "特征值未找到"
                                    )
                                )
                         return
                    }
                     // 使用类型断言
                     // Registered before notifications are enabled; success is handed to
                     // setOnNotifyCallback and not invoked here.
                     setOnNotifyCallback(option.success as (res: Boolean) -> Unit)
                     

                     // 启用通知  
                    if  ( this.bluetoothGatt?.setCharacteristicNotification(characteristic, true)  == true) {
                        // 启用通知的描述符，这一步通常是必需的，具体 UUID 可能因设备而异
                        val  descriptor =characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                        
                        // The 0x2902 UUID above is the standard Client Characteristic
                        // Configuration descriptor; writing it is what makes the device start
                        // sending.
                        if (descriptor == null) {
                            option.fail?.invoke(_uO(
                                    "code" to 10007,
                                    "msg" to "描述符未找到"
                                ))
                            return
                        }
                        // "notify" selects ENABLE_NOTIFICATION_VALUE; any other value, for example
                        // "indicate", selects ENABLE_INDICATION_VALUE.
                        if (option.notify == "notify"){
                            descriptor.setValue(
                                BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                            )
                        }else {
                            descriptor.setValue(
                                BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                                )
                        }
                        // 写入描述符以开启通知  
                       
                        this.bluetoothGatt?.writeDescriptor(descriptor);
                    }
                }
            }
            
             
        }
        
        
        // 扫描蓝牙
        open fun startScanning(option: scannOption) {
			
             // The local copy lets Kotlin smart-cast the mutable property to non-null for the rest
             // of the method.
             val  bluetoothAdapter = bluetoothAdapter
            if ( bluetoothAdapter == null) {
                 console.log("设备不支持蓝牙");
                return
            }
        
            // A disabled adapter only logs; no option callback runs.
            if (!bluetoothAdapter.isEnabled) {
                 console.log("请开启蓝牙");
                 
                
            }else{
                // bluetoothLeScanner can be null, which is why the scanner calls below use ?.
                val scanner =  bluetoothAdapter.bluetoothLeScanner
                // An earlier scan is stopped first, so stopScanning always stops the only scan running.
                scanCallback?.let { scanner?.stopScan(it) }
                scanCallback = ScanningCallBack(option)
                // Each found device and any scan failure reach this call's option through
                // ScanningCallBack.
                scanner?.startScan(scanCallback)
            }
        }
        // 停止扫描
        open fun stopScanning(option: stopOption) {
			// Null only until the first startScanning that reaches the scanner.
			if (scanCallback == null){
				 option.fail?.invoke("未初始化")
			}else{
				 val  scanner =  bluetoothAdapter?.bluetoothLeScanner
				  // scanCallback stays set, so a later startScanning or stopScanning passes the
				  // same callback to stopScan again.
				  scanner?.stopScan(scanCallback!!)
				  option.success?.invoke()
			}
        }

        // 设置mtu
        open fun setMtu(option:mtuOption){
            // The option is registered before requestMtu because the negotiated size arrives later
            // through the GATT callback; with no gatt, the request is skipped.
            setOnMtuOption(option)
            this.bluetoothGatt?.requestMtu(option.value)
        }
       
    }
