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
import com.welsaza.tv.HostRunner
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog

/** P1-P4: a movie plays, takes a sidecar and an OpenSubtitles subtitle, is resumed; a search can find nothing. */
@RunWith(HostRunner::class)
class PlayerMovieTest : PlayerRun() {
    @Test
    fun moviePlaysResumesAndTakesSubtitles() {
        val srt = File(dir, "Matrix.en.srt").apply { writeText("1\n00:00:01,000 --> 00:00:30,000\nHello sidecar\n") }
        val (id, url) = item(MediaItem(type = MediaItemType.MOVIE), {
            MediaMetadataV2(mediaItemId = it, tmdbId = 603, title = "The Matrix", releaseDate = "1999-03-30")
        }, wav("The.Matrix.1999.1080p.BluRay.x264.wav", 120))
        val fileId = runBlocking { db.mediaFileDao().getFilesByItemId(id).single().id }
        runBlocking {
            db.mediaTrackV2Dao().insert(
                MediaTrackV2(
                    mediaFileId = fileId, groupIndex = 1000, trackIndex = 0, kind = TrackKind.SUBTITLE, language = "en",
                    label = "English (SRT)", format = "srt", source = TrackSource.SIDECAR, url = srt.path,
                ),
            )
        }
        // P1: the file plays.
        var (player, model) = play(id, url)
        holdPlayback = false
        player.play()
        await("position moves", { player.currentPosition }) { it >= 2_000L }
        shot("01-movie-playing")
        holdPlayback = true
        player.pause()

        // P3: the sidecar subtitle is offered and can be picked.
        assertTrue(player.textLabels(false).toString(), srt.path in player.textLabels(false))
        val group = player.currentTracks.groups.indexOfFirst { g -> g.type == C.TRACK_TYPE_TEXT }
        // As the subtitle panel does: text back on, then the track.
        player.trackSelectionParameters = player.trackSelectionParameters.buildUpon().setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false).build()
        model.selectTrack(player, MediaTrackV2(0, group, 0, TrackKind.SUBTITLE, source = TrackSource.SIDECAR))
        await("sidecar selected", { player.textLabels(true) }) { srt.path in it }
        // The subtitle panel lists it as the downloaded one (the player's id has its source index before it).
        val tracks = runBlocking { db.mediaTrackV2Dao().getTracksForFileOnce(fileId) }
        assertTrue(getSubtitleTracks(player, tracks).any { it.source == TrackSource.SIDECAR && it.isSelected })

        // P4: OpenSubtitles finds the film's subtitles, the best match first, and loads the chosen one.
        // The user's subtitle language (French) comes first, ahead of the more downloaded English ones.
        runBlocking { db.userSettingsDao().insert(UserSettings(userId = user, preferredSubtitleLanguage = "fr")) }
        model.fetchOpenSubtitles(null, url)
        val found = await("search", { model.openSubtitlesTracks.value }) { it.isNotEmpty() }
        assertEquals(3, found.size)
        assertEquals("FR", found.first().language)
        model.selectOpenSubtitleByFileId(player, 6521101, url, emptyList(), model.subtitleStyle.value)
        await("os subtitle selected", { player.textLabels(true) }) { "os:6521101" in it }
        shot("02-movie-os-subtitle")

        // P2: leaving before 30 s saves no position; leaving at 45 s saves it and playback resumes there.
        val resume = { runBlocking { db.mediaUserStateDao().getByUserAndItem(user, id)?.resumePositionMs ?: 0L } }
        activity.onBackPressedDispatcher.onBackPressed()
        await("left", { nav.currentDestination?.route }) { it == "dashboard" }
        settle(1_000)
        assertEquals(0L, resume())
        // DB2: the player's Back breadcrumb is kept in Crashlytics' local files.
        await("breadcrumb", { activity.filesDir.walk().any { it.isFile && "PlayerBack: " in it.readText(Charsets.ISO_8859_1) } }) { it }
        player = play(id, url).first
        player.seekTo(45_000)
        settle(300)
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(45_000L, await("saved", resume) { it > 0 })
        player = play(id, url).first
        assertTrue("resumed at ${player.currentPosition}", player.currentPosition in 45_000L..47_000L)

        // P4: a film OpenSubtitles has nothing for gives an empty list and no error.
        val (otherId, otherUrl) = item(MediaItem(type = MediaItemType.MOVIE), {
            MediaMetadataV2(mediaItemId = it, tmdbId = 27205, title = "Inception", releaseDate = "2010-07-15")
        }, wav("Inception.wav", 5))
        val other = play(otherId, otherUrl).second
        other.fetchOpenSubtitles(null, otherUrl)
        settle(1_000)
        await("searched", { other.isLoadingSubtitles.value }) { !it }
        assertTrue(other.openSubtitlesTracks.value.isEmpty())
        assertNull(other.subtitleSearchError.value)
    }
}
