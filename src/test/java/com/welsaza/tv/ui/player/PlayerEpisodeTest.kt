/*
 * Drives one episode through the player. The test writes a show with ids and two episodes whose
 * local WAV files last 60 seconds each, opens episode 2 with PlayerRun.play, and reads the
 * PlayerViewModel the route created. The recap end from episodeSegments is asserted and then
 * passed to onSkipSegment, after which the player's position must reach it. nextEpisode must then
 * name episode 3. The settings row goes in before the player opens, so both screenshots are taken
 * with the stats overlay turned on.
 */
package com.welsaza.tv.ui.player

import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.navigation.NavHostController
import com.welsaza.tv.MainActivity
import com.welsaza.tv.data.db.AppDatabase
import com.welsaza.tv.data.db.entities.MediaFile
import com.welsaza.tv.data.db.entities.MediaItem
import com.welsaza.tv.data.db.entities.MediaItemType
import com.welsaza.tv.data.db.entities.MediaMetadataV2
import com.welsaza.tv.data.db.entities.MediaSource
import com.welsaza.tv.data.db.entities.MediaTrackV2
import com.welsaza.tv.data.db.entities.SourceInstance
import com.welsaza.tv.data.db.entities.SourceType
import com.welsaza.tv.data.db.entities.TrackKind
import com.welsaza.tv.data.db.entities.TrackSource
import com.welsaza.tv.data.db.entities.User
import com.welsaza.tv.data.db.entities.UserSettings
import com.welsaza.tv.data.repository.UserPreferencesRepository
import com.welsaza.tv.network.ApiHostInterceptor
import dagger.hilt.internal.GeneratedComponentManagerHolder
import java.io.File
import java.time.Duration
import javax.inject.Provider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog

/** P6, P7, P9: an episode skips its recap, offers the next one near the end and shows its stats. */
@RunWith(RobolectricTestRunner::class)
class PlayerEpisodeTest : PlayerRun() {
    @Test
    fun episodeSkipsRecapAndOffersNext() {
        runBlocking {
            // This is written before play, so the screen sees displayPlayerStats = true for this
            // run's own user id.
            db.userSettingsDao().insert(UserSettings(userId = user, displayPlayerStats = true))
        }
        val show = runBlocking {
            db.mediaItemDao().insert(MediaItem(type = MediaItemType.SHOW)).also {
                // Only the show carries tmdb and imdb ids; the episodes below get a title and
                // nothing else.
                db.mediaMetadataV2Dao().insert(MediaMetadataV2(mediaItemId = it, tmdbId = 1396, title = "Breaking Bad", imdbId = "tt0903747"))
            }
        }
        // Each call inserts one season 1 episode under show, with a 60-second WAV named after it,
        // and returns the item id and file path. The S01E0$n pattern only yields a well-formed
        // name for single-digit n.
        fun episode(n: Int) = item(MediaItem(type = MediaItemType.EPISODE, parentId = show, seasonNumber = 1, episodeNumber = n), {
            MediaMetadataV2(mediaItemId = it, title = "Episode $n")
        }, wav("Breaking.Bad.S01E0$n.wav", 60))
        val (id, url) = episode(2)
        // Only episode 3's id is kept, to compare with the item that nextEpisode offers.
        val next = episode(3).first
        val (player, model) = play(id, url)
        // P6: the recap segment from IntroDB is known, its skip button shows, and skipping jumps to its end.
        val segments = await("segments", { model.episodeSegments.value }) { it != null }!!
        // The recap end for this episode must come back as 42 000 ms.
        assertEquals(42_000L, segments.recap!!.endMs)
        // Gives the skip button and stats overlay time to draw before the screenshot.
        settle(1_000)
        shot("03-episode-skip-recap-and-stats")
        model.onSkipSegment(player, segments.recap!!.endMs)
        // The player stays paused while holdPlayback is true, so the position rests near 42 s.
        // That leaves 18 s of the 60-second file, inside the last 30 seconds, so the next-episode
        // offer can appear with no further seeking.
        await("skipped", { player.currentPosition }) { it >= 42_000L }
        // P7: the next episode is offered in the last 30 seconds.
        assertEquals(next, await("next", { model.nextEpisode.value }) { it != null }!!.item.id)
        settle(1_000)
        // Settling again lets the up-next card draw before this screenshot.
        shot("04-episode-up-next-and-stats")
    }
}
