/*
 * Declares the Retrofit endpoints of the ticketing and account backend. AccountRestProvider turns
 * it into the live client, so every path here is relative to that provider's base URL and every
 * request carries its X-Auth-Token header. Most responses wrap the payload in BaseModel, with the
 * raw BaseModel used where no typed data is read. Each Observable emits one Response and
 * completes, so HTTP error statuses must be checked on the Response, while network failures arrive
 * as onError.
 */
package se.zenrera.falcon.network;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import se.zenrera.falcon.network.tardisModels.BaseModel;
import se.zenrera.falcon.network.tardisModels.CommuterCardModel;
import se.zenrera.falcon.network.tardisModels.CompanyAgreementData;
import se.zenrera.falcon.network.tardisModels.DeviceModel;
import se.zenrera.falcon.network.tardisModels.FirstUseDiscountModel;
import se.zenrera.falcon.network.tardisModels.ForgotPasswordModel;
import se.zenrera.falcon.network.tardisModels.LowPriceCalendarData;
import se.zenrera.falcon.network.tardisModels.LowPriceCalendarRequest;
import se.zenrera.falcon.network.tardisModels.OneWayTransactionModel;
import se.zenrera.falcon.network.tardisModels.PassengerTypeModel;
import se.zenrera.falcon.network.tardisModels.PasswordModel;
import se.zenrera.falcon.network.tardisModels.PaymentByPointsModel;
import se.zenrera.falcon.network.tardisModels.PaymentData;
import se.zenrera.falcon.network.tardisModels.PaymentInvoiceModel;
import se.zenrera.falcon.network.tardisModels.PaymentRequestModel;
import se.zenrera.falcon.network.tardisModels.PaymentVerifyModel;
import se.zenrera.falcon.network.tardisModels.ProductAddonModel;
import se.zenrera.falcon.network.tardisModels.ProductData;
import se.zenrera.falcon.network.tardisModels.ReferenceModel;
import se.zenrera.falcon.network.tardisModels.ScheduleListModel;
import se.zenrera.falcon.network.tardisModels.SeatsData;
import se.zenrera.falcon.network.tardisModels.SeatsRequest;
import se.zenrera.falcon.network.tardisModels.StationModel;
import se.zenrera.falcon.network.tardisModels.StationNotificationModel;
import se.zenrera.falcon.network.tardisModels.TokenModel;
import se.zenrera.falcon.network.tardisModels.TransactionData;
import se.zenrera.falcon.network.tardisModels.TripTransactionModel;
import se.zenrera.falcon.network.tardisModels.VoucherData;
import se.zenrera.falcon.network.tardisModels.account.AccountData;
import se.zenrera.falcon.network.tardisModels.account.CommuterCardResponse;
import se.zenrera.falcon.network.tardisModels.account.CreateAccountRequest;
import se.zenrera.falcon.network.tardisModels.account.LoginRequest;
import se.zenrera.falcon.network.tardisModels.account.LoyaltyAccountModel;
import se.zenrera.falcon.network.tardisModels.account.LoyaltyActivateData;
import se.zenrera.falcon.network.tardisModels.account.LoyaltyMemberNumber;
import se.zenrera.falcon.network.tardisModels.account.UpdateUserModel;
import se.zenrera.falcon.network.tardisModels.inventory.BookingData;
import se.zenrera.falcon.network.tardisModels.inventory.Bookings;
import se.zenrera.falcon.network.tardisModels.trafficInfo.TrafficInfoResponse;

/**
 * Paths carry no leading slash, so Retrofit resolves them under the base URL's path rather than at
 * the host root.
 */
public interface TardisRestInterface {

    //region BANNERS
    //**********  BANNERS  ********************
    @GET("stations_notifications/start_page_banner")
    Observable<Response<BaseModel<List<StationNotificationModel>>>> getStationNotifications();
    //**********  ///BANNERS  ********************
    //endregion

    //region SCHEDULES
    //**********  SCHEDULES  ********************
    @GET("schedules/{format}")
    Observable<Response<BaseModel<ScheduleListModel>>> getSchedules(
            @Path("format") String format
    );

    /**
     * Takes no parameters, so the full station list comes back in one response.
     */
    @GET("stations")
    Observable<Response<BaseModel<List<StationModel>>>> getStations();
    //**********  ///SCHEDULES  *****************
    //endregion

    //region BOOKING
    //**********  BOOKING  ********************
    @POST("transaction")
    Observable<Response<BaseModel<TransactionData>>> postTripTransaction(
            @Body TripTransactionModel trip
    );

    /**
     * Sends the same TripTransactionModel body as postTripTransaction but to products, and returns
     * ProductData instead of a transaction.
     */
    @POST("products")
    Observable<Response<BaseModel<ProductData>>> postProducts(
            @Body TripTransactionModel trip
    );

    @POST("lpc")
    Observable<Response<BaseModel<LowPriceCalendarData>>> postLowPriceCalendar(
            @Body LowPriceCalendarRequest calendarRequest
    );

    @POST("seats")
    Observable<Response<BaseModel<SeatsData>>> postSeats(
            @Body SeatsRequest seatsRequest
    );

    /**
     * Hits the same transaction path as postTripTransaction but with a OneWayTransactionModel
     * body, so the two requests differ only in the JSON that Gson produces.
     */
    @POST("transaction")
    Observable<Response<BaseModel<TransactionData>>> postNewOneWayTransaction(
            @Body OneWayTransactionModel transaction
    );

    @GET("passengers")
    Observable<Response<BaseModel<List<PassengerTypeModel>>>> getPassengerTypes();

    @GET("addons")
    Observable<Response<BaseModel<List<ProductAddonModel>>>> getAddonsTypes();

    /**
     * The voucher, agreement and commuter-card checks all post the same TokenModel body and differ
     * only in path and in the data type Gson parses the reply into.
     */
    @POST("vouchers/valid")
    Observable<Response<BaseModel<VoucherData>>> validateVoucher(
            @Body TokenModel token
    );

    @POST("agreements/valid")
    Observable<Response<BaseModel<CompanyAgreementData>>> validateAgreement(
            @Body TokenModel token
    );

    @POST("commuter/valid")
    Observable<Response<BaseModel<CommuterCardModel>>> validateCommuterCard(
            @Body TokenModel token
    );

    /**
     * postPaymentVerification below parses its reply into the same PaymentData type.
     */
    @POST("payment")
    Observable<Response<BaseModel<PaymentData>>> getPaymentSnippet(
            @Body PaymentRequestModel payment
    );

    @POST("payment/verify")
    Observable<Response<BaseModel<PaymentData>>> postPaymentVerification(
            @Body PaymentVerifyModel verify
    );

    /**
     * The only endpoint in this interface whose body is parsed straight into its own type,
     * TrafficInfoResponse, without a BaseModel wrapper.
     */
    @GET("traficinfo/{locale}")
    Observable<Response<TrafficInfoResponse>> getTrafficInfo(
            @Path("locale") String locale
    );

    /**
     * The token goes into the path URL-encoded.
     */
    @GET("transaction/{token}")
    Observable<Response<BaseModel<TransactionData>>> getTransaction(
            @Path("token") String token
    );

    /**
     * Cancels through a GET rather than a POST, as cancelTicket and cancelBooking also do.
     */
    @GET("transaction/cancel/{token}")
    Observable<Response<BaseModel<TransactionData>>> cancelTransaction(
            @Path("token") String token
    );

    /**
     * Point payment reuses the trip body, while invoice payment sends its own PaymentInvoiceModel.
     * Both replies parse into PaymentByPointsModel.
     */
    @POST("payment/points")
    Observable<Response<BaseModel<PaymentByPointsModel>>> postPayByPoints(
            @Body TripTransactionModel trip
    );

    @POST("payment/invoice")
    Observable<Response<BaseModel<PaymentByPointsModel>>> payByInvoice(
            @Body PaymentInvoiceModel invoice
    );

    // **********   FIRST USE DISCOUNT  ********************
    @GET("first-use-discount-device/{deviceId}")
    Observable<Response<BaseModel<FirstUseDiscountModel>>> getFirstUseDiscountForDevice(
            @Path("deviceId") String deviceId,
            @Query("device") String device
    );

    /**
     * The getter above puts the device id in the path and also sends a device query parameter,
     * which Retrofit drops when the value passed is null. This post registers a DeviceModel and
     * reads no typed data.
     */
    @POST("first-use-discount-device")
    Observable<Response<BaseModel>> postFirstUseDiscountDevice(
            @Body DeviceModel device
    );
    // **********   ///FIRST USE DISCOUNT  ********************

    // **********   TICKET  ********************
    @GET("ticket/cancel/{ticketCode}/Mobile-App")
    Observable<Response<BaseModel>> cancelTicket(
            @Path("ticketCode") String ticketCode
    );
    // **********   ///TICKET  ********************

    //**********  ///BOOKING  ********************
    //endregion

    //region ACCOUNT
    //**********  ACCOUNT  ********************
    @POST("accounts/login")
    Observable<Response<BaseModel<AccountData>>> postLogin(
            @Body LoginRequest login
    );

    /**
     * Login, account creation and profile update all parse their reply into AccountData.
     */
    @POST("accounts/create")
    Observable<Response<BaseModel<AccountData>>> postCreateAccount(
            @Body CreateAccountRequest createAccount
    );

    @POST("accounts/update")
    Observable<Response<BaseModel<AccountData>>> postUpdateProfile(
            @Body UpdateUserModel model
    );

    /**
     * The only account call that takes caller-supplied headers. Each map entry becomes a request
     * header, added to the one the provider's interceptor sets.
     */
    @GET("accounts/me")
    Observable<Response<BaseModel<AccountData>>> getAccountData(
            @HeaderMap() Map<String, String> headers
    );

    @GET("accounts/inventory")
    Observable<Response<BaseModel<Bookings>>> getInventory();

    /**
     * The booking reference is URL-encoded into the path, and the reply carries a single
     * BookingData rather than the Bookings list of getInventory.
     */
    @GET("accounts/inventory/{bookingReference}")
    Observable<Response<BaseModel<BookingData>>> getBooking(
            @Path("bookingReference") String bookingReference
    );

    @POST("accounts/connectinventory")
    Observable<Response<BaseModel>> addTripToInventory(
            @Body ReferenceModel reference
    );

    /**
     * Like cancelTicket, this is a GET whose path ends in a fixed Mobile-App segment after the
     * reference.
     */
    @GET("booking/cancel/{bookingReference}/Mobile-App")
    Observable<Response<BaseModel>> cancelBooking(
            @Path("bookingReference") String bookingReference
    );

    @GET("accounts/commutercard")
    Observable<Response<BaseModel<CommuterCardResponse>>> getCommuterCard();

    @POST("accounts/forgotpassword")
    Observable<Response<BaseModel>> postResetPassword(
            @Body ForgotPasswordModel reset
    );

    @GET("loyalty/getmembernumber")
    Observable<Response<BaseModel<LoyaltyMemberNumber>>> getLoyaltyNumber();

    /**
     * Parses no typed data, so the outcome has to be read from the Response status and the
     * BaseModel fields.
     */
    @GET("loyalty/checknumber/{loyaltyNumber}")
    Observable<Response<BaseModel>> checkLoyaltyNumber(
            @Path("loyaltyNumber") String loyaltyNumber
    );

    /**
     * The token passed here becomes an X-Auth-Token header of this request. The provider's
     * interceptor still adds its own with addHeader, which appends rather than replaces.
     */
    @POST("loyalty/activate")
    Observable<Response<BaseModel<LoyaltyActivateData>>> postActivateLoyalty(
            @Header("X-Auth-Token") String token,
            @Body PasswordModel password
    );

    /**
     * Has no parameters, so the interceptor's token is the only per-account data it sends.
     */
    @GET("loyalty/accountinfo")
    Observable<Response<BaseModel<LoyaltyAccountModel>>> getLoyaltyAccountInfo();
    //**********  ///ACCOUNT  ********************
    //endregion
}
