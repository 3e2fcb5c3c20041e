/*
 * Declares every call to the parking server as a GET whose arguments travel as URL query
 * parameters and whose XML reply maps onto a result type. Most calls carry loginIdx to pick the
 * account they act on, while Login.xml, Join.xml and GetCreateDate.xml take the textual id
 * instead. Paths with a leading slash resolve from the host root, and the rest resolve relative to
 * the base URL's path.
 */
package com.torlevio.api.service;

import com.torlevio.pojo.AppVersionLoad;
import com.torlevio.pojo.DiscountAdd;
import com.torlevio.pojo.DiscountDelete;
import com.torlevio.pojo.EventAlarm;
import com.torlevio.pojo.EventNotice;
import com.torlevio.pojo.GetAPIKey;
import com.torlevio.pojo.GetCreateDate;
import com.torlevio.pojo.GetInCarList;
import com.torlevio.pojo.GetParkingCar;
import com.torlevio.pojo.InfoBillingListLoad;
import com.torlevio.pojo.InfoBillingListSave;
import com.torlevio.pojo.InfoInoutCarLoad;
import com.torlevio.pojo.IsRegistedPrinter;
import com.torlevio.pojo.Join;
import com.torlevio.pojo.LoginCheck;
import com.torlevio.pojo.ManualSearch;
import com.torlevio.pojo.PayAppIdCheck;
import com.torlevio.pojo.PayAppJoin;
import com.torlevio.pojo.PaymentLoad;
import com.torlevio.pojo.RegisterCarChange;
import com.torlevio.pojo.RegisterCarDelete;
import com.torlevio.pojo.RegisterCarInsert;
import com.torlevio.pojo.RegisterCarLoad;
import com.torlevio.pojo.Result;
import com.torlevio.pojo.SetBillingLoad;
import com.torlevio.pojo.SetBillingSave;
import com.torlevio.pojo.SetDiscountLoad;
import com.torlevio.pojo.SetGPSValue;
import com.torlevio.pojo.SetInOutDataChange;
import com.torlevio.pojo.SetInOutDataDelete;
import com.torlevio.pojo.SetInOutDataSave;
import com.torlevio.pojo.SetParkingCar;
import com.torlevio.pojo.SetReceiptInsert;
import com.torlevio.pojo.SetReceiptLoad;
import com.torlevio.pojo.SetTitleLoad;
import com.torlevio.pojo.SetTitleSave;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ParkingService {

	/**
	 * Needs no account parameter, unlike most calls here.
	 */
	@GET("AppVersionLoad.xml")
	Call<AppVersionLoad> loadAppVersion();

	@GET("GetInCarList.xml")
	Call<GetInCarList> loadInCarList(@Query("loginIdx") final String loginIdx);

	/**
	 * pageNo is an int that Retrofit turns into its decimal text, and a null carNo drops that
	 * parameter from the query entirely.
	 */
	@GET("RegisterCarLoadV2.xml")
	Call<RegisterCarLoad> loadRegisterCars(
			@Query("loginIdx") final String loginIdx,
			@Query("pageNo") final int pageNo,
			@Query("carNo") final String carNo
	);

	@GET("DiscountDelete.xml")
	Call<DiscountDelete> deleteDiscount(
			@Query("loginIdx") final String loginIdx,
			@Query("discountIdx") final String discountIdx
	);

	/**
	 * Returns the generic Result type rather than a class specific to this endpoint.
	 */
	@GET("SetOutCarStateChange.xml")
	Call<Result> changeOutCarState(
			@Query("loginIdx") final String loginIdx,
			@Query("carNo") final String carNo,
			@Query("date") final String date
	);

	/**
	 * Retrofit URL-encodes query values, so characters such as & or + in the password reach the
	 * server intact.
	 */
	@GET("Login.xml")
	Call<LoginCheck> checkLogin(
			@Query("id") final String id,
			@Query("password") final String password,
			@Query("fcmToken") final String token,
			@Query("model") final String model
	);

	@GET("SetReceiptInsert.xml")
	Call<SetReceiptInsert> insertReceipt(
			@Query("loginIdx") final String loginIdx,
			@Query("descName") final String descName,
			@Query("descAddress") final String descAddress,
			@Query("descCall") final String descCall,
			@Query("descMemo") final String descMemo
	);

	/**
	 * Identifies the record by its own idx rather than by loginIdx; type is sent as decimal text,
	 * while price stays a String.
	 */
	@GET("RegisterCarChangeV2.xml")
	Call<RegisterCarChange> changeRegisterCar(
			@Query("idx") final String carIdx,
			@Query("carNo") final String carNo,
			@Query("name") final String name,
			@Query("expireDate") final String expireDate,
			@Query("price") final String price,
			@Query("type") final int type
	);

	/**
	 * Here pageNo is a String, unlike in loadRegisterCars, so callers format the page number
	 * themselves; a null division or carNo leaves that filter out of the query.
	 */
	@GET("InfoInoutCarLoad.xml")
	Call<InfoInoutCarLoad> loadInoutCarInfo(
			@Query("loginIdx") final String loginIdx,
			@Query("pageNo") final String pageNo,
			@Query("startDate") final String startDate,
			@Query("endDate") final String endDate,
			@Query("division") final String division,
			@Query("carNo") final String carNo
	);

	/**
	 * All eight values, including the dates and the image path, are sent as text, so their formats
	 * are whatever the caller builds.
	 */
	@GET("SetInOutDataSave.xml")
	Call<SetInOutDataSave> saveInOutData(
			@Query("loginIdx") final String loginIdx,
			@Query("readerCarNo") final String readerCarNo,
			@Query("carNo") final String carNo,
			@Query("insertDate") final String insertDate,
			@Query("inoutDate") final String inoutDate,
			@Query("imgPath") final String imgPath,
			@Query("location") final String location,
			@Query("state") final String state
	);


	/**
	 * The twelve parameters are matched to query names only by their annotations, and they are all
	 * Strings, so reordering arguments at a call site silently swaps values such as realPrice and
	 * discountPrice.
	 */
	@GET("InfoBillingListSave.xml")
	Call<InfoBillingListSave> saveBillingList(
			@Query("loginIdx") final String loginIdx,
			@Query("carNo") final String carNo,
			@Query("infoInIdx") final String infoInIdx,
			@Query("infoOutIdx") final String infoOutIdx,
			@Query("discountIdx") final String discountIdx,
			@Query("realPrice") final String realPrice,
			@Query("discountPrice") final String discountPrice,
			@Query("givenPrice") final String givenPrice,
			@Query("registerCheck") final String registerCheck,
			@Query("registerCarIdx") final String registerCarIdx,
			@Query("paymentType") final String paymentType,
			@Query("payappType") final String payappType
	);

	/**
	 * Takes no account argument, and neither does loadEventNotice.
	 */
	@GET("EventAlarm.xml")
	Call<EventAlarm> loadEventAlarm();

	@GET("SetBillingLoad.xml")
	Call<SetBillingLoad> loadBilling(@Query("loginIdx") final String loginIdx);

	@GET("SetTitleSave.xml")
	Call<SetTitleSave> saveTitle(
			@Query("loginIdx") final String loginIdx,
			@Query("title") final String title
	);

	@GET("PaymentLoadV2.xml")
	Call<PaymentLoad> loadPayment(
			@Query("loginIdx") final String loginIdx,
			@Query("carNo") final String carNo,
			@Query("discountIdx") final String discountIdx
	);

	/**
	 * Sends the same carNo and insertDate pair that deleteInOutData uses, plus changeCarNo.
	 */
	@GET("SetInOutDataChange.xml")
	Call<SetInOutDataChange> changeInOutData(
			@Query("loginIdx") final String loginIdx,
			@Query("carNo") final String carNo,
			@Query("changeCarNo") final String changeCarNo,
			@Query("insertDate") final String insertDate
	);

	/**
	 * Like checkLogin, sends the password in the query string and takes no loginIdx.
	 */
	@GET("Join.xml")
	Call<Join> joinMember(
			@Query("id") final String id,
			@Query("password") final String password,
			@Query("name") final String name,
			@Query("phone") final String phone,
			@Query("address") final String address
	);

	/**
	 * All six billing values are Strings, so numeric parsing and validation are left to the caller
	 * or the server.
	 */
	@GET("SetBillingSave.xml")
	Call<SetBillingSave> saveBilling(
			@Query("loginIdx") final String loginIdx,
			@Query("firstTime") final String firstTime,
			@Query("firstPrice") final String firstPrice,
			@Query("diviseTime") final String diviseTime,
			@Query("divisePrice") final String divisePrice,
			@Query("totalMaxPrice") final String totalMaxPrice
	);

	@GET("EventNotice.xml")
	Call<EventNotice> loadEventNotice();

	@GET("GetILPRAPIKey.xml")
	Call<GetAPIKey> loadApiKey(@Query("loginIdx") final String loginIdx);

	/**
	 * The leading slash makes Retrofit resolve this path from the host root, so a path segment in
	 * an overridden base URL is not applied here, unlike relative paths such as GetParkingCar.xml.
	 */
	@GET("/ManualSearch.xml")
	Call<ManualSearch> searchManually(
			@Query("loginIdx") final String loginIdx,
			@Query("carNo") final String carNo
	);

	@GET("InfoBillingListLoad.xml")
	Call<InfoBillingListLoad> loadBillingList(
			@Query("loginIdx") final String loginIdx,
			@Query("startDate") final String startDate,
			@Query("endDate") final String endDate
	);

	/**
	 * discountType is passed as text with no checking here, and deleteDiscount later removes an
	 * entry by its discountIdx.
	 */
	@GET("DiscountAdd.xml")
	Call<DiscountAdd> addDiscount(
			@Query("loginIdx") final String loginIdx,
			@Query("discountName") final String discountName,
			@Query("discountValue") final String discountValue,
			@Query("discountType") final String discountType
	);

	/**
	 * Takes loginIdx, unlike changeRegisterCar and deleteRegisterCar, which address the record
	 * only by its idx.
	 */
	@GET("RegisterCarInsertV2.xml")
	Call<RegisterCarInsert> insertRegisterCar(
			@Query("loginIdx") final String loginIdx,
			@Query("carNo") final String carNo,
			@Query("name") final String name,
			@Query("expireDate") final String expireDate,
			@Query("price") final String price
	);

	@GET("SetReceiptLoad.xml")
	Call<SetReceiptLoad> loadReceipt(@Query("loginIdx") final String loginIdx);

	/**
	 * The leading slash roots this path at the host, as with searchManually and checkPayAppId.
	 */
	@GET("/PayAppJoin.xml")
	Call<PayAppJoin> joinPayApp(
			@Query("payappId") final String payappId,
			@Query("loginIdx") final String loginIdx,
			@Query("hasTax") final String hasTax
	);

	/**
	 * Keyed only by the mac value, with no loginIdx.
	 */
	@GET("IsRegistedPrinter.xml")
	Call<IsRegistedPrinter> checkPrinterRegistered(@Query("mac") final String mac);

	@GET("SetInOutDataDelete.xml")
	Call<SetInOutDataDelete> deleteInOutData(
			@Query("loginIdx") final String loginIdx,
			@Query("carNo") final String carNo,
			@Query("insertDate") final String insertDate
	);

	/**
	 * Sends the textual login id under the query name id, not loginIdx.
	 */
	@GET("GetCreateDate.xml")
	Call<GetCreateDate> loadCreateDate(@Query("id") final String loginId);

	/**
	 * Longitude and latitude are Strings, so their precision is whatever the caller formats;
	 * GcmService sends the same lon and lat names.
	 */
	@GET("SetGPSValue.xml")
	Call<SetGPSValue> saveGpsValue(
			@Query("loginIdx") final String loginIdx,
			@Query("lon") final String longitude,
			@Query("lat") final String latitude
	);

	/**
	 * Calls IsILPRAPIKey.xml but decodes into the same GetAPIKey type as loadApiKey, so that class
	 * must fit both replies.
	 */
	@GET("IsILPRAPIKey.xml")
	Call<GetAPIKey> loadIlprApiKey(@Query("loginIdx") final String loginIdx);

	@GET("SetParkingCar.xml")
	Call<SetParkingCar> saveParkingCar(
			@Query("loginIdx") final String loginIdx,
			@Query("carCount") final String carCount,
			@Query("maxCount") final String maxCount
	);

	/**
	 * The path is DiscountLoad.xml while the reply type is SetDiscountLoad; only the annotation
	 * decides the URL.
	 */
	@GET("DiscountLoad.xml")
	Call<SetDiscountLoad> loadDiscount(@Query("loginIdx") final String loginIdx);

	@GET("SetTitleLoad.xml")
	Call<SetTitleLoad> loadTitle(@Query("loginIdx") final String loginIdx);

	@GET("/PayAppIdCheck.xml")
	Call<PayAppIdCheck> checkPayAppId(@Query("loginIdx") final String loginIdx);

	/**
	 * Addresses the record by idx alone, the same key that changeRegisterCar uses.
	 */
	@GET("RegisterCarDelete.xml")
	Call<RegisterCarDelete> deleteRegisterCar(@Query("idx") final String carIdx);

	@GET("GetParkingCar.xml")
	Call<GetParkingCar> loadParkingCar(@Query("loginIdx") final String loginIdx);
}
