package com.jalmevel.game.album.media_reader

import android.net.Uri
import android.provider.MediaStore
import com.jalmevel.game.R
import com.jalmevel.game.album.bean.AlbumFile
import com.jalmevel.game.album.bean.AlbumFolder
import com.jalmevel.game.album.global.AlbumAppGlobals

/**
 * Reads media files from the device's MediaStore. allMediaFile is never empty: its first folder
 * holds every file (newest first), the others one bucket each.
 */
abstract class AlbumMediaReader {

    val allMediaFile: List<AlbumFolder>
        get() {
            val files = readFiles().sortedByDescending { it.dateAdded }
            val all = AlbumFolder(AlbumAppGlobals.getContext().getString(R.string.agent_album_all), files.toMutableList())
            val buckets = LinkedHashMap<String, AlbumFolder>()
            files.forEach {
                val name = it.bucketName ?: ""
                buckets.getOrPut(name) { AlbumFolder(name) }.albumFiles.add(it)
            }
            return listOf(all) + buckets.values
        }

    internal abstract fun readFiles(): List<AlbumFile>

    @Suppress("DEPRECATION")
    protected fun query(uri: Uri, mediaType: Int): List<AlbumFile> {
        val projection = arrayOf(
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
            MediaStore.MediaColumns.DATE_ADDED,
        )
        val files = ArrayList<AlbumFile>()
        try {
            AlbumAppGlobals.getContext().contentResolver
                .query(uri, projection, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC")
                ?.use { c ->
                    while (c.moveToNext()) {
                        val path = c.getString(0) ?: continue
                        files.add(AlbumFile(path, mediaType, c.getLong(1), c.getString(2), c.getString(3), c.getLong(4)))
                    }
                }
        } catch (e: SecurityException) {
            // no media permission: an empty album
        }
        return files
    }
}
