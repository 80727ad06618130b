/*
 * Robolectric tests of the profile screens under the account tab, run with TestServer started.
 * Each test builds MainActivity, logs in or creates an account, and then drives the UI through
 * view clicks and menu items while pumping the main looper. The helpers share the activity field
 * and look views up in whatever fragment occupies R.id.frame. Server answers arrive
 * asynchronously, so the steps that depend on them go through awaitUntil with a condition on the
 * screen or on a toast. The tests cover the profile and commuter card, edits, password changes,
 * loyalty activation and info, and answers that arrive after a screen has been left.
 */
package se.zenrera.falcon

import android.app.Dialog
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import se.zenrera.falcon.fragments.myaccount.CommuterCardFragment
import se.zenrera.falcon.fragments.myaccount.EditProfileFragment
import se.zenrera.falcon.fragments.myaccount.LogInFragment
import se.zenrera.falcon.fragments.myaccount.LoyaltyInfoFragment
import se.zenrera.falcon.fragments.myaccount.MyAccountMainFragment
import se.zenrera.falcon.fragments.myaccount.MyProfileFragment
import se.zenrera.falcon.utils.SharedPrefUtil
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AccountProfileTest {
    private lateinit var activity: MainActivity

    /**
     * Runs before each test. Selecting bottom item 0 brings up the account tab, and idling the
     * main looper lets that fragment transaction commit before the first helper looks it up.
     */
    @Before
    fun startServer() {
        TestServer.start()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<AHBottomNavigation>(R.id.bottom_navigation).setCurrentItem(0)
        ShadowLooper.idleMainLooper()
    }

    /**
     * Null until a fragment is attached to R.id.frame; the callers that use !! assume one is
     * shown.
     */
    private fun frame(): Fragment? = activity.supportFragmentManager.findFragmentById(R.id.frame)
    /** A view of the screen on top: the my-trips screen stays added underneath the profile. */
    private fun <T : View> find(id: Int): T = frame()!!.view!!.findViewById<T>(id)
    private fun text(id: Int) = find<TextView>(id).text.toString()
    /**
     * Takes a root view because the fields live in the activity window for the login forms, but in
     * a dialog window or the current fragment elsewhere.
     */
    private fun type(root: View, id: Int, value: String) = root.findViewById<EditText>(id).setText(value)
    /**
     * Returns the latest toast text Robolectric recorded in this test, or null if none was shown.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()

    /** Logs in on the Account tab and opens My profile from the my-account menu. */
    private fun logInToProfile(email: String, password: String) {
        // Searches from the window's decor view rather than from the frame, so the fields are
        // found in whichever fragment holds them.
        type(activity.window.decorView, R.id.username, email)
        type(activity.window.decorView, R.id.password, password)
        activity.findViewById<Button>(R.id.log_in_button).performClick()
        openProfile()
    }

    /** Creates a fresh account through "create account" (which logs in) and opens My profile. */
    private fun newAccountToProfile(password: String) {
        // nanoTime makes the address differ per call, so repeated runs against the same server do
        // not reuse an existing account.
        val email = "profile${System.nanoTime()}@example.net"
        activity.findViewById<Button>(R.id.create_new_account_button).performClick()
        // Idling commits the switch to the create form, so its fields exist before they are typed
        // into.
        ShadowLooper.idleMainLooper()
        type(activity.window.decorView, R.id.create_email, email)
        type(activity.window.decorView, R.id.create_password, password)
        activity.findViewById<Button>(R.id.create_account_button).performClick()
        openProfile()
    }

    private fun openProfile() {
        // Each poll advances the looper by 100 ms so that work posted with a delay after login
        // gets to run. The menu is only clicked once MyAccountMainFragment is on top.
        awaitUntil { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); frame() is MyAccountMainFragment }
        // The same action_my_account item opens My profile from my trips and, in editProfile,
        // opens the edit screen from My profile.
        shadowOf(activity).clickMenuItem(R.id.action_my_account)
        awaitUntil { frame() is MyProfileFragment }
    }

    /**
     * Opens the edit screen, types the three fields and saves. Saving asks for the password in an
     * AlertDialog, which gets the given password and is confirmed. Nothing here waits for the
     * server's answer, so callers wait on a toast or a screen.
     */
    private fun editProfile(first: String, last: String, mobile: String, password: String) {
        shadowOf(activity).clickMenuItem(R.id.action_my_account)
        awaitUntil { frame() is EditProfileFragment }
        type(frame()!!.view!!, R.id.edit_firstname, first)
        type(frame()!!.view!!, R.id.edit_lastname, last)
        type(frame()!!.view!!, R.id.edit_mobile, mobile)
        shadowOf(activity).clickMenuItem(R.id.action_edit_account)
        // The password prompt is taken as the newest dialog; the cast fails if some other kind of
        // dialog was shown last.
        val check = ShadowDialog.getLatestDialog() as AlertDialog
        // single() throws unless the prompt holds exactly one EditText, so adding a field to the
        // prompt breaks this helper.
        editTexts(check.window!!.decorView).single().setText(password)
        assertTrue(editTexts(check.window!!.decorView).single().transformationMethod is PasswordTransformationMethod)
        check.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    /**
     * Tapping the password row shows a DialogFragment tagged ChangePasswordDialog. Idling lets
     * that show commit before the lookup, and the cast and !! fail if the dialog did not open.
     */
    private fun openPasswordDialog(): Dialog {
        find<View>(R.id.my_password_field).performClick()
        ShadowLooper.idleMainLooper()
        return (activity.supportFragmentManager.findFragmentByTag("ChangePasswordDialog") as DialogFragment).dialog!!
    }

    /**
     * Does not wait for the server and leaves the dialog open, so a test can retry with other
     * values or cancel it.
     */
    private fun changePassword(dialog: Dialog, current: String, new: String, confirm: String) {
        type(dialog.window!!.decorView, R.id.current_password, current)
        type(dialog.window!!.decorView, R.id.new_password, new)
        type(dialog.window!!.decorView, R.id.confirm_password, confirm)
        dialog.findViewById<Button>(R.id.change_password_button).performClick()
    }

    /**
     * Returns the dialog so callers can wait for it to close. The verify dialog is taken as the
     * latest one shown after the button click.
     */
    private fun activateLoyalty(password: String): Dialog {
        find<Button>(R.id.activate_button).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.verify_password).setText(password)
        dialog.findViewById<Button>(R.id.btn_ok).performClick()
        return dialog
    }

    /**
     * A depth-first walk that collects the EditTexts under view in child order; any other leaf
     * view adds nothing.
     */
    private fun editTexts(view: View): List<EditText> = when (view) {
        is EditText -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { editTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * One login to the seeded account fills every profile row and has a commuter card, so this
     * single test checks the profile, the card screen and logout.
     */
    @Test
    fun profileShowsAccountAndCommuterCardAndLogsOut() {
        logInToProfile("demo@example.com", "demo1234")
        assertEquals("demo@example.com", text(R.id.my_email_label))
        assertEquals("Demo Traveller", text(R.id.my_name))
        assertEquals("0701234567", text(R.id.my_mobile_label))
        assertEquals("1000001", text(R.id.my_loyalty))

        // The commuter card row appears only after its own request answers, so it is awaited
        // separately from the rest of the profile.
        awaitUntil { find<View>(R.id.commuter_card_field).visibility == View.VISIBLE }
        find<View>(R.id.commuter_card_field).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(frame() is CommuterCardFragment)
        assertEquals("CC300001", text(R.id.commuter_card_code))
        // The number of uses is not fixed, so only its form and the limit after the slash are
        // checked.
        assertTrue(text(R.id.commuter_card_uses).matches(Regex("\\d+ / 60")))

        // Back returns to the profile, where the logout button sits; logging out must land on the
        // login form.
        activity.onBackPressed()
        ShadowLooper.idleMainLooper()
        find<View>(R.id.logout_button).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(frame() is LogInFragment)
    }

    @Test
    fun editProfileSavesNamesAndMobile() {
        // A fresh account is used so the edits never change the seeded account that the other
        // tests read.
        newAccountToProfile("edit1234")
        editProfile("Eva", "Ek", "0709998877", "edit1234")
        // Waits both for the return to the profile and for its view, because text() reads through
        // frame().view!!.
        awaitUntil { frame() is MyProfileFragment && frame()!!.view != null }
        assertEquals(activity.getString(R.string.update_account_success), toast())
        assertEquals("Eva Ek", text(R.id.my_name))
        assertEquals("0709998877", text(R.id.my_mobile_label))
    }

    @Test
    fun changePasswordStoresTheNewPassword() {
        newAccountToProfile("old12345")
        changePassword(openPasswordDialog(), "old12345", "new12345", "new12345")
        awaitUntil { toast() == activity.getString(R.string.password_has_changed) }
        // The preference must not hold the new password in plain text.
        assertNotEquals("new12345", SharedPrefUtil.getFromPrefs(activity, SharedPrefUtil.PASSWORD, ""))
        // Profile edit and loyalty activation then check the new password, and the edit keeps it.
        editProfile("Nils", "Nyberg", "0701112233", "new12345")
        awaitUntil { toast() == activity.getString(R.string.update_account_success) }
        activateLoyalty("new12345")
        // A member number made of digits replaces the hint once activation with the new password
        // succeeds.
        awaitUntil { text(R.id.my_loyalty).matches(Regex("\\d+")) }
    }

    @Test
    fun answersAfterLeavingProfileScreensCrashNothing() {
        // Each request here is left before it answers: the loyalty info screen is popped at once,
        // the password dialog is cancelled and the edit screen is popped. idleFor then lets the
        // late answers land, and TestServer.crashes must still be empty.
        logInToProfile("demo@example.com", "demo1234")
        find<View>(R.id.my_loyalty).performClick()
        // Commits the push before popping, so the pop undoes a committed transaction rather than a
        // pending one.
        activity.supportFragmentManager.executePendingTransactions()
        activity.supportFragmentManager.popBackStackImmediate()
        val change = openPasswordDialog()
        changePassword(change, "demo1234", "demo1234", "demo1234")
        change.cancel()
        activity.supportFragmentManager.executePendingTransactions()
        editProfile("Demo", "Traveller", "0701234567", "demo1234")
        ShadowLooper.idleMainLooper()
        activity.supportFragmentManager.popBackStackImmediate()
        idleFor()
        assertEquals(emptyList<Throwable>(), TestServer.crashes)
    }

    @Test
    fun activateLoyaltyShowsMemberNumber() {
        // A new account has no member number, so the hint shows and the activate button is
        // visible. After activation the number has seven digits and the button is gone.
        newAccountToProfile("loyal123")
        assertEquals(activity.getString(R.string.add_number_hint), text(R.id.my_loyalty))
        val dialog = activateLoyalty("loyal123")
        awaitUntil { !dialog.isShowing }
        assertTrue(text(R.id.my_loyalty).matches(Regex("\\d{7}")))
        assertEquals(View.GONE, find<View>(R.id.activate_button).visibility)
    }

    /**
     * Runs with a 900dp-tall screen configuration, which gives the card and the transaction list
     * height to lay out in.
     */
    @Test
    @Config(qualifiers = "h900dp")
    fun loyaltyInfoShowsCardPointsAndTransactions() {
        logInToProfile("demo@example.com", "demo1234")
        find<View>(R.id.my_loyalty).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(frame() is LoyaltyInfoFragment)
        awaitUntil { text(R.id.loyalty_member_number).isNotEmpty() }
        assertEquals("No: 1000001", text(R.id.loyalty_member_number))
        assertEquals("Demo Traveller", text(R.id.loyalty_member_name))
        assertTrue(find<View>(R.id.club_card_frame).background != null)
        assertTrue(text(R.id.loyalty_member_points).matches(Regex("\\d+Points")))
        assertTrue(text(R.id.loyalty_to_next_level).matches(Regex("\\d+ trips to the next level")))
        // One line per batch of points, each expiring on the last day of a year; the pattern needs
        // at least one such line.
        assertTrue(text(R.id.loyalty_expires).matches(Regex("(\\d+ pts - exp. \\d{4}-12-31\n)+")))
        // Transactions, newest first: the oldest is the welcome bonus.
        val list = find<RecyclerView>(R.id.point_transaction_list)
        // Polls in 100 ms looper steps until the adapter has bound rows into the list.
        awaitUntil { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); list.childCount > 0 }
        // Scrolls to the last adapter item so that the oldest entry becomes the last attached
        // child.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        val last = list.getChildAt(list.childCount - 1)
        assertEquals("Welcome bonus", last.findViewById<TextView>(R.id.transaction_description).text.toString())
        // The date reads as an abbreviated month with a period, then the day, a comma and a
        // four-digit year.
        assertTrue(last.findViewById<TextView>(R.id.transaction_date).text.matches(Regex("\\w{3}\\. \\d+, \\d{4}")))
    }

    @Test
    fun passwordChecksRejectAWrongPassword() {
        // One fresh account checks the three places that ask for the password. A wrong current
        // password in the change dialog gives an error toast, and mismatched new passwords set an
        // error on the confirm field. A wrong password leaves the edited name unsaved and leaves
        // loyalty unactivated.
        newAccountToProfile("right123")
        val change = openPasswordDialog()
        changePassword(change, "wrong123", "other123", "other123")
        awaitUntil { toast() == activity.getString(R.string.error_changing_password) }
        changePassword(change, "right123", "other123", "other999")
        // Checked straight after the click with no wait, so the mismatch has to be caught inside
        // the dialog itself.
        assertEquals(activity.getString(R.string.new_passwords_do_not_match),
            change.findViewById<EditText>(R.id.confirm_password).error.toString())
        change.dismiss()

        editProfile("Wrong", "Password", "0700000000", "wrong123")
        awaitUntil { toast() == "The current password is wrong" }
        // Back leaves the edit screen for the profile, whose name must not have taken the rejected
        // edit.
        activity.onBackPressed()
        ShadowLooper.idleMainLooper()
        assertTrue(!text(R.id.my_name).contains("Wrong"))

        activateLoyalty("wrong123")
        // Read without waiting: the rejection toast is expected right after the dialog's OK click,
        // and the hint stays in place.
        assertEquals("Incorrect password", toast())
        assertEquals(activity.getString(R.string.add_number_hint), text(R.id.my_loyalty))
    }
}
