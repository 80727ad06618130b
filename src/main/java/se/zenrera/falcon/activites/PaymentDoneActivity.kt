package se.zenrera.falcon.activites

import se.zenrera.falcon.network.tardisModels.TripModel

//region Extensions
fun TripModel.hasSelectSeatAddon(): Boolean {
    // True when any addon has id 5; an empty addon list gives false.
    return addons.find { addon -> addon.id == 5 } != null
}
//endregion
