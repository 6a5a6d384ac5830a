// Stand-in for Expo's ViewEventCallback (expo-modules-core): sends one view event.
package expo.modules.kotlin.viewevent

fun interface ViewEventCallback<T> {
    operator fun invoke(arg: T)
}
