package uts.sdk.modules.oleapBlutooth

import io.dcloud.uts._uO

public open class ConnectThread constructor(action: (result: Any) -> Unit, closeSocket: (error: Any) -> Unit) : Thread() {

    open lateinit var connectResolve : (result : Any)->Unit;
    open lateinit var connectReject : (error : Any)->Unit;

    init{
        connectResolve = action
        connectReject = closeSocket;
    }
    /**
     * Running the thread only runs the connect action, and cancel only runs closeSocket.
     */
    override fun run() {
        connectResolve(_uO("status" to "OK"))
    }

    open fun cancel() {
        connectReject(_uO("status" to "error"))
    }

}
