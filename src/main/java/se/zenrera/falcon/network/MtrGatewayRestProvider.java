/*
 * Lazily builds one Retrofit client for MtrGatewayRestInterface and hands the same instance to
 * every getInstance caller. Unlike AccountRestProvider it adds no auth header and sets no
 * timeouts, so OkHttp's defaults apply.
 */
package se.zenrera.falcon.network;

import io.reactivex.schedulers.Schedulers;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class MtrGatewayRestProvider {

    private static OkHttpClient.Builder httpClient;
    private static Retrofit retrofit;
    private static MtrGatewayRestInterface mtrGatewayRestInterface;
    private static HttpLoggingInterceptor logging;

    private static Retrofit.Builder getBuilder() {
        logging = new HttpLoggingInterceptor();
        // BODY level logs the headers and the full request and response bodies of every call.
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);

        httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(logging);

        return new Retrofit.Builder()
                .baseUrl(System.getProperty("falcon.gateway.url", "https://gw.train-operator.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .client(httpClient.build());
    }

    private static Retrofit getRetrofit() {
        if (retrofit == null) {
            retrofit = getBuilder().build();
        }
        return retrofit;
    }

    private static MtrGatewayRestInterface getMtrGatewayRestInterface() {
        if (mtrGatewayRestInterface == null) {
            mtrGatewayRestInterface = getRetrofit()
                    .create(MtrGatewayRestInterface.class);
        }
        return mtrGatewayRestInterface;
    }

    // Create the MtrGatewayRestProvider instance
    public static MtrGatewayRestInterface getInstance() {
        return getMtrGatewayRestInterface();
    }
}
