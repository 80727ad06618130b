package se.zenrera.falcon.utils

import android.content.Context

import se.zenrera.falcon.dbase.LoyaltyModelDB
import se.zenrera.falcon.dbase.LoyaltyModelDBDao
import se.zenrera.falcon.network.tardisModels.account.LoyaltyActivateModel

object LoyaltyUtils {

    /* This function retrieves loyalty data for the user from the database based on account id*/
    fun getLoyaltyForLoggedInUser(context: Context) : LoyaltyModelDB? {
        val user = AccountUtils.getLoggedInUserData(context)
        if (user != null) {
            val loyaltyDao = AccountUtils.getDaoSession(context).loyaltyModelDBDao
            val loyaltyRows =
                loyaltyDao
                    .queryBuilder()
                    .where(LoyaltyModelDBDao.Properties.Account_id.eq(user.accountId))
                    .list()
            if (loyaltyRows.size > 0){
                return loyaltyRows.first()
            }
        }
        return null
    }

    /* This function saves loyalty data for the user in the database based on account id*/
    fun saveLoyaltyForLoggedInUser(context: Context, loyaltyModel: LoyaltyActivateModel) {
        // Throws if a user is logged in without a matching account row. If no user is logged in,
        // the row is saved with a null account id.
        val user = AccountUtils.getLoggedInUserData(context)
        val loyaltyDb = LoyaltyModelDB(
            null,
            user?.accountId,
            loyaltyModel.userId,
            loyaltyModel.id,
            loyaltyModel.memberNumber
        )
        AccountUtils.getDaoSession(context).loyaltyModelDBDao.insertOrReplace(loyaltyDb)
    }

}
