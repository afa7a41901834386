/*
 * Keeps the logged-in user and the theme choice in encrypted shared preferences. The user is
 * stored as JSON under one key, so login state is just whether that key exists. Clearing the
 * session removes only that key and keeps the theme.
 */
package eu.telrelin.app.data.local

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import eu.telrelin.app.data.model.User
import kotlinx.serialization.json.Json

class SessionManager(context: Context) {
    private val masterKey = MasterKey.Builder(context)
        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
        .build()

    /**
     * Opening these preferences needs the master key above, so both are built whenever a
     * SessionManager is constructed.
     */
    private val sharedPreferences: SharedPreferences = EncryptedSharedPreferences.create(
        context,
        "telrelin_prefs",
        masterKey,
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    )

    fun saveUser(user: User) {
        val userJson = Json.encodeToString(User.serializer(), user)
        sharedPreferences.edit().putString("user", userJson).apply()
    }

    fun getUser(): User? {
        // Returns null when no user has been saved, or after clearSession has run.
        val userJson = sharedPreferences.getString("user", null) ?: return null
        return Json.decodeFromString(User.serializer(), userJson)
    }

    fun clearSession() {
        sharedPreferences.edit().remove("user").apply()
    }

    fun isLoggedIn(): Boolean {
        return sharedPreferences.contains("user")
    }

    fun saveTheme(theme: String) {
        sharedPreferences.edit().putString("theme_pref", theme).apply()
    }

    fun getTheme(): String {
        return sharedPreferences.getString("theme_pref", "system") ?: "system"
    }
}
