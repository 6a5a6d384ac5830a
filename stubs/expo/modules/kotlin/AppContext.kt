// Stand-in for Expo's AppContext (expo-modules-core): only the event listener the views use.
package expo.modules.kotlin

/** Hands each event sent to JavaScript to [eventListener] as (sender name, event name, body). */
class AppContext(val reactContext: Any?) {
    var eventListener: (String, String, Map<String, Any?>?) -> Unit = { _, _, _ -> }
}
