package se.zenrera.falcon.dialog

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog

import se.zenrera.falcon.R
import se.zenrera.falcon.network.tardisModels.trafficInfo.TrafficInfoModel

class TrafficInfoDialog : DialogFragment() {

    /**
     * Must be assigned before the dialog is shown. It is kept in the arguments, so a dialog that the
     * framework recreates, e.g. on rotation, still has it.
     */
    var trafficInfo: TrafficInfoModel
        get() = arguments!!.getSerializable("traffic_info") as TrafficInfoModel
        set(value) {
            arguments = Bundle().apply { putSerializable("traffic_info", value) }
        }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity!!)
        // The OK button has no listener because AlertDialog already dismisses itself on click.
        builder.setTitle(trafficInfo.title).setMessage(trafficInfo.description).setPositiveButton(R.string.ok, null)

        return builder.create()
    }

}
