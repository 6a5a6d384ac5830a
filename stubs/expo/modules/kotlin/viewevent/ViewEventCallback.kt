// Stand-in for Expo's ViewEventCallback (expo-modules-core): a view's event sender.
package expo.modules.kotlin.viewevent

fun interface ViewEventCallback<T> {
    operator fun invoke(arg: T)
}
