/*
 * Declares the single JSON call that fetches the list of Adv entries for a given id.
 */
package com.torlevio.api.service;

import com.torlevio.pojo.Adv;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface AdvertisementService {

	@GET("/api/Advertisement")
	Call<List<Adv>> loadAdvertisements(@Query("id") final String id);
}
