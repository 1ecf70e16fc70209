package uts.sdk.modules.oleapNotify

/**
 * Kept in their own file: Index.kt's properties already own these JVM setter names.
 */
fun setOnNotifyCallback(callback: (isSuccess: Boolean) -> Unit) {
	onNotifyCallback = callback;
}

fun setOnMtuOption(option: mtuOption) {
	onMtuOption = option;
}
