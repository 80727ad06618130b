package se.zenrera.falcon.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object DateUtils {

    /**
     * Unknown pattern keys fall through to an empty pattern. parse throws ParseException on text
     * that does not match.
     */
    fun convertStringToDate(dateString: String, pattern: String): Calendar {
        val dateStringPattern = when(pattern) {
            "time_date" -> "yyyy-MM-dd HH:mm:ss"
            "sql" -> "yyyy-MM-dd"
            "pst" -> "yyyy-MM-dd'T'HH:mm:ss.SSS"
            else -> ""
        }
        val sdf = SimpleDateFormat(dateStringPattern)
        // parsing sets the formatter's calendar to the parsed date
        sdf.parse(dateString)
        // This is the formatter's own calendar, in the device time zone.
        return sdf.calendar
    }

    fun showReadableDate(date: Calendar) : String {
        val sdf = SimpleDateFormat("MMM. d, yyyy")
        return sdf.format(date.time)
    }

    /**
     * This method is checking if input date has more hours difference comparing with current date and will return true when the difference is greater
     * than amountOfHours parameter.
     */
    fun isDateGreaterThan(inputDate: Date, amountOfHours: Int) : Boolean {
        val now = Calendar.getInstance()
        now.time = Date()
        // The check is strict. With 24 hours, an input 25 hours ahead returns true, and one
        // exactly 24 hours ahead returns false.
        now.add(Calendar.HOUR_OF_DAY, amountOfHours)
        return inputDate.after(now.time)
    }
}
