/*
 * Checks SelectPremiumizeFoldersViewModel against a DebridApp built on one DebridStandIn that the
 * whole class shares. The DebridStandIn is started in @BeforeClass and stopped in @AfterClass.
 * Each test gets a fresh DebridApp with a saved API key and a created Premiumize source. The test
 * browses from the root into a folder, selects its only subfolder and saves, then reads back the
 * stored folder and the queued sync.
 */
package com.welsaza.tv.ui.folders

import android.app.Application
import android.os.Looper
import com.welsaza.tv.source.DebridApp
import com.welsaza.tv.source.DebridStandIn
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** F2: browsing the Premiumize cloud's folders (the stand-in's account) and saving the choice. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SelectPremiumizeFoldersViewModelTest {

    companion object {
        /**
         * Set by startStandIn before any test runs and reused by every test.
         */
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
    fun setUp() = runBlocking {
        app = DebridApp(standIn)
        app.prefs.savePremiumizeApiKey("PMRVG4q3a3t4m9q5r2l9")
        app.sources.createPremiumizeSource()
        // runBlocking returns its last value, and a @Before method must return void, so the block
        // ends on Unit.
        Unit
    }

    @After
    fun close() = app.db.close()

    /**
     * Unlike a clock-advancing wait, idle() only runs tasks already due on the main looper, then a
     * 10 ms sleep lets background work post back, for at most ten seconds.
     */
    private fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun aSubfolderChosenWhileBrowsingIsSavedForTheSync() = runBlocking {
        val vm = SelectPremiumizeFoldersViewModel(app.premiumizeRepo, app.sources, app.prefs)
        idleUntil { !vm.uiState.value.isLoading }
        assertEquals(listOf("Movies", "Shows"), vm.uiState.value.folders.map { it.name })

        // Entering a folder loads its children and pushes a breadcrumb entry.
        vm.navigateIntoFolder(vm.uiState.value.folders.single { it.name == "Shows" })
        idleUntil { !vm.uiState.value.isLoadingSubfolder }
        // Each breadcrumb entry pairs a folder id with its name, the root first.
        assertEquals(listOf("" to "Premiumize", "pmf-shows" to "Shows"), vm.uiState.value.breadcrumb)
        // single() holds because the entered folder has exactly one subfolder in this account.
        vm.toggleFolderSelection(vm.uiState.value.folders.single())
        vm.saveSelections()

        // A saved folder's path is the cloud folder id and its displayName the folder name.
        val saved = app.sources.getFoldersForSource("premiumize").first()
        assertEquals(listOf("pmf-agent" to "Agent 327"), saved.map { it.path to it.displayName })
        // Saving queues a sync for the source, keyed by its source instance id.
        assertEquals(listOf("premiumize"), app.prefs.pendingSyncQueue.first().map { it.sourceInstanceId })
    }
}
