/*
 * Shows an error message with retry and back actions as a dialog fragment. The companion's show
 * sets the message and the retry action, and it displays the dialog only while the activity is
 * resumed. Retry runs on the positive button and also when the dialog is cancelled, while the
 * negative button forwards a back press to the activity.
 */
package se.zenrera.falcon.dialog

import android.app.Dialog
import android.arch.lifecycle.Lifecycle
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity

import se.zenrera.falcon.R

class ErrorDialog : DialogFragment() {
    var retry = {}
    var back = {}
    var message: String = ""

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // When the fragment has no activity, a NullPointerException is thrown instead of building
        // a dialog.
        return activity?.let {
            val builder = AlertDialog.Builder(it)

            builder.setMessage(message)
                .setPositiveButton(R.string.retry, { _, _ ->
                    retry()
                })
                .setNegativeButton(R.string.back, { _, _ ->
                    activity?.onBackPressed()
                })

            builder.create()
        } ?: throw NullPointerException()
    }

    /**
     * Cancelling by a back press or an outside touch runs retry, just as the positive button does.
     */
    override fun onCancel(dialog: DialogInterface?) {
        super.onCancel(dialog)
        retry()
    }

    companion object {
        /**
         * Shows the dialog over [activity] only while it is resumed, since a fragment transaction
         * after onSaveInstanceState throws IllegalStateException.
         */
        fun show(activity: AppCompatActivity, message: String, retry: () -> Unit) {
            // In any other state nothing is shown and retry is never called.
            if (activity.lifecycle.currentState == Lifecycle.State.RESUMED) {
                val dialog = ErrorDialog()
                dialog.message = message
                dialog.retry = retry
                dialog.show(activity.supportFragmentManager, "ErrorDialog")
            }
        }
    }
}
