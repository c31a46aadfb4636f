/*
 * Opens a file in an outside app chosen by its MIME type, sharing it through a content URI from
 * FileProviderHelper and starting the viewer from Agent's context.
 */
package com.jalmevel.game.utils

import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.jalmevel.game.agent.Agent
import com.jalmevel.game.album.provider.FileProviderHelper
import com.jalmevel.game.supers.utils.FileUtil
import java.io.File

object GFileUtils {

    fun openFile(mFile: File) {
        val uri = FileProviderHelper.getFormFileUri(mFile)
        val context = Agent.context

        val intent = Intent(Intent.ACTION_VIEW)
        // Android requires this flag when an activity is started from a context that is not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Lets the viewer read the content URI without having its own access to the file.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val mimeType = FileUtil.getMIMEType(mFile)
        intent.setDataAndType(uri, mimeType)
        // No installed app may view this type; the file then stays unopened instead of crashing.
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }
}
