/*
 * Builds and caches one Retrofit client for TardisRestInterface that stamps every request with the
 * account token. getInstance records the Context in a static field and returns the cached
 * interface, building it on first use through getTardisRestInterface, getRetrofit and getBuilder.
 * The header interceptor reads the token from the database through that field on each request. So
 * getInstance must have been called with a usable Context before any request is made, and the
 * latest Context passed is the one used.
 */
package se.zenrera.falcon.network;

import android.content.Context;

import com.google.gson.GsonBuilder;

import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import se.zenrera.falcon.network.tardisModels.FullTrains;
import se.zenrera.falcon.utils.AccountUtils;

public class AccountRestProvider {

    private static OkHttpClient.Builder httpClient;
    private static Retrofit retrofit;
    private static TardisRestInterface tardisRestInterface;
    private static HttpLoggingInterceptor logging;
    private static Context ctx;

    private static Retrofit.Builder getBuilder() {
        logging = new HttpLoggingInterceptor();
        // Only request lines are logged, so passwords and tokens in headers and bodies stay out of the log
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

        httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(logging);

        // Runs once per request, so a token changed in the database is picked up by the next call
        // without rebuilding the client.
        httpClient.addInterceptor(chain -> {
            Request original = chain.request();

            // Request customization: add request headers
            Request.Builder requestBuilder = original.newBuilder()
                    .addHeader("X-Auth-Token", AccountUtils.INSTANCE.getTokenFromDb(ctx));
            Request request = requestBuilder.build();
            return chain.proceed(request);
        });

        // Increase timeout
        httpClient.connectTimeout(180, TimeUnit.SECONDS);
        httpClient.readTimeout(180, TimeUnit.SECONDS);

        new GsonBuilder()
                .registerTypeAdapter(FullTrains.class, new FullTrains.FullTrainsDeserializer())
                .create();

        // The base URL comes from the falcon.account.url system property, falling back to a
        // built-in default. The RxJava adapter subscribes calls on the io scheduler, so callers
        // need not set one.
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("falcon.account.url", "https://api.train-operator.example/rail/"))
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

    private static TardisRestInterface getTardisRestInterface() {
        if (tardisRestInterface == null) {
            tardisRestInterface = getRetrofit()
                    .create(TardisRestInterface.class);
        }
        return tardisRestInterface;
    }

    // Create the AccountRestProvider instance
    public static TardisRestInterface getInstance(Context ctx) {
        AccountRestProvider.ctx = ctx;
        return getTardisRestInterface();
    }

}
