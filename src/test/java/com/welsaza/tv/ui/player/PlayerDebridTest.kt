/*
 * Checks that the player route opens a player view when its url argument differs from the file
 * path stored in the library, and that the file row still reports isAvailable afterwards. The
 * movie and its file are inserted under the base class's per-run source id. The route is then
 * navigated as PlayerRun.play does, but playback is neither held nor paused.
 */
package com.welsaza.tv.ui.player

import android.net.Uri
import com.welsaza.tv.data.db.entities.MediaFile
import com.welsaza.tv.data.db.entities.MediaItem
import com.welsaza.tv.data.db.entities.MediaItemType
import com.welsaza.tv.data.db.entities.MediaSource
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** D1 from a debrid source: the details page hands the player the link it unrestricted, which the player opens as it is. */
@RunWith(RobolectricTestRunner::class)
class PlayerDebridTest : PlayerRun() {
    @Test
    fun theLinkTheDetailsPageResolvedIsOpenedAndTheFileStaysAvailable() {
        // The row id that insert returns is the id that both the route and the file lookup use.
        // The file's stored path is an https link, not a file in dir.
        val id = runBlocking {
            db.mediaItemDao().insert(MediaItem(type = MediaItemType.MOVIE)).also {
                db.mediaFileDao().insert(
                    MediaFile(mediaItemId = it, sourceInstanceId = "local-$run", path = "https://real-debrid.com/d/MATRIX1080",
                        pathLower = "https://real-debrid.com/d/matrix1080", filename = "The.Matrix.mkv", source = MediaSource.REALDEBRID),
                )
            }
        }
        // Uri.encode keeps the url's colon and slashes inside a single query argument.
        nav.navigate("player?mediaItemId=$id&url=${Uri.encode("https://download.real-debrid.com/d/MATRIX1080/The.Matrix.mkv")}")
        await("player", { findPlayer(activity.window.decorView) }) { it != null }
        // single() also fails the test if the item ended up with more or fewer than one file.
        assertTrue(runBlocking { db.mediaFileDao().getFilesByItemId(id).single().isAvailable })
    }
}
