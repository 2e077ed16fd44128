/*
 * Room entity for one download: source url, local path, status code and byte progress, keyed by
 * version so each version has at most one stored row. Serializable lets the whole task be passed
 * as one object.
 */
package com.briteria.shop.bean

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

import java.io.Serializable

@Entity
data class DownlaodTask(
        @PrimaryKey
        var version:String,
        var url:String,
        var path:String,
        var status:Int,
        var process:Float,
        var soFarBytes:Int,
        var totalBytes:Int
):Serializable{
    /**
     * Values for status, running 257 to 261 in the order waiting, downloading, paused, failed,
     * downloaded.
     */
    companion object {
        val STATUS_DOWNLOAD_WAITING = 257
        val STATUS_DOWNLOADING = 258
        val STATUS_DOWNLOAD_PAUSED = 259
        val STATUS_DOWNLOAD_FAILED = 260
        val  STATUS_DOWNLOADED = 261
    }
}
