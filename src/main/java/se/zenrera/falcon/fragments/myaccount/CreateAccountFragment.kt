/*
 * Builds the sign-up screen from fragment_create_account and wires its button. A click copies the
 * five text fields into a CreateAccountRequest and opens a CreateAccountAndLoginDialog for the
 * hosting MainActivity. Input is neither checked nor trimmed here, so whatever is typed, blank
 * included, goes into the request.
 */
package se.zenrera.falcon.fragments.myaccount

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText

import se.zenrera.falcon.MainActivity
import se.zenrera.falcon.R
import se.zenrera.falcon.dialog.CreateAccountAndLoginDialog
import se.zenrera.falcon.network.tardisModels.account.CreateAccountRequest

/**
 * Form for a new account; the dialog sends it, logs in and shows any error the server returns.
 */
class CreateAccountFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_create_account, container, false)

        // Each click builds a new request and a new dialog, so pressing twice opens two dialogs
        // with separate requests.
        view.findViewById<Button>(R.id.create_account_button).setOnClickListener {
            val request = CreateAccountRequest()
            request.email = view.findViewById<EditText>(R.id.create_email).text.toString()
            request.password = view.findViewById<EditText>(R.id.create_password).text.toString()
            request.firstname = view.findViewById<EditText>(R.id.create_firstname).text.toString()
            request.lastname = view.findViewById<EditText>(R.id.create_lastname).text.toString()
            request.mobile = view.findViewById<EditText>(R.id.create_mobile).text.toString()

            // The cast throws if the fragment is hosted by an activity other than MainActivity.
            CreateAccountAndLoginDialog(activity as MainActivity, request).show()
        }

        return view
    }

    companion object {
        fun newInstance() = CreateAccountFragment().apply {
            arguments = Bundle()
        }
    }
}
