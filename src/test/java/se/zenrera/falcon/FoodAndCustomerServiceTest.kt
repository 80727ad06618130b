/*
 * Drives MainActivity's Food and Customer service tabs and the screens they open under
 * Robolectric, against TestServer, which is started before each test. Each test first clears
 * CaffeeMenuFragment.caffeMenuData or FaqCategoriesActivity.faqMenu so that this test performs the
 * load itself, or it sets the menu directly. A tap that starts a screen only queues an intent: the
 * test takes it with shadowOf(...).nextStartedActivity and builds the next activity from that
 * intent. The mainOnTab, rows and text helpers cover opening a tab, waiting for a list to fill and
 * reading a TextView. Later FAQ steps depend on the static FAQ menu that FaqCategoriesActivity
 * fills.
 */
package se.zenrera.falcon

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.text.Spanned
import android.text.style.URLSpan
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import se.zenrera.falcon.activites.CoffeeMenuCategoryActivity
import se.zenrera.falcon.activites.ContactCustomerServiceActivity
import se.zenrera.falcon.activites.FaqAnswerActivity
import se.zenrera.falcon.activites.FaqCategoriesActivity
import se.zenrera.falcon.activites.FaqQuestionActivity
import se.zenrera.falcon.app.FalconApp
import se.zenrera.falcon.dialog.ErrorDialog
import se.zenrera.falcon.dbase.MyAccountDb
import se.zenrera.falcon.fragments.CaffeeMenuFragment
import se.zenrera.falcon.network.MtrGatewayRestProvider
import se.zenrera.falcon.network.mtrGatewayModels.EscortRequest
import se.zenrera.falcon.network.mtrGatewayModels.FAQMenu
import se.zenrera.falcon.network.mtrGatewayModels.FaqResponse
import se.zenrera.falcon.utils.SharedPrefUtil

@RunWith(RobolectricTestRunner::class)
class FoodAndCustomerServiceTest {
    @Before
    fun startServer() {
        // The tests below load the menu, FAQ content and contact-form answers from this server
        // through the app.
        TestServer.start()
    }

    /**
     * Builds and sets up MainActivity, then selects bottom-navigation [position]. Idling the main
     * looper lets the tab's fragment transaction run before the caller looks up views. As
     * MainActivityTest checks, position 2 is Food and 3 is Customer service.
     */
    private fun mainOnTab(position: Int): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<AHBottomNavigation>(R.id.bottom_navigation).setCurrentItem(position)
        ShadowLooper.idleMainLooper()
        return activity
    }

    /**
     * Waits until the recycler has laid out at least one child and returns the children attached
     * at that moment. These are only the rows laid out so far, not necessarily every adapter item.
     */
    private fun rows(recycler: RecyclerView): List<View> {
        awaitUntil { recycler.childCount > 0 }
        return (0 until recycler.childCount).map { recycler.getChildAt(it) }
    }

    /**
     * Looks up a TextView by id under [view] and returns its text as a String. A wrong id throws a
     * null-pointer error.
     */
    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    // J15: the Food tab loads the menu; a category lists its items, prices and the chef's mark.
    @Test
    fun foodTabOpensCategoryWithItemsAndPrices() {
        // Clearing the static cache makes the fragment load the menu again. The wait below can
        // then tell when this load has arrived.
        CaffeeMenuFragment.caffeMenuData = null
        val main = mainOnTab(2)
        val holder = main.findViewById<LinearLayout>(R.id.category_holder)
        awaitUntil { CaffeeMenuFragment.caffeMenuData != null }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.caffe_menu_scroll_view).visibility)
        // The holder must contain one TextView per menu item, in the menu's order, showing each
        // item's title.
        val titles = CaffeeMenuFragment.caffeMenuData!!.menu.menuItem.map { it.fields.title }
        assertEquals((0 until holder.childCount).map { (holder.getChildAt(it) as TextView).text.toString() }, titles)
        // Tapping the third category (index 2) must start an intent whose CATEGORY_ID is also 2,
        // so the id matches the child's index here.
        holder.getChildAt(2).performClick()
        val started = shadowOf(main).nextStartedActivity
        assertEquals(2, started.getIntExtra(CoffeeMenuCategoryActivity.CATEGORY_ID, -1))

        // Robolectric does not launch the started activity itself, so the intent is used to build
        // CoffeeMenuCategoryActivity by hand.
        val category = Robolectric.buildActivity(CoffeeMenuCategoryActivity::class.java, started).setup().get()
        assertEquals("Food", category.supportActionBar!!.title)
        val rows = rows(category.findViewById(R.id.cafe_menu_recycler))
        assertEquals(5, rows.size)
        assertEquals("Meatballs with mashed potatoes", text(rows[2], R.id.cafe_menu_item_name))
        assertEquals("119:-", text(rows[2], R.id.cafe_menu_item_price))
        // The chef's mark is shown only on flagged dishes. Row 2 shows it, while row 3 keeps it
        // INVISIBLE, which still reserves its space in the row.
        assertEquals(View.VISIBLE, rows[2].findViewById<View>(R.id.made_by_pontus_icon).visibility)
        assertEquals(View.INVISIBLE, rows[3].findViewById<View>(R.id.made_by_pontus_icon).visibility)
    }

    @Test
    fun failedMenuLoadShowsErrorDialogWhoseRetryLoadsTheMenu() {
        // The menu cache is cleared so the load must go through the server and can fail.
        CaffeeMenuFragment.caffeMenuData = null
        val main = BookingFlow.searchTab()
        lateinit var dialog: ErrorDialog
        // The tab is switched inside the outage block, and that switch must end in an ErrorDialog,
        // found by the tag "ErrorDialog". The dialog is fetched while the outage block still runs.
        TestServer.outage {
            main.findViewById<AHBottomNavigation>(R.id.bottom_navigation).setCurrentItem(2)
            awaitUntil { main.supportFragmentManager.findFragmentByTag("ErrorDialog") != null }
            dialog = main.supportFragmentManager.findFragmentByTag("ErrorDialog") as ErrorDialog
        }
        // The message must be the menu-loading error. After that, the dialog's positive button is
        // tapped, which must retry the load and this time fill the menu.
        assertEquals(main.getString(R.string.error_loading_menu), dialog.message)
        (dialog.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        awaitUntil { CaffeeMenuFragment.caffeMenuData != null }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.caffe_menu_scroll_view).visibility)
    }

    @Test
    fun categoryWithoutSectionsShowsItsTextWithoutTheMark() {
        // The menu is reloaded so that the category children exist before one is tapped.
        CaffeeMenuFragment.caffeMenuData = null
        val main = mainOnTab(2)
        awaitUntil { CaffeeMenuFragment.caffeMenuData != null }
        // The fourth category (index 3) has no sections. Its list therefore holds a single row
        // with the text explaining the mark, rather than any dishes.
        main.findViewById<LinearLayout>(R.id.category_holder).getChildAt(3).performClick()
        val category = Robolectric.buildActivity(CoffeeMenuCategoryActivity::class.java,
                shadowOf(main).nextStartedActivity).setup().get()
        val rows = rows(category.findViewById(R.id.cafe_menu_recycler))
        assertEquals(1, rows.size)
        assertEquals("Dishes marked with a star are cooked on board by our chef", text(rows[0], R.id.pontus_text))
    }

    // J16: version text, FAQ and Contact screens, and the social links: app first, web page when no app answers.
    @Test
    fun customerServiceTabOpensItsScreensAndLinks() {
        val main = mainOnTab(3)
        val started = shadowOf(main)
        // Taps the view with [id] and returns the next started intent. Reading that intent also
        // removes it from the queue, so each call sees only the intent from its own tap.
        val click = { id: Int -> main.findViewById<View>(id).performClick(); started.nextStartedActivity }
        // The version line is searched from the window's decor view, which covers the fragment
        // shown in the tab.
        assertEquals("Example Rail app - Version 2.0.13", text(main.window.decorView, R.id.application_info))
        assertEquals(FaqCategoriesActivity::class.java.name, click(R.id.faq_layout).component!!.className)
        assertEquals(ContactCustomerServiceActivity::class.java.name, click(R.id.contact_layout).component!!.className)

        // No app is registered for the social URIs yet, so both links open their web addresses.
        assertEquals("https://instagram.com/examplerail/", click(R.id.instagram_layout).dataString)
        assertEquals("https://www.facebook.com/examplerail", click(R.id.facebook_layout).dataString)
        val apps = listOf("https://instagram.com/_u/examplerail/", "fb://facewebmodal/f?href=https://www.facebook.com/examplerail")
        // A ResolveInfo is registered for each app-specific URI, so the package manager reports an
        // app that handles it. The same taps must then start intents carrying those URIs instead
        // of the web ones.
        for (uri in apps) {
            val app = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.example.social"; name = "Main" } }
            shadowOf(main.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(uri)), app)
        }
        assertEquals(apps, listOf(click(R.id.instagram_layout).dataString, click(R.id.facebook_layout).dataString))
    }

    // J17: categories from the site content, a category's questions, the answer as markdown with its PDF link.
    @Test
    fun faqCategoryQuestionAndAnswerWithPdfLink() {
        // questions opened without a loaded menu, e.g. restored after the process died, go back to the categories
        FaqCategoriesActivity.faqMenu = null
        // Calling create() alone is enough, because the activity must finish during onCreate while
        // the static FAQ menu is null.
        assertTrue(Robolectric.buildActivity(FaqQuestionActivity::class.java).create().get().isFinishing)
        val faq = Robolectric.buildActivity(FaqCategoriesActivity::class.java).setup().get()
        // The category rows are TextViews whose text is the category name, with "Top questions"
        // first.
        val categories = rows(faq.findViewById(R.id.faq_categories_recycler_view))
        assertEquals(listOf("Top questions", "Tickets", "On board"), categories.map { (it as TextView).text.toString() })
        // Once the categories are shown, the progress indicator is GONE, meaning it takes up no
        // space.
        assertEquals(View.GONE, faq.findViewById<View>(R.id.categories_progress).visibility)
        assertEquals(faq.getString(R.string.title_activity_faq), faq.supportActionBar!!.title)
        // Tapping the second category (index 1) must start FaqQuestionActivity with CATEGORY_ID 1.
        categories[1].performClick()
        val questionIntent = shadowOf(faq).nextStartedActivity
        assertEquals(1, questionIntent.getIntExtra(FaqQuestionActivity.CATEGORY_ID, -1))

        val questions = Robolectric.buildActivity(FaqQuestionActivity::class.java, questionIntent).setup().get()
        val rows = rows(questions.findViewById(R.id.faq_questions_recycler_view))
        assertEquals(questions.getString(R.string.title_activity_faq_questions), questions.supportActionBar!!.title)
        // The third row in this category is the question with the PDF answer that is followed
        // below.
        assertEquals("What are the travel conditions?", (rows[2] as TextView).text.toString())
        rows[2].performClick()
        val answerIntent = shadowOf(questions).nextStartedActivity

        val answer = Robolectric.buildActivity(FaqAnswerActivity::class.java, answerIntent).setup().get()
        assertEquals("What are the travel conditions?", text(answer.window.decorView, R.id.faq_question))
        assertEquals(answer.getString(R.string.title_activity_faq_answer), answer.supportActionBar!!.title)
        // The markdown answer is rendered as a Spanned. Its plain text holds only the link text,
        // while the address sits in a single URLSpan.
        val shown = answer.findViewById<TextView>(R.id.faq_answer).text as Spanned
        assertEquals("Our travel conditions are in Travel conditions (PDF).", shown.toString().trim())
        val link = shown.getSpans(0, shown.length, URLSpan::class.java).single()
        // The link target is BuildConfig.BASE_URL_CONTENTFUL followed by assets/contentful/ and
        // the attachment's file name. The next tests check the same pattern for several
        // attachments.
        assertEquals(BuildConfig.BASE_URL_CONTENTFUL + "assets/contentful/travel-conditions.pdf", link.url)
        // The span must cover exactly the link text, neither more nor less.
        assertEquals("Travel conditions (PDF)", shown.subSequence(shown.getSpanStart(link), shown.getSpanEnd(link)).toString())
    }

    /**
     * Starts FaqQuestionActivity with [categoryId] and returns the question titles from its
     * mQuestionsList. This needs the static FAQ menu to be loaded first, because without it the
     * activity finishes at once.
     */
    private fun questionTitles(categoryId: Int): List<String> {
        val intent = Intent(RuntimeEnvironment.getApplication(), FaqQuestionActivity::class.java)
                .putExtra(FaqQuestionActivity.CATEGORY_ID, categoryId)
        val activity = Robolectric.buildActivity(FaqQuestionActivity::class.java, intent).setup().get()
        return activity.mQuestionsList.map { it.fields.question }
    }

    @Test
    fun faqCategoryIdSelectsTopQuestionsOrTheCategory() {
        val faq = Robolectric.buildActivity(FaqCategoriesActivity::class.java).setup().get()
        // The rows are read only to wait until the categories have loaded and the static menu is
        // filled.
        rows(faq.findViewById(R.id.faq_categories_recycler_view))
        // Id 0 selects the top questions, and id 2 selects the questions of the third category,
        // "On board". A question may appear in both lists.
        assertEquals(listOf("How do I cancel my trip?", "Can I bring my dog?"), questionTitles(0))
        assertEquals(listOf("Can I bring my dog?", "Is there Wi-Fi on board?"), questionTitles(2))
    }

    @Test
    fun pdfPlaceholdersBecomeLinksToTheirOwnAttachments() {
        // Builds the JSON for an attachment that carries only a file name, the field the expected
        // links are built from.
        fun pdf(name: String) = """{"fields": {"file": {"fileName": "$name"}}}"""
        // The menu is set on the static directly, so no load happens. attachedPdf3 is left out, so
        // [PDF3] has nothing to resolve against.
        FaqCategoriesActivity.faqMenu = Gson().fromJson("""{"topQuestions": [{"fields": {"question": "Q",
            "answer": "See [PDF1], [PDF2], [PDF3] and [PDF4]; [PDF1] again.",
            "attachedPdf": ${pdf("a.pdf")}, "attachedPdfLinkText": "A",
            "attachedPdf2": ${pdf("b.pdf")}, "attachedPdf2LinkText": "B",
            "attachedPdf4": ${pdf("d.pdf")}, "attachedPdf4LinkText": "D"}}]}""", FAQMenu::class.java)
        // Built without a category extra, the activity must list the top questions, the only list
        // this menu has.
        val questions = Robolectric.buildActivity(FaqQuestionActivity::class.java).setup().get()
        rows(questions.findViewById(R.id.faq_questions_recycler_view))[0].performClick()
        val base = BuildConfig.BASE_URL_CONTENTFUL + "assets/contentful/"
        // Each [PDFn] placeholder becomes a markdown link, [link text](base + file name), taken
        // from attachedPdfn. Every repeat of a placeholder is replaced, while [PDF3] stays as
        // typed. The result reaches FaqAnswerActivity as the ANSWER extra.
        assertEquals("See [A](${base}a.pdf), [B](${base}b.pdf), [PDF3] and [D](${base}d.pdf); [A](${base}a.pdf) again.",
                shadowOf(questions).nextStartedActivity.getStringExtra(FaqAnswerActivity.ANSWER))
    }

    /**
     * Writes a user row straight into the account table and sets the same username and logged-in
     * preferences that DatabaseTest writes, so the form has a logged-in user to fill its fields
     * from.
     */
    private fun logIn() {
        val app = RuntimeEnvironment.getApplication() as FalconApp
        app.daoSession.myAccountDbDao.insertOrReplace(MyAccountDb().apply {
            accountId = 1L; email = "demo@example.com"; firstname = "Demo"; lastname = "Traveller"
        })
        SharedPrefUtil.saveToPrefs(app, mapOf(SharedPrefUtil.USERNAME to "demo@example.com"))
        SharedPrefUtil.saveToPrefs(app, SharedPrefUtil.IS_LOGGED_IN, true)
    }

    // J18: the form is filled for a logged-in user, sent, thanked for and closed.
    @Test
    fun contactFormIsPrefilledSentAndClosed() {
        logIn()
        val form = Robolectric.buildActivity(ContactCustomerServiceActivity::class.java).setup().get()
        // The prefilled name is the stored first name and last name joined by one space.
        assertEquals("Demo Traveller", form.findViewById<EditText>(R.id.cs_name).text.toString())
        assertEquals(form.getString(R.string.title_activity_contact), form.supportActionBar!!.title)
        assertEquals("demo@example.com", form.findViewById<EditText>(R.id.cs_email).text.toString())
        form.findViewById<EditText>(R.id.cs_message).setText("My seat was broken.")
        form.findViewById<View>(R.id.cs_send_message).performClick()
        // The form must close after sending, and the thank-you toast is checked once it has.
        awaitUntil { form.isFinishing }
        assertEquals(form.getString(R.string.feedback_thanks), ShadowToast.getTextOfLatestToast())
        // the gateway's other mail requests carry a body, which Retrofit takes with their method
        MtrGatewayRestProvider.getInstance().run { sendBookingAssistanceEnquiry(EscortRequest()); sendFaqResponse(FaqResponse()) }
    }

    @Test
    fun requiredFieldsAreMarkedAndServerMessagesShown() {
        // No login happens here, so the name field must start empty.
        val form = Robolectric.buildActivity(ContactCustomerServiceActivity::class.java).setup().get()
        val name = form.findViewById<EditText>(R.id.cs_name)
        val email = form.findViewById<EditText>(R.id.cs_email)
        val message = form.findViewById<EditText>(R.id.cs_message)
        val send = form.findViewById<View>(R.id.cs_send_message)
        assertEquals("", name.text.toString())
        // Each tap of send must put its error on the next empty field, in the order name, e-mail,
        // message. That field is then filled so the following tap moves on. The filler text is
        // invalid as an e-mail address, so the e-mail is replaced with a valid one afterwards.
        for ((field, error) in listOf(name to "Name is required", email to "E-mail is required", message to "Message is required")) {
            send.performClick()
            assertEquals(error, field.error.toString())
            field.setText("Anna Berg")
        }
        email.setText("anna@example.org")
        // An unknown booking number makes the server refuse the message. Its text must appear as a
        // toast while the form stays open.
        form.findViewById<EditText>(R.id.cs_booking_number).setText("NOSUCH1")
        send.performClick()
        awaitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("There is no booking NOSUCH1", ShadowToast.getTextOfLatestToast())
        assertFalse(form.isFinishing)
    }
}
