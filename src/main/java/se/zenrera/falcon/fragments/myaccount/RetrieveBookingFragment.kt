/*
 * Lets the user add a booking to their account by typing its reference. The button wired in
 * onCreateView sends the typed text to addTripToInventory; on success the activity's previous
 * trips are emptied and the back stack is popped, otherwise a toast explains the failure. Requests
 * live in a CompositeDisposable that is cleared when the view is destroyed.
 */
package se.zenrera.falcon.fragments.myaccount

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import kotlinx.android.synthetic.main.fragment_retrieve_booking.*
import kotlinx.android.synthetic.main.fragment_retrieve_booking.view.*

import se.zenrera.falcon.MainActivity
import se.zenrera.falcon.R
import se.zenrera.falcon.network.AccountRestProvider
import se.zenrera.falcon.network.retrofitModels.RestErrorHelper
import se.zenrera.falcon.network.tardisModels.ReferenceModel
import se.zenrera.falcon.utils.LoggerUtil

class RetrieveBookingFragment : Fragment() {

    /**
     * clear() rather than dispose() keeps this container usable if the view is created again.
     */
    private val subscriptions = CompositeDisposable()

    companion object {
        fun newInstance() : RetrieveBookingFragment {
            val fragment = RetrieveBookingFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_retrieve_booking, container, false)

        (activity as AppCompatActivity).supportActionBar?.title = getString(R.string.retrieve_booking_button)

        // The inflated view is used because the fragment's synthetic properties are not available
        // until onCreateView returns; by click time booking_number resolves through the fragment.
        view.retrieve_booking.setOnClickListener {
            sendRequest(booking_number.text.toString())
        }

        return view
    }

    /**
     * The reference is sent as typed, with no check for empty input.
     */
    fun sendRequest(reference: String) {
        subscriptions.add(AccountRestProvider.getInstance(context).addTripToInventory(ReferenceModel(reference))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.isSuccessful) {
                    (activity as MainActivity).setPreviousTrips(listOf())
                    activity?.supportFragmentManager?.popBackStack()
                } else {
                    // The same fixed message is used for every unsuccessful HTTP status.
                    makeToast("Incorrect reference number")
                }

            }, {
                // The error message is built twice, once for the log and once for the toast.
                LoggerUtil.log("BOOKINGS_ERROR", RestErrorHelper.getErrorMessage(it, context))
                makeToast(RestErrorHelper.getErrorMessage(it, context))
            }))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        subscriptions.clear()
    }

    fun goToRetrieveBookingsFlow() {
        val transaction = activity!!.supportFragmentManager.beginTransaction()
        // Replaces the current content with a fresh RetrieveBookingFragment and adds it to the
        // back stack.
        transaction.replace(R.id.frame, RetrieveBookingFragment.newInstance())
        transaction.addToBackStack("")
        transaction.commit()
    }

    fun makeToast(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

}
