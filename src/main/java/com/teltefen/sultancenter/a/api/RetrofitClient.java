/*
 * Builds and caches Retrofit instances that reach the store server through OkHttp with a lenient
 * Gson converter. getClient and getClientWithoutConverter share one cached instance for the
 * default URL. getLongTimeoutClient builds a fresh instance on every call, and getClientForBaseUrl
 * keeps one instance for a caller-chosen URL, rebuilding it when the URL changes. All four public
 * methods are static and synchronized, so each check-and-build of a cached field runs under the
 * class lock. A failed build is printed and turns into a null result, so callers must be ready for
 * null.
 */
package com.teltefen.sultancenter.a.api;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client
 */

public class RetrofitClient {

    /**
     * Shared by getClient and getClientWithoutConverter. It stays null until one of them builds
     * successfully, and after a failed build the next call tries again.
     */
    private static Retrofit defaultClient = null;
    /**
     * Holds the client last built by getClientForBaseUrl, so only one base URL is cached at a
     * time.
     */
    private static Retrofit baseClient = null;

    /**
     * setLenient lets Gson accept JSON that strict parsing refuses, such as unquoted names or
     * single-quoted strings. Every client built here shares this one instance.
     */
    private static final Gson gson = new GsonBuilder().setLenient().create();

    public static synchronized Retrofit getClient(){

        if (defaultClient == null) {

            // Connecting may take up to 2 minutes, reading up to 4 and writing up to 30 seconds.
            // OkHttp accepts this protocol list only because HTTP/1.1 is in it.
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(2, TimeUnit.MINUTES)
                    .readTimeout(4, TimeUnit.MINUTES)
                    .writeTimeout( 30, TimeUnit.SECONDS)
                    .protocols( Arrays.asList(Protocol.HTTP_1_1, Protocol.HTTP_2))
                    .addNetworkInterceptor( new StethoInterceptor())
                    .build();

            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(RetrofitClient::logDefault);

            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(interceptor)
                    .build();

            // With the property unset, this resolves to the default URL, whose path ends in / as
            // Retrofit's baseUrl requires. A property value whose path lacks the trailing / makes
            // the builder throw, and getClient then returns null.
            String url = storeBaseUrl("https://www.grocery.example/apibridge/services/");

            try {
                // The field is assigned only after build() returns, so a throwing build leaves it
                // null.
                defaultClient = new Retrofit.Builder()
                        .baseUrl(url)
                        .addConverterFactory(GsonConverterFactory.create( gson))
                        .client( client)
                        .client( okHttpClient)
                        .build();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return defaultClient;
    }

    // Log output is discarded.
    private static void logDefault(String s) {

    }

    /**
     * The store server's base URL: the JVM system property store.base.url when it is set (e.g. the
     * stand-in server's baseUrl()), else the URL the code gives.
     */
    private static String storeBaseUrl(String codeUrl) {
        String url = System.getProperty("store.base.url");
        // An empty property counts as unset, so only a non-empty value overrides codeUrl.
        return url == null || url.isEmpty() ? codeUrl : url;
    }

    /**
     * Shares getClient's cached Retrofit, whichever of the two builds it first. Its callers read
     * JSON replies too, so it is built with the same Gson converter.
     */
    public static synchronized Retrofit getClientWithoutConverter(){

        if (defaultClient == null) {

            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(2, TimeUnit.MINUTES)
                    .readTimeout(4, TimeUnit.MINUTES)
                    .writeTimeout( 30, TimeUnit.SECONDS)
                    .protocols( Arrays.asList(Protocol.HTTP_1_1, Protocol.HTTP_2))
                    .addNetworkInterceptor( new StethoInterceptor())
                    .build();

            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(RetrofitClient::logWithoutConverter);

            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(interceptor)
                    .build();

            String url = storeBaseUrl("https://www.grocery.example/apibridge/services/");

            try {
                defaultClient = new Retrofit.Builder()
                        .baseUrl(url)
                        .addConverterFactory(GsonConverterFactory.create( gson))
                        .client( client)
                        .client( okHttpClient)
                        .build();
            } catch (Exception ex) {
                ex.printStackTrace();
                ex.getMessage();
                ex.getMessage();
            }
        }

        return defaultClient;
    }

    // Log output is discarded.
    private static void logWithoutConverter(String s) {

    }

    /**
     * Built anew on every call and never cached. It differs from getClient only in passing 7
     * instead of 4 minutes to readTimeout(...).
     */
    public static synchronized Retrofit getLongTimeoutClient(){

        // Each call creates a new OkHttpClient, so every returned instance has its own connection
        // pool and dispatcher.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.MINUTES)
                .readTimeout(7, TimeUnit.MINUTES)
                .writeTimeout( 30, TimeUnit.SECONDS)
                .protocols( Arrays.asList(Protocol.HTTP_1_1, Protocol.HTTP_2))
                .addNetworkInterceptor( new StethoInterceptor())
                .build();

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(RetrofitClient::logLongTimeout);

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .build();

        String url = storeBaseUrl("https://www.grocery.example/apibridge/services/");

        try {
            return new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create( gson))
                    .client( client)
                    .client( okHttpClient)
                    .build();
        } catch (Exception ex) {
            ex.printStackTrace();
            ex.getMessage();
            ex.getMessage();
        }


        // Reached only when building throws, so the caller receives null.
        return null;
    }
    // Log output is discarded.
    private static void logLongTimeout(String s) {

    }

    public static synchronized Retrofit getClientForBaseUrl(String baseUrl){

        // The comparison uses HttpUrl's normalised text form; for example, a host written in
        // capitals comes back in lower case. Two spellings of one URL can therefore count as
        // different and trigger a rebuild.
        if(baseClient != null){
            String existingUrl = String.valueOf(baseClient.baseUrl());
            if(!baseUrl.equals(existingUrl)){
                // The old client is dropped before the rebuild, so a failed rebuild leaves nothing
                // cached and the method returns null rather than the client for the previous URL.
                baseClient = null;
            }
        }

        if (baseClient == null) {

            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(2, TimeUnit.MINUTES)
                    .readTimeout(4, TimeUnit.MINUTES)
                    .writeTimeout( 30, TimeUnit.SECONDS)
                    .addNetworkInterceptor( new StethoInterceptor())
                    .protocols( Arrays.asList(Protocol.HTTP_1_1, Protocol.HTTP_2))
                    .build();


            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(RetrofitClient::logBaseUrl);

            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(interceptor)
                    .build();


            try {
                // When no client is cached, a null or malformed baseUrl makes the builder throw
                // here; the exception is printed and baseClient stays null.
                baseClient = new Retrofit.Builder()
                        .baseUrl(baseUrl)
                        .addConverterFactory(GsonConverterFactory.create( gson))
                        .client( client)
                        .client( okHttpClient)
                        .build();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return baseClient;
    }

    // Log output is discarded.
    private static void logBaseUrl(String s) {

    }

}
