/*
 * Shows a café menu screen whose content comes from a network request made every time the fragment
 * starts. The loaded menu is kept in a companion-object field, so it is shared by all instances
 * and outlives any single fragment; later screens read nothing from it here, but tapping a
 * category only opens a new activity once it is non-null. The progress bar appears only while no
 * menu has ever loaded, and an error dialog with retry appears only in that same case. onStop
 * disposes the running request, and onStart starts a new one.
 */
package se.zenrera.falcon.fragments

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.Locale

import se.zenrera.falcon.R
import se.zenrera.falcon.activites.CoffeeMenuCategoryActivity
import se.zenrera.falcon.dialog.ErrorDialog
import se.zenrera.falcon.network.MtrGatewayRestProvider
import se.zenrera.falcon.network.mtrGatewayModels.CMData

class CaffeeMenuFragment : Fragment() {

    companion object {
        fun newInstance(): CaffeeMenuFragment {
            return CaffeeMenuFragment()
        }

        /**
         * Shared by every instance; stays null until a successful response, and a later failure
         * never clears it.
         */
        var caffeMenuData: CMData? = null
    }

    var menuSubscription: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_caffee_menu, container, false)

        //setting up click handlers for category views
        val catHolder = v.findViewById<LinearLayout>(R.id.category_holder)
        // The category's index among the holder's children is its ID, so the layout order of the
        // children sets each ID.
        for (i in 0..catHolder.childCount - 1){
            // Each iteration captures its own i, so the third child always passes 2.
            catHolder.getChildAt(i).setOnClickListener({showMenuItem(i)})
        }

        return v
    }

    private fun showMenuItem(position: Int) {
        // Taps before the first successful load do nothing.
        if(caffeMenuData != null){
            val intent = Intent(activity, CoffeeMenuCategoryActivity::class.java)
            intent.putExtra(CoffeeMenuCategoryActivity.CATEGORY_ID, position)
            startActivity(intent)
        }
    }

    override fun onStart() {
        super.onStart()
        getCaffeeMenuData()
    }

    override fun onStop() {
        super.onStop()
        // A request still running is dropped; onStart fetches again.
        menuSubscription?.dispose()
    }

    private fun getCaffeeMenuData() {
        // On a refresh with a menu already loaded, the old content stays visible while the request
        // runs.
        if (caffeMenuData == null){
            startLoading()
        }
        menuSubscription = MtrGatewayRestProvider.getInstance().getSiteContent(getLocale())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {res ->
                            if (res.isSuccessful) {
                                // An unsuccessful response leaves the field unchanged, so the
                                // progress bar stays up until a retry succeeds.
                                caffeMenuData = res.body()
                                stopLoading()
                            } else {
                                showErrorDialog()
                            }
                        },
                        { err ->
                            Log.e("CaffeMenuError", err.localizedMessage)
                            showErrorDialog()
                        }
                )
    }

    /**
     * Only a failed first load is shown; a failed refresh keeps the menu already shown.
     */
    private fun showErrorDialog() {
        // isAdded guards against showing a dialog from a fragment that is no longer attached.
        if (isAdded && caffeMenuData == null) {
            val errorDialog = ErrorDialog()
            errorDialog.message = getString(R.string.error_loading_menu)
            // Retry repeats the whole fetch, including the progress display.
            errorDialog.retry = {
                getCaffeeMenuData()
            }
            errorDialog.show(fragmentManager, "ErrorDialog")
        }
    }

    private fun startLoading() {
        // view is set here because this runs from onStart or retry, which come after onCreateView.
        val pb = view!!.findViewById<ProgressBar>(R.id.caffe_menu_progress_bar)
        if(pb != null) {
            pb.visibility = View.VISIBLE
        }
        val sv = view!!.findViewById<ScrollView>(R.id.caffe_menu_scroll_view)
        if(sv != null) {
            sv.visibility = View.GONE
        }
    }

    private fun stopLoading() {
        // Null-safe view lookups let a late result arrive without a layout to update.
        val pb = view?.findViewById<ProgressBar>(R.id.caffe_menu_progress_bar)
        if(pb != null) {
            pb.visibility = View.GONE
        }
        val sv = view?.findViewById<ScrollView>(R.id.caffe_menu_scroll_view)
        if(sv != null) {
            sv.visibility = View.VISIBLE
        }
    }

    private fun getLocale():String {
        val l = Locale.getDefault()
        // Only Swedish maps to sv-SE; any other language, such as de, falls back to en-US.
        return if (l.language == "sv") "sv-SE" else "en-US"
    }

}
