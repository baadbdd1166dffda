/*
 * Runs each debrid repository (Real-Debrid, Premiumize, AllDebrid, TorBox) against the stub
 * server's debrid data under Robolectric. For each one it checks the ordered paths, names and
 * sidecars the scan callback receives, and the streaming link the repository resolves from a
 * listed path. One DebridStandIn serves the whole class, while each test builds a fresh DebridApp,
 * so the database and preferences start empty. The token tests save rejected credentials and
 * expect the repository to refresh them, store the new key and still answer the call.
 */
package com.welsaza.tv.source

import android.app.Application
import com.welsaza.tv.data.db.entities.SourceInstance
import com.welsaza.tv.data.db.entities.SourceType
import com.welsaza.tv.data.db.entities.SyncedFolderV2
import com.welsaza.tv.network.TorboxApi
import com.welsaza.tv.network.TorboxDownload
import com.welsaza.tv.network.TorboxFile
import com.welsaza.tv.network.TorboxResponse
import com.welsaza.tv.source.torbox.TorboxRepo
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Each debrid service lists the account's finished downloads (the stand-in's debrid.json) in the
 * form the sync consumes, and turns a listed path into the link the player streams.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DebridReposTest {

    /**
     * The python server and the host property live for the whole class. stopStandIn clears the
     * property and ends the process after the last test.
     */
    companion object {
        private lateinit var standIn: DebridStandIn

        @BeforeClass
        @JvmStatic
        fun startStandIn() {
            standIn = DebridStandIn()
        }

        @AfterClass
        @JvmStatic
        fun stopStandIn() = standIn.stop()
    }

    private lateinit var app: DebridApp

    @Before
    fun setUp() {
        // A new DebridApp per test brings a new in-memory database and a cleared DataStore, so
        // keys saved by one test never reach the next.
        app = DebridApp(standIn)
    }

    /**
     * Closing the in-memory database discards everything the test wrote.
     */
    @After
    fun close() = app.db.close()

    /** What the sync receives per file: the stable path, the file name and its subtitle sidecars. */
    private data class Listed(val path: String, val filename: String, val sidecars: List<String> = emptyList())

    @Test
    fun realDebridListsDownloadedVideosAndSavedLinksThenUnrestrictsALink() = runBlocking {
        app.prefs.saveRealDebridApiKey("RDITF6P2L2L1P8B1Z8A9S4P7")
        val listed = mutableListOf<Listed>()

        // The callback takes seven arguments, and only the path, the file name and the sidecar
        // list are kept. Each sidecar entry is the sidecar's path and file name joined by a tab,
        // and the order of the list is asserted too.
        app.realdebridRepo.scanSource(SourceInstance("realdebrid", SourceType.REALDEBRID)) { _, path, name, _, _, _, sidecars ->
            listed += Listed(path, name, sidecars)
        }

        // Still downloading (Tears of Steel) and archive-packed (Cosmos Laundromat) torrents are left out.
        assertEquals(
            listOf(
                Listed(
                    "https://real-debrid.com/d/BBB1080MKV", "Big.Buck.Bunny.2008.1080p.BluRay.x264.mkv",
                    listOf("https://real-debrid.com/d/BBB1080SRT\tBig.Buck.Bunny.2008.1080p.BluRay.x264.en.srt"),
                ),
                Listed("https://real-debrid.com/d/SINTEL720", "Sintel.2010.720p.mp4"),
                Listed("https://real-debrid.com/d/MATRIX1080", "The.Matrix.1999.1080p.BluRay.mkv"),
                Listed("https://real-debrid.com/d/RELOADED1080", "The.Matrix.Reloaded.2003.1080p.mkv"),
                Listed("https://real-debrid.com/d/INCEPTION1080", "Inception.2010.1080p.mp4"),
                Listed("https://real-debrid.com/d/BBS01E01", "Breaking.Bad.S01E01.1080p.mkv"),
                Listed("https://real-debrid.com/d/BBS01E02", "Breaking.Bad.S01E02.1080p.mkv"),
                Listed("https://real-debrid.com/d/BBBOX01", "Breaking.Bad.2008.Ep01.mkv"),
                Listed("https://real-debrid.com/d/BBBOX02", "Breaking.Bad.2008.Ep02.mkv"),
                Listed("https://real-debrid.com/d/BBBOXEX", "Breaking.Bad.2008.Extras.mkv"),
                Listed("https://real-debrid.com/d/ELEPHANTS", "Elephants.Dream.2006.1080p.mkv"),
                Listed("https://real-debrid.com/d/AGENT327", "Agent.327.Operation.Barbershop.2017.1080p.mkv"),
                Listed("https://real-debrid.com/d/CAMINANDES", "Caminandes.Llamigos.2016.1080p.mkv"),
                Listed("https://real-debrid.com/d/CHARADE", "Charade.1963.720p.mp4"),
                Listed("https://real-debrid.com/d/DETOUR", "Detour.1945.720p.mkv"),
                Listed("https://real-debrid.com/d/GLASSHALF", "Glass.Half.2015.1080p.mkv"),
                Listed("https://real-debrid.com/d/HISGIRL", "His.Girl.Friday.1940.720p.mp4"),
                Listed("https://real-debrid.com/d/KIKI", "Kiki.the.Courier.2019.1080p.mkv"),
                Listed("https://real-debrid.com/d/METROPOLIS", "Metropolis.1927.1080p.mkv"),
                Listed("https://real-debrid.com/d/NOSFERATU", "Nosferatu.1922.720p.mp4"),
                Listed("https://real-debrid.com/d/NOTLD", "Night.of.the.Living.Dead.1968.1080p.mkv"),
                Listed("https://real-debrid.com/d/PLAN9", "Plan.9.from.Outer.Space.1957.720p.mp4"),
                Listed("https://real-debrid.com/d/ROPEBRIDGE", "Rope.Bridge.2021.1080p.mkv"),
                Listed("https://real-debrid.com/d/SPRITE", "Sprite.Fright.2021.1080p.mkv"),
                Listed("https://real-debrid.com/d/GENERAL", "The.General.1926.720p.mkv"),
                Listed("https://real-debrid.com/d/USHER", "Usher.Falls.2018.1080p.mp4"),
                Listed("https://real-debrid.com/d/WINGIT", "Wing.It.2023.1080p.mkv"),
            ),
            listed,
        )
        // getStreamingUrl takes the listed link itself, and the stub answers with a direct
        // download URL that ends in the file name.
        assertEquals(
            "https://download.real-debrid.com/d/SINTEL720/Sintel.2010.720p.mp4",
            app.realdebridRepo.getStreamingUrl("https://real-debrid.com/d/SINTEL720"),
        )
    }

    @Test
    fun realDebridRefreshesARejectedTokenOnceAndKeepsTheNewOne() = runBlocking {
        // The stub rejects EXPIREDTOKEN, so getUser can only return a user if the repository
        // refreshes with the other saved values and retries.
        app.prefs.saveRealDebridCredentials("EXPIREDTOKEN", "RDHATSQIM6P7D2L5N5A1H8", "RDCLIENTA1B2C3", "RDSECRETD4E5F6")

        assertEquals("premium", app.realdebridRepo.getUser()?.type)
        // The refreshed key is read back from preferences. It must be non-null and differ from the
        // rejected one, which shows it was stored.
        val newKey = app.prefs.getRealDebridApiKey.first()
        assertNotEquals("EXPIREDTOKEN", newKey)
        assertNotNull(newKey)

        // Without a refresh token a rejected key stays rejected.
        app.prefs.clearRealdebridData()
        // With only an API key saved there is nothing to refresh with, so getUser returns null
        // instead of throwing.
        app.prefs.saveRealDebridApiKey("EXPIREDTOKEN")
        assertEquals(null, app.realdebridRepo.getUser())
    }

    @Test
    fun premiumizeRefreshesARejectedTokenWithThePairedClient() = runBlocking {
        app.prefs.savePremiumizeCredentials("EXPIREDTOKEN", "PMXSXUHQAr6m6k5t0", "PMCLIENT77", "PMSECRET88")

        // This follows the Real-Debrid pattern: the success status only comes after a refresh, and
        // the stored key must change.
        assertEquals("success", app.premiumizeRepo.getAccountInfo()?.status)
        assertNotEquals("EXPIREDTOKEN", app.prefs.getPremiumizeApiKey.first())
    }

    @Test
    fun torboxListsFinishedDownloadsOfEveryKindThenRequestsALink() = runBlocking {
        app.prefs.saveTorboxApiKey("tbx-2f1c9a7e-5b3d-4e8f-9a0b-6c7d8e9f0a1b")
        val listed = mutableListOf<Listed>()

        app.torboxRepo.scanSource(SourceInstance("torbox", SourceType.TORBOX)) { _, path, name, _, _, _, sidecars ->
            listed += Listed(path, name, sidecars)
        }

        assertEquals(
            listOf(
                Listed(
                    "torbox:torrent:5101:0", "Big.Buck.Bunny.2008.1080p.mkv",
                    listOf("torbox:torrent:5101:1\tBig.Buck.Bunny.2008.1080p.en.srt"),
                ),
                Listed("torbox:usenet:812:3", "Agent.327.S01E01.1080p.mkv"),
            ),
            listed,
        )
        assertEquals(
            "https://store-031.weur.tb-cdn.st/usenet/812/3/Agent.327.S01E01.1080p.mkv",
            app.torboxRepo.getStreamingUrl("torbox:usenet:812:3"),
        )
        // A path without a file index resolves to no link instead of throwing.
        assertEquals(null, app.torboxRepo.getStreamingUrl("torbox:usenet:812"))
    }

    @Test
    fun torboxListsTorrentsBeyondTheFirstPageOf500() = runBlocking {
        app.prefs.saveTorboxApiKey("tbx-2f1c9a7e-5b3d-4e8f-9a0b-6c7d8e9f0a1b")
        // An account with 501 finished torrents, handed out a page (offset, limit) at a time.
        val torrents = (1..501).map { n ->
            TorboxDownload(n, "Clip.$n", true, true, "2026-11-02T18:04:11Z", null, listOf(TorboxFile(0, "Clip.$n.mkv", "Clip.$n.mkv", 1L)))
        }
        // Delegation keeps every TorboxApi call on the stub except getTorrents. That call pages
        // through the 501 torrents built above by offset and limit.
        val api = object : TorboxApi by standIn.torboxApi {
            override suspend fun getTorrents(authorization: String, offset: Int, limit: Int) =
                TorboxResponse(success = true, data = torrents.drop(offset).take(limit))
        }
        val listed = mutableListOf<String>()

        // The repository is built by hand so it uses the paging API. It still uses this test's
        // database and preferences.
        TorboxRepo(api, app.prefs, app.db.mediaFileDao()).scanSource(SourceInstance("torbox", SourceType.TORBOX)) { _, path, _, _, _, _, _ ->
            listed += path
        }

        // Every torrent, the last one from the second page, then the stand-in's usenet download.
        assertEquals(listOf("torbox:torrent:500:0", "torbox:torrent:501:0", "torbox:usenet:812:3"), listed.takeLast(3))
        // With pages of 500, offset 0 returns Clip.1 to Clip.500, offset 500 returns only
        // Clip.501, and any later offset gets an empty list. The 501 torrents plus the one usenet
        // file give 502 distinct paths, so no page was skipped or listed twice.
        assertEquals(502, listed.distinct().size)
    }

    @Test
    fun allDebridListsReadyMagnetsAndSavedLinksThenUnlocksALink() = runBlocking {
        app.prefs.saveAlldebridApiKey("ADDKDw4z9l6q3z0u7o6")
        val listed = mutableListOf<Listed>()

        app.alldebridRepo.scanSource(SourceInstance("alldebrid", SourceType.ALLDEBRID)) { _, path, name, _, _, _, sidecars ->
            listed += Listed(path, name, sidecars)
        }

        // AllDebrid paths are the saved link prefixed with "alldebrid:", and its sidecars use the
        // same tab-joined form of path and name.
        assertEquals(
            listOf(
                Listed(
                    "alldebrid:https://alldebrid.com/f/SINTEL720", "Sintel.2010.720p.mp4",
                    listOf("alldebrid:https://alldebrid.com/f/SINTELSRT\tSintel.2010.720p.en.srt"),
                ),
                Listed("alldebrid:https://alldebrid.com/f/ELEPHANTS", "Elephants.Dream.2006.1080p.mkv"),
            ),
            listed,
        )
        // getStreamingUrl takes the whole prefixed path, not the bare link.
        assertEquals(
            "https://debrid-07.alldebrid.com/dl/SINTEL720/Sintel.2010.720p.mp4",
            app.alldebridRepo.getStreamingUrl("alldebrid:https://alldebrid.com/f/SINTEL720"),
        )
    }

    @Test
    fun premiumizeListsVideosFlatOrUnderAChosenFolderThenResolvesAnItem() = runBlocking {
        app.prefs.savePremiumizeApiKey("PMRVG4q3a3t4m9q5r2l9")
        val flat = mutableListOf<Listed>()
        // Premiumize's scanSource callback has six parameters and no sidecar list, so Listed keeps
        // its empty default. The value passed as the path is the item id.
        app.premiumizeRepo.scanSource(SourceInstance("premiumize", SourceType.PREMIUMIZE)) { _, id, name, _, _, _ ->
            flat += Listed(id, name)
        }
        // The text file and the archive are not listed.
        assertEquals(
            listOf(
                Listed("pmi-bbb", "Big.Buck.Bunny.2008.1080p.mkv"),
                Listed("pmi-sintel", "Sintel.2010.720p.mp4"),
                Listed("pmi-agent1", "Agent.327.S01E01.1080p.mkv"),
            ),
            flat,
        )

        // A chosen folder is walked down to its subfolders.
        val underShows = mutableListOf<Listed>()
        // For Premiumize, a synced folder's path and pathLower hold the folder id, not a slash
        // path.
        val shows = SyncedFolderV2(sourceInstanceId = "premiumize", path = "pmf-shows", pathLower = "pmf-shows", displayName = "Shows")
        app.premiumizeRepo.scanSingleFolder(shows, "premiumize") { _, id, name, _, _, _, _, _ ->
            underShows += Listed(id, name)
        }
        // Only the episode under the shows folder is returned; the other two videos from the flat
        // scan are not.
        assertEquals(listOf(Listed("pmi-agent1", "Agent.327.S01E01.1080p.mkv")), underShows)

        // An item id resolves to the stub's download URL for that item.
        assertEquals(
            "https://energycdn.premiumize.me/dl/pmi-sintel/Sintel.2010.720p.mp4",
            app.premiumizeRepo.getStreamingUrl("pmi-sintel"),
        )
    }
}
