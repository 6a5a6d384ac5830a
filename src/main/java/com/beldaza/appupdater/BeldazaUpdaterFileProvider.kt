/*
 * Declares a file provider that passes 0 to BaseFileProvider and adds nothing of its own.
 */
package com.beldaza.appupdater

import unnamed.BaseFileProvider

class BeldazaUpdaterFileProvider : BaseFileProvider(0)
