/*
 * Declares one top-level string constant, FILE_SCAN, for use by name.
 */
package com.jalmevel.game.album.constant

const val FILE_SCAN = "file_scan"
