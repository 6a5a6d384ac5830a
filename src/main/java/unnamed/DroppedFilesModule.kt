/*
 * The module for files dropped into the app, kept under <cache>/dropped.
 */
package unnamed

import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class DroppedFilesModule : Module() {
    override fun definition() = ModuleDefinition { Name("DroppedFiles") }
}

/** The scope a function body is built in. */
class CallScope
