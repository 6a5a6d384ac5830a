// Stand-in for React Native's bridge Callback (react-android): a JS callback called with any arguments.
package com.facebook.react.bridge

fun interface Callback {
    fun invoke(vararg args: Any?)
}
