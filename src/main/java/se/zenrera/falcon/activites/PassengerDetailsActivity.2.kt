package se.zenrera.falcon.activites

import android.util.Patterns
import android.widget.EditText

import java.util.regex.Pattern

fun EditText.isValidName(): Boolean {
    return !text.isNullOrEmpty()
}

fun EditText.isValidEmail(): Boolean {
    return Patterns.EMAIL_ADDRESS.matcher(text).matches()
}

fun EditText.isValidPhoneNumber(): Boolean {
    // matches() must cover the whole text, so spaces, dashes or a lone + fail.
    return Pattern.compile("\\+?\\d+").matcher(text).matches()
    // optional leading + followed by one or more digits (0-9)
}

fun EditText.isValidPassword(): Boolean {
    return !text.isNullOrEmpty()
}
