/*
 * Lazily builds one shared Retrofit proxy for the advertisement endpoint and returns it on every
 * later call. The first call reads the base URL from a system property and wires an OkHttp client
 * that logs full request and response bodies. JSON replies are decoded with Gson.
 */
package com.torlevio.api;

import com.torlevio.api.service.AdvertisementService;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AdvertisementClient {

	private static AdvertisementService instance;

	public static AdvertisementService getAdvertisementService() {
		if (instance == null) {
			final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
			loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
			final OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
			clientBuilder.addInterceptor(loggingInterceptor);

			final OkHttpClient client = clientBuilder.build();

			final Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
			// The property is read only while the proxy is first built, so changing it afterwards
			// has no effect on the cached instance.
			retrofitBuilder.baseUrl(System.getProperty("torlevio.ad.url", "http://203.0.113.10:8081/"));
			retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
			retrofitBuilder.client(client);

			instance = retrofitBuilder.build().create(AdvertisementService.class);
		}
		return instance;
	}
}
