/*
 * Shows a date picker seeded with the return date and, on a pick, stores and displays it, then
 * moves the departure date back if it would now fall after the return.
 */
package se.zenrera.falcon.fragments

import android.view.View

import java.util.Calendar

import se.zenrera.falcon.R

class ReturnDateClickListener internal constructor(private val searchFragment: SearchFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        val datePicker = SearchFragment.DatePickerFragment()
        datePicker.initialDate = searchFragment.returnDate
        datePicker.delegate = object : SearchFragment.DatePickerFragment.OnSetDateDelegate {
            override fun onSetDate(date: Calendar) {
                searchFragment.returnDate = date
                searchFragment.setCalendarToTextBox(searchFragment.returnDate, searchFragment.view!!.findViewById(R.id.returnDateTextView))
                // Keeps departure on or before return: picking the 8th while departure is the 10th
                // moves departure to the 8th too.
                if (searchFragment.returnDate.before(searchFragment.departureDate)) {
                    searchFragment.departureDate = date
                    searchFragment.setCalendarToTextBox(searchFragment.departureDate, searchFragment.view!!.findViewById(R.id.departureDateTextView))
                }
            }
        }
        datePicker.show(searchFragment.activity?.supportFragmentManager, "datePicker")
    }
}
