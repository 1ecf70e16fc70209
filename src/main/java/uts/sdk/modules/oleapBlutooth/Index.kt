/*
 * Exposes top-level Android Bluetooth entry points, a location-permission check and hex/byte
 * conversion helpers. Device operations go to one shared OleapBluetooth instance.
 * openBluetoothAdapter creates that instance on its first call. Every other device function
 * reaches it through a null-safe call, so until then they do nothing and invoke no callback. Each
 * ...ByJs function rebuilds its JSON options as the typed options class, wrapping every callback,
 * then calls the matching native function so both kinds of caller share one path.
 */
package uts.sdk.modules.oleapBlutooth

import android.content.Context

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts._uA
import io.dcloud.uts._uO
import io.dcloud.uts.UTSCallback

/**
 * Module-wide flag; in this file it is only ever assigned false, by
 * onCloseCharacteristicValueChange.
 */
public var readingCharacteristicValue: Boolean = false;
/**
 * Stays null until openBluetoothAdapter runs and is never reset here; while null, every forwarding
 * function below silently skips its call.
 */
var oleapBluetooth: OleapBluetooth? = null;

/**
 * Read once when the file's top-level properties initialize, so it keeps whatever context was
 * available at that moment.
 */
val context: Context? = UTSAndroid.getAppContext();
/**
 * 检查权限
 */
public fun checkPermission(options: OpenBluetoothAdapterOptions): Unit {
	// #ifdef APP-ANDROID
	var permission = _uA("android.permission.ACCESS_FINE_LOCATION");
	// Requests only when the permission is missing; when it is already granted no callback runs,
	// and complete is never invoked on any path.
	if(!UTSAndroid.checkSystemPermissionGranted(UTSAndroid.getUniActivity()!!, permission)){
		UTSAndroid.requestSystemPermission(UTSAndroid.getUniActivity()!!, permission, fun(allRight, grantedAsk){
			// A full grant reports the requested list. Otherwise success still follows if the
			// granted list contains fine location; any other outcome falls to fail with 10002.
			if (allRight == true) {
				options.success?.invoke(successProps(0, "success", permission));
			} else if(grantedAsk.includes("android.permission.ACCESS_FINE_LOCATION")){
				options.success?.invoke(successProps(0, "success", grantedAsk));
			} else {
				options.fail?.invoke(
					failProps(
						"10002",
						"The user has denied Bluetooth permissions"
					)
				);
			};
		}, fun(doNotAskAgain, deniedAsk){
			// The denial callback separates a permanent refusal (10003) from an ordinary one
			// (10002), so callers can tell whether asking again can work.
			if (doNotAskAgain == true) {
				options.fail?.invoke(
					failProps(
						"10003",
						"The user has denied Bluetooth permissions and chosen not to be asked again"
					)
				);
			} else {
				options.fail?.invoke(
					failProps(
						"10002",
						"The user has denied Bluetooth permissions"
					)
				);
			};
		});
	}
	// #endif
}

/**
 * 接收回调内容
*/
var characteristicValueCallback: (res: String) -> Unit = fun(_: String) {};
/**
 * Replaces the single stored listener, so only the most recently registered callback is kept.
 */
public fun onCharacteristicValueChange(callback: (res: String) -> Unit) {
	characteristicValueCallback = callback
}

/**
 * 取消监听特征值变化事件
*/
public fun onCloseCharacteristicValueChange(options: unRegisterOption?) {
	//#ifdef APP-ANDROID || APP-PLUS || APP-HARMONY
	try {
		// The flag is cleared before success runs. An exception thrown by success is caught and
		// passed to fail, and complete runs afterwards in every case.
		readingCharacteristicValue = false
		options?.success?.invoke(_uO("status" to "OK"))
	} catch (error: Throwable) {
		options?.fail?.invoke(error)
	}
	options?.complete?.invoke()
	//#endif
}


public fun hexStringToByteArray(hexString: String): ByteArray {
	val len = hexString.length
	val data = ByteArray(len / 2)
	var i = 0
	// Each pair of characters becomes one byte, so the input is expected to have an even length of
	// hex digits.
	while(i < len) {
		// For example, "1A" gives (1 shl 4) + 10 = 26, or 0x1A. "FF" gives 255, which toByte
		// stores as -1.
		data[i / 2] = ((Character.digit(hexString[i], 16) shl 4) + Character.digit(hexString[i + 1], 16)).toByte();
		i += 2;
	}
	return data;
}

public fun ByteArrayToHexString(bytes: ByteArray, len: Int): String {
	val hexArray = "0123456789ABCDEF".toCharArray();
	// len must lie between 0 and bytes.size. Only the first len bytes are converted, so a larger
	// buffer can be passed with the count actually filled.
	val targetBytes = bytes.copyOfRange(0, len);
	val hexChars = CharArray(targetBytes.size * 2); // 创建动态大小的数组
	for(i in targetBytes.indices){
		// Masking turns the signed byte into 0..255; byte -1 becomes 255, whose nibbles 15 and 15
		// index 'F' and 'F'. Without it a negative value would index outside the table.
		val v = targetBytes[i].toInt() and 0xFF;
		hexChars[i * 2] = hexArray[v ushr 4]; // 使用 ushr 进行无符号右移
		hexChars[i * 2 + 1] = hexArray[v and 0x0F];
	}
	return String(hexChars);
}

/**
 * 初始化蓝牙模块
*/
public fun openBluetoothAdapter(options: OpenBluetoothAdapterOptions): Unit {
	// #ifdef APP-ANDROID
	if (oleapBluetooth == null)
		// Created only once; later calls reuse the same instance.
		oleapBluetooth = OleapBluetooth();
	// Whether success or fail is reported is decided by OleapBluetooth, not here.
	oleapBluetooth!!.openBluetoothAdapter(options);
	// #endif
}

/**
 * 获取已经绑定的设备
*/
public fun getConnectDevice(options: getBondDevices?): Unit {
	// #ifdef APP-ANDROID
	oleapBluetooth?.onGetBondDevice(options);
	// #endif
}

/**
 * 开启发现
*/
public fun onStartDiscovery(options: OpenBluetoothAdapterOptions?): Unit {
	// #ifdef APP-ANDROID
	oleapBluetooth?.onStartDiscovery(options);
	// #endif
}

/**
 * 监听扫描到新设备
*/
public fun onBluetoothDeviceValueChange(options: DeviceFoundOptions?): Unit {
	// #ifdef APP-ANDROID
	oleapBluetooth?.onBluetoothDeviceFound(options);
	// #endif
}
/**
 * 监听蓝牙状态变化
*/
public fun onBluetoothStatusChange(callback: ((res: Any?) -> Unit)?): Unit {
	// #ifdef APP-ANDROID
	oleapBluetooth?.onBluetoothAdapterChange(callback);
	// #endif
}

/**
 * 取消监听蓝牙连接
*/
public fun onUnRegisterListener(options: unRegisterOption?): Unit {
	// #ifdef APP-ANDROID
	oleapBluetooth?.onUnRegisterListener(options);
	// #endif
}

// 蓝牙设备生命周期

/**
 * 连接蓝牙设备
*/
public fun onCreateDeviceConnection(options: deviceConnect): Unit {
	// #ifdef APP-ANDROID
	oleapBluetooth?.onCreateDeviceConnection(options);
	// #endif
}

/**
 * 断开蓝牙设备连接
*/
public fun onDeviceDisConnection(options: deviceDisConnect): Unit {
	// #ifdef APP-ANDROID
	oleapBluetooth?.onDeviceDisConnection(options);
	// #endif
}

/**
 * 连接a2dp手机转头戴式设备
*/
public fun onCreateDeviceA2dp(options: deviceConnect): Unit {
	// #ifdef APP-ANDROID
	oleapBluetooth?.onCreateDeviceA2dp(options);
	// #endif
}

/**
 * 关闭a2dp手机转头戴式设备
*/
public fun onDisconnectA2dp(options: deviceConnect): Unit {
	// #ifdef APP-ANDROID
	oleapBluetooth?.onDisconnectA2dp(options);
	// #endif
}

/**
 * 关闭配对设备转HM2X设备
*/
public fun onDisconnectHeadset(options: deviceConnect): Unit {
	// #ifdef APP-ANDROID
	oleapBluetooth?.onDisconnectHeadset(options);
	// #endif
}

/**
 * 向蓝牙设备写入数据
*/
public fun onWritedataToDevice(options: writeToDeviceOption?): Unit {
	// #ifdef APP-ANDROID
	oleapBluetooth?.onWritedataToDevice(options);
	// #endif
}


/** JS 使用 start */
/**
 * 检查权限
 */
public fun checkPermissionByJs(options: OpenBluetoothAdapterOptionsJSONObject): Unit {
	// Converts the JSON options into typed options, forwarding each callback unchanged, so that
	// the native path handles both callers. checkPermission makes no call when the permission is
	// already granted (openBluetoothAdapter then reports its own result), so this entry answers that.
	val optionsTemp = OpenBluetoothAdapterOptions(
		fun(res){options.success?.invoke(res)},
		fun(res){options.fail?.invoke(res)},
		{options.complete?.invoke();}
	);
	val permission = _uA("android.permission.ACCESS_FINE_LOCATION");
	if (UTSAndroid.checkSystemPermissionGranted(UTSAndroid.getUniActivity()!!, permission)) {
		// Answers the already-granted case with the same result shape checkPermission uses for a
		// full grant.
		optionsTemp.success?.invoke(successProps(0, "success", permission));
		return;
	}
	return checkPermission(optionsTemp);
}

/**
 * 接收回调内容
*/
public fun onCharacteristicValueChangeByJs(callback: UTSCallback): Unit {
	return onCharacteristicValueChange(
		(callback.fnJS ?: run {
			callback.fnJS = fun(str: String): Unit {
				callback.invoke(str);
			};
			callback.fnJS
		}) as (res: String) -> Unit
	);
}

/**
 * 取消监听特征值变化事件
*/
public fun onCloseCharacteristicValueChangeByJs(options: unRegisterOptionJSONObject?): Unit {
	// Null JSON options stay null, so the native function receives null and its null-safe calls
	// skip every callback.
	val optionsTemp = if(options != null) unRegisterOption(
		fun(res){options.success?.invoke(res)},
		fun(res){options.fail?.invoke(res)},
		{options.complete?.invoke();}
	) else null;
	return onCloseCharacteristicValueChange(optionsTemp);
}

/**
 * 初始化蓝牙模块
*/
public fun openBluetoothAdapterByJs(options: OpenBluetoothAdapterOptionsJSONObject): Unit {
	// Always builds typed options because the native openBluetoothAdapter requires a non-null
	// argument.
	val optionsTemp = OpenBluetoothAdapterOptions(
		fun(res){options.success?.invoke(res)},
		fun(res){options.fail?.invoke(res)},
		{options.complete?.invoke();}
	);
	return openBluetoothAdapter(optionsTemp);
}

/**
 * 获取已经绑定的设备
*/
public fun getConnectDeviceByJs(options: getBondDevicesJSONObject?): Unit {
	val optionsTemp = if(options != null) getBondDevices(
		fun(res){options.success?.invoke(res)},
		fun(res){options.fail?.invoke(res)},
		{options.complete?.invoke();}
	) else null;
	return getConnectDevice(optionsTemp);
}

/**
 * 开启发现
*/
public fun onStartDiscoveryByJs(options: OpenBluetoothAdapterOptionsJSONObject?): Unit {
	val optionsTemp = if(options != null) OpenBluetoothAdapterOptions(
		fun(res){options.success?.invoke(res)},
		fun(res){options.fail?.invoke(res)},
		{options.complete?.invoke();}
	) else null;
	return onStartDiscovery(optionsTemp);
}

/**
 * 监听扫描到新设备
*/
public fun onBluetoothDeviceValueChangeByJs(options: DeviceFoundOptionsJSONObject?): Unit {
	// DeviceFoundOptions' fail and complete take no argument, so these lambdas forward without a
	// result value.
	val optionsTemp = if(options != null) DeviceFoundOptions(
		fun(res){options.success?.invoke(res)},
		{options.fail?.invoke()},
		{options.complete?.invoke()},
	) else null;
	return onBluetoothDeviceValueChange(optionsTemp);
}

/**
 * 监听蓝牙状态变化，传 null 释放监听
*/
public fun onBluetoothStatusChangeByJs(callback: UTSCallback?): Unit {
	// A null callback is forwarded as null, which the native function passes on to release the
	// listener.
	return onBluetoothStatusChange(
		if(callback == null) // 释放监听
			null
		else{ // 绑定事件
			(callback.fnJS ?: run {
				// Uses the same fnJS caching as onCharacteristicValueChangeByJs, so re-registering
				// one UTSCallback reuses one function object.
				callback.fnJS = fun(valObj: Any?): Unit {
					callback.invoke(valObj);
				};
				callback.fnJS
			}) as (res: Any?) -> Unit
		}
	);
}

/**
 * 取消监听蓝牙连接
*/
public fun onUnRegisterListenerByJs(options: unRegisterOptionJSONObject?): Unit {
	// Same null handling as onCloseCharacteristicValueChangeByJs: absent options mean no callback
	// can fire.
	val optionsTemp = if (options != null) unRegisterOption(
		fun(res){options.success?.invoke(res)},
		fun(res){options.fail?.invoke(res)},
		{options.complete?.invoke();}
	) else null;
	return onUnRegisterListener(optionsTemp);
}

// 蓝牙设备生命周期
/**
 * 连接蓝牙设备
*/
public fun onCreateDeviceConnectionByJs(options: deviceConnectJSONObject): Unit {
	// deviceId is copied unchanged ahead of the wrapped callbacks.
	val optionsTemp = deviceConnect(
		options.deviceId,
		fun(res){options.success?.invoke(res)},
		fun(res){options.fail?.invoke(res)},
		{options.complete?.invoke();}
	);
	return onCreateDeviceConnection(optionsTemp);
}

/**
 * 断开蓝牙设备连接
*/
public fun onDeviceDisConnectionByJs(options: deviceDisConnectJSONObject): Unit {
	// deviceDisConnect carries no device id; only the three callbacks are forwarded.
	val optionsTemp = deviceDisConnect(
		fun(res){options.success?.invoke(res)},
		fun(res){options.fail?.invoke(res)},
		{options.complete?.invoke();}
	);
	return onDeviceDisConnection(optionsTemp);
}

/**
 * 连接a2dp手机转头戴式设备
*/
public fun onCreateDeviceA2dpByJs(options: deviceConnectJSONObject): Unit {
	// Built the same way as for onCreateDeviceConnectionByJs, with deviceId copied as given.
	val optionsTemp = deviceConnect(
		options.deviceId,
		fun(res){options.success?.invoke(res)},
		fun(res){options.fail?.invoke(res)},
		{options.complete?.invoke();}
	);
	return onCreateDeviceA2dp(optionsTemp);
}

/**
 * 关闭a2dp手机转头戴式设备
*/
public fun onDisconnectA2dpByJs(options: deviceConnectJSONObject): Unit {
	// Uses the deviceConnect shape, so the id passed to close A2DP comes straight from the JSON
	// options.
	val optionsTemp = deviceConnect(
		options.deviceId,
		fun(res){options.success?.invoke(res)},
		fun(res){options.fail?.invoke(res)},
		{options.complete?.invoke();}
	);
	return onDisconnectA2dp(optionsTemp);
}

/**
 * 关闭配对设备转HM2X设备
*/
public fun onDisconnectHeadsetByJs(options: deviceConnectJSONObject): Unit {
	// Also reuses deviceConnect, copying deviceId along with the wrapped callbacks.
	val optionsTemp = deviceConnect(
		options.deviceId,
		fun(res){options.success?.invoke(res)},
		fun(res){options.fail?.invoke(res)},
		{options.complete?.invoke();}
	);
	return onDisconnectHeadset(optionsTemp);
}

/**
 * 向蓝牙设备写入数据
*/
public fun onWritedataToDeviceByJs(options: writeToDeviceOptionJSONObject?): Unit {
	// The code value is copied unchanged; null options are forwarded as null, so the write call
	// receives nothing to report to.
	val optionsTemp = if(options != null) writeToDeviceOption(
		options.code,
		fun(res){options.success?.invoke(res)},
		fun(res){options.fail?.invoke(res)},
		{options.complete?.invoke();}
	) else null;
	return onWritedataToDevice(optionsTemp);
}
/** JS 使用 end */
