/*
 * Declares one GET call that sends a car number, message, title and coordinates as query
 * parameters and returns a parsed GcmSend reply.
 */
package com.torlevio.api.service;

import com.torlevio.pojo.GcmSend;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface GcmService {

	@GET("GcmSend.xml")
	Call<GcmSend> sendGcmMessage(
			@Query("receiveCarNo") final String carNo,
			@Query("message") final String message,
			@Query("title") final String title,
			@Query("lon") final String longitude,
			@Query("lat") final String latitude
	);
}
