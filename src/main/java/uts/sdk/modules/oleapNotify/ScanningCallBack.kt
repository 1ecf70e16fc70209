/*
 * Forwards BLE scan results to the option's scanDevice callback as an object holding deviceId and
 * name, and forwards scan failures to fail with the Android error code. Each startScanning call
 * creates one instance holding that call's option.
 */
package uts.sdk.modules.oleapNotify

import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult

import io.dcloud.uts._uO
import io.dcloud.uts.console

 open class  ScanningCallBack(open var option: scannOption) : ScanCallback() {
        public override fun onScanResult(callbackType:Int, result:ScanResult){
            super.onScanResult(callbackType,result)
            
            
            val device=result.getDevice();
            
            
            // Devices that report no name are dropped, and the same device can be reported again
            // with each new advertisement.
            if (device.name != null && device.address != ""){
                option.scanDevice.invoke(_uO(
                    "deviceId" to device.address,
                    "name" to device.name,
                ))
            }
           
        }
        public override fun onScanFailed(errorCode:Int) {
             super.onScanFailed(errorCode)
             console.log("扫描失败: " + errorCode);
			 option.fail?.invoke(errorCode)
        }

    }
