/*
 * On a click, creates a traffic info dialog and hands it the bound traffic info model. It then
 * shows the dialog through the search fragment's fragment manager under the tag TrafficInfoDialog.
 */
package se.zenrera.falcon.fragments

import android.view.View

import se.zenrera.falcon.dialog.TrafficInfoDialog
import se.zenrera.falcon.network.tardisModels.trafficInfo.TrafficInfoModel

class TrafficInfoClickListener(
        private val searchFragment: SearchFragment,
        private val trafficInfo: TrafficInfoModel
) : View.OnClickListener {

    override fun onClick(v: View?) {
        val dialog = TrafficInfoDialog()
        dialog.trafficInfo = trafficInfo
        dialog.show(searchFragment.fragmentManager, "TrafficInfoDialog")
    }
}
