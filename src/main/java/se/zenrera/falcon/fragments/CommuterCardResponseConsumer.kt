/*
 * Routes a commuter card validation response back into the dialog it reaches through the click
 * listener. A successful HTTP response hands its body's data, which may be null, to the dialog's
 * add callback and then closes the dialog. Any other response keeps the dialog open and shows a
 * not-valid message on its input field.
 */
package se.zenrera.falcon.fragments

import io.reactivex.functions.Consumer

import retrofit2.Response

import se.zenrera.falcon.R
import se.zenrera.falcon.network.tardisModels.BaseModel
import se.zenrera.falcon.network.tardisModels.CommuterCardModel

class CommuterCardResponseConsumer(
        private val clickListener: CommuterCardClickListener
) : Consumer<Response<BaseModel<CommuterCardModel>>> {

    override fun accept(response: Response<BaseModel<CommuterCardModel>>) {
        if(response.isSuccessful) {
            clickListener.dialog.onAddCommuterCard.invoke(response.body()?.data)
            clickListener.dialog.dismiss()
        } else {
            clickListener.dialog
                    .inputLayout?.editText?.error = clickListener.dialog.resources.getString(R.string.commuter_card_not_valid)
        }
    }
}
