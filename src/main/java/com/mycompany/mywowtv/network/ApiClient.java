/*
 * Provides one lazily built Retrofit service for the app's server calls. getServiceClient creates
 * it on first use through initApiClient and then reuses the same instance. Every request passes
 * through ReferrerInterceptor, which stamps a Referer header, and Gson turns each JSON body into
 * the model class named in the interface. Most endpoints take their arguments as a single JSON
 * string in the arg1 query parameter.
 */
package com.mycompany.mywowtv.network;

import com.mycompany.mywowtv.model.Client;
import com.mycompany.mywowtv.model.ResponseCategories;
import com.mycompany.mywowtv.model.ResponseChannels;
import com.mycompany.mywowtv.model.Retval;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class ApiClient
{
    /**
     * Cached service instance; null until the first getServiceClient call.
     */
    private static CMDApiClientInterface mApiClientInterface;

    public static CMDApiClientInterface getServiceClient()
    {
        if (mApiClientInterface == null)
        {
            initApiClient();
        }
        return mApiClientInterface;
    }

    private static void initApiClient()
    {
        // This is the client passed to Retrofit below, so its interceptor runs on every request
        // the service makes.
        OkHttpClient httpClient = new OkHttpClient.Builder()
            .addInterceptor(new ReferrerInterceptor("http://api.service.example"))
            .build();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        builder.addInterceptor(logging);
        // Endpoint paths start with a slash, so Retrofit resolves them against the host alone,
        // replacing the /apps/ path of the base URL rather than appending to it.
        Retrofit retrofit = new Retrofit.Builder().
                baseUrl("https://api.service.example/apps/").
                addConverterFactory(GsonConverterFactory.create()).
                client(httpClient).
                build();
        mApiClientInterface = retrofit.create(CMDApiClientInterface.class);
    }

    public static class ReferrerInterceptor implements Interceptor
    {
        private final String referrerUrl;

        public ReferrerInterceptor(String referrerUrl)
        {
            this.referrerUrl = referrerUrl;
        }

        @Override
        public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException
        {
            Request originalRequest = chain.request();
            // header() replaces any Referer already set instead of adding a second one; requests
            // are immutable, so a modified copy is built and passed on.
            Request newRequest = originalRequest.newBuilder()
                    .header("Referer", referrerUrl)
                    .build();
            return chain.proceed(newRequest);
        }
    }

    /**
     * Es and NoEs (or Noes) variants of the same call exist side by side, and CatsActivity picks
     * one by whether the stored country code is "ES". Retrofit URL-encodes the JSON strings placed
     * in arg1.
     */
    public interface CMDApiClientInterface
    {
        // GET //
        @GET("/apps/andrph/checkToken.php")
        Call<Retval> checkToken(@Query("arg1") String jsonParams);

        @GET("/apps/andrph/logout.php")
        Call<Retval> logout(@Query("arg1") String jsonParams);

        @GET("/apps/andrph/closeSession.php")
        Call<Retval> closeSession(@Query("arg1") String jsonParams);

        @GET("/apps/andrph/doLogin.php")
        Call<Retval> doLogin(@Query("arg1") String jsonParams);

        @GET("/apps/andrph/getUserinf.php")
        Call<Client> getUserinf(@Query("arg1") String jsonParams);

        @GET("/apps/andrph/getCatsEs.php")
        Call<ResponseCategories> getCatsEs();

        @GET("/apps/andrph/getCatsNoes.php")
        Call<ResponseCategories> getCatsNoes();

        @GET("/apps/andrph/getChansOnEs.php")
        Call<ResponseChannels> getChansOnEs(@Query("arg1") String jsonParams);

        @GET("/apps/andrph/getChansOnNoEs.php")
        Call<ResponseChannels> getChansOnNoEs(@Query("arg1") String jsonParams);

        @GET("/apps/andrph/getChansOffEs.php")
        Call<ResponseChannels> getChansOffEs(@Query("arg1") String jsonParams);

        @GET("/apps/andrph/getChansOffNoEs.php")
        Call<ResponseChannels> getChansOffNoEs(@Query("arg1") String jsonParams);

    }

}
