/*
 * Expo module of file transfers; EventLambda kind 1 sends its downloadProgress events.
 */
package unnamed

import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class FileTransferModule : Module() {
    override fun definition() = ModuleDefinition {
        Name("BeldazaFileTransfer")
        Events("downloadProgress")
    }
}
