package com.jalmevel.game.album.media_reader.task

import android.util.Log

import com.jalmevel.game.album.bean.AlbumFile
import com.jalmevel.game.album.bean.AlbumFolder
import com.jalmevel.game.album.bean.FunctionBean
import com.jalmevel.game.album.media_reader.AlbumMediaReader
import com.jalmevel.game.album.media_reader.AllMediaReader
import com.jalmevel.game.album.media_reader.ImageMediaReader
import com.jalmevel.game.album.media_reader.VideoMediaReader

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class MediaSuspendingTask private constructor() {

    private val exceptionHandler = CoroutineExceptionHandler { coroutineContext, throwable ->
        // 监听子协程异常
        Log.d(TAG, throwable.toString())
    }

    suspend fun onMediaList(functionBean: FunctionBean?):ResultWrapper {
        var resultWrapper = ResultWrapper()

        // A null bean or an unknown media type reads all media.
        val reader: AlbumMediaReader = when (functionBean?.mediaType){
            "video"->{
                VideoMediaReader().withFunctionBean(functionBean)
            }
            "image"->{
                ImageMediaReader()
            }
           else->{
                // "all" and any other type
               AllMediaReader()
           }
        }
        val allMediaFile = reader.allMediaFile
        // An empty folder list gives no files. Checked marks are applied only to files in the first
        // folder.
        val albumFiles = allMediaFile.firstOrNull()?.albumFiles ?: mutableListOf()

        val hashSet: MutableSet<AlbumFile>? = functionBean?.checkedFiles

        // Files are matched to checked entries by equals. The nested loop costs checked × files
        // comparisons.
        if (hashSet != null) {
            for (checked in hashSet) {
                for (it in albumFiles) {
                    if (checked == it) {
                        it.isChecked = true
                    }
                }
            }
        }
        resultWrapper.albumFolders.addAll(allMediaFile)
        return resultWrapper
    }

    fun getMediaList(scope: CoroutineScope?, functionBean: FunctionBean?, res: (data: MutableCollection<out AlbumFolder>) -> Unit?) {
        // With a null scope nothing runs and res is never called. A failed read is logged and res
        // gets no folders, so the caller is not left waiting.
        scope?.launch(Dispatchers.Main + exceptionHandler) {
            // Media is read on IO; res is called on Main.
            val bean = async(Dispatchers.IO) {
                return@async runCatching { onMediaList(functionBean) }
                    .getOrElse { Log.d(TAG, it.toString()); ResultWrapper() }
            }.await()
            res(bean.albumFolders)
        }
    }

    companion object {
        private const val TAG = "FaceBookSdkManager"
        /**
         * One shared instance, created on first access under a lock.
         */
        val instance: MediaSuspendingTask by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            MediaSuspendingTask()
        }
    }
}
