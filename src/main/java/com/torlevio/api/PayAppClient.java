/*
 * Lazily creates and caches the PayAppService proxy. Its replies are read as raw strings by the
 * scalars converter rather than mapped into objects. The base URL comes from a system property on
 * the first call only.
 */
package com.torlevio.api;

import com.torlevio.api.service.PayAppService;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class PayAppClient {

	private static PayAppService instance;

	public static PayAppService getPayAppService() {
		if (instance == null) {
			final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
			// Requests carry passwords in their query, so nothing is logged
			loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
			final OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
			clientBuilder.addInterceptor(loggingInterceptor);

			final OkHttpClient client = clientBuilder.build();

			final Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
			retrofitBuilder.baseUrl(System.getProperty("torlevio.payapp.url", "http://api.payapp.kr/"));
			// Only the scalars converter is registered, so every method on PayAppService must
			// return String or another scalar body type, or Retrofit rejects it when the proxy is
			// created.
			retrofitBuilder.addConverterFactory(ScalarsConverterFactory.create());
			retrofitBuilder.client(client);

			instance = retrofitBuilder.build().create(PayAppService.class);
		}
		return instance;
	}
}
