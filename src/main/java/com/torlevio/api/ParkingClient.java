/*
 * Lazily builds and caches the proxy for the parking server's XML API, which covers login, vehicle
 * records, billing and settings. The OkHttp client keeps a logging interceptor set to NONE, and
 * replies are parsed with the Simple XML converter.
 */
package com.torlevio.api;

import com.torlevio.api.service.ParkingService;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

public class ParkingClient {

	private static ParkingService instance;

	public static ParkingService getParkingService() {
		if (instance == null) {
			final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
			// Requests carry passwords in their query, so nothing is logged
			loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
			final OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
			clientBuilder.addInterceptor(loggingInterceptor);

			final OkHttpClient client = clientBuilder.build();

			final Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
			// Retrofit requires this base URL, including any value supplied through the property,
			// to end in a slash; otherwise the build fails with IllegalArgumentException.
			retrofitBuilder.baseUrl(System.getProperty("torlevio.parking.url", "http://ocr.parking-api.example:9002/"));
			retrofitBuilder.addConverterFactory(SimpleXmlConverterFactory.create());
			retrofitBuilder.client(client);

			instance = retrofitBuilder.build().create(ParkingService.class);
		}
		return instance;
	}
}
