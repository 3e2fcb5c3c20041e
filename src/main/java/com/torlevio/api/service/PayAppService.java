/*
 * Declares two GET calls to the same apiLoad.html endpoint, told apart only by the cmd value the
 * caller passes. Every reply comes back as an unparsed String for the caller to interpret.
 */
package com.torlevio.api.service;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface PayAppService {

	/**
	 * All twenty-six arguments are Strings bound by position to their query names, so the argument
	 * order at a call site must match this declaration exactly; a null argument drops that
	 * parameter from the query.
	 */
	@GET("/oapi/apiLoad.html")
	Call<String> registerPayAppSeller(
			@Query("cmd") final String cmd,
			@Query("userid") final String userId,
			@Query("userpwd") final String userPwd,
			@Query("sellername") final String sellerName,
			@Query("phone") final String phone,
			@Query("compregno") final String compRegNo,
			@Query("compname") final String compName,
			@Query("biztype1") final String bizType1,
			@Query("biztype2") final String bizType2,
			@Query("email") final String email,
			@Query("zipcode") final String zipCode,
			@Query("addr1") final String addr1,
			@Query("addr2") final String addr2,
			@Query("homepage") final String homepage,
			@Query("compbank") final String compBank,
			@Query("compbanknum") final String compBankNum,
			@Query("compbankname") final String compBankName,
			@Query("bizkind") final String bizKind,
			@Query("username") final String userName,
			@Query("usertype") final String userType,
			@Query("resellerid") final String resellerId,
			@Query("join_type") final String joinType,
			@Query("ceo_nm") final String ceoNm,
			@Query("seller_type") final String sellerType,
			@Query("common_feedbackurl") final String feedbackUrl,
			@Query("corp_type") final String corpType
	);

	/**
	 * Shares the path of registerPayAppSeller, so the cmd argument alone decides which operation
	 * the server performs.
	 */
	@GET("/oapi/apiLoad.html")
	Call<String> queryPayAppSeller(
			@Query("cmd") final String cmd,
			@Query("userid") final String userId,
			@Query("resellerid") final String resellerId
	);
}
