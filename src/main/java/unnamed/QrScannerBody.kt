/*
 * BeldazaQrScanner's function bodies chosen by index: 0 scanPairingCode with the promise as its
 * argument, 1 isAvailable (the device has a camera).
 */
package unnamed

class QrScannerBody(val module: QrScannerModule, val index: Int) : (Array<out Any?>) -> Any? {
    override fun invoke(args: Array<out Any?>): Any? = when (index) {
        0 -> AsyncFunctionInvoker(6, module).invoke(args, args[0])
        1 -> module.appContext.reactContext?.packageManager?.hasSystemFeature("android.hardware.camera.any") == true
        else -> throw IllegalArgumentException("No scanner function $index")
    }
}
