/*
 * Wraps a connected Bluetooth socket's streams. run loops reading up to 1024 bytes at a time and
 * passes each chunk, as hex, to characteristicValueCallback. write sends hex-decoded bytes, and
 * the options of the latest write also receive read-loop errors.
 */
package uts.sdk.modules.oleapBlutooth

import android.bluetooth.BluetoothSocket
import io.dcloud.uts._uO
import io.dcloud.uts.console
import java.io.InputStream
import java.io.OutputStream

public open class ConnectedThread constructor(socket: BluetoothSocket): Thread() {

    open lateinit var mmInStream: InputStream
    open lateinit var mmOutStream: OutputStream
    /**
     * Set by write and read by run, so a read failure goes to the most recent write's fail
     * callback; null before any write.
     */
    open var writeOptions: writeToDeviceOption? = null;
    // 重写run的线程获取和处理蓝牙 write回调
    init{
        mmInStream = socket.getInputStream()    // 蓝牙Socket的输入流
        mmOutStream = socket.getOutputStream()    // 蓝牙Socket的输出流
    }
    override fun run() {
        val buff = ByteArray(1024)
        // The loop keeps running while this flag stays true; setting it false ends the loop after
        // the current read returns.
        readingCharacteristicValue = true
        while (readingCharacteristicValue) {
            try {
                // Read from the InputStream
                val bytes = mmInStream.read(buff)
                characteristicValueCallback(ByteArrayToHexString(buff, bytes))
            } catch (e: Throwable) {
                this.writeOptions?.fail?.invoke(e)
                console.log(e)
                break
            }
        }
    }

    open fun write(option: writeToDeviceOption?) {
        val options = option as writeToDeviceOption
        this.writeOptions = options;
        try {
            // code must be a hex String; a decode or write error calls fail instead of success.
            val buffer = hexStringToByteArray(options.code as String)
            mmOutStream.write(buffer)
            options.success?.invoke(_uO("status" to "OK"))
        }catch (e: Throwable){
            console.log(e)
            options.fail?.invoke(e)
        }
    }
    open fun closeStream() {
        try {
            mmInStream.close()
            mmOutStream.close()
        } catch (e: Throwable) {
            console.log(e)
        }
    }

}
