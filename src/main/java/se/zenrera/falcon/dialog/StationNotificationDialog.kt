/*
 * Shows a station's name and its notifications in a dialog, with each message rendered from HTML
 * in a list separated by dividers. onCreateDialog inflates the layout and reads station and
 * stationNotifications once. It hands the list to the inner adapter, which inflates one row per
 * notification and picks the Swedish or English text from the device locale. Both fields must be
 * assigned before the dialog is shown, because nothing else feeds them, and the close button
 * simply dismisses it.
 */
package se.zenrera.falcon.dialog

import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import java.util.ArrayList
import java.util.Locale

import se.zenrera.falcon.R
import se.zenrera.falcon.network.tardisModels.StationModel
import se.zenrera.falcon.network.tardisModels.StationNotificationModel

class StationNotificationDialog : DialogFragment() {

    /**
     * Only its name is used, as the dialog title; if station is null the title stays empty.
     */
    var station: StationModel? = null
    /**
     * The adapter is built from this list in onCreateDialog, so it must be filled before then.
     */
    var stationNotifications: MutableList<StationNotificationModel> = ArrayList()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity!!)

        // Get the layout inflater
        val inflater = activity!!.layoutInflater

        // Pass null as the parent view because its going in the dialog layout
        val view = inflater.inflate(R.layout.dialog_station_notifications, null)
        builder.setView(view)

        val title = view.findViewById<TextView>(R.id.station_notification_dialog_title)

        title.text = station?.name

        val stationNotificationRecycler = view.findViewById<RecyclerView>(R.id.station_notification_recycler)
        val stationNotificationAdapter = StationNotificationsAdapter(this.stationNotifications)
        stationNotificationRecycler.adapter = stationNotificationAdapter
        // Draws a divider line between rows of the vertical list.
        stationNotificationRecycler.addItemDecoration(DividerItemDecoration(stationNotificationRecycler.context, DividerItemDecoration.VERTICAL))

        view.findViewById<Button>(R.id.close_button).setOnClickListener {
            dismiss()
        }

        return builder.create()
    }

    inner class StationNotificationsAdapter(private var stationNotifications: List<StationNotificationModel>) :
            RecyclerView.Adapter<StationNotificationsAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.station_notification, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.message.isClickable = true
            // Without LinkMovementMethod, links in the HTML are drawn but do not respond to taps.
            holder.message.movementMethod = LinkMovementMethod.getInstance()

            val currentLocale = Locale.getDefault()
            var currentMessage: String
            // Only the language part of the locale is compared, so sv_SE or sv_FI gives
            // swedishMessage, while any other language, such as en_US or de_DE, gives
            // englishMessage.
            if (currentLocale.language == "sv") {
                currentMessage = this.stationNotifications[position].swedishMessage
            } else {
                currentMessage = this.stationNotifications[position].englishMessage
            }

            // The two-argument fromHtml exists only from API 24 (N), so older devices use the
            // single-argument form.
            val messageText = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(currentMessage, Html.FROM_HTML_MODE_COMPACT)
            } else {
                Html.fromHtml(currentMessage)
            }

            holder.message.text = messageText
        }

        override fun getItemCount(): Int {
            return this.stationNotifications.size
        }

        inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
            /**
             * Looked up once per holder and reused on every bind.
             */
            val message = this.view.findViewById<TextView>(R.id.station_notification_message)
        }
    }
}
