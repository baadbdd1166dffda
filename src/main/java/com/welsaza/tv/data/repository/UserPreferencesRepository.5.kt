package com.welsaza.tv.data.repository

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

// This file is an excerpt of UserPreferencesRepository. It shows the Alldebrid and Premiumize
// parts: clearing and saving their stored data, and exposing their flows.
// Listed members used here, declared in other parts:
//   val showAlldebridInLibrary: Preferences.Key<Boolean>
@Singleton
class UserPreferencesRepository @Inject constructor(
    private val context: Context
) {
    private val alldebridApiKey = stringPreferencesKey("alldebrid_api_key")
    private val isAlldebridConnected = booleanPreferencesKey("is_alldebrid_connected")
    private val alldebridUserPlan = stringPreferencesKey("alldebrid_user_plan")
    private val alldebridUserExpiration = stringPreferencesKey("alldebrid_user_expiration")
    private val premiumizeApiKey = stringPreferencesKey("premiumize_api_key")

    val getAlldebridUserPlan: Flow<String?> = context.dataStore.data.map { prefs -> prefs[alldebridUserPlan] }
    val getAlldebridUserExpiration: Flow<String?> = context.dataStore.data.map { prefs -> prefs[alldebridUserExpiration] }
    /**
     * Null until setShowAlldebridInLibrary has been called once.
     */
    val getShowAlldebridInLibrary: Flow<Boolean?> = context.dataStore.data.map { prefs -> prefs[showAlldebridInLibrary] }

    /**
     * The library-visibility flag is kept, so that choice outlives a disconnect. Everything else
     * goes in one edit, so a reader never sees a partial clear.
     */
    suspend fun clearAlldebridData() {
        context.dataStore.edit { prefs ->
            prefs.remove(alldebridApiKey)
            prefs.remove(alldebridUserPlan)
            prefs.remove(alldebridUserExpiration)
            prefs[isAlldebridConnected] = false
        }
    }

    suspend fun setAlldebridUserPlan(plan: String) {
        context.dataStore.edit { it[alldebridUserPlan] = plan }
    }

    suspend fun setAlldebridUserExpiration(expiration: String) {
        context.dataStore.edit { it[alldebridUserExpiration] = expiration }
    }

    suspend fun setShowAlldebridInLibrary(show: Boolean) {
        context.dataStore.edit { it[showAlldebridInLibrary] = show }
    }
    private val premiumizeRefreshToken = stringPreferencesKey("premiumize_refresh_token")
    private val premiumizeClientId = stringPreferencesKey("premiumize_client_id")
    private val premiumizeClientSecret = stringPreferencesKey("premiumize_client_secret")
    private val isPremiumizeConnected = booleanPreferencesKey("is_premiumize_connected")
    private val premiumizeUserPlan = stringPreferencesKey("premiumize_user_plan")
    private val premiumizeUserExpiration = stringPreferencesKey("premiumize_user_expiration")

    /**
     * Each of these flows emits null while its key is absent. It re-emits on every preference
     * change, even when its own value is unchanged.
     */
    val getPremiumizeApiKey: Flow<String?> = context.dataStore.data.map { prefs -> prefs[premiumizeApiKey] }
    val getPremiumizeRefreshToken: Flow<String?> = context.dataStore.data.map { prefs -> prefs[premiumizeRefreshToken] }
    val getPremiumizeClientId: Flow<String?> = context.dataStore.data.map { prefs -> prefs[premiumizeClientId] }
    val getPremiumizeClientSecret: Flow<String?> = context.dataStore.data.map { prefs -> prefs[premiumizeClientSecret] }
    val getIsPremiumizeConnected: Flow<Boolean?> = context.dataStore.data.map { prefs -> prefs[isPremiumizeConnected] }

    /**
     * Null arguments leave any previously stored refresh token, client id or secret in place
     * rather than clearing them. The key and the connected flag are written in one edit, so
     * readers never see one without the other.
     */
    suspend fun savePremiumizeCredentials(
        apiKey: String,
        refreshToken: String? = null,
        clientId: String? = null,
        clientSecret: String? = null
    ) {
        context.dataStore.edit { prefs ->
            prefs[premiumizeApiKey] = apiKey
            prefs[isPremiumizeConnected] = true
            refreshToken?.let { prefs[premiumizeRefreshToken] = it }
            clientId?.let { prefs[premiumizeClientId] = it }
            clientSecret?.let { prefs[premiumizeClientSecret] = it }
        }
    }

    /**
     * Stored refresh token, client id and secret are left as they were.
     */
    suspend fun savePremiumizeApiKey(apiKey: String) {
        context.dataStore.edit { prefs ->
            prefs[premiumizeApiKey] = apiKey
            prefs[isPremiumizeConnected] = true
        }
    }

    /**
     * After this, getIsPremiumizeConnected emits false rather than null. Null means the flag was
     * never written.
     */
    suspend fun clearPremiumizeData() {
        context.dataStore.edit { prefs ->
            prefs.remove(premiumizeApiKey)
            prefs.remove(premiumizeRefreshToken)
            prefs.remove(premiumizeClientId)
            prefs.remove(premiumizeClientSecret)
            prefs.remove(premiumizeUserPlan)
            prefs.remove(premiumizeUserExpiration)
            prefs[isPremiumizeConnected] = false
        }
    }

    val getPremiumizeUserPlan: Flow<String?> = context.dataStore.data.map { prefs -> prefs[premiumizeUserPlan] }
    val getPremiumizeUserExpiration: Flow<String?> = context.dataStore.data.map { prefs -> prefs[premiumizeUserExpiration] }

    suspend fun setPremiumizeUserPlan(plan: String) {
        context.dataStore.edit { it[premiumizeUserPlan] = plan }
    }
}
