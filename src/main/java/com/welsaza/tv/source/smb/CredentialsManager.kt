/*
 * Keeps an SMB username and password for each server uuid, under the keys "<uuid>_user" and
 * "<uuid>_pass", in one SharedPreferences instance chosen when the singleton is built.
 * createPreferences first tries encrypted preferences. If that fails, it deletes the Keystore key
 * and the encrypted file and tries again. Only after a second failure does it open a separate
 * unencrypted file, whose different name means its credentials are not seen once encryption works
 * again.
 */
package com.welsaza.tv.source.smb

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.util.Log
import androidx.core.content.edit
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.security.KeyStore
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class CredentialsManager @Inject constructor(@ApplicationContext private val context: Context) {

    /**
     * This is built during construction, so every later call uses whichever store
     * createPreferences settled on.
     */
    private val sharedPreferences: SharedPreferences = createPreferences(context)

    /**
     * A null username or password removes that key, since putString with null acts as remove. Both
     * writes go in one edit, which is applied asynchronously.
     */
    fun saveSmbCredentials(uuid: String, username: String?, password: String?) {
        sharedPreferences.edit {
            putString("${uuid}_user", username)
            putString("${uuid}_pass", password)
        }
    }

    /**
     * Both getters return null for an unknown uuid or a removed value.
     */
    fun getSmbUsername(uuid: String): String? = sharedPreferences.getString("${uuid}_user", null)
    fun getSmbPassword(uuid: String): String? = sharedPreferences.getString("${uuid}_pass", null)

    fun deleteSmbCredentials(uuid: String) {
        sharedPreferences.edit {
            remove("${uuid}_user")
            remove("${uuid}_pass")
        }
    }
}

private const val TAG = "CredentialsManager"
private const val PREFS_NAME = "secure_credentials"
private const val PREFS_NAME_PLAIN = "secure_credentials_plain"
private const val KEYSTORE_ALIAS = "_androidx_security_master_key_"

/**
 * The retry runs only after both the key and the file are gone, so it starts with a fresh key and
 * an empty file. This wipe discards all previously saved credentials.
 */
private fun createPreferences(context: Context): SharedPreferences {
    // First attempt: normal encrypted preferences
    try {
        return buildEncryptedPrefs(context)
    } catch (e: Exception) {
        Log.w(TAG, "EncryptedSharedPreferences creation failed — wiping stale key and retrying", e)
    }

    // Second attempt: delete the Keystore entry and the prefs file, then retry
    deleteKeystoreEntry()
    deletePrefsFile(context)

    try {
        return buildEncryptedPrefs(context)
    } catch (e: Exception) {
        Log.e(TAG, "Keystore unavailable after retry — falling back to plain SharedPreferences", e)
    }

    // Final fallback: unencrypted storage
    return context.getSharedPreferences(PREFS_NAME_PLAIN, Context.MODE_PRIVATE)
}

/**
 * Any exception from building the key or the preferences propagates to createPreferences, which
 * catches it.
 */
private fun buildEncryptedPrefs(context: Context): SharedPreferences {
    val masterKey = MasterKey.Builder(context)
        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
        .build()

    return EncryptedSharedPreferences.create(
        context,
        PREFS_NAME,
        masterKey,
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    )
}

/**
 * Errors are only logged, so a failed delete still lets the second attempt run.
 */
private fun deleteKeystoreEntry() {
    try {
        // load(null) must run before the AndroidKeyStore can be queried.
        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        if (keyStore.containsAlias(KEYSTORE_ALIAS)) {
            keyStore.deleteEntry(KEYSTORE_ALIAS)
            Log.i(TAG, "Deleted stale AndroidKeyStore entry '$KEYSTORE_ALIAS'")
        }
    } catch (e: Exception) {
        Log.w(TAG, "Failed to delete AndroidKeyStore entry", e)
    }
}

/**
 * The paths are built from dataDir and match the file name PREFS_NAME gives the encrypted store.
 */
private fun deletePrefsFile(context: Context) {
    // Removes the encrypted prefs .xml file and its .xml.bak backup
    try {
        val prefsDir = File(context.applicationInfo.dataDir, "shared_prefs")
        val xml = File(prefsDir, "$PREFS_NAME.xml")
        val bak = File(prefsDir, "$PREFS_NAME.xml.bak")
        listOf(xml, bak).forEach { file ->
            if (file.exists()) {
                file.delete()
                Log.i(TAG, "Deleted stale prefs file: ${file.path}")
            }
        }
        // The process keeps the opened file in memory, with the keyset that failed; this drops it,
        // so the retry reads a new keyset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) context.deleteSharedPreferences(PREFS_NAME)
    } catch (e: Exception) {
        Log.w(TAG, "Failed to delete prefs file", e)
    }
}
