/*
 * Feeds a RecyclerView of FAQ entries from a FAQMenu. getItemCount sizes the list from the menu,
 * and onBindViewHolder fills each row's title and wires a click that starts FaqQuestionActivity
 * with the row position as an extra. faqMenu is a public var, so after it is reassigned the
 * RecyclerView has to be notified before it recounts and rebinds rows.
 */
package se.zenrera.falcon.adapters

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import se.zenrera.falcon.R
import se.zenrera.falcon.activites.FaqQuestionActivity
import se.zenrera.falcon.network.mtrGatewayModels.FAQMenu

/**
 * Row 0 opens the top questions, rows 1..n the top categories; the row position is the category
 * id that FaqQuestionActivity reads.
 */
class FaqCategoriesAdapter(var faqMenu: FAQMenu?) : RecyclerView.Adapter<FaqCategoriesAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FaqCategoriesAdapter.ViewHolder {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        val v = LayoutInflater.from(parent.context).inflate(R.layout.faq_question_item, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Categories are shifted by one. With three categories the count is 4, and position 3
        // shows topCategories[2]. A null at any link of the chain leaves the title null.
        holder.title.text = if (position == 0)
            faqMenu?.topQuestionsTitle
        else
            faqMenu?.topCategories?.get(position - 1)?.fields?.title

        // The lambda captures the position at bind time, so a row is only correct after a rebind
        // if items move.
        holder.view.setOnClickListener {
            val intent = Intent(it.context, FaqQuestionActivity::class.java)
            intent.putExtra(FaqQuestionActivity.CATEGORY_ID, position)
            it.context.startActivity(intent)
        }
    }

    override fun getItemCount(): Int {
        // A null menu gives an empty list rather than a lone top-questions row.
        val menu = faqMenu ?: return 0
        return 1 + (menu.topCategories?.size ?: 0)
    }

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.faq_question_text)
    }
}
