/*
 * Stores the passenger types from a response body in SearchFragment.passengerTypes, where any
 * reader of that field sees them. A null body or null data stores null.
 */
package se.zenrera.falcon.fragments

import io.reactivex.functions.Consumer

import retrofit2.Response

import se.zenrera.falcon.network.tardisModels.BaseModel
import se.zenrera.falcon.network.tardisModels.PassengerTypeModel

object PassengerTypesResponseConsumer : Consumer<Response<BaseModel<List<PassengerTypeModel>>>> {

    override fun accept(response: Response<BaseModel<List<PassengerTypeModel>>>) {
        SearchFragment.passengerTypes = response.body()?.data
    }
}
