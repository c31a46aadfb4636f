package com.jalmevel.game.album.provider

import android.net.Uri
import androidx.core.content.FileProvider
import com.jalmevel.game.album.global.AlbumAppGlobals
import java.io.File

/**
 * content:// uris for the SDK's own files, served by the FileProvider in the manifest.
 */
object FileProviderHelper {
    @JvmStatic
    fun getFormFileUri(file: File): Uri {
        val context = AlbumAppGlobals.getContext()
        return FileProvider.getUriForFile(context, context.packageName + ".agent.fileprovider", file)
    }
}
