/*
 * Checks that a file at schema version 68 opens through AppDatabase.getInstance and is migrated to
 * 69: Room builds the current schema under the same file name with one SMB source, raw SQLite then
 * strips two columns and stamps version 68, and the old row must survive the upgrade.
 */
package com.welsaza.tv.data.db

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import org.robolectric.RuntimeEnvironment
import com.welsaza.tv.data.db.entities.SourceInstance
import com.welsaza.tv.data.db.entities.SourceType
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppDatabaseTest {

    @Test
    fun aVersion68FileOpensThroughGetInstanceMigratedTo69() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        // Lay down a version-68 file: the v69 schema without the two columns MIGRATION_68_69 adds.
        val seed = Room.databaseBuilder(context, AppDatabase::class.java, "welsaza.db").build()
        seed.sourceInstanceDao().insert(SourceInstance(id = "smb-1", sourceType = SourceType.SMB, host = "nas"))
        seed.close()
        // Plain SQLite edits the file outside Room; setting version writes the file's
        // user_version, which Room compares with its own schema version to decide whether to
        // migrate.
        SQLiteDatabase.openDatabase(context.getDatabasePath("welsaza.db").path, null, SQLiteDatabase.OPEN_READWRITE).use {
            it.execSQL("ALTER TABLE source_instance DROP COLUMN includeSavedLinks")
            it.execSQL("ALTER TABLE media_tracks_v2 DROP COLUMN sidecarFilename")
            it.version = 68
        }

        val db = AppDatabase.getInstance(context)

        val source = db.sourceInstanceDao().getSourceById("smb-1")!!
        assertEquals("nas", source.host)
        // The row was stored before the column was dropped and re-added, so its value true here
        // comes from the migration's default, not from the insert.
        assertTrue(source.includeSavedLinks)
        assertEquals(69, db.openHelper.writableDatabase.version)
    }
}
