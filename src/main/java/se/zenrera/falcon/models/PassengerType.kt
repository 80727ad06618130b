/*
 * Holds one passenger category: its type id, a plurals label resource, the current count and a
 * limit that defaults to unbounded.
 */
package se.zenrera.falcon.models

import android.content.Context

class PassengerType(
    var id: Int,
    var resourceStringId: Int,
    var amount: Int,
    var max: Int = Int.MAX_VALUE
) {

    //region Companion
    companion object {

        /**
         * Maps a rule key to a passenger type id; an unknown key gives -1, which no type uses.
         */
        fun getIdFromRule(name: String) = when (name) {
            "MAX_ADULT" -> 1
            "MAX_SENIOR" -> 2
            "MAX_YOUTH" -> 3
            "MAX_CHILD" -> 4
            "MAX_INFANT" -> 7
            "MAX_STUDENT" -> 6
            "MAX_CHILD_YOUNG" -> 8
            else -> -1
        }
    }
//endregion

    //region Public Methods
    fun getName(context: Context) = context.resources.getQuantityString(resourceStringId, amount)
    fun getSingularName(context: Context) = context.resources.getQuantityString(resourceStringId, 1)
//endregion
}
