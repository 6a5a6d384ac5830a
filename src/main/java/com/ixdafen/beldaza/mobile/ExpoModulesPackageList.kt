/*
 * The app's Expo modules, the list the host creates them from (what a generated package list holds).
 * Each module class is listed once.
 */
package com.ixdafen.beldaza.mobile

import com.beldaza.listscroll.ListScrollModule
import expo.modules.kotlin.modules.Module
import unnamed.AppIconModule
import unnamed.AppUpdaterModule
import unnamed.BeldazaAudioStreamModule
import unnamed.BeldazaNotificationsModule
import unnamed.FileTransferModule
import unnamed.NetworkCacheModule
import unnamed.QrScannerModule
import unnamed.RemoteScreenModule

object ExpoModulesPackageList {
    @JvmStatic
    val modulesList: List<Class<out Module>> = listOf(
        NetworkCacheModule::class.java,
        AppUpdaterModule::class.java,
        BeldazaAudioStreamModule::class.java,
        BeldazaNotificationsModule::class.java,
        AppIconModule::class.java,
        QrScannerModule::class.java,
        RemoteScreenModule::class.java,
        FileTransferModule::class.java,
        ListScrollModule::class.java,
    )
}
