/*
 * Shows account transactions in a RecyclerView. setTransactions replaces the held list and
 * triggers a full rebind. onCreateViewHolder inflates one row layout per holder, and
 * onBindViewHolder fills that row's date, description and points for a position, colouring the
 * points by sign.
 */
package se.zenrera.falcon.adapters

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import se.zenrera.falcon.R
import se.zenrera.falcon.network.tardisModels.account.Transactions
import se.zenrera.falcon.utils.DateUtils

class TransactionsAdapter(internal var context: Context) : RecyclerView.Adapter<TransactionsAdapter.ViewHolder>() {

    /**
     * The adapter owns this list. setTransactions copies the caller's items into it, so later
     * changes to the caller's list don't reach the rows until setTransactions is called again.
     */
    internal var transactionList: MutableList<Transactions> = ArrayList()

    fun setTransactions(items: List<Transactions>) {
        transactionList.clear()
        transactionList.addAll(items)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TransactionsAdapter.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.my_account_transaction_list_item, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val transaction = transactionList[position]
        // Both parsing and display formatting go through DateUtils, with the fixed pattern
        // argument "pst" passed for every row.
        holder.date.setText(getReadableDate(transaction.created, "pst"))
        holder.description.text = transaction.description
        holder.points.text = transaction.points.toString()

        // Colour is set in both branches because holders are recycled, so a row reused from a
        // negative entry would otherwise stay red. Zero counts as non-negative and shows black.
        if (transaction.points < 0)
            holder.points.setTextColor(ContextCompat.getColor(context, R.color.mtr_red))
        else
            holder.points.setTextColor(ContextCompat.getColor(context, R.color.black))

    }

    private fun getReadableDate(date: String, pattern: String): String {
        return DateUtils.showReadableDate(DateUtils.convertStringToDate(date, pattern))
    }

    override fun getItemCount(): Int {
        return transactionList.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var date: TextView

        var description: TextView

        var points: TextView

        init {
            date = itemView.findViewById(R.id.transaction_date)
            description = itemView.findViewById(R.id.transaction_description)
            points = itemView.findViewById(R.id.transaction_points)
        }

    }
}
