/*
 * Uploads a single image as a multipart POST and returns the detection result parsed from the
 * server's XML reply.
 */
package com.torlevio.api.service;

import com.torlevio.pojo.OCRCarNoDetect;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface OcrService {

	@Multipart
	@POST("/OCRCarNoDetect/v2")
	Call<OCRCarNoDetect> detectCarNumber(@Part MultipartBody.Part imagePart);
}
