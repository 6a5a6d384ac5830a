/*
 * Robolectric checks of three small Android helpers. They pin the exact ints BooleanParcelable
 * writes and check that its CREATOR reads them back. They check the shadow colours
 * RenderNodeShadowColors sets and reads, through a shadow that stores them. They check that
 * LoudnessListener returns the parameter bundle it is given.
 */
package unnamed

import android.graphics.RenderNode
import android.media.MediaCodec
import android.os.Bundle
import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowRenderNodeQ

// Robolectric's RenderNode shadow keeps no shadow colours; this one adds them.
@Implements(RenderNode::class)
class ShadowColorRenderNode : ShadowRenderNodeQ() {
    /**
     * Both colours start at 0 until they are set, and both setters report success.
     */
    private var ambient = 0
    private var spot = 0
    @Implementation protected fun setAmbientShadowColor(color: Int): Boolean { ambient = color; return true }
    @Implementation protected fun getAmbientShadowColor() = ambient
    @Implementation protected fun setSpotShadowColor(color: Int): Boolean { spot = color; return true }
    @Implementation protected fun getSpotShadowColor() = spot
}

@RunWith(RobolectricTestRunner::class)
class SmallFragmentsAndroidTest {
    @Test fun booleanParcelableRoundTrip() {
        val parcel = Parcel.obtain()
        BooleanParcelable(true).writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        // The four ints are pinned as written, so any change to the parcel layout fails here.
        assertEquals(listOf(0xFFFF4F45.toInt(), 8, 0x00040001, 1), List(4) { parcel.readInt() })
        // Rewinding again lets CREATOR read from the first int.
        parcel.setDataPosition(0)
        assertEquals(BooleanParcelable(true), BooleanParcelable.CREATOR.createFromParcel(parcel))
        parcel.recycle()
    }

    @Config(shadows = [ShadowColorRenderNode::class])
    @Test fun renderNodeShadowColors() {
        val node = RenderNode("shadow")
        // Distinct ambient and spot colours show that the two values are stored separately.
        RenderNodeShadowColors.setAmbientShadowColor(node, 0xFF0000FF.toInt())
        RenderNodeShadowColors.setSpotShadowColor(node, 0xFF00FF00.toInt())
        assertEquals(0xFF0000FF.toInt(), RenderNodeShadowColors.getAmbientShadowColor(node))
        assertEquals(0xFF00FF00.toInt(), RenderNodeShadowColors.getSpotShadowColor(node))
    }

    @Test fun loudnessListenerHandsParametersBack() {
        val params = Bundle().apply { putInt("loudness", -16) }
        val codec = MediaCodec.createDecoderByType("audio/mp4a-latm")
        // The codec is only an argument; the same Bundle instance comes back.
        assertSame(params, LoudnessListener(LoudnessCodecHelper(ErrorReporter())).onLoudnessCodecUpdate(codec, params))
        codec.release()
    }
}
