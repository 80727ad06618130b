/*
 * Keeps login state, hashed credentials and a set of booking references in one private
 * SharedPreferences file, and writes account and loyalty data to the database at login. Every read
 * and write gets the file through getSPInstance, so all keys share one file. Writers use the
 * asynchronous apply, except removeFromPrefs, which commits synchronously. Readers catch any
 * exception, such as a value stored under another type, and fall back to the caller's default.
 */
package se.zenrera.falcon.utils

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import se.zenrera.falcon.dbase.DaoSession
import se.zenrera.falcon.models.LoyaltyModel
import se.zenrera.falcon.network.tardisModels.account.AccountData
import se.zenrera.falcon.network.tardisModels.account.AccountModel
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

class SharedPrefUtil {

    companion object {

        val USER_PREFERENCES = "user_prefs"
        val USERNAME = "username"
        val PASSWORD = "password"
        val IS_LOGGED_IN = "isLoggedIn"

        val BOOKING_REFERENCE = "booking_reference"


        fun saveToPrefs(context: Context, key: String, value: Int) {
            val prefs = getSPInstance(context)
            val editor = prefs.edit()
            editor.putInt(key, value)
            editor.apply()
        }

        fun saveToPrefs(context: Context, key: String, value: String) {
            val prefs = getSPInstance(context)
            val editor = prefs.edit()
            editor.putString(key, value)
            editor.apply()
        }

        fun saveToPrefs(context: Context, key: String, value: Boolean) {
            val prefs = getSPInstance(context)
            val editor = prefs.edit()
            editor.putBoolean(key, value)
            editor.apply()
        }

        /**
         * All entries go into one editor, so they are applied together in a single write rather
         * than one write per key.
         */
        fun saveToPrefs(context: Context, map: Map<String, String>) {
            val prefs = getSPInstance(context)
            val editor = prefs.edit()
            val mapIterator = map.iterator()
            while (mapIterator.hasNext()) {
                val entry = mapIterator.next()
                editor.putString(entry.key, entry.value)
            }
            editor.apply()
        }

        /**
         * The set is always stored under BOOKING_REFERENCE. No other key can be given.
         */
        fun saveToPrefs(context: Context, set: Set<String>) {
            getSPInstance(context).edit().putStringSet(BOOKING_REFERENCE, set).apply()
        }

        fun getFromPrefs(context: Context, key: String, defaultValue: String): String? {
            val prefs = getSPInstance(context)
            try {
                return prefs.getString(key, defaultValue)
            } catch (e: Exception) {
                e.printStackTrace()
                return defaultValue
            }
        }

        /**
         * The result type allows null, but getBoolean returns a plain Boolean, so callers only
         * ever get a value.
         */
        fun getBoolFromPrefs(context: Context, key: String, defaultValue: Boolean): Boolean? {
            val prefs = getSPInstance(context)
            try {
                return prefs.getBoolean(key, defaultValue)
            } catch (e: Exception) {
                e.printStackTrace()
                return defaultValue
            }
        }

        fun getIntFromPrefs(context: Context, key: String, defaultValue: Int): Int {
            val prefs = getSPInstance(context)
            try {
                return prefs.getInt(key, defaultValue)
            } catch (e: Exception) {
                e.printStackTrace()
                return defaultValue
            }
        }

        fun getSetFromPrefs(context: Context): MutableSet<String> {
            val prefs = getSPInstance(context)
            try {
                // The stored set is copied, so callers can change the result without editing the
                // instance that SharedPreferences returned. A missing key yields an empty copy.
                return prefs.getStringSet(BOOKING_REFERENCE, mutableSetOf<String>()).toMutableSet()
            } catch (e: Exception) {
                return mutableSetOf()
            }
        }

        fun removeFromPrefs(context: Context, key: String) {
            val prefs = getSPInstance(context)
            val editor = prefs.edit()
            editor.remove(key)
            editor.commit()
        }

        /**
         * If the reference is not present, the set is unchanged but is still cleared and written
         * back.
         */
        fun removeReferenceFromPrefs(context: Context, reference: String) {
            val bookingRefSet = getSetFromPrefs(context)
            bookingRefSet.remove(reference)
            // The key is removed with a synchronous commit before the reduced set is saved again
            // with apply.
            removeFromPrefs(context, BOOKING_REFERENCE)
            saveToPrefs(context, bookingRefSet)
        }

        fun isUserLoggedIn(context: Context): Boolean {
            val prefs = getSPInstance(context)
            try {
                return prefs.getBoolean(IS_LOGGED_IN, false)
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }
        }

        fun saveLoggedInUser(daoSession: DaoSession, context: Context, model: AccountData, username: String, password: String) {
            // The plain password is never stored. For example, user "anna" saves the PBKDF2 hash
            // of her password, salted with the bytes of "anna".
            val credMap = hashMapOf<String, String>(USERNAME to username, PASSWORD to passwordHash(username, password))
            saveToPrefs(context, credMap)
            // This flag, read by isUserLoggedIn, is written in its own apply after the
            // credentials.
            saveToPrefs(context, IS_LOGGED_IN, true)
            //save account in database
            AccountModel.saveToDb(model.account, daoSession)
            // Loyalty data is saved after the account, through the same DaoSession.
            LoyaltyModel.saveToDb(model.loyalty, daoSession)
        }

        /** A salted one-way hash of the password, kept under PASSWORD in place of the password itself. */
        fun passwordHash(username: String?, password: String?): String {
            // The string templates turn a null username or password into the text "null", so
            // hashing never fails on null input. This runs 10000 iterations for a 256-bit key.
            val spec = PBEKeySpec("$password".toCharArray(), "$username".toByteArray(), 10000, 256)
            // A 32-byte key encodes to 44 Base64 characters. NO_WRAP keeps line breaks out of the
            // stored string.
            return Base64.encodeToString(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).encoded, Base64.NO_WRAP)
        }

        fun getSPInstance(context: Context): SharedPreferences {
            // Every call uses the same file name and MODE_PRIVATE, so all helpers here read and
            // write the same preferences.
            return context.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE)
        }
    }
}
