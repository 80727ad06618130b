/*
 * Edits one passenger's name, phone, e-mail and loyalty number, or the closest relative's name and
 * phone, in the shared CurrentTripData. onResume reads a passenger index from the intent, and an
 * index past the end of the outbound list selects the relative form. Text watchers attached in
 * onCreate re-check the whole form on each change and enable or disable the save button. A loyalty
 * number is accepted only after the server confirms it. Saving writes the fields into the outbound
 * passenger and the inbound passenger at the same index, or into a new relative model, then closes
 * the screen with onBackPressed.
 */
package se.zenrera.falcon.activites

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.util.Patterns
import android.view.View
import android.widget.EditText
import android.widget.TextView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_passenger_details.*
import se.zenrera.falcon.R
import se.zenrera.falcon.network.TardisRestProvider
import se.zenrera.falcon.network.tardisModels.PassengerModel
import se.zenrera.falcon.tripsearch.CurrentTripData
import java.util.regex.Pattern

class PassengerDetailsActivity: AppCompatActivity() {

    companion object {
        /**
         * Intent extra key for the passenger index; if the extra is missing, the index defaults to
         * 0.
         */
        const val PASSENGER_INDEX = "passenger_index"
    }

    /**
     * Set in onResume, and it chooses which fields are filled, which checks isFormValid makes and
     * which save path runs.
     */
    private var isRelative: Boolean = false

    /**
     * The inbound passenger stays null when there is no inbound list or the list is shorter than
     * the index, and the save calls then skip it.
     */
    private var outboundPassenger: PassengerModel? = null
    private var inboundPassenger: PassengerModel? = null
    /**
     * Holds the loyalty number that has been accepted, or null for none; on save, null removes
     * this passenger's entry from the shared map.
     */
    private var loyaltyNumber: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_passenger_details)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // Listeners are attached once here, before onResume fills the fields, so that filling
        // fires them and sets the save button state.
        setValidation()
    }

    override fun onResume() {
        super.onResume()

        // Fill the fields, and check if this is a relative.
        val index = intent.getIntExtra(PASSENGER_INDEX, 0)
        // With two outbound passengers, index 2 selects the relative form, while 0 and 1 select a
        // passenger; the line throws if outboundPassengers is null.
        isRelative = index >= CurrentTripData.outboundPassengers!!.size

        if (isRelative) {
            setRelativeData()
        } else {
            getPassenger(index)
            setPassengerData(outboundPassenger)
            // The index is shown 1-based, so index 1 of 3 passengers is formatted as 2 and 3.
            toolbar.title = resources.getString(R.string.passenger_number, index + 1, CurrentTripData.outboundPassengers?.size ?: 0)
            // Here the index is below the outbound size, so getPassenger has set outboundPassenger
            // to a non-null value.
            toolbar.subtitle = CurrentTripData.passengers.getNameFor(outboundPassenger!!.passengerTypeId, this)
        }
    }

    /**
     * Both lists use the same index, so entry n in each list is treated as the same person.
     */
    private fun getPassenger(index: Int) {
        outboundPassenger = if (CurrentTripData.outboundPassengers != null
                && CurrentTripData.outboundPassengers?.size!! > index)
            CurrentTripData.outboundPassengers!![index]
        else
            null

        inboundPassenger = if (CurrentTripData.inboundPassengers != null
                && CurrentTripData.inboundPassengers?.size!! > index)
            CurrentTripData.inboundPassengers!![index]
        else
            null
    }

    private fun setPassengerData(passenger: PassengerModel?) {
        first_name.setText(passenger?.firstname, TextView.BufferType.EDITABLE)
        last_name.setText(passenger?.lastname, TextView.BufferType.EDITABLE)

        // Passenger type 7 has no phone, e-mail or loyalty number.
        if (passenger?.passengerTypeId == 7) {
            mobile_phone_number.visibility = View.GONE
            email.visibility = View.GONE
            loyalty_number_layout.visibility = View.GONE
        } else {
            mobile_phone_number.setText(passenger?.mobile, TextView.BufferType.EDITABLE)
            email.setText(passenger?.email, TextView.BufferType.EDITABLE)
        }

        // Set loyalty number.
        val number = CurrentTripData.loyaltyNumbers?.get(passenger?.id)
        if (number != null) {
            loyaltyNumber = number
            loyalty_number.isEnabled = false
            loyalty_number.setText(number, TextView.BufferType.EDITABLE)
            add_loyalty_number_button.visibility = View.GONE
            remove_loyalty_number_button.visibility = View.VISIBLE
        }
    }

    /**
     * The relative form never shows e-mail or loyalty, and isFormValid skips e-mail in relative
     * mode.
     */
    private fun setRelativeData() {
        val relative = CurrentTripData.closestRelative
        if (relative != null) {
            first_name.setText(relative.firstname, TextView.BufferType.EDITABLE)
            last_name.setText(relative.lastname, TextView.BufferType.EDITABLE)
            mobile_phone_number.setText(relative.mobile, TextView.BufferType.EDITABLE)
        }
        email.visibility = View.GONE
        loyalty_number_layout.visibility = View.GONE
    }

    private fun setValidation() {
        // Set text change listeners.
        first_name.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (!first_name.isValidName())
                    first_name.error = resources.getString(R.string.first_name_error_message)

                save_passenger_details_button.isEnabled = isFormValid()
            }

        })

        last_name.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (!last_name.isValidName())
                    last_name.error = resources.getString(R.string.last_name_error_message)

                save_passenger_details_button.isEnabled = isFormValid()
            }

        })

        mobile_phone_number.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (!mobile_phone_number.isValidPhoneNumber())
                    mobile_phone_number.error = resources.getString(R.string.mobile_phone_error_message)

                save_passenger_details_button.isEnabled = isFormValid()
            }

        })

        email.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (!email.isValidEmail())
                    email.error = resources.getString(R.string.email_error_message)

                save_passenger_details_button.isEnabled = isFormValid()
            }

        })
    }

    /**
     * The button is disabled while the request runs so the number is not sent twice, and every
     * outcome enables it again. Results are observed on the main thread because the handlers
     * change views.
     */
    fun checkLoyaltyNumber(view: View) {
        add_loyalty_number_button.isEnabled = false

        TardisRestProvider.getInstance()
                .checkLoyaltyNumber(loyalty_number.text.toString())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    if (it.isSuccessful) {
                        // The field is read again when the response arrives, and it is then locked
                        // so the stored value matches what was checked.
                        loyaltyNumber = loyalty_number.text.toString()
                        loyalty_number.isEnabled = false
                        add_loyalty_number_button.visibility = View.GONE
                        add_loyalty_number_button.isEnabled = true
                        remove_loyalty_number_button.visibility = View.VISIBLE
                    } else {
                        add_loyalty_number_button.isEnabled = true
                        loyalty_number.error = resources.getString(R.string.invalid_loyalty_number)
                    }

                },
                        Consumer {
                    // A network or other stream error is shown the same way as a rejected number.
                    add_loyalty_number_button.isEnabled = true
                    loyalty_number.error = resources.getString(R.string.invalid_loyalty_number)
                    Log.i("Passenger details", "Error checking loyalty number")
                })
    }

    /**
     * Clearing loyaltyNumber means the next save removes this passenger's loyalty entry.
     */
    fun removeLoyaltyNumber(view: View) {
        loyaltyNumber = null
        loyalty_number.setText(null)
        loyalty_number.isEnabled = true
        remove_loyalty_number_button.visibility = View.GONE
        add_loyalty_number_button.visibility = View.VISIBLE
    }

    fun savePassengerDetails(view: View) {
        if (isRelative)
            saveRelativeDetails()
        else {
            // The inbound copy gets the same values, so both legs of the trip stay in sync.
            savePassengerDetails(outboundPassenger)
            savePassengerDetails(inboundPassenger)
        }

        Log.i("Passenger details", "Passenger details are saved!")
        onBackPressed()
    }

    private fun isFormValid(): Boolean {
        if (isRelative)
            return first_name.isValidName()
                && last_name.isValidName()
                && mobile_phone_number.isValidPhoneNumber()

        // For type 7 only the names must be filled in, since phone and e-mail are hidden for that
        // type.
        if (outboundPassenger?.passengerTypeId == 7)
            return first_name.isValidName()
                    && last_name.isValidName()

        return first_name.isValidName()
                && last_name.isValidName()
                && email.isValidEmail()
                && mobile_phone_number.isValidPhoneNumber()
    }

    private fun savePassengerDetails(passenger: PassengerModel?) {
        passenger?.firstname = first_name.text.toString()
        passenger?.lastname = last_name.text.toString()

        // Passenger type 7 has no phone or e-mail.
        if (outboundPassenger?.passengerTypeId != 7) {
            passenger?.mobile = mobile_phone_number.text.toString()
            passenger?.email = email.text.toString()
        }

        if (loyaltyNumber != null) {
            // The loyalty map is keyed by the outbound passenger's id, so the second call, for the
            // inbound copy, repeats the same put or remove.
            CurrentTripData.loyaltyNumbers?.put(outboundPassenger!!.id, loyaltyNumber!!)
        } else {
            CurrentTripData.loyaltyNumbers?.remove(outboundPassenger!!.id)
        }
    }

    private fun saveRelativeDetails() {
        // A new model replaces any earlier relative object instead of changing it.
        val relative = PassengerModel()
        relative.firstname = first_name.text.toString()
        relative.lastname = last_name.text.toString()
        relative.mobile = mobile_phone_number.text.toString()

        CurrentTripData.closestRelative = relative
    }
}

fun EditText.isValidName(): Boolean {
    // Any non-empty text passes, including text that is only spaces.
    return !text.isNullOrEmpty()
}

fun EditText.isValidEmail(): Boolean {
    // Uses Android's built-in e-mail pattern on the whole text, so empty text fails.
    return Patterns.EMAIL_ADDRESS.matcher(text).matches()
}

fun EditText.isValidPhoneNumber(): Boolean {
    // matches() must cover the whole text, so "+46701234567" passes, while "070-123", "070 123"
    // and empty text fail.
    return Pattern.compile("\\+?\\d+").matcher(text).matches()
    // optional leading + followed by one or more digits (0-9)
}

fun EditText.isValidPassword(): Boolean {
    // Uses the same rule as isValidName: any non-empty text passes.
    return !text.isNullOrEmpty()
}
