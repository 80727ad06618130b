package se.zenrera.falcon.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog

import se.zenrera.falcon.R

class ErrorDialog : DialogFragment() {
    var retry = {}
    var back = {}
    var message: String = ""

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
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

    override fun onCancel(dialog: DialogInterface?) {
        super.onCancel(dialog)
        retry()
    }
}
