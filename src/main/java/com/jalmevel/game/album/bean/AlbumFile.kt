package com.jalmevel.game.album.bean

/**
 * One picture or video of the device's MediaStore; equal by path.
 */
class AlbumFile(
    var path: String?,
    var mediaType: Int,
    var size: Long,
    var mimeType: String?,
    var bucketName: String?,
    var dateAdded: Long,
) {
    var isChecked = false

    override fun equals(other: Any?): Boolean = other is AlbumFile && other.path == path

    override fun hashCode(): Int = path?.hashCode() ?: 0

    companion object {
        const val TYPE_IMAGE = 1
        const val TYPE_VIDEO = 2
    }
}
