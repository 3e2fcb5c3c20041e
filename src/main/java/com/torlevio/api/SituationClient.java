/*
 * Lazily creates and caches a GcmService proxy that sends notification requests to the situation
 * server, parses XML replies with Simple XML and logs full bodies. Its base URL property is
 * separate from the parking client's, so the two servers can be pointed elsewhere independently.
 */
package com.torlevio.api;

import com.torlevio.api.service.GcmService;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

public class SituationClient {

	private static GcmService instance;

	public static GcmService getSituationService() {
		if (instance == null) {
			final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
			loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
			final OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
			clientBuilder.addInterceptor(loggingInterceptor);

			final OkHttpClient client = clientBuilder.build();

			final Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
			retrofitBuilder.baseUrl(System.getProperty("torlevio.situation.url", "http://situation.parking-api.example:9002/"));
			retrofitBuilder.addConverterFactory(SimpleXmlConverterFactory.create());
			retrofitBuilder.client(client);

			instance = retrofitBuilder.build().create(GcmService.class);
		}
		return instance;
	}
}
