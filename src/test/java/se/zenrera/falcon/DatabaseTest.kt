/*
 * Checks with Robolectric that a saved login can be read back through the app's own helpers. No
 * user may be found at first. A login answer is then parsed with Gson into AccountData, the user
 * is marked as logged in through SharedPrefUtil, and the account and loyalty parts are saved to
 * the app's database session. The name, token and member number must then come back through
 * AccountUtils and LoyaltyUtils.
 */
package se.zenrera.falcon

import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import se.zenrera.falcon.app.FalconApp
import se.zenrera.falcon.models.LoyaltyModel
import se.zenrera.falcon.network.tardisModels.account.AccountData
import se.zenrera.falcon.network.tardisModels.account.AccountModel
import se.zenrera.falcon.utils.AccountUtils
import se.zenrera.falcon.utils.LoyaltyUtils
import se.zenrera.falcon.utils.SharedPrefUtil

@RunWith(RobolectricTestRunner::class)
class DatabaseTest {
    @Test
    fun loginDataIsStoredAndReadBack() {
        val app = RuntimeEnvironment.getApplication() as FalconApp
        // The lookup must return null before anything is saved, so the reads at the end can only
        // be satisfied by this test's own writes.
        assertNull(AccountUtils.getLoggedInUserData(app))

        // What LogInFragment stores from a login answer
        val login = Gson().fromJson("""{"account": {"id": 7, "token": "t-7", "email": "eva@example.com",
            "firstname": "Eva", "lastname": "Berg", "mobile": "0701234567"},
            "loyalty": {"id": 3, "account_id": 7, "loyalty_id": "L3", "member_id": "M3", "memberNumber": "900123"}}""",
            AccountData::class.java)
        // The username and the logged-in flag are written alongside the database rows, so the
        // reads below see the same combined state that a real login leaves.
        SharedPrefUtil.saveToPrefs(app, hashMapOf(SharedPrefUtil.USERNAME to "eva@example.com"))
        SharedPrefUtil.saveToPrefs(app, SharedPrefUtil.IS_LOGGED_IN, true)
        // Each model is saved from its own part of the parsed answer into the same DaoSession that
        // the reads use.
        AccountModel.saveToDb(login.account, app.daoSession)
        LoyaltyModel.saveToDb(login.loyalty, app.daoSession)

        // If no user is found for the saved login, !! throws and the test fails here instead of at
        // a later assertion.
        val user = AccountUtils.getLoggedInUserData(app)!!
        assertEquals("Eva", user.firstname)
        assertEquals("t-7", AccountUtils.getTokenFromDb(app))
        assertEquals("900123", LoyaltyUtils.getLoyaltyForLoggedInUser(app)!!.memberNumber)
    }
}
