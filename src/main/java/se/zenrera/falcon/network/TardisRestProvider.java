/*
 * Builds and caches one Retrofit-backed TardisRestInterface for the app. getInstance calls
 * getTardisRestInterface, which on first use asks getRetrofit for a Retrofit instance built once
 * from getBuilder. The OkHttp client from getBuilder logs full bodies, adds client headers to each
 * request and adds the logged-in user's token when there is one. Both instances live in static
 * fields, so later calls reuse them, and the base URL, timeouts and interceptors are fixed at
 * first use.
 */
package se.zenrera.falcon.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import se.zenrera.falcon.app.FalconApp;
import se.zenrera.falcon.dbase.MyAccountDb;
import se.zenrera.falcon.network.tardisModels.FullTrains;
import se.zenrera.falcon.utils.AccountUtils;

public class TardisRestProvider {
    /**
     * Header names used by the interceptor in getBuilder; the version and client headers go on
     * each request, AUTH_TOKEN only when user data with a non-null token is found.
     */
    private static final String CLIENT_TYPE_HEADER = "X-Tardis-Client";
    private static final String VERSION_HEADER = "X-Tardis-Client-Version";
    private static final String AUTH_TOKEN = "X-Auth-Token";

    /**
     * Filled lazily by getRetrofit and reused after that; null until the first getInstance call.
     */
    private static Retrofit retrofit;
    private static TardisRestInterface tardisRestInterface;

    private static Retrofit.Builder getBuilder() {
        // Log request and response bodies
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);

        // Add required headers
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // Application interceptors run in the order they are added, so the logger sees the request
        // before the interceptor below adds its headers, and the logged request lacks them.
        httpClient.addInterceptor(logging);
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // The user is looked up on every request rather than once, so a login or logout
                // applies to the next call without rebuilding the client.
                MyAccountDb userData = AccountUtils.INSTANCE.getLoggedInUserData(FalconApp.getInstance());

                // Both branches add the same version and client headers and differ only in the
                // token, so a logged-out user, or one with a null token, sends two headers instead
                // of three.
                if (userData != null && userData.getToken() != null) {
                    final Request original = chain.request();

                    // Request customization: add request headers
                    final Request.Builder requestBuilder = original.newBuilder()
                            .addHeader(VERSION_HEADER, "2.0")
                            .addHeader(CLIENT_TYPE_HEADER, "Falcon")
                            .addHeader(AUTH_TOKEN, userData.getToken());

                    return chain.proceed(requestBuilder.build());
                } else {
                    final Request original = chain.request();

                    // Request customization: add request headers
                    final Request.Builder requestBuilder = original.newBuilder()
                            .addHeader(VERSION_HEADER, "2.0")
                            .addHeader(CLIENT_TYPE_HEADER, "Falcon");

                    return chain.proceed(requestBuilder.build());
                }
            }
        });
        // Connect and read may each take up to 180 seconds before the call fails with an
        // IOException.
        httpClient.connectTimeout(180, TimeUnit.SECONDS);
        httpClient.readTimeout(180, TimeUnit.SECONDS);

        Gson fullTrainsResponse = new GsonBuilder()
                .registerTypeAdapter(FullTrains.class, new FullTrains.FullTrainsDeserializer())
                .create();

        // The falcon.tardis.url system property overrides the default base URL, but only if it is
        // set before the first build. Calls made through this builder subscribe on RxJava's io
        // scheduler, and their responses are parsed by a default Gson converter.
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("falcon.tardis.url", "https://api.rail-operator.example/api/"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .client(httpClient.build());
    }

    private static Retrofit getRetrofit() {
        // Built once; later changes to the system property are not picked up, though the token is
        // still read on each request.
        if (retrofit == null) {
            retrofit = getBuilder().build();
        }

        return retrofit;
    }

    private static TardisRestInterface getTardisRestInterface() {
        if (tardisRestInterface == null) {
            tardisRestInterface = getRetrofit().create(TardisRestInterface.class);
        }

        return tardisRestInterface;
    }

    /**
     * Callers share the cached interface instead of creating their own.
     */
    public static TardisRestInterface getInstance() {
        return getTardisRestInterface();
    }
}
