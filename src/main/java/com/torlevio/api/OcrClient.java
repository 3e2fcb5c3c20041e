/*
 * Lazily creates and caches the OCR service proxy, so every caller shares one OkHttp client and
 * one Retrofit instance. Replies are XML mapped through the Simple XML converter, and full request
 * and response bodies are logged.
 */
package com.torlevio.api;

import com.torlevio.api.service.OcrService;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

public class OcrClient {

	private static OcrService instance;

	public static OcrService getOcrService() {
		if (instance == null) {
			final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
			loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
			final OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
			clientBuilder.addInterceptor(loggingInterceptor);

			final OkHttpClient client = clientBuilder.build();

			final Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
			// OcrService posts to a path that starts with a slash, so any path segment in an
			// overriding base URL is dropped for that request.
			retrofitBuilder.baseUrl(System.getProperty("torlevio.ocr.url", "http://ocr.parking-api.example:9000/"));
			retrofitBuilder.addConverterFactory(SimpleXmlConverterFactory.create());
			retrofitBuilder.client(client);

			instance = retrofitBuilder.build().create(OcrService.class);
		}
		return instance;
	}
}
