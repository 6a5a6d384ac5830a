// Stand-in for React Native's ReadableArray (react-android): the arguments JavaScript passes.
package com.facebook.react.bridge

class ReadableArray(private val values: List<Any?>) {
    fun toArrayList(): ArrayList<Any?> = ArrayList(values)
}
