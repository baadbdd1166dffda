/*
 * Stores a username and password for each uuid in an encrypted SharedPreferences file, under the
 * keys "<uuid>_user" and "<uuid>_pass". The AES256-GCM master key and the encrypted file are both
 * opened once, when the singleton is built. Save, get and delete all work on those same two
 * derived keys.
 */
package com.welsaza.tv.data

import android.content.Context
import android.content.SharedPreferences

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class CredentialsManager @Inject constructor(
    @ApplicationContext private val context: Context
) {
    private val masterKey = MasterKey.Builder(context)
        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
        .build()

    /**
     * Key names are encrypted with deterministic AES256-SIV, so the same uuid-based key can still
     * be looked up, and values are encrypted with AES256-GCM.
     */
    private val sharedPreferences: SharedPreferences = EncryptedSharedPreferences.create(
        context,
        "secure_credentials",
        masterKey,
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    )

    /**
     * A null username or password removes that key, because putString with null acts as remove;
     * apply() writes asynchronously and is not awaited.
     */
    fun saveSmbCredentials(uuid: String, username: String?, password: String?) {
        sharedPreferences.edit().apply {
            putString("${uuid}_user", username)
            putString("${uuid}_pass", password)
            apply()
        }
    }

    fun getSmbUsername(uuid: String): String? {
        return sharedPreferences.getString("${uuid}_user", null)
    }

    fun getSmbPassword(uuid: String): String? {
        return sharedPreferences.getString("${uuid}_pass", null)
    }

    fun deleteSmbCredentials(uuid: String) {
        sharedPreferences.edit().apply {
            remove("${uuid}_user")
            remove("${uuid}_pass")
            apply()
        }
    }
}
