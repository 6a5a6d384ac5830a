/*
 * Reads and writes record fields through the property descriptors in the mapping definitions. It
 * checks property order, that stored values keep their identity, nested type descriptors, and the
 * errors raised for a bad index or a wrongly typed value.
 */
package unnamed

import android.net.Uri
import expo.modules.ui.AnimatedVisibilityProps
import expo.modules.video.records.VideoMetadata
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PropertyMappingTest {
    @Test
    fun animatedVisibilityPropsAreReadAndWrittenThroughTheirDescriptors() {
        val definition = AnimatedVisibilityMapping.definition
        val properties = definition.properties
        assertEquals(listOf("visible", "enterTransition", "exitTransition", "modifiers"), properties.map { it.name })
        val props = AnimatedVisibilityProps()
        properties[0].set(props, true)
        assertEquals(true, props.visible)
        val modifiers = listOf(mapOf("padding" to 8))
        properties[3].set(props, modifiers)
        // The list is stored as given, not copied.
        assertSame(modifiers, properties[3].get(props))
        // The transition's type argument points at the same definition object that
        // EnterTransitionRecordMapping exposes.
        assertSame(EnterTransitionRecordMapping.definition, properties[1].type.arguments[0].descriptor)
        assertEquals(8, definition.functions.size)
        // Only indices 0 to 3 exist, so index 4 is rejected.
        assertThrows(IllegalArgumentException::class.java) { AnimatedVisibilityMapping().`__pika$PropertyGet`(props, 4) }
    }

    @Test
    fun videoMetadataIsReadAndWrittenThroughItsDescriptors() {
        val properties = VideoMetadataMapping.definition.properties
        val metadata = VideoMetadata()
        properties[1].set(metadata, "Daft Punk")
        assertEquals("Daft Punk", metadata.artist)
        val artwork = Uri.parse("https://example.com/cover.png")
        // artwork holds the Uri itself. The String put there below is not converted and fails with
        // ClassCastException.
        properties[2].set(metadata, artwork)
        assertSame(artwork, properties[2].get(metadata))
        assertEquals(true, properties[0].type.nullable)
        assertThrows(ClassCastException::class.java) { properties[2].set(metadata, "x") }
    }
}
