/*
 * Loads the meal add-on tree from the network into a cached list and decides, per trip, whether
 * food can be pre-ordered and which add-ons apply. getLoadedFoodAddons returns null until a
 * fetchFoodAddons call has succeeded, and the date checks read the departure through the
 * getTripDate extension in the default time zone.
 */
package se.zenrera.falcon.utils

import android.util.Log

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import se.zenrera.falcon.network.TardisRestProvider
import se.zenrera.falcon.network.tardisModels.ProductAddonModel
import se.zenrera.falcon.network.tardisModels.TripModel

object FoodPreOrderUtil {

    private var foodAddons: List<ProductAddonModel>? = null

    fun fetchFoodAddons() {
        TardisRestProvider.getInstance()
            .getAddonsTypes()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { response ->
                if (response.isSuccessful) {
                    val addonTypes = response.body()?.data
                    // The add-on labelled ADDON_MEAL is the root: its direct children become the
                    // meal list, and each meal's addons are the items whose parent is that meal's
                    // id; first throws if no label matches.
                    val mealParent = addonTypes?.first { it.label == "ADDON_MEAL"}
                    val meals = addonTypes?.filter { it.parent == mealParent?.id }
                    meals?.forEach { mealItem ->
                        mealItem.addons = addonTypes!!.filter { it.parent == mealItem.id }
                    }
                    setFoodAddons(meals)
                }
            }, Consumer<Throwable> {
                // On failure only a log line is written, and any list cached earlier stays in
                // place.
                Log.e("Error", "Error getting addons.")
            })
    }

    fun getLoadedFoodAddons() : List<ProductAddonModel>? {
        return foodAddons
    }

    fun setFoodAddons(foodAddons: List<ProductAddonModel>?) {
        this.foodAddons = foodAddons
    }

    /* Check if the departure is far enough ahead to pre-order food */
    fun canPreOrderFoodFor(trip: TripModel): Boolean {
        val travelDate = trip.getTripDate()
        val travelCalendar = Calendar.getInstance()
        travelCalendar.time = travelDate
        val travelDay = travelCalendar.get(Calendar.DAY_OF_WEEK) // 1 is sunday, 7 is saturday
        val nowCalendar = Calendar.getInstance()

        /* When the destination id is lower than the origin id, departures on Sunday or Monday
         need 3 days ahead, other days need 2 days ahead */
        if ((trip.destinationId < trip.originId) && (trip.productId != 3)) {
            if (travelDay == Calendar.SUNDAY || travelDay == Calendar.MONDAY) {
                nowCalendar.add(Calendar.DAY_OF_MONTH, 3)
                return nowCalendar.before(travelCalendar)
            }
            nowCalendar.add(Calendar.DAY_OF_MONTH, 2)
            return nowCalendar.before(travelCalendar)
        }

        // Other trips need one day ahead and product 3 needs two; e.g. a productId 1 trip leaving
        // in 30 hours passes, because now plus 24 hours is before it.
        if (trip.productId != 3) {
            nowCalendar.add(Calendar.DAY_OF_MONTH, 1)
        } else {
            nowCalendar.add(Calendar.DAY_OF_MONTH, 2)
        }
        return nowCalendar.before(travelCalendar)
    }

    fun isBreakfastServed(trip: TripModel): Boolean {
        val travelDate = trip.getTripDate()
        val travelCalendar = Calendar.getInstance()
        travelCalendar.time = travelDate
        val travelHour = travelCalendar.get(Calendar.HOUR_OF_DAY)
       // The hour runs 0 to 23 in the default time zone, so 08:59 counts as breakfast and 09:00
       // does not.
       return travelHour < 9
    }

    fun getAvailableFoodAddons(isBreakfast: Boolean, isPlus: Boolean, foodAddons: List<ProductAddonModel>) : List<ProductAddonModel> {
        if (isBreakfast && !isPlus) {
            return foodAddons.filter { it.id == 16 }
        } else if (isBreakfast && isPlus) {
            return foodAddons.filter { it.id == 17 }
        } else if (!isBreakfast && !isPlus) {
            // Lunch without isPlus returns the matching ids from this set in ascending id order;
            // each of the other three cases keeps a single id.
            val addonsForLunch = intArrayOf(28, 29, 34, 35, 36)
            return foodAddons.filter { addonsForLunch.contains(it.id) }.sortedBy { it.id }
        } else {
            return foodAddons.filter { it.id == 18 }
        }
    }
}

fun TripModel.getTripDate() : Date? {
    val pattern = "yyyy-MM-dd HH:mm:ss"
    val df = SimpleDateFormat(pattern, Locale.getDefault())
    // Joins date and departure time with a space to fit the pattern; parse throws ParseException
    // if the text does not start with that shape.
    val fullDate = "${this.date} ${this.departureTime}"
    return df.parse(fullDate)
}
