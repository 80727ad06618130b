/*
 * Retrofit endpoints of the mail and site-content gateway. Each call emits the whole Response, so
 * non-2xx statuses arrive as values to inspect rather than as errors.
 */
package se.zenrera.falcon.network;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import se.zenrera.falcon.network.mtrGatewayModels.BaseMtrModel;
import se.zenrera.falcon.network.mtrGatewayModels.CMData;
import se.zenrera.falcon.network.mtrGatewayModels.EscortRequest;
import se.zenrera.falcon.network.mtrGatewayModels.FaqResponse;
import se.zenrera.falcon.network.tardisModels.BaseModel;

public interface MtrGatewayRestInterface {
    /**
     * A GET, so every claim field travels as a URL query parameter taken from the map.
     */
    @GET("mail/signature/compensation-claim")
    Observable<Response<BaseMtrModel>> sendComplaintOrDamageReport(
            @QueryMap Map<String, String> compensationClaim
    );

    @POST("mail/signature/escort")
    Observable<Response<BaseModel>> sendBookingAssistanceEnquiry(@Body EscortRequest assistanceEnquiry);

    @POST("mail/signature/faq")
    Observable<Response<BaseModel>> sendFaqResponse(@Body FaqResponse faqResponse);

     /**
      * The locale is substituted into the path URL-encoded.
      */
     @GET("site/content/{locale}")
     Observable<Response<CMData>> getSiteContent(@Path("locale") String locale  );
}
