/*
 * Shows a date picker seeded with the departure date and, on a pick, stores and displays it, then
 * moves the return date forward if it would now fall before departure.
 */
package se.zenrera.falcon.fragments

import android.view.View

import java.util.Calendar

import se.zenrera.falcon.R

class DepartureDateClickListener internal constructor(private val searchFragment: SearchFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        val datePicker = SearchFragment.DatePickerFragment()
        datePicker.initialDate = searchFragment.departureDate
        datePicker.delegate = object : SearchFragment.DatePickerFragment.OnSetDateDelegate {
            override fun onSetDate(date: Calendar) {
                searchFragment.departureDate = date
                searchFragment.setCalendarToTextBox(searchFragment.departureDate, searchFragment.view!!.findViewById(R.id.departureDateTextView))
                // Keeps return on or after departure: picking the 12th while return is the 10th
                // moves return to the 12th as well.
                if (searchFragment.departureDate.after(searchFragment.returnDate)) {
                    searchFragment.returnDate = date
                    searchFragment.setCalendarToTextBox(searchFragment.returnDate, searchFragment.view!!.findViewById(R.id.returnDateTextView))
                }
            }
        }
        datePicker.show(searchFragment.activity?.supportFragmentManager, "datePicker")
    }
}
