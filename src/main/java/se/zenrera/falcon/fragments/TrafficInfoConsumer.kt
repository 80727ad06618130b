/*
 * Applies a traffic info response to the search fragment's banner. On success the fragment's
 * trafficInfo is replaced, including with null. Non-null info shows the banner, sets its title and
 * attaches a TrafficInfoClickListener for that info, while null info or a failed response hides
 * the banner.
 */
package se.zenrera.falcon.fragments

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import io.reactivex.functions.Consumer

import retrofit2.Response

import se.zenrera.falcon.R
import se.zenrera.falcon.network.tardisModels.trafficInfo.TrafficInfoResponse

class TrafficInfoConsumer internal constructor(private val searchFragment: SearchFragment) : Consumer<Response<TrafficInfoResponse>> {

    override fun accept(trafficResponse: Response<TrafficInfoResponse>) {
        if (trafficResponse.isSuccessful) {
            val response = trafficResponse.body()
            // A successful response must carry a body; a null one throws here.
            val trafficInfo = response!!.trafficInfo
            searchFragment.trafficInfo = trafficInfo
            if (trafficInfo != null) {
                // view!! throws if the fragment's view is gone when this runs; a missing layout
                // inside that view is tolerated by the safe calls.
                val trafficInfoLayout = searchFragment.view!!.findViewById<LinearLayout>(R.id.traffic_info_layout)
                trafficInfoLayout?.visibility = View.VISIBLE

                val trafficTitle = searchFragment.view!!.findViewById<TextView>(R.id.traffic_info_title)
                trafficTitle?.text = trafficInfo.title

                trafficInfoLayout?.setOnClickListener(TrafficInfoClickListener(searchFragment, trafficInfo))
            } else {
                val layoutTrafficInfo = searchFragment.view!!.findViewById<LinearLayout>(R.id.traffic_info_layout)
                layoutTrafficInfo?.visibility = View.GONE
            }
        } else {
            val layoutTrafficInfo = searchFragment.view!!.findViewById<LinearLayout>(R.id.traffic_info_layout)
            layoutTrafficInfo?.visibility = View.GONE
        }
    }
}
