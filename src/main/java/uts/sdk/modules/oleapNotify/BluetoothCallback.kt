/*
 * GATT event handler that turns Android Bluetooth callbacks into calls on the module's nullable
 * callback holders. A successful connection starts service discovery, and its result reports the
 * list of service UUID strings. Descriptor writes confirm notification setup, characteristic
 * changes forward raw bytes, and MTU results go to success or fail handlers. Null handlers are
 * skipped, so events that arrive before a handler is set are dropped.
 */
package uts.sdk.modules.oleapNotify

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile

import io.dcloud.uts.UTSArray
import io.dcloud.uts._uO
import io.dcloud.uts.compareTo
import io.dcloud.uts.console

open class BluetoothCallback( blueTooth: MyBlueTooth):BluetoothGattCallback(){       
    lateinit var blueTooth:MyBlueTooth
    init {
        this.blueTooth = blueTooth;
    };
    // 设备连接状态回调
    override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {            
            super.onConnectionStateChange(gatt, status, newState);
            console.log("status ==>",status,"newState==>",newState,"BluetoothProfile.STATE_CONNECTED==>",BluetoothProfile.STATE_CONNECTED,"BluetoothGatt.GATT_SUCCESS==>",BluetoothGatt.GATT_SUCCESS);
            // Only a connected state with GATT_SUCCESS counts as connected. Discovery is started
            // before true is reported, and its outcome arrives later in onServicesDiscovered.
            if (newState== BluetoothProfile.STATE_CONNECTED && status==BluetoothGatt.GATT_SUCCESS) {  
                gatt.discoverServices();  
                onListerStateCallback?.invoke(true)
            }else if(newState == BluetoothProfile.STATE_DISCONNECTED && status==BluetoothGatt.GATT_SUCCESS){   
                // On a clean disconnect, the refresh method is called by reflection and then the
                // connection is closed. Any other combination, such as a failed status, reports
                // false and leaves the gatt open.
                gatt::class.java.getMethod("refresh").invoke(gatt)
                gatt.close();
                onListerStateCallback?.invoke(false)
            }else{ 
                onListerStateCallback?.invoke(false)
            }
        }     
        // 成功发现服务后回调
        override fun onServicesDiscovered(gatt: BluetoothGatt, status:Int) {
            super.onServicesDiscovered(gatt, status);
            console.log("BluetoothGatt.GATT_SUCCESS:",BluetoothGatt.GATT_SUCCESS,"status:",status);
            var serviceUUIDS:UTSArray<String> = UTSArray<String>();
            if(status==BluetoothGatt.GATT_SUCCESS){
                var services = gatt.getServices();    
                if(services != null) { 
                    for (service in services) {
                        serviceUUIDS.push(service.getUuid().toString());
                    }
                } 
                // Success is reported only when discovery succeeded and found at least one
                // service; a failure or an empty list reports nothing.
                if(serviceUUIDS.length>0){
                    connectSuccessOption?.success?.invoke(serviceUUIDS)
                }
                 
            }
        }

        

        // 数据流可用
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic:BluetoothGattCharacteristic) {
            super.onCharacteristicChanged(gatt, characteristic); 
            var value = characteristic.getValue();       
            // The value is forwarded as-is, and the !! throws if the characteristic holds no
            // value.
            onListerCallback?.invoke(value!!)
        } 

        // 通知回调
        override fun onDescriptorWrite(gatt:BluetoothGatt, descriptor:BluetoothGattDescriptor, status:Int) {
            super.onDescriptorWrite(gatt, descriptor, status);
            // A failed descriptor write invokes nothing, so callers get no explicit failure.
            if(status==BluetoothGatt.GATT_SUCCESS){
                onNotifyCallback?.invoke(true)
            }
        } 

        // 拓展蓝牙传输信道
        override fun onMtuChanged(gatt:BluetoothGatt, mtu:Int, status:Int) {
            super.onMtuChanged(gatt, mtu, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                onMtuOption?.success?.invoke()
            } else {
                // Failure is always reported with code 400 whatever the actual status, which is
                // only logged.
                onMtuOption?.fail?.invoke(_uO("code" to 400, "msg" to "请求失败"))
                console.log(status,mtu);
            }
        }
}
