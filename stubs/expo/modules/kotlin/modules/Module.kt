// Stand-in for Expo's Module and ModuleDefinition DSL entry (expo-modules-core): a native module.
package expo.modules.kotlin.modules

import expo.modules.kotlin.AppContext

abstract class Module {
    lateinit var appContext: AppContext

    /** The name from the module's last built definition; events go out under it. */
    internal var definedName: String? = null

    abstract fun definition(): ModuleDefinitionData

    fun sendEvent(name: String, body: Map<String, Any?>? = null) {
        appContext.eventListener(definedName ?: javaClass.simpleName, name, body)
    }
}

typealias ModuleDefinition = ModuleDefinitionData

fun Module.ModuleDefinition(block: ModuleDefinitionBuilder.() -> Unit): ModuleDefinitionData =
    ModuleDefinitionBuilder(this, false).apply(block).build()
