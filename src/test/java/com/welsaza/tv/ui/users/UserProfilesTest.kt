/*
 * Drives CreateEditUserViewModel and UserSelectionViewModel over an in-memory Room database and
 * the app's DataStore. startApp() builds repositories with a new scope over the same storage, so a
 * second call acts as a restart. awaitMain pumps the Robolectric main looper, where the models'
 * work advances, and currentUserId waits on the session's currentUser flow. The tests cover a
 * first profile saved as the active admin and then edited in place, later and blank-named
 * profiles, and a selection kept over a restart.
 */
package com.welsaza.tv.ui.users

import android.app.Application
import android.os.Looper
import androidx.datastore.preferences.core.edit
import androidx.room.Room
import com.welsaza.tv.data.db.AppDatabase
import com.welsaza.tv.data.db.AppDatabaseMigrations
import com.welsaza.tv.data.db.entities.User
import com.welsaza.tv.data.repository.UserPreferencesRepository
import com.welsaza.tv.data.repository.UserRepository
import com.welsaza.tv.data.repository.UserSessionRepository
import com.welsaza.tv.data.repository.dataStore
import com.welsaza.tv.ui.settings.CreateEditUserViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Jobs U3 (choose who is watching) and U4 (create or edit a profile) through their ViewModels,
 * over an in-memory database and the app's DataStore.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UserProfilesTest {

    private val context: Application = RuntimeEnvironment.getApplication()
    private lateinit var db: AppDatabase
    private val scopes = mutableListOf<CoroutineScope>()

    @Before
    fun setUp() = runBlocking {
        // Cleared so that no active user id carries over from an earlier test.
        context.dataStore.edit { it.clear() }
        db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java)
            .addMigrations(*AppDatabaseMigrations.ALL)
            .allowMainThreadQueries()
            .build()
    }

    @After
    fun tearDown() {
        // Scopes are cancelled before the database closes, so their work stops first.
        scopes.forEach { it.cancel() }
        db.close()
    }

    /** A fresh set of repositories over the same database and DataStore, as after a restart. */
    private fun startApp(): Pair<UserRepository, UserSessionRepository> {
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default).also { scopes += it }
        val users = UserRepository(db.userDao(), db.userSettingsDao())
        return users to UserSessionRepository(users, UserPreferencesRepository(context), scope)
    }

    /** Runs the main looper, where viewModelScope works, until [done] holds. */
    private fun awaitMain(done: () -> Boolean) {
        // Idles the main looper every 10 ms and fails with "timed out" after 5 s; a condition that
        // is already true returns at once.
        val deadline = System.currentTimeMillis() + 5_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun currentUserId(session: UserSessionRepository, expected: String?): String? = runBlocking {
        // Waits up to 5 s for currentUser to emit the expected id, where null matches no user; a
        // timeout throws rather than returning another id.
        withTimeout(5_000) { session.currentUser.first { it?.id == expected } }?.id
    }

    @Test
    fun firstProfileIsCreatedAsActiveAdminThenEditedInPlace() {
        val (users, session) = startApp()

        val create = CreateEditUserViewModel(users, session)
        // isFirstUser is read only once countResolved holds.
        awaitMain { create.countResolved.value }
        assertTrue(create.isFirstUser.value)
        // The padding is expected to be trimmed away, so the saved name is "Ada".
        create.setDisplayName("  Ada ")
        create.setSelectedAvatarId("avatar_3")
        create.save()
        awaitMain { create.uiState.value.isSaved }

        // single() also proves that one user exists, not two.
        val created = runBlocking { users.getAllUsers().first() }.single()
        assertEquals("Ada", created.displayName)
        assertEquals("avatar_3", created.avatarId)
        assertTrue(created.isAdmin)
        assertEquals(created.id, currentUserId(session, created.id))

        val edit = CreateEditUserViewModel(users, session)
        edit.loadUser(created.id)
        // Waits for both the load and the count, so the setters below change the loaded user.
        awaitMain { edit.uiState.value.isEditMode && edit.countResolved.value }
        edit.setDisplayName("Ada L")
        edit.setIsAdmin(false)
        edit.setAgeRestrictionLevel(13)
        edit.save()
        awaitMain { edit.uiState.value.isSaved }

        val edited = runBlocking { users.getAllUsers().first() }.single()
        // The same id and createdAt show that the save updated the row instead of adding one.
        assertEquals(created.id, edited.id)
        assertEquals("Ada L", edited.displayName)
        assertEquals(13, edited.ageRestrictionLevel)
        assertFalse(edited.isAdmin)
        assertEquals(created.createdAt, edited.createdAt)
    }

    @Test
    fun laterProfileLeavesTheActiveOneAndABlankNameSavesNothing() {
        val (users, session) = startApp()
        val admin = User(id = "admin", displayName = "Admin", isAdmin = true)
        runBlocking { users.upsertUser(admin) }

        val vm = CreateEditUserViewModel(users, session)
        awaitMain { vm.countResolved.value }
        assertFalse(vm.isFirstUser.value)
        // The blank name is expected to save nothing; isSaved is awaited only after the second
        // save, with "Kid".
        vm.setDisplayName("   ")
        vm.save()
        vm.setDisplayName("Kid")
        vm.save()
        awaitMain { vm.uiState.value.isSaved }

        assertEquals(listOf("Admin", "Kid"), runBlocking { users.getAllUsers().first() }.map { it.displayName })
        // Saving a later profile stores no active id, yet the session still reports the admin.
        assertNull(runBlocking { UserPreferencesRepository(context).getActiveUserId.first() })
        assertEquals("admin", currentUserId(session, "admin"))
    }

    @Test
    fun selectedProfileComesBackAsTheActiveOneAfterARestart() {
        val (users, session) = startApp()
        runBlocking {
            users.upsertUser(User(id = "admin", displayName = "Admin", isAdmin = true))
            users.upsertUser(User(id = "kid", displayName = "Kid", ageRestrictionLevel = 7))
        }
        // With nothing chosen yet, the admin is the one watching.
        assertEquals("admin", currentUserId(session, "admin"))

        val selection = UserSelectionViewModel(users, session)
        selection.selectUser("kid")
        // selectUser works on the main looper, so the looper is idled until the DataStore holds
        // "kid".
        awaitMain { runBlocking { UserPreferencesRepository(context).getActiveUserId.first() } == "kid" }

        // A fresh startApp reads the stored id, so the new session starts with the kid.
        val (_, restarted) = startApp()
        assertEquals("kid", currentUserId(restarted, "kid"))
    }
}
