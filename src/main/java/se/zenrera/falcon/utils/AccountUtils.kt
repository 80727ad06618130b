/*
 * Looks up the logged-in user's account row through the app's database session, keyed by the
 * username stored in shared preferences.
 */
package se.zenrera.falcon.utils

import android.content.Context

import se.zenrera.falcon.app.FalconApp
import se.zenrera.falcon.dbase.DaoSession
import se.zenrera.falcon.dbase.MyAccountDb
import se.zenrera.falcon.dbase.MyAccountDbDao

object AccountUtils {

    fun getLoggedInUserData(context: Context) : MyAccountDb? {
        val isLoggedIn = SharedPrefUtil.isUserLoggedIn(context)
        if (isLoggedIn) {
            val email: String? = SharedPrefUtil.getFromPrefs(context, SharedPrefUtil.USERNAME, "")
            // first() throws if no row matches the stored email, so a null result only means the
            // user is not logged in.
            return getDaoSession(context).myAccountDbDao.queryBuilder().where(
                MyAccountDbDao.Properties.Email.eq(email)).list().first()
        }
        return null
    }

    fun getTokenFromDb(context: Context) : String {
        val user = getLoggedInUserData(context)
        // Throws when no user is logged in, since getLoggedInUserData then returns null.
        return user!!.token
    }

    fun getDaoSession(context: Context) : DaoSession {
        return (context.applicationContext as FalconApp).daoSession
    }
}
