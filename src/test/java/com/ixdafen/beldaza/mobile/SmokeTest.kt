package com.ixdafen.beldaza.mobile
import org.junit.Test
import org.junit.Assert.assertEquals
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
@RunWith(RobolectricTestRunner::class)
class SmokeTest { @Test fun app() { assertEquals("Beldaza", RuntimeEnvironment.getApplication().getString(R.string.app_name)) } }
