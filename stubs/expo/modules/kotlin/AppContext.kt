// Stand-in for Expo's AppContext (expo-modules-core): only the event sink the views use.
package expo.modules.kotlin

open class AppContext {
    /** Receives (sender, event name, body) for each event sent to JavaScript. */
    var eventSink: ((String, String, Any?) -> Unit)? = null
}
