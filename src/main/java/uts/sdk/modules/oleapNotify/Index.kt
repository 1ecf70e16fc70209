/*
 * Exposes Bluetooth operations as top-level functions that share one MyBlueTooth instance held in
 * myBlueTooth. onInitBletooth must run first: the other operations call through a null-safe
 * reference and do nothing, invoking no callbacks, until an instance exists. onCloseBletooth drops
 * the instance, so a later init builds a fresh one. The ByJs variants copy each JSON-object option
 * into its typed option, wrapping every optional callback so that an absent one is skipped, then
 * call the plain function. The listener functions only store a callback in a module-level var,
 * replacing any earlier one.
 */
package uts.sdk.modules.oleapNotify

import android.app.Activity
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback

/**
 * Each of these holds at most one value at a time, and a new assignment overwrites the previous
 * one.
 */
internal var onNotifyCallback:((isSuccess: Boolean) -> Unit)? = null;
internal var onListerCallback:((Value: ByteArray) -> Unit)? = null;
internal var onListerStateCallback:((Value: Boolean) -> Unit)? = null;
internal var connectSuccessOption:connectOption? = null;
internal var onMtuOption:mtuOption? = null;
/**
 * This is evaluated once, when the file's top-level properties are initialized, not on each call.
 */
val activity:Activity? = UTSAndroid.getUniActivity();

var myBlueTooth:MyBlueTooth? = null;


// Each byte is read from two hex digits
fun hexStringToByteArray(hex: String): ByteArray {
    // Integer division drops an odd trailing digit, so "0aF" yields one byte, 0x0a. Input "0aff"
    // yields [10, -1], because toByte wraps 255 to -1. A non-hex pair makes parseInt throw
    // NumberFormatException.
    val byteArray = ByteArray(hex.length / 2)
    for (i in byteArray.indices) {
        byteArray[i] = Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16).toByte()
    }
    return byteArray
}



/**
 * An existing instance is reused, but init still runs on every call.
 */
fun onInitBletooth(option:initOption) {
	if(myBlueTooth == null) {
		myBlueTooth = MyBlueTooth();
	}
	myBlueTooth?.init(option);
}

/**
 * With no instance, nothing happens, and neither success nor fail is invoked.
 */
fun onCloseBletooth(option:closeOption) {
	if(myBlueTooth != null) {
		myBlueTooth?.closeBle(option);
		myBlueTooth = null;
	}
}

/**
 * The option is stored before connectGatt runs. Without an instance, nothing is stored and no
 * callback fires.
 */
fun onDeviceConnect(option:connectOption) {
	if(myBlueTooth!=null) {
		connectSuccessOption = option;
		myBlueTooth?.connectGatt(option);
	}
}


fun onDisConnect(option: disOption) {
	if(myBlueTooth != null) {
		myBlueTooth?.disConnectBle(option)
		// The notify listener is cleared after every disconnect, so onListerNotify must be called
		// again before notify state changes are reported to a caller.
		onNotifyCallback = null;
	}
}


fun onListerConnectState(stateCallback: (res: Boolean) -> Unit) {
	onListerStateCallback = stateCallback;
}


/**
 * This and the forwarding functions below rely on onInitBletooth having created the instance
 * first.
 */
fun onWriteValue(option: writeOption) {
	myBlueTooth?.writeValue(option);
}


fun onOpenNotify(option: notifyOption) {
	myBlueTooth?.openNotify(option);
}


fun onListerNotify(notifyCallback: (res: Boolean) -> Unit) {
	onNotifyCallback = notifyCallback;
}


fun onListerValueChange(listerCallback:(res:ByteArray) -> Unit) {
	onListerCallback = listerCallback;
}


fun onStartScanning(option:scannOption) {
	myBlueTooth?.startScanning(option);
}


fun onStopScanning(option:stopOption) {
	myBlueTooth?.stopScanning(option);
}


fun setMtu(option:mtuOption) {
	myBlueTooth?.setMtu(option)
}


fun onInitBletoothByJs(option: initOptionJSONObject) {
   var initObj: initOption = initOption(
	success = {
		option.success?.let { it() };
	},fail = {
		option.fail?.let { it() };
	},)
  onInitBletooth(initObj);
}


fun onCloseBletoothByJs(option: closeOptionJSONObject) {
	var closeObj: closeOption = closeOption(
		success = {
			option.success?.let { it() };
		},
		fail = {err:Any?-> option.fail?.let { it(err) };},
	)
	onCloseBletooth(closeObj);
}


fun onDeviceConnectByJs(option: connectOptionJSONObject) {
	var connectObj:connectOption = connectOption(
		deviceId = option.deviceId,
		success = {serviceIds:UTSArray<String>-> option.success?.let { it(serviceIds) };},
		fail = {err: Any?-> option.fail?.let { it(err) };}
	)
	onDeviceConnect(connectObj);
}


fun onDisConnectByJs(option: disOptionJSONObject) {
	var disObj:disOption = disOption(
		success = {option.success?.let { it() };},
		fail = {err:Any?-> option.fail?.let { it(err) };},
		complete = {option.complete?.let { it() };}
	)
	onDisConnect(disObj);
}


fun onListerConnectStateByJs(stateCallback:UTSCallback) {
   // Each reported Boolean state is passed unchanged to the UTSCallback.
   onListerConnectState(fun(state: Boolean){stateCallback.invoke(state);});
}


fun onWriteValueByJs(option: writeOptionJSONObject){
	var writeObj:writeOption = writeOption(
		value = option.value,
		serviceId = option.serviceId,
		characteristicId = option.characteristicId,
		writeType = option.writeType,
		success = {option.success ?. let{it()}},
		fail = {err:Any?-> option.fail?.let { it(err) };},
		complete = {option.complete?.let { it() }}
	);
	onWriteValue(writeObj);
}

fun onOpenNotifyByJs(option: notifyOptionJSONObject){
	var notifyObj:notifyOption = notifyOption(
        serviceId = option.serviceId,
		characteristicId = option.characteristicId,
		notify = option.notify,
		success = {state:Boolean-> option.success?.let { it(state) };},
		fail = {err:Any?-> option.fail?.let { it(err) };},
		complete = {option.complete?.let { it() }},
	);
	onOpenNotify(notifyObj);
}

fun onListerNotifyByJs(notifyCallback:UTSCallback){
	onListerNotify(fun(state: Boolean){notifyCallback.invoke(state);});
}

fun onListerValueChangeByJs(listerCallback:UTSCallback){
	onListerValueChange(fun(value: ByteArray){listerCallback.invoke(value);});
}


/**
 * The fail callback carries an Int code here, and scanDevice is forwarded without a null check.
 */
fun onStartScanningByJs(option: scannOptionJSONObject){
    var scanObj:scannOption = scannOption(
        success = {option.success?.let{it()}},
        fail = {code:Int-> option.fail?.let{it(code)}},
        scanDevice = fun(device: scanDeviceInfo){ option.scanDevice(device)}
      )
    onStartScanning(scanObj);
}


fun onStopScanningByJs(option: stopOptionJSONObject) {
	var stopObj: stopOption = stopOption(
		success = {option.success?.let{it()}},
		fail = {err:Any?-> option.fail?.let{it(err)}},
	);
    onStopScanning(stopObj);
}


fun setMtuByJs(option: mtuOptionJSONObject){
	var mtuObj:mtuOption = mtuOption(
       deviceId = option.deviceId,
       value = option.value,
       success = {option.success?.let { it() }},
       fail = {err:Any?-> option.fail?.let{it(err)}},
   )
   setMtu(mtuObj);
}
