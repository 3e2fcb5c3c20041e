/*
 * Runs a parking attendant's camera screen. An OpenCV preview watches a guide box for a large
 * four-cornered contour; the frame is cropped and uploaded for plate recognition, and the plate
 * (recognized or typed) is saved as an entry ("1") or an exit ("2"). An exit the server accepts
 * leads to a fee request, then the payment panel, then a choice of payment route, and finally a
 * billing save that can print a receipt on a Bluetooth printer. The shared flags ready and
 * detecting gate the camera: a capture sets ready false, and a delayed re-arm, a dialog or a
 * closed payment panel sets it back. onResume reloads the title, tariff, discounts, receipt
 * header, ads and printer link every time the screen returns.
 */
package com.torlevio.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.torlevio.R;
import com.torlevio.SNMCameraView;
import com.torlevio.api.AdvertisementClient;
import com.torlevio.api.OcrClient;
import com.torlevio.api.ParkingClient;
import com.torlevio.api.SituationClient;
import com.torlevio.state.BillingInfo;
import com.torlevio.state.PrinterHolder;
import com.torlevio.custom.MyApplication;
import com.torlevio.dialog.AutoDetectionDialog;
import com.torlevio.dialog.CarNoChangeDialog;
import com.torlevio.dialog.EventNoticeDialog;
import com.torlevio.dialog.ProgressDialog;
import com.torlevio.dialog.SearchCarDialog;
import com.torlevio.pojo.Adv;
import com.torlevio.pojo.Discount;
import com.torlevio.pojo.EventNotice;
import com.torlevio.pojo.GcmSend;
import com.torlevio.pojo.GetParkingCar;
import com.torlevio.pojo.InfoBillingListSave;
import com.torlevio.pojo.IsRegistedPrinter;
import com.torlevio.pojo.ManualSearch;
import com.torlevio.pojo.Notice;
import com.torlevio.pojo.OCRCarNoDetect;
import com.torlevio.pojo.PaymentLoad;
import com.torlevio.pojo.SetBillingLoad;
import com.torlevio.pojo.SetDiscountLoad;
import com.torlevio.pojo.SetInOutDataChange;
import com.torlevio.pojo.SetInOutDataSave;
import com.torlevio.pojo.SetReceiptLoad;
import com.torlevio.pojo.SetTitleLoad;
import com.torlevio.helper.AppUtils;
import com.torlevio.helper.PrefsStore;
import com.torlevio.helper.ReceiptPrinter;

import device.printer.connection.ConnectionListener;
import device.printer.connection.PrinterCallback;
import device.printer.connection.PrinterManager;
import com.torlevio.helper.ToastUtil;
import com.torlevio.view.adpater.SearchRegisterCarAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.CameraBridgeViewBase;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

/**
 * Implements CvCameraViewListener2, so the camera view registered in onCreate calls
 * onCameraViewStarted, onCameraFrame and onCameraViewStopped on this activity.
 */
public class PreviewActivity extends Activity implements CameraBridgeViewBase.CvCameraViewListener2 {
	/**
	 * These three listeners are built once in onCreate and handed to the plate-confirmation,
	 * event-notice and manual-search dialogs, which call back into this activity through them.
	 */
	PlateDialogListener plateListener;
	EventDialogListener eventListener;
	ManualSearchListener manualListener;
	BaseLoaderCallback openCvLoader;
	/**
	 * matFrame holds the latest gray camera frame. The other Mats are working buffers allocated by
	 * the loader success callback, and they must exist before onCameraFrame enters its ready
	 * branch.
	 */
	Mat matFrame, matGray, matDown, matUp, matCopy;
	/**
	 * Receives the polygon approximation of each contour; its point count and corners decide
	 * whether a plate-shaped box was found.
	 */
	MatOfPoint2f squareFinder;
	private Button btnPrinter, btnHelpClose;
	/**
	 * Upper Canny threshold; the lower threshold passed alongside it is 0.0.
	 */
	int cannyHighThreshold = 100;
	/**
	 * True from a contour-triggered capture until the OCR result arrives. On OCR success it
	 * decides between opening the confirmation dialog and saving directly according to applyMode.
	 */
	private boolean detecting = false;
	/**
	 * onCameraFrame runs contour detection only while this is true; while it is false every frame
	 * clears detecting.
	 */
	boolean detectEnabled = false;
	private ImageButton btnFlash, btnHelp, btnInManualSearch, btnOutManualSearch, btnPaymentClose, btnSelectPaymentClose, btnBoard;
	private Button btnApplyIn, btnApplyOut, btnAddDiscount, paymentCheck, btnPrintReceipt;
	private Button btnPayment1, btnPayment2, btnPayment3, btnPayment4;
	private ImageView adImage, guideBoxImage;
	private RelativeLayout paymentLayout, printerLayout, selectPaymentLayout;
	private EditText carNoEdit;
	private ProgressDialog loadingDialog;

	private SeekBar zoomSeekBar;

	/**
	 * Stops repeated captures. It goes false when a capture starts or an exit is accepted, and
	 * true again after the 2.5 s delay of scheduleDetectEnable, a dialog choice, a closed payment
	 * panel or a completed payment.
	 */
	private boolean ready = true;
	private int currentZoom = 0;
	/**
	 * The guide sizes are replaced in onCreate by 240 dp by 100 dp in pixels; saveCroppedImage
	 * uses them to size the crop.
	 */
	private int minZoom = 0, guideWidth = 600, guideHeight = 350;
	private int maxZoom;
	private int zoomDirection;
	/**
	 * Delay in milliseconds (60 000, one minute) between runs of popupAdRunnable.
	 */
	private int popupAdInterval = 1000 * 60;
	int parkingPrice = 0;
	/**
	 * totalPrice, parkingPrice and discountPrice come from the fee response in showPayment.
	 * Receipts and exit notifications report totalPrice minus discountAmount, while the billing
	 * save sends all three values separately.
	 */
	private double totalPrice = 0;
	private int discountPrice = 0;
	private double discountAmount = 0;
	/**
	 * applyMode is "1" for entry and "2" for exit, set by the apply buttons before a picture is
	 * taken. registeredFlag is the string "true" or "false" sent with a billing save, and it is
	 * reset to "false" after each save.
	 */
	private String tempImagePath, detectedCarNo = "", carInDate, carOutDate, inputCarNo = "", applyMode, accessTime = "", infoInIdx = "", infoOutIdx = "", discountName,
			registeredFlag = "false";
	String payAppResult = "";
	private String registerIdx = null;
	/**
	 * Minutes of use as a string from the fee response; showPayment parses it to build the
	 * day/hour/minute label.
	 */
	private String usingMinutes = "0";
	private boolean zoomRunning = false;
	private boolean flashOn = false;
	private boolean editingIn = false;
	private boolean freeParking = false;
	private long lastBackPressTime;
	private BillingInfo billingInfo;

	private Handler handler;
	private MediaPlayer mediaPlayer;
	private LinearLayout infoInLayout, infoOutLayout, middleLayout, autoDetectionLayout, discountLayout;
	private ListView discountList;
	private TextView tvInDate, tvInCarNo, tvOutDate, tvOutCarNo;
	private TextView maxCountText, carCountText, selectDiscount, totalPriceText, usingTimeText, baseTimeText, paymentCarNoText;
	private TextView tvTitle, inCarTimeText, outCarTimeText;
	private LinearLayout layoutHelp, settingLayout;
	private CheckBox printerCheck;

	private PrinterManager printerManager = null;
	ImageView autoImage;

	/**
	 * Ads loaded for rotation; advIndex is the next item to show and wraps back to zero.
	 */
	private ArrayList<AdvItem> advItems;
	private AdvItem currentAdv;
	private int advIndex = 0;

	/**
	 * Keeps only the bitmap, the display time and the link of an ad; the title, type, data URL,
	 * weight and enable flag passed to the constructor are not stored.
	 */
	public static class AdvItem {
		public Bitmap bitmap;
		public String time;
		public String linkUrl;

		public AdvItem(String title, String type, String time, String linkUrl, String dataUrl, String weight, String enable) {
			super();
			this.time = time;
			this.linkUrl = linkUrl;
		}

		public Bitmap getBitmap() {
			return bitmap;
		}

		public void setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		public String getLinkUrl() {
			return linkUrl;
		}

		/**
		 * Parses the stored time string, so a missing or non-numeric value throws.
		 */
		public int getTimeValue() {
			return Integer.parseInt(this.time);
		}
	}

	/**
	 * Replaced wholesale by loadDiscounts. Its first element supplies the default discount index
	 * for fee requests, and "" is sent when the list is empty.
	 */
	List<Discount> discounts = new ArrayList<Discount>();
	/**
	 * The discount whose index goes into a billing save; set by the discount list, or defaulted by
	 * paymentCheck when the placeholder label is still shown.
	 */
	Discount selectedDiscount = new Discount();
	private Timer rotationTimer;

	/**
	 * Plays a one-shot sound: 0 entry, 1 exit, 2 and 3 error tones. Each call creates a new player
	 * that releases itself on completion, and the field keeps only the latest one for onDestroy.
	 */
	private void playSound(int sound) {
		switch (sound) {
		case 0:
			mediaPlayer = MediaPlayer.create(this, R.raw.incar);

			break;
		case 1:
			mediaPlayer = MediaPlayer.create(this, R.raw.outcar);

			break;
		case 2:
			mediaPlayer = MediaPlayer.create(this, R.raw.error_1);

			break;
		case 3:
			mediaPlayer = MediaPlayer.create(this, R.raw.error_2);

			break;
		}

		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
				Log.d("mpState", "release!");
			}
		});

		mediaPlayer.start();
	}

	/**
	 * On any message, shuffles advItems with a nanoTime seed, cancels a running rotation timer,
	 * and, unless the list is empty, starts a new timer that shows the ad at advIndex every 10 s.
	 * Because the timer is replaced each time, only one rotation runs at a time.
	 */
	private final Handler advHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				Collections.shuffle(advItems, new Random(System.nanoTime()));
				if (rotationTimer != null) {
					rotationTimer.cancel();
					rotationTimer = null;
				}

				if (advItems.size() == 0) {
					return;
				}
				rotationTimer = new Timer();
				// First run is immediate, then one every 10 000 ms. The task runs on the timer's
				// thread, so the view update is posted with runOnUiThread.
				rotationTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						try {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										// An item without a bitmap is not displayed but still
										// advances the index. With 3 items the order is 0, 1, 2,
										// 0, and so on; tapping the image opens the shown item's
										// link.
										final AdvItem item = advItems.get(advIndex);
										if (item.getBitmap() != null) {
											adImage.setImageBitmap(item.getBitmap());
											adImage.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													Uri uri = Uri.parse(item.getLinkUrl());
													Intent intent = new Intent(Intent.ACTION_VIEW, uri);
													startActivity(intent);
												}
											});

										}
										advIndex++;
										if (advIndex == advItems.size()) {
											advIndex = 0;
										}
									} catch (Exception e) {
										e.printStackTrace();
									}

								}
							});
						} catch (Exception e) {

						}
					}
				}, 0, 1000 * 10);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * Moves the zoom one step toward minZoom (zoomDirection 0) or toward maxZoom, syncs the seek
	 * bar, sleeps 200 ms, and starts itself again on a new thread while zoomRunning holds.
	 * Reaching the limit clears zoomRunning and ends the chain.
	 */
	private Runnable zoomRunnable = new Runnable() { // 줌을 반복적으로 수행하기 위한 Runnable
		@Override
		public void run() {
			try {
				if (zoomDirection == 0) {
					if (currentZoom == minZoom)
						zoomRunning = false;
					else {
						currentZoom--;
						cameraView.setZoom(currentZoom);

					}
				} else {
					if (currentZoom == maxZoom)
						zoomRunning = false;
					else {
						currentZoom++;
						cameraView.setZoom(currentZoom);
					}
				}
				zoomSeekBar.setProgress(currentZoom);

				Thread.sleep(200);
				if (zoomRunning) {
					new Thread(zoomRunnable).start();
				}

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};
	private EventNoticeDialog eventDialog;
	ArrayList<String> eventTitles;
	ArrayList<String> eventContents;
	private SearchCarDialog manualSearchDialog;
	private AutoDetectionDialog plateDialog;
	private Paint pinkPaint, whitePaint;
	org.opencv.core.Rect detectRect;
	SNMCameraView cameraView;

	/**
	 * Calls PrinterHolder.getPrinter() when the activity is constructed; the returned value is not
	 * kept.
	 */
	public PreviewActivity() {
		PrinterHolder.getPrinter();
	}

	/**
	 * Uploads the cropped image as the multipart field "datafile" and branches on the result code,
	 * mapping a null body to "999". On "000" it stores the plate and a timestamp, then either
	 * opens the confirmation dialog or saves the entry or exit directly. The other codes re-enable
	 * the apply buttons and, if the camera was paused, re-arm it. The temp file is deleted after
	 * every response.
	 */
	private void sendOcrImage(final File file) {

		RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
		MultipartBody.Part body = MultipartBody.Part.createFormData("datafile", file.getName(), requestFile);

		OcrClient.getOcrService().detectCarNumber(body).enqueue(new Callback<OCRCarNoDetect>() {
			@Override
			public void onResponse(Call<OCRCarNoDetect> call, Response<OCRCarNoDetect> response) {
				OCRCarNoDetect info = response.body();
				String result = "", resultCode;
				String fileDeleteStatus;

				resultCode = info == null ? "999" : info.getResultCode();

				switch (resultCode) {
				case "000":
					detectedCarNo = info.getCarNo();
					accessTime = AppUtils.getTodayDateTime();
					// detecting is true only for contour-triggered captures. Button-driven
					// captures arrive through takePicture with detecting false, so they skip the
					// dialog and save according to applyMode.
					if (detecting) {
						// Dialog 창 오픈
						plateDialog = new AutoDetectionDialog(PreviewActivity.this, plateListener, detectedCarNo);
						plateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
						plateDialog.show();
						plateDialog.setCancelable(false);

					} else if (applyMode.equals("1")) {
						saveInOutData(PrefsStore.getLoginIdx(getApplicationContext()), detectedCarNo, detectedCarNo, accessTime, accessTime, tempImagePath, "1",
								"0");

						sendGcm(detectedCarNo, detectedCarNo + " 차량이 입차 되었습니다.", PrefsStore.getTitle(getApplicationContext()),
								PrefsStore.getLon(getApplicationContext()), PrefsStore.getLat(getApplicationContext()));
						btnPrintReceipt.setEnabled(true);
						carNoEdit.setText("");

					} else if (applyMode.equals("2")) {
						saveInOutData(PrefsStore.getLoginIdx(getApplicationContext()), detectedCarNo, detectedCarNo, accessTime, accessTime, tempImagePath, "2",
								"0");
					}
					// Cleared after success so the next recognized plate is not mistaken for a
					// contour capture.
					detecting = false;
					break;
				case "999":
					btnApplyIn.setEnabled(true);
					btnApplyOut.setEnabled(true);
					result = "서버에 접속할 수 없습니다.";
					Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
					// ready false means the camera was paused by this capture, so detection is
					// re-armed after 2.5 s; a button-driven capture leaves ready untouched.
					if (!ready) {
						scheduleDetectEnable();
					}
					break;
				case "302":

					btnApplyIn.setEnabled(true);
					btnApplyOut.setEnabled(true);
					result = "이미지가 없거나 잘못 전송되었습니다.";
					Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
					if (!ready) {
						scheduleDetectEnable();
					}
					break;
				case "303":

					btnApplyIn.setEnabled(true);
					btnApplyOut.setEnabled(true);
					playSound(3);
					mediaPlayer.start();
					result = "미인식";
					Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
					if (!ready) {
						scheduleDetectEnable();
					}
					break;
				}

				// createTempFile always returns the same temp.jpg, so a file left behind by a
				// failed upload is overwritten by the next capture.
				if (file.delete()) {

					fileDeleteStatus = " 삭제 성공";
				} else {

					fileDeleteStatus = " 삭제 실패";
				}
				Log.i("OCR 후 파일 삭제", "file remove = " + file.getName() + fileDeleteStatus);

			}

			@Override
			public void onFailure(Call call, Throwable t) {
				btnApplyIn.setEnabled(true);
				btnApplyOut.setEnabled(true);
				Log.d("OCRCarNoDetect Fail", "실패");
				detecting = false;
				if (!ready) {
					scheduleDetectEnable();
				}
			}
		});

	}

	/**
	 * Crops a centered region sized from the guide box, scales it to 235 px high and writes it as
	 * JPEG (quality 90) to destination before uploading it. Example: a 1920x1080 bitmap on a
	 * 1080x1920 display with a 720x300 px guide and 150 px padding gives ratio 1.778, a 1430x683
	 * crop at (245,199), and a 492x235 result. Any failure restores the buttons and re-arms
	 * detection.
	 */
	private void saveCroppedImage(File destination, Bitmap bitmap) {

		try {
			int extraX = dpToPx(50), extraY = dpToPx(50);

			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);

			int deviceHeight = metrics.heightPixels, deviceWidth = metrics.widthPixels;
			double xRatio = bitmap.getWidth() / (double) deviceWidth, yRatio = bitmap.getHeight() / (double) deviceHeight;

			// The larger of the two scale ratios is used for both axes, so the crop follows the
			// more strongly scaled side.
			if (xRatio > yRatio) {
				yRatio = xRatio;
			}
			int x = 0, y = 0;
			int width = (int) (guideWidth * yRatio) + extraX;
			int height = (int) (guideHeight * yRatio) + extraY;
			int maxWidth = bitmap.getWidth() / 2;
			int maxHeight = bitmap.getHeight() / 2;

			x = maxWidth - width / 2;
			y = maxHeight - height / 2;

			// Negative offsets fall back to 0, and a crop wider or taller than the bitmap is cut
			// down to the bitmap's size.
			if (x < 0 || x > maxWidth)
				x = 0;
			if (y < 0 || y > maxHeight)
				y = 0;
			if (width > bitmap.getWidth())
				width = bitmap.getWidth();
			if (height > bitmap.getHeight())
				height = bitmap.getHeight();

			// Keeps the crop's aspect ratio at a fixed height of 235 px; for example, a 1430x683
			// crop becomes about 492 px wide.
			double scaledWidth = (double) width / (double) height * 235;
			Bitmap cropped = Bitmap.createBitmap(bitmap, x, y, width, height);
			Bitmap scaled = Bitmap.createScaledBitmap(cropped, (int) scaledWidth, 235, true);

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);

			byte jpeg[] = out.toByteArray();
			try {
				FileOutputStream fos = new FileOutputStream(destination);
				fos.write(jpeg);
				fos.flush();
				fos.close();
				sendOcrImage(destination);
			} catch (Exception e) {
				Log.d("fileException", "파일쓰다가 에러");
				// This can run on the camera-frame thread, so the button changes are posted to the
				// UI thread.
				runOnUiThread(() -> { btnApplyIn.setEnabled(true); btnApplyOut.setEnabled(true); });
				detecting = false;
				scheduleDetectEnable();
			}
		} catch (Exception e) {
			Log.d("tryException", "데이터 통신이 원활이 이루어지지 못하고있습니다");
			runOnUiThread(() -> { btnApplyIn.setEnabled(true); btnApplyOut.setEnabled(true); });
			detecting = false;
			scheduleDetectEnable();
		}
	}

	/**
	 * 번호판 수동 검색 서버에서 해당 번호판 정보값을 가져와 어댑터에 채운다.
	 */

	private void manualSearch(String loginIdx, String carNo, final SearchRegisterCarAdapter adapter) {

		// On "000" the adapter's items are replaced with the search results. "001" is only logged,
		// and a null body counts as "999".
		ParkingClient.getParkingService().searchManually(loginIdx, carNo).enqueue(new Callback<ManualSearch>() {
			@Override
			public void onResponse(Call<ManualSearch> call, Response<ManualSearch> response) {
				ManualSearch result = response.body();
				String resultCode = result == null ? "999" : result.getResultCode();
				String message = "";
				switch (resultCode) {
				case "000":
					adapter.clearItems();
					adapter.addItems(result.getSearchInoutCars());
					break;
				case "001":
					Log.d("ManualSearch", "DB_query error: 해당 차량번호를 찾을 수 없습니다.");
					break;
				case "999":
					message = "서버에 접속할 수 없습니다.";
					Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
					break;
				}
			}

			@Override
			public void onFailure(Call<ManualSearch> call, Throwable t) {
				Log.i("fail", String.valueOf(t.getMessage()));
				Toast.makeText(getApplicationContext(), "네트워크 환경을 확인해주세요.", Toast.LENGTH_LONG).show();
			}
		});

	}

	/**
	 * 결제 정보요청 입출차 시간, 주차금액, 할인금액, 요금을 보여준다.
	 */
	private void requestPayment(String loginIdx, final String carNo, String discountIdx) {
		// The in/out indices and the minutes are stored before the code is examined, so later
		// billing saves use them whatever the code is. "300" opens the payment panel. "301" marks
		// a registered car and immediately saves a zero-amount billing for it, then resets the
		// registration fields.
		ParkingClient.getParkingService().loadPayment(loginIdx, carNo, discountIdx).enqueue(new Callback<PaymentLoad>() {
			@Override
			public void onResponse(Call<PaymentLoad> call, Response<PaymentLoad> response) {
				PaymentLoad pay = response.body();

				if (pay == null) {
					Toast.makeText(getApplicationContext(), "서버에 접속할 수 없습니다.", Toast.LENGTH_LONG).show();
					return;
				}

				infoInIdx = pay.getInfoInIdx();
				infoOutIdx = pay.getInfoOutIdx();
				usingMinutes = pay.getUsingTime();

				String resultCode = pay.getResultCode();

				switch (resultCode) {
				case "001":
					Toast.makeText(getApplicationContext(), "Parameter 에러", Toast.LENGTH_LONG).show();
					break;
				case "300":
					// 성공 (결제창 띄움)
					showPayment(pay, carNo);
					break;
				case "301":

					registeredFlag = "true";
					registerIdx = pay.getRegisterIdx();
					Toast.makeText(getApplicationContext(), "등록 차량입니다.", Toast.LENGTH_LONG).show();
					// Uses the exit label's plate rather than the carNo argument, and the first
					// discount's index; registeredFlag is "true" only for this one call.
					saveBillingInfo(PrefsStore.getLoginIdx(getApplicationContext()), tvOutCarNo.getText().toString(), infoInIdx, infoOutIdx,
							String.valueOf(discounts.isEmpty() ? "" : discounts.get(0).getIdx()), "0", "0", "0", registeredFlag, registerIdx, "0", null);
					registeredFlag = "false";
					registerIdx = null;
					break;
				case "999":
					Toast.makeText(getApplicationContext(), "서버에 접속할 수 없습니다.", Toast.LENGTH_LONG).show();
					break;
				}
			}

			@Override
			public void onFailure(Call<PaymentLoad> call, Throwable t) {
				Log.i("PaymentLoad Fail", String.valueOf(t.getMessage()));
				Toast.makeText(getApplicationContext(), "네트워크 환경을 확인해주세요.", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Fills the payment panel from the fee response and shows it. Free minutes are shown only when
	 * the tariff's first price is 0; otherwise, or when no tariff has loaded, 0 minutes is shown.
	 */
	private void showPayment(PaymentLoad pay, String carNo) {

		if (billingInfo != null && Integer.parseInt(billingInfo.firstPrice) == 0) {
			baseTimeText.setText("무료시간  :  " + billingInfo.firstTime + " 분");
		} else {
			baseTimeText.setText("무료시간  :  " + "0" + " 분");
		}

		// Examples: 1500 minutes shows 1 day 1 hour 0 min; 90 shows 1 hour 30 min; exactly 60
		// shows 60 min; exactly 1440 shows 24 hours 0 min.
		if (Integer.parseInt(usingMinutes) > (60 * 24)) {
			usingTimeText.setText("이용시간  : \n" + (Integer.parseInt(usingMinutes) / 1440) + " 일 " + ((Integer.parseInt(usingMinutes) % 1440) / 60) + " 시간 "
					+ ((Integer.parseInt(usingMinutes) % 1440) % 60) + " 분");
		} else if (Integer.parseInt(usingMinutes) > 60) {
			usingTimeText.setText("이용시간  :  " + (Integer.parseInt(usingMinutes) / 60) + " 시간 " + (Integer.parseInt(usingMinutes) % 60) + " 분");
		} else {
			usingTimeText.setText("이용시간  :  " + usingMinutes + " 분");
		}
		// Prices arrive as strings and are parsed, so a non-numeric value throws. discountAmount
		// copies discountPrice and is what receipts and notifications subtract.
		totalPrice = Integer.parseInt(pay.getTotalPrice());
		parkingPrice = Integer.parseInt(pay.getPrice());
		discountPrice = Integer.parseInt(pay.getDiscountPrice());
		discountAmount = discountPrice;
		totalPriceText.setText("요금  :  " + parkingPrice + " 원");

		paymentCarNoText.setText(carNo);
		paymentLayout.setVisibility(View.VISIBLE);

		carInDate = pay.getCarInDate();
		carOutDate = pay.getCarOutDate();
		// Drops the last three characters of each timestamp (a trailing ":ss" seconds part, for
		// instance); a value shorter than three characters would throw.
		inCarTimeText.setText("입차시간 : " + carInDate.substring(0, carInDate.length() - 3));
		outCarTimeText.setText("출차시간 : " + carOutDate.substring(0, carOutDate.length() - 3));

	}

	/**
	 * 차량번호 정정
	 */

	private void changeInOutData(String loginIdx, String oldCarNo, String newCarNo, String accessDate) {

		// On "000", editingIn picks which label gets the corrected plate. For an exit whose
		// paymentCar is neither null nor "False", the fee is requested again under the new plate,
		// and the method returns before the success toast.
		ParkingClient.getParkingService().changeInOutData(loginIdx, oldCarNo, newCarNo, accessDate).enqueue(new Callback<SetInOutDataChange>() {
			@Override
			public void onResponse(Call<SetInOutDataChange> call, Response<SetInOutDataChange> response) {
				SetInOutDataChange inOutDataChange = response.body();
				String result = "";

				String resultCode = inOutDataChange == null ? "999" : inOutDataChange.getResultCode();

				switch (resultCode) {
				case "000":

					if (editingIn) {
						tvInCarNo.setText(inOutDataChange.getCarNo());
					} else {
						tvOutCarNo.setText(inOutDataChange.getCarNo());

						if (inOutDataChange.getPaymentCar() != null && !inOutDataChange.getPaymentCar().equals("False")) {
							selectDiscount.setText("할인율 선택");
							requestPayment(PrefsStore.getLoginIdx(getApplicationContext()), inOutDataChange.getCarNo(), discounts.isEmpty() ? "" : discounts.get(0).getIdx());
							return;
						}
					}
					result = "정상적으로 변경되었습니다.";
					Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
					break;
				case "999":
					result = "서버에 접속할 수 없습니다.";
					Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
					break;
				case "001":

					Log.d("SetInOutDataChange", "Parameter 에러");
					break;
				}

			}

			@Override
			public void onFailure(Call<SetInOutDataChange> call, Throwable t) {
				Log.i("InOutDataChange Fail", String.valueOf(t.getMessage()));
				Toast.makeText(getApplicationContext(), "변경에 실패하였습니다.", Toast.LENGTH_LONG).show();
			}
		});

	}

	/**
	 * 입출차 GCM 알림 전송 차량번호, 내용, 제목, 경도, 위도
	 */

	private void sendGcm(String carNo, String message, String title, String longitude, String latitude) {
		// Sends an entry/exit notification with plate, message, title and the stored longitude and
		// latitude. Only "001" and "999" reach the user as toasts; a network failure is only
		// logged.
		SituationClient.getSituationService().sendGcmMessage(carNo, message, title, longitude, latitude).enqueue(new Callback<GcmSend>() {
			public void onResponse(Call<GcmSend> call, Response<GcmSend> response) {

				GcmSend result = response.body();
				String resultCode = result == null ? "999" : result.getResultCode();

				switch (resultCode) {
				case "000":
					Log.d("체크", "GcmSend()");

					break;
				case "001":
					Toast.makeText(getApplicationContext(), "파라미터 에러", Toast.LENGTH_LONG).show();
					break;
				case "999":
					Toast.makeText(getApplicationContext(), "서버에 접속할 수 없습니다.", Toast.LENGTH_LONG).show();
					break;
				}

			}

			public void onFailure(Call<GcmSend> call, Throwable t) {
				Log.i("GCM_SEND FAIL", String.valueOf(t.getMessage()));
			}
		});
	}

	/**
	 * 입출차 정보 저장 입차일경우:"1", 출차일경우:"2"
	 */

	private void saveInOutData(final String loginIdx, String readerCarNo, String carNo, String insertDate, String inoutDate, String imgPath, String location, String state) {

		// Every response re-enables the apply buttons, dismisses the loading dialog and refreshes
		// the car count before branching. "200" accepts an exit and requests the fee; "201" means
		// no entry record exists and opens InCarListActivity; "100" confirms an entry; "101" flags
		// a duplicate entry. The error codes re-arm detection.
		ParkingClient.getParkingService().saveInOutData(loginIdx, readerCarNo, carNo, insertDate, inoutDate, imgPath, location, state)
				.enqueue(new Callback<SetInOutDataSave>() {
					public void onResponse(Call<SetInOutDataSave> call, Response<SetInOutDataSave> response) {

						SetInOutDataSave inOutDataSave = response.body();
						String result = "", resultCode, nowTime = AppUtils.getTodayDateTime();
						btnApplyIn.setEnabled(true);
						btnApplyOut.setEnabled(true);

						loadingDialog.dismiss();

						loadParkingCount(PrefsStore.getLoginIdx(getApplicationContext()));

						resultCode = inOutDataSave == null ? "999" : inOutDataSave.getResultCode();

						switch (resultCode) {
						case "200":
							playSound(1);
							// Keeps the camera paused while the fee and payment panels are in use;
							// closing the panel, a zero-amount save or a successful payment result
							// sets ready back.
							ready = false;
							tvOutDate.setText(nowTime);
							tvOutCarNo.setText(inOutDataSave.getCarNo());
							selectDiscount.setText("할인율 선택");
							requestPayment(PrefsStore.getLoginIdx(getApplicationContext()), inOutDataSave.getCarNo(), discounts.isEmpty() ? "" : discounts.get(0).getIdx());
							break;
						case "201":
							result = "입차 정보 없음";
							Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
							tvOutDate.setText(nowTime);
							tvOutCarNo.setText(inOutDataSave.getCarNo());
							scheduleDetectEnable();
							playSound(2);
							// These extras use the keys that handleIntentExtras reads when this
							// screen resumes, with direction "2" for an exit.
							Intent intent = new Intent(getApplicationContext(), InCarListActivity.class);
							intent.putExtra("direction", "2");
							intent.putExtra("carplate", inOutDataSave.getCarNo());
							intent.putExtra("isRegistered", "false");
							intent.putExtra("accessTime", nowTime);
							startActivity(intent);

							break;
						case "100":
							tvInDate.setText(nowTime);
							tvInCarNo.setText(inOutDataSave.getCarNo());
							result = "입차 성공";
							Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
							playSound(0);

							break;
						case "101":
							result = "중복 입차";
							Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
							scheduleDetectEnable();
							break;
						case "001":
							result = "Parameter 에러";
							Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
							scheduleDetectEnable();
							break;
						case "999":

							result = "서버에 접속할 수 없습니다.";
							Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
							scheduleDetectEnable();
							break;
						}
					}

					public void onFailure(Call<SetInOutDataSave> call, Throwable t) {
						btnApplyIn.setEnabled(true);
						btnApplyOut.setEnabled(true);
						Log.i("InOutDataSave Fail", String.valueOf(t.getMessage()));
						Toast.makeText(getApplicationContext(), "네트워크 환경을 확인해주세요.", Toast.LENGTH_LONG).show();
						scheduleDetectEnable();
					}
				});
	}

	/**
	 * 결제 정보 저장
	 */

	private void saveBillingInfo(String loginIdx, String carNo, String InIdx, String OutIdx, String DiscountIdx, String totalPrice, String DiscountPrice, String Price,
			final String registerCheck, String RegisterIdx, String paymentType, String payappType) {

		// On "000": an unregistered, non-free car gets a paid toast and an exit notification with
		// the amount totalPrice minus discountAmount (for example 5000 − 1000 reports 4000원); a
		// free car gets the free-exit notification; a registered car gets neither. If the printer
		// box is checked, a settlement receipt follows.
		ParkingClient.getParkingService().saveBillingList(loginIdx, carNo, InIdx, OutIdx, DiscountIdx, totalPrice, DiscountPrice, Price, registerCheck, RegisterIdx, paymentType, payappType)
				.enqueue(new Callback<InfoBillingListSave>() {
					@Override
					public void onResponse(Call<InfoBillingListSave> call, Response<InfoBillingListSave> response) {

						InfoBillingListSave billingListSave = response.body();
						String result = "";

						String resultCode = billingListSave == null ? "999" : billingListSave.getResultCode();

						switch (resultCode) {
						case "000":

							if (registerCheck.equals("false") && !freeParking) {
								Toast.makeText(getApplicationContext(), "결제되었습니다.", Toast.LENGTH_LONG).show();
								sendGcm(paymentCarNoText.getText().toString(), "[정산차량]  " + paymentCarNoText.getText().toString() + " 차량이 출차 되었습니다. 주차 금액 : "
										+ (int) (PreviewActivity.this.totalPrice - discountAmount) + "원",
										PrefsStore.getTitle(getApplicationContext()), PrefsStore.getLon(getApplicationContext()), PrefsStore.getLat(getApplicationContext()));
							} else if (freeParking) {
								sendGcm(paymentCarNoText.getText().toString(), "[무료 차량]  " + paymentCarNoText.getText().toString() + " 차량이 출차 되었습니다.",
										PrefsStore.getTitle(getApplicationContext()), PrefsStore.getLon(getApplicationContext()), PrefsStore.getLat(getApplicationContext()));
							}
							if (printerCheck.isChecked()) {
								printReceiptAction();
							}

							break;

						case "999":

							result = "서버에 접속할 수 없습니다.";
							Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
							break;
						case "001":
							result = "Parameter 에러";
							Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
							break;
						}

					}

					@Override
					public void onFailure(Call<InfoBillingListSave> call, Throwable t) {
						Log.i("BillingListSave Fail", String.valueOf(t.getMessage()));
						Toast.makeText(getApplicationContext(), "네트워크 환경을 확인해주세요.", Toast.LENGTH_LONG).show();
					}
				});

	}

	/**
	 * Disables the parking-ticket button, then prints the settlement receipt using the current
	 * payment fields.
	 */
	private void printReceiptAction() {

		btnPrintReceipt.setEnabled(false);
		printReceipt(true, null, "영수증");// 정산용(true) 영수증 출력
	}

	/**
	 * idx is the plate currently shown on the label and is sent as the old plate. Confirm needs
	 * both it and the new plate to be non-empty. The date comes from the entry or exit label
	 * according to isIn.
	 */
	private void showCarNoDialog(final String carNoResult, final boolean isIn, final String idx) {
		CarNoChangeDialog.show(PreviewActivity.this, carNoResult, idx, new View.OnClickListener() {

			public void onClick(View v) {

				if (idx != null && !idx.equals("") && CarNoChangeDialog.getCarNo() != null && !CarNoChangeDialog.getCarNo().equals("")) {
					if (isIn)
						changeInOutData(PrefsStore.getLoginIdx(getApplicationContext()), idx, CarNoChangeDialog.getCarNo(), tvInDate.getText().toString());
					else
						changeInOutData(PrefsStore.getLoginIdx(getApplicationContext()), idx, CarNoChangeDialog.getCarNo(), tvOutDate.getText().toString());

					CarNoChangeDialog.dismissDialog();
				} else {
					Toast.makeText(getApplicationContext(), "변경하실 차량번호를 입력해주세요.", Toast.LENGTH_SHORT).show();
				}
			}
		}, new View.OnClickListener() {

			public void onClick(View v) {
				CarNoChangeDialog.dismissDialog();
			}
		});
	}

	/**
	 * 영수증 출력 isSettlement: true면 정산 영수증, false면 content 내용을 categoryName 제목으로 출력
	 */

	private void printReceipt(boolean isSettlement, String content, String categoryName) {

		// Does nothing but warn unless a connector exists and the mode is 3, the mode that
		// onDataReceived sets after creating a connector.
		ReceiptPrinter receiptPrinter = new ReceiptPrinter(PreviewActivity.this);

		if (MyApplication.getConnector() == null) {
			Toast.makeText(getApplicationContext(), "프린터가 연결되어 있지 않습니다. 설정에서 확인바랍니다.", Toast.LENGTH_LONG).show();
			return;
		}
		if (MyApplication.getMode() != 3) {
			Toast.makeText(getApplicationContext(), "프린터가 연결되어 있지 않습니다. 설정에서 확인바랍니다.", Toast.LENGTH_LONG).show();
			return;
		}

		// The settlement receipt uses the Base64 logo from prefs, the selected discount name ("없음"
		// when the label is empty or still the placeholder), and the integer value of totalPrice
		// minus discountAmount. Other receipts print content under categoryName.
		if (isSettlement) {
			Bitmap logo = null;
			if (PrefsStore.getPrinterImage(getApplicationContext()) != "") {
				byte[] logoBytes = Base64.decode(PrefsStore.getPrinterImage(getApplicationContext()), Base64.DEFAULT);
				logo = BitmapFactory.decodeByteArray(logoBytes, 0, logoBytes.length);
			}
			discountName = selectDiscount.getText().toString();
			if (discountName == null || discountName.equals("") || discountName.equals("할인율 선택")) {
				discountName = "없음";
			}
			receiptPrinter.printReceipt(categoryName, logo, paymentCarNoText.getText().toString(), carInDate, carOutDate, discountName, String.valueOf((int) (totalPrice - discountAmount)));
		} else {

			Bitmap logo = null;
			if (PrefsStore.getPrinterImage(getApplicationContext()) != "") {
				byte[] logoBytes = Base64.decode(PrefsStore.getPrinterImage(getApplicationContext()), Base64.DEFAULT);
				logo = BitmapFactory.decodeByteArray(logoBytes, 0, logoBytes.length);
			}
			receiptPrinter.printWithHeader(categoryName, content, logo);
		}
	}

	/**
	 * Entry saves with the accessTime and tempImagePath set at recognition, sends the notification
	 * and re-arms detection. Exit only saves, because the save's "200" branch keeps the camera
	 * paused for payment and "201" re-arms it. Cancel just re-arms.
	 */
	private PlateDialogListener getPlateDialogListener() {
		return new PlateDialogListener() {
			@Override
			public void onEnterIn(String carNo) {
				saveInOutData(PrefsStore.getLoginIdx(getApplicationContext()), carNo, carNo, accessTime, accessTime, tempImagePath, "1", "0");
				sendGcm(carNo, carNo + " 차량이 입차 되었습니다.", PrefsStore.getTitle(getApplicationContext()), PrefsStore.getLon(getApplicationContext()),
						PrefsStore.getLat(getApplicationContext()));
				btnPrintReceipt.setEnabled(true);
				carNoEdit.setText("");
				plateDialog.dismiss();
				ready = true;

			}

			@Override
			public void onCancel() {

				plateDialog.dismiss();
				ready = true;

			}

			@Override
			public void onEnterOut(String carNo) {
				saveInOutData(PrefsStore.getLoginIdx(getApplicationContext()), carNo, carNo, accessTime, accessTime, tempImagePath, "2", "0");
				plateDialog.dismiss();
			}
		};
	}

	private EventDialogListener getEventDialogListener() {
		return new EventDialogListener() {
			@Override
			public void onEventClosed() {
				eventDialog.dismiss();
			}
		};
	}

	/**
	 * onSearchResult forwards to manualSearch, which fills the dialog's adapter. onPlateSelected
	 * puts the plate in the edit field and clicks an apply button, whose handler reads the field
	 * 100 ms later.
	 */
	private ManualSearchListener getManualSearchListener() {
		return new ManualSearchListener() {
			@Override
			public void onSearchResult(String carNo, SearchRegisterCarAdapter adapter) {
				manualSearch(PrefsStore.getLoginIdx(getApplicationContext()), carNo, adapter);
			}

			@Override
			public void onPlateSelected(String carNo, String direction) {
				carNoEdit.setText(carNo);
				if (direction == "IN") {
					btnApplyIn.performClick();
				} else {
					btnApplyOut.performClick();
				}
				manualSearchDialog.dismiss();
			}
		};
	}

	/**
	 * Returns 1 when no popup time is stored, 2 when now is past the stored "yyyyMMddHHmm" time, 3
	 * when it is not yet reached, and 0 when the stored text cannot be parsed.
	 */
	private int calcTimeState() {

		Date now = new Date();
		SimpleDateFormat transFormat = new SimpleDateFormat("yyyyMMddHHmm", Locale.KOREA);
		int timeState = 0;
		// 저장된 시간이 없는 경우 return 1
		if (PrefsStore.getPopupAdTime(getApplicationContext()).equals("")) {
			timeState = 1;
		} else {
			// 현재시간과 저장된 시간을 비교해 return 0, 2, 3
			try {
				Date popupAdTime = transFormat.parse(PrefsStore.getPopupAdTime(getApplicationContext()));
				if (now.getTime() > popupAdTime.getTime()) {
					// 1. 광고 재생 return 2
					timeState = 2;

				} else {
					// 2. 광고 재생 안함 return 3
					timeState = 3;
				}
			} catch (ParseException e) {
				e.printStackTrace();
				timeState = 0;
			}
		}
		return timeState;
	}

	/**
	 * Does nothing, including rescheduling itself, when the stored user check is true. Example:
	 * with nothing stored it saves now + 1 minute; the run 60 s later finds that time passed,
	 * opens PopupAdActivity and stores now + 3 hours; later runs get 3 until then. States 0 and 3
	 * only reschedule.
	 */
	Runnable popupAdRunnable = new Runnable() {
		@Override
		public void run() {
			if (PrefsStore.getLprUserCheck(getApplicationContext()) == null || PrefsStore.getLprUserCheck(getApplicationContext()) == false) {
				Date now = new Date();
				SimpleDateFormat transFormat = new SimpleDateFormat("yyyyMMddHHmm", Locale.KOREA);

				switch (calcTimeState()) {
				case 1: // 현재 시간 + 1분 저장
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(now);
					calendar.add(Calendar.MINUTE, 1);

					String popupTime = transFormat.format(calendar.getTime());
					PrefsStore.setPopupAdTime(getApplicationContext(), popupTime);
					break;

				case 2:

					try {
						Calendar nowCal = Calendar.getInstance();
						nowCal.setTime(now);
						nowCal.add(Calendar.HOUR, 3);
						String nextTime = transFormat.format(nowCal.getTime());
						PrefsStore.setPopupAdTime(getApplicationContext(), nextTime);

						Intent intent = new Intent(getApplicationContext(), PopupAdActivity.class);
						startActivity(intent);
					} catch (IllegalStateException e) {
						Log.e("TimerRunnable", String.valueOf(e.getMessage()));
					}

					break;

				default:
					break;
				}
				handler.postDelayed(popupAdRunnable, popupAdInterval);
			}
		}
	};

	/**
	 * Expects exactly four corners. It is true when the two leftmost corners share an x within 20
	 * px, and likewise the two rightmost, the two topmost and the two bottommost. Example:
	 * (0,0),(200,5),(3,100),(198,104) gives x gaps 3 and 2 and y gaps 5 and 4, so true; a square
	 * rotated by 45° fails.
	 */
	private boolean isSquare(Point[] pointArr) {
		Point[] byX = sortPoints(pointArr, 0);
		Point[] byY = sortPoints(pointArr, 1);

		if (Math.abs(byX[0].x - byX[1].x) < 20 && Math.abs(byX[2].x - byX[3].x) < 20 && Math.abs(byY[0].y - byY[1].y) < 20 && Math.abs(byY[2].y - byY[3].y) < 20) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Bubble sort on a copy, by x for axis 0 and by y for axis 1; any other axis returns the
	 * unsorted copy. The input array is never reordered.
	 */
	private Point[] sortPoints(Point[] unsortedPointArray, int axis) {
		Point[] sortedPointArray = Arrays.copyOf(unsortedPointArray, unsortedPointArray.length);
		Point tempPoint;

		if (axis == 0) {

			for (int i = 1; i < unsortedPointArray.length; i++) {
				for (int j = 1; j < unsortedPointArray.length - (i - 1); j++) {
					if (sortedPointArray[j - 1].x > sortedPointArray[j].x) {
						tempPoint = sortedPointArray[j - 1];
						sortedPointArray[j - 1] = sortedPointArray[j];
						sortedPointArray[j] = tempPoint;
					}
				}
			}
		} else if (axis == 1) {

			for (int i = 1; i < unsortedPointArray.length; i++) {
				for (int j = 1; j < unsortedPointArray.length - (i - 1); j++) {
					if (sortedPointArray[j - 1].y > sortedPointArray[j].y) {
						tempPoint = sortedPointArray[j - 1];
						sortedPointArray[j - 1] = sortedPointArray[j];
						sortedPointArray[j] = tempPoint;
					}
				}
			}
		}
		return sortedPointArray;
	}

	/**
	 * 할인율 정보요청
	 */

	private void loadDiscounts(String loginIdx) {
		// On "000" the discount list is replaced; on any other code or a failure the previous list
		// stays.
		ParkingClient.getParkingService().loadDiscount(loginIdx).enqueue(new Callback<SetDiscountLoad>() {
			@Override
			public void onResponse(Call<SetDiscountLoad> call, Response<SetDiscountLoad> response) {
				SetDiscountLoad discountLoad = response.body();

				String resultCode = discountLoad == null ? "999" : discountLoad.getResultCode();

				switch (resultCode) {

				case "000":
					discounts = discountLoad.getDiscounts();
					break;
				case "003":
					Toast.makeText(getApplicationContext(), "존재하지 않는 데이터입니다.", Toast.LENGTH_LONG).show();
					break;
				case "001":
					Toast.makeText(getApplicationContext(), "Parameter 에러", Toast.LENGTH_LONG).show();
					break;
				case "999":
					Toast.makeText(getApplicationContext(), "서버에 접속할 수 없습니다.", Toast.LENGTH_LONG).show();
					break;
				}
			}

			@Override
			public void onFailure(Call<SetDiscountLoad> call, Throwable t) {
				Log.i("fail", String.valueOf(t.getMessage()));
				Toast.makeText(getApplicationContext(), "네트워크 환경을 확인해주세요.", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * 주차 면수 정보요청 총 주차면수와 현재 입차된 주차면수를 보여준다.
	 */

	private void loadParkingCount(String loginIdx) {
		// The two labels read together as " ( count / max )", for example " ( 12 / 50 )".
		ParkingClient.getParkingService().loadParkingCar(loginIdx).enqueue(new Callback<GetParkingCar>() {
			@Override
			public void onResponse(Call<GetParkingCar> call, Response<GetParkingCar> response) {
				GetParkingCar parkingCar = response.body();

				String resultCode = parkingCar == null ? "999" : parkingCar.getResultCode();
				switch (resultCode) {
				case "000":
					carCountText.setText(" ( " + parkingCar.getCarCount() + " / ");
					maxCountText.setText(parkingCar.getMaxCount() + " )");
					break;
				case "001":
					Toast.makeText(getApplicationContext(), "Parameter 에러", Toast.LENGTH_LONG).show();
					break;
				case "002":
					Log.d("GetParkingCar", "db오류");
					break;
				case "999":
					Toast.makeText(getApplicationContext(), "서버에 접속할 수 없습니다.", Toast.LENGTH_LONG).show();
					break;
				}

			}

			@Override
			public void onFailure(Call<GetParkingCar> call, Throwable t) {
				Log.i("GetParkingCar Fail", String.valueOf(t.getMessage()));
				Toast.makeText(getApplicationContext(), "네트워크 환경을 확인해주세요.", Toast.LENGTH_LONG).show();
			}
		});
	}

	private void checkPrinter(String address) {
		// Here "999" means the server reports the printer as not registered. On "000" the
		// connection starts only while Bluetooth is on. The printer button calls this once for
		// each paired address, so several registered devices may each start a connect.
		ParkingClient.getParkingService().checkPrinterRegistered(address.trim()).enqueue(new Callback<IsRegistedPrinter>() {

			@Override
			public void onResponse(Call<IsRegistedPrinter> call, Response<IsRegistedPrinter> response) {
				IsRegistedPrinter registration = response.body();

				if (registration == null) {
					Toast.makeText(getApplicationContext(), "서버에 접속할 수 없습니다.", Toast.LENGTH_LONG).show();
					return;
				}

				String resultCode = registration.getResultCode();
				switch (resultCode) {
				case "000":
					// 등록된 프린터
					if (printerManager.isBluetoothEnabled()) {
						printerManager.connect(address);
					}
					break;
				case "001":
					Toast.makeText(getApplicationContext(), "잘못된 데이터 형식입니다.", Toast.LENGTH_LONG).show();
					break;
				case "999":
					// 등록된 프린터가 아님
					Toast.makeText(getApplicationContext(), "해당 프린터는 등록된 프린터가 아닙니다.\n먼저 프린터를 등록해주십시오.(문의 : 예시컴퍼니(주))", Toast.LENGTH_LONG).show();
					break;

				}

			}

			@Override
			public void onFailure(Call<IsRegistedPrinter> call, Throwable t) {

				Log.i("IsRegistedPrinter Fail", String.valueOf(t.getMessage()));

				Toast.makeText(getApplicationContext(), "네트워크 환경을 확인해주세요.", Toast.LENGTH_LONG).show();

			}
		});
	}

	/**
	 * Writes the current gray frame to temp.jpg, decodes it back into a Bitmap and passes it to
	 * crop and upload. It runs on the camera-frame thread; only the upload itself is asynchronous.
	 */
	private void captureImage() {

		File destination = createTempFile();
		Imgcodecs.imwrite(destination.toString(), matFrame);
		Bitmap bitmap = BitmapFactory.decodeFile(destination.getPath());
		saveCroppedImage(destination, bitmap);

	}

	/**
	 * Example: 240 dp at density 3.0 gives 720 px; the result is truncated to an int.
	 */
	public int dpToPx(float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	@Override
	public Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame) {
		matFrame = inputFrame.gray();
		if (detectEnabled) {
			if (detectRect != null) {
				// The submat shares pixels with matFrame, so the outline drawn on guideArea shows
				// in the returned frame.
				Mat guideArea = matFrame.submat(detectRect);

				if (ready) {

					// 가이드 영역에서 사각형 윤곽(번호판 후보)을 찾는다
					Imgproc.pyrDown(guideArea, matDown, new Size(guideArea.cols() / 2, guideArea.rows() / 2));
					Imgproc.pyrUp(matDown, matUp, guideArea.size());
					Imgproc.Canny(matUp, matGray, 0.0, cannyHighThreshold);

					// One dilation closes small gaps in edges so plate borders form closed
					// contours.
					Imgproc.dilate(matGray, matGray, new Mat(), new Point(-1.0, 1.0), 1);

					// findContours is given a copy, so matGray keeps the edge map.
					matCopy = matGray.clone();

					List<MatOfPoint> contours = new ArrayList<MatOfPoint>();
					Mat hierarchy = new Mat();

					Imgproc.findContours(matCopy, contours, hierarchy, Imgproc.RETR_LIST, Imgproc.CHAIN_APPROX_SIMPLE);

					for (MatOfPoint contour : contours) {
						Imgproc.isContourConvex(contour);
						MatOfPoint2f point2f = new MatOfPoint2f(contour.toArray());
						// Epsilon is 2% of the perimeter; an 800 px contour is simplified with a
						// 16 px tolerance, so a plate border collapses to about 4 points.
						Imgproc.approxPolyDP(point2f, squareFinder, Imgproc.arcLength(point2f, true) * 0.02, true);
						// Contours under 20 000 px² (for example smaller than 200x100) are skipped
						// before the corner test.
						if (Math.abs(Imgproc.contourArea(contour)) < 20000.0) {
							continue;
						}
						int detectedSize = (int) squareFinder.total();
						Point[] corners = squareFinder.toArray();

						if (detectedSize == 4 && isSquare(corners)) {
							// Set before the capture so later frames skip detection, and so an OCR
							// success opens the confirmation dialog instead of saving directly.
							ready = false;
							detecting = true;

							captureImage();

							MatOfPoint approxCurve = new MatOfPoint();
							squareFinder.convertTo(approxCurve, CvType.CV_32S);
							Imgproc.drawContours(guideArea, Arrays.asList(new MatOfPoint[] { approxCurve }), -1, new Scalar(255.0, 0.0, 0.0), 7);
							break;
						}
					}
				}
			} else {
				updateDetectRect();
			}

		} else {
			detecting = false;
		}
		return matFrame;
	}

	/**
	 * Makes sure a one-byte ".nomedia" file exists in the files directory, then always returns the
	 * same temp.jpg there, so each capture overwrites the previous one. Write errors are only
	 * printed.
	 */
	private File createTempFile() {
		File noMediaFile = new File(this.getApplicationContext().getFilesDir(), ".nomedia");
		if (!noMediaFile.exists()) {
			byte[] data = new byte[1];

			try {
				FileOutputStream fos = new FileOutputStream(noMediaFile);
				fos.write(data);
				fos.flush();
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return new File(getApplication().getFilesDir(), "temp.jpg");
	}

	private void takePicture() {
		final File destination = createTempFile();
		// Takes a full-resolution still, restarts the preview inside the callback, then decodes,
		// crops and uploads. detecting is left as it is, so button-driven OCR saves by applyMode.
		cameraView.takePicture(new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				camera.startPreview();
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				saveCroppedImage(destination, bitmap);
			}
		});
	}

	private void loadAdsForParkingLot() {
		// Requests the ads of the category string "주차 정산기".
		loadAds("주차 정산기");
	}

	/**
	 * 광고 정보요청 광고 이미지를 보여준다.
	 */
	private void loadAds(String advType) {
		// On a body, rebuilds advItems and handler, then, on a worker thread (network I/O cannot
		// run on the UI thread), downloads bitmaps for enabled type "0" ads. Enabled types "1" or
		// "2" post popupAdRunnable after 10 ms. If type is still -1 (no type "0" ad, or the last
		// one failed to decode), rotation is not started.
		AdvertisementClient.getAdvertisementService().loadAdvertisements(advType).enqueue(new Callback<List<Adv>>() {
			@Override
			public void onResponse(Call<List<Adv>> call, Response<List<Adv>> response) {

				if (response.body() != null) {

					final List<Adv> ads = response.body();

					advItems = new ArrayList<AdvItem>();
					// Created on the thread that runs the Retrofit callback, the main thread on
					// Android, so the runnables posted through it run there.
					handler = new Handler();
					new Thread(new Runnable() {
						@Override
						public void run() {
							int type = -1;
							boolean isExistEvent = false;

							for (Adv ad : ads) {
								if (ad.getType().equals("0") && ad.getEnabled().equals("true")) {
									try {
										type = 0;
										String linkUrl = URLDecoder.decode(ad.getLinkUrl(), "UTF-8");
										String dataUrl = ad.getDataUrl() == null ? null : URLDecoder.decode(ad.getDataUrl(), "UTF-8");
										currentAdv = new AdvItem(ad.getTitle(), ad.getType(), ad.getTime(), linkUrl, dataUrl, ad.getWeight(), ad.getEnabled());
										if (ad.getDataUrl() != null) {
											// The image base comes from the system property
											// "torlevio.ad.url" with a built-in default, and the
											// decoded data URL is appended to it.
											currentAdv.setBitmap(downloadBitmap(System.getProperty("torlevio.ad.url", "http://203.0.113.10:8081/") + dataUrl));
										}
										advItems.add(currentAdv);
									} catch (UnsupportedEncodingException e) {
										type = -1;
										e.printStackTrace();
									}

								} else if ((ad.getType().equals("1") || ad.getType().equals("2")) && ad.getEnabled().equals("true")) {
									isExistEvent = true;
								}

							}
							if (type == -1) {
								Log.d("통신 오류", "type : " + type);
							} else {
								// The message only signals advHandler to start rotation; its type
								// and list arguments are not read there.
								advHandler.obtainMessage(type, ads).sendToTarget();
							}
							if (isExistEvent) {
								handler.postDelayed(popupAdRunnable, 10);
							}

						}

					}).start();
				}
			}

			@Override
			public void onFailure(Call<List<Adv>> call, Throwable t) {
				Toast.makeText(getApplicationContext(), "네트워크 환경을 확인해주세요.", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Returns null on an IOException or when the stream is not a decodable image; such ads are
	 * skipped during rotation.
	 */
	private Bitmap downloadBitmap(String url) {
		try {
			URLConnection connection = new URL(url).openConnection();
			connection.connect();
			BufferedInputStream in = new BufferedInputStream(connection.getInputStream());
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * First decides on the event notice. With no stored date, or a stored "yyyy-MM-dd" date at
	 * least one whole day away, the notice is loaded. Otherwise, if a pay id is stored and the
	 * payment app package is missing, a non-cancelable install prompt is shown.
	 */
	private void checkPayAppInstalled() {

		if (PrefsStore.getEventNotice(getApplicationContext()).equals("")) {
			// 공지사항 받아오기
			loadEventNotice();
		} else {
			// 과거 날짜와 현재 날짜를 비교해 차이의 절대값(일)을 구함.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			try {
				Date to = new Date();
				Date from = dateFormat.parse(PrefsStore.getEventNotice(getApplicationContext()));
				// Whole days, with the division truncating toward zero: 47 hours gives 1, 23 hours
				// gives 0.
				long diff = Math.abs((to.getTime() - from.getTime()) / (24 * 60 * 60 * 1000));
				if (diff >= 1) {
					// 공지사항 받아오기
					loadEventNotice();
				} else {
					if (!PrefsStore.getPayId(getApplicationContext()).equals("")) {
						if (isPayAppInstalled() == false) {
							new AlertDialog.Builder(PreviewActivity.this).setTitle("페이앱 설치안내")
									.setMessage("페이앱이 설치되지 않았습니다. 페이앱을 설치하고 로그인해주세요.").setCancelable(false)
									.setPositiveButton("설치하기", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {

											Intent intent = new Intent(Intent.ACTION_VIEW,
													Uri.parse("https://play.google.com/store/apps/details?id=com.udid.payapp"));
											startActivity(intent);

										}
									}).setNegativeButton("취소", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {

										}
									}).show();
						}
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	private void loadEventNotice() {
		// On "000" it builds parallel title and content lists from the notices and shows a
		// non-cancelable dialog, which closes through eventListener. "002" means there are no
		// notices and is only logged.
		ParkingClient.getParkingService().loadEventNotice().enqueue(new Callback<EventNotice>() {
			@Override
			public void onResponse(Call<EventNotice> call, Response<EventNotice> response) {
				EventNotice eventNotice = response.body();
				String result = "";

				String resultCode = eventNotice == null ? "999" : eventNotice.getResultCode();
				switch (resultCode) {
				case "000":
					eventTitles = new ArrayList<String>();
					eventContents = new ArrayList<String>();
					for (Notice notice : eventNotice.getEventNotices()) {
						eventTitles.add(notice.getEventTitle());
						eventContents.add(notice.getEventContent());
					}
					eventDialog = new EventNoticeDialog(PreviewActivity.this, eventTitles, eventContents, eventListener);
					eventDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					eventDialog.show();
					eventDialog.setCancelable(false);
					break;

				case "002":
					Log.d("공지사항", "공지사항이 없습니다.");
					break;
				case "999":
					result = "네트워크 환경을 확인해주세요.";
					Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
					break;
				}

			}

			@Override
			public void onFailure(Call<EventNotice> call, Throwable t) {
				Log.i("EventNotice Fail", String.valueOf(t.getMessage()));
				Toast.makeText(getApplicationContext(), "47네트워크 환경을 확인해주세요.", Toast.LENGTH_LONG).show();
			}
		});

	}

	/**
	 * True when package info lookup succeeds for the payment app's package; NameNotFoundException
	 * gives false.
	 */
	private boolean isPayAppInstalled() {
		PackageManager packageManager = this.getPackageManager();

		try {
			if (packageManager.getPackageInfo("com.udid.payapp", PackageManager.GET_SIGNATURES) != null) {
				return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return false;
	}

	/**
	 * Sleeps 2.5 s on a new thread, then sets ready so onCameraFrame resumes detection.
	 * Overlapping calls each simply set it true again.
	 */
	private void scheduleDetectEnable() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				ready = true;

			}
		}).start();
	}

	private void connectPrinter() {
		// Disconnect sets mode 0, shows check_printer02 and makes the printer button clickable.
		// Connect stores the socket and, for a bonded device, shows check_printer01, locks the
		// button and writes three fixed byte sequences. onDataReceived is the only place that sets
		// mode 3, which printReceipt requires.
		printerManager = MyApplication.connectPrinter(MyApplication.getAppContext(), new PrinterCallback() {

			@Override
			public void onStart() {

			}

			@Override
			public void onDeviceFound(BluetoothDevice device) {

			}

			@Override
			public void onDisconnected(BluetoothDevice device) {

				Context ctx = getApplicationContext();
				if (ctx != null) {
					MyApplication.setMode(0);
					// The callback may arrive off the UI thread, so the background change is
					// posted to it.
					runOnUiThread(new Runnable() {
						public void run() {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

								printerLayout.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.check_printer02));
							} else {
								printerLayout.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.check_printer02));
							}
						}
					});

					btnPrinter.setClickable(true);
				}

			}

			@Override
			public void onConnected(BluetoothDevice device) {
				MyApplication.setSocket(printerManager.getSocket());

				BluetoothSocket socket = MyApplication.getSocket();

				if (socket != null && socket.getRemoteDevice().getBondState() == BluetoothDevice.BOND_BONDED) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

						printerLayout.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.check_printer01));
					} else {
						printerLayout.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.check_printer01));
					}

					btnPrinter.setClickable(false);

					try {
						socket.getOutputStream().write(new byte[] { 0x1b, 0x2b });
						socket.getOutputStream().write(new byte[] { 0x1e, ' ' });
						socket.getOutputStream().write(new byte[] { 0x1b, 0x74, 13 });

					} catch (IOException e) {
						Toast.makeText(getApplicationContext(), "Hello " + device.getName() + " failure!", Toast.LENGTH_SHORT).show();
					}
				}

			}

			@Override
			public void onReady() {

			}

			@Override
			public void onClosed() {

			}

			@Override
			public void onStop() {

			}

			@Override
			public void onDiscoveryFinished() {

			}

			@Override
			public void onDataReceived(byte[] data) {
				int i;
				String result = "";
				for (i = 0; i < data.length; i++) {
					// Logs each byte as a signed decimal; for example {65, -1} logs "65 -1 ".
					result = result + data[i] + " ";
				}
				Log.d("PAY_LPR_LOG", "Read Data : " + result);

				// Decodes the bytes with the platform default charset before matching.
				String text = new String(data, 0, data.length);

				// "5804" creates a Bluetooth connector and "5805" a Wi-Fi connector. Any other
				// text returns before mode 3 is set, so printing stays blocked.
				if (text.contains("5804")) {
					MyApplication.newBluetoothConnector(new ConnectionListener() {

						@Override
						public void onError(String message) {

						}

						@Override
						public void onSuccess() {

						}
					});
				} else if (text.contains("5805")) {
					MyApplication.newWifiConnector(new ConnectionListener() {

						@Override
						public void onError(String message) {

						}

						@Override
						public void onSuccess() {

						}
					});
				} else {
					return;
				}

				MyApplication.setMode(3);
			}

			@Override
			public void onError(String message) {
				Log.e("PAY_LPR_LOG", "Error : " + message);
			}
		});

		printerManager.isBluetoothEnabled();

	}

	/**
	 * Maps the guide box from screen pixels into camera-frame pixels by dividing by the view
	 * scale, subtracting the centering offsets, and padding 50/scale on every side. Example: scale
	 * 2, box at (300,500) and 480x200, with zero offsets, gives a rect at (125,225) of size
	 * 290x150. It runs on camera start and whenever onCameraFrame finds the rect null.
	 */
	private void updateDetectRect() {
		int detectWidth = guideBoxImage.getMeasuredWidth();
		int detectHeight = guideBoxImage.getMeasuredHeight();
		Rect visibleFrame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
		// The top of the visible frame is the status bar height, so subtracting it turns screen y
		// into window y.
		int statusBarHeight = visibleFrame.top;
		float zoomScale = cameraView.getScale();
		// 가이드 박스의 화면 좌표를 카메라 프레임 좌표로 변환
		float pX = (middleLayout.getWidth() * zoomScale - guideBoxImage.getWidth() * zoomScale) / 2;
		float offsetX = Math.abs((cameraView.getInitWidth() * zoomScale - cameraView.getWidth()) / 2 - pX);
		float offsetY = Math.abs((cameraView.getInitHeight() * zoomScale - cameraView.getHeight()) / 2);
		int[] location = new int[2];
		guideBoxImage.getLocationOnScreen(location);
		int x = location[0], y = location[1] - statusBarHeight;
		float crop = 50.0F / zoomScale;
		float extra = 100.0F / zoomScale;
		detectRect = new org.opencv.core.Rect((int) (x / zoomScale - crop - offsetX), (int) (y / zoomScale - crop - offsetY),
				(int) (detectWidth / zoomScale + extra), (int) (detectHeight / zoomScale + extra));

	}

	private void loadTitle(String loginIdx) {

		// On "000" the full title and the coordinates go to prefs, where sendGcm calls read them,
		// and the car count is loaded. A title longer than 8 characters is shown as its first 9
		// plus "...". "003" stores only the title.
		ParkingClient.getParkingService().loadTitle(loginIdx).enqueue(new Callback<SetTitleLoad>() {
			@Override
			public void onResponse(Call<SetTitleLoad> call, Response<SetTitleLoad> response) {
				SetTitleLoad title = response.body();
				String result = "", titleStr = "";

				String resultCode = title == null ? "999" : title.getResultCode();

				switch (resultCode) {
				case "000":
					titleStr = title.getTitle();
					if (title.getTitle().length() > 8) {
						titleStr = title.getTitle().substring(0, 9) + "...";
					}

					PrefsStore.setTitle(getApplicationContext(), title.getTitle());
					PrefsStore.setLon(getApplicationContext(), title.getLon());
					PrefsStore.setLat(getApplicationContext(), title.getLat());
					tvTitle.setText(titleStr);
					loadParkingCount(loginIdx);
					break;
				case "003":
					PrefsStore.setTitle(getApplicationContext(), title.getTitle());

					result = "타이틀을 기본값으로 설정합니다.";
					Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
					break;
				case "001":
					Toast.makeText(getApplicationContext(), "Parameter 에러", Toast.LENGTH_LONG).show();
					break;
				case "999":
					result = "서버에 접속할 수 없습니다.";
					Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
					break;
				}
			}

			@Override
			public void onFailure(Call<SetTitleLoad> call, Throwable t) {
				Log.i("TitleLoad Fail", String.valueOf(t.getMessage()));
				Toast.makeText(getApplicationContext(), "네트워크 환경을 확인해주세요.", Toast.LENGTH_LONG).show();
			}
		});
	}

	private void loadReceipt(String loginIdx) {
		ParkingClient.getParkingService().loadReceipt(loginIdx).enqueue(new Callback<SetReceiptLoad>() {
			@Override
			public void onResponse(Call<SetReceiptLoad> call, Response<SetReceiptLoad> response) {

				SetReceiptLoad setReceiptLoad = response.body();

				String resultCode = setReceiptLoad == null ? "999" : setReceiptLoad.getResultCode();

				switch (resultCode) {
				case "000":

					// Null header fields become "" before they reach PrinterHolder.
					PrinterHolder.setPrinterInfo(
							setReceiptLoad.getDescName() == null ? "" : setReceiptLoad.getDescName(),
							setReceiptLoad.getDescAddress() == null ? "" : setReceiptLoad.getDescAddress(),
							setReceiptLoad.getDescCall() == null ? "" : setReceiptLoad.getDescCall(),
							setReceiptLoad.getDescMemo() == null ? "" : setReceiptLoad.getDescMemo());
					break;
				case "003":
					Toast.makeText(getApplicationContext(), "데이터가 없습니다.", Toast.LENGTH_LONG).show();
					break;
				case "001":
					Toast.makeText(getApplicationContext(), "Parameter 에러", Toast.LENGTH_LONG).show();
					break;
				case "999":
					Toast.makeText(getApplicationContext(), "서버에 접속할 수 없습니다.", Toast.LENGTH_LONG).show();
					break;
				}
			}

			@Override
			public void onFailure(Call<SetReceiptLoad> call, Throwable t) {
				Log.i("SetReceiptLoad Fail", String.valueOf(t.getMessage()));
				Toast.makeText(getApplicationContext(), "네트워크 환경을 확인해주세요.", Toast.LENGTH_LONG).show();
			}
		});
	}

	private void loadBilling(String loginIdx) {
		// Both "000" and "003" build billingInfo, which showPayment and printBillingSlip read. On
		// other codes the previous value stays.
		ParkingClient.getParkingService().loadBilling(loginIdx).enqueue(new Callback<SetBillingLoad>() {

			@Override
			public void onResponse(Call<SetBillingLoad> call, Response<SetBillingLoad> response) {
				SetBillingLoad setBillingLoad = response.body();

				String resultCode = setBillingLoad == null ? "999" : setBillingLoad.getResultCode();

				switch (resultCode) {
				case "000":
					billingInfo = new BillingInfo(setBillingLoad.getFirstTime(), setBillingLoad.getFirstPrice(), setBillingLoad.getDiviseTime(),
							setBillingLoad.getDivisePrice(), setBillingLoad.getTotalMaxPrice());
					break;
				case "003":
					billingInfo = new BillingInfo(setBillingLoad.getFirstTime(), setBillingLoad.getFirstPrice(), setBillingLoad.getDiviseTime(),
							setBillingLoad.getDivisePrice(), setBillingLoad.getTotalMaxPrice());
					break;
				case "001":
					Toast.makeText(getApplicationContext(), "Parameter 에러", Toast.LENGTH_LONG).show();
					break;
				case "999":
					Toast.makeText(getApplicationContext(), "서버에 접속할 수 없습니다.", Toast.LENGTH_LONG).show();
					break;
				}
			}

			@Override
			public void onFailure(Call<SetBillingLoad> call, Throwable t) {
				Log.i("BillingLoad Fail", String.valueOf(t.getMessage()));
				Toast.makeText(getApplicationContext(), "네트워크 환경을 확인해주세요.", Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void onCameraViewStopped() {

	}

	@Override
	public void onCameraViewStarted(int width, int height) {
		// The seek bar range follows the camera's maximum zoom; the guide rect is recomputed now
		// that the view has its size.
		zoomSeekBar.setMax(cameraView.getMaxZoom());
		updateDetectRect();
	}

	@Override
	public void onBackPressed() {
		long currentTime = System.currentTimeMillis();
		if (currentTime - lastBackPressTime > 1000) {
			lastBackPressTime = currentTime;
			ToastUtil.showToast(getApplicationContext(), "이전 버튼을 한번 더 누르시면 종료됩니다.");
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Needs an entry plate on the label. The first-price text is "무료" when free minutes are above
	 * 0 and the first price is 0, otherwise " N원". The slip is printed as a non-settlement receipt
	 * titled "주차권".
	 */
	public void printBillingSlip() {

		if (tvInCarNo.getText().equals("")) {
			Toast.makeText(getApplicationContext(), "입차한 차량번호가 없습니다.", Toast.LENGTH_LONG).show();
		} else {
			String firstPriceText = " " + billingInfo.firstPrice + "원";
			if (Integer.parseInt(billingInfo.firstTime) > 0 && Integer.parseInt(billingInfo.firstPrice) == 0) {
				firstPriceText = "무료";
			}
			String slip = "";
			slip += "\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\n";
			slip += "차량번호 : " + tvInCarNo.getText() + "\n";
			slip += "날짜 : " + tvInDate.getText() + "\n";
			slip += "기본요금 : " + billingInfo.firstTime + "분 " + firstPriceText + "\n           " + billingInfo.diviseTime + "분당 " + billingInfo.divisePrice + "원\n";
			slip += "\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\u3161\n";
			printReceipt(false, slip, "주차권");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview_control);
		cameraView = findViewById(R.id.camerapreview);
		cameraView.setVisibility(View.VISIBLE);
		cameraView.setCvCameraViewListener(this);

		// onResume calls this directly with SUCCESS after static OpenCV init, so the working Mats
		// are reallocated and the view re-enabled on every resume.
		openCvLoader = new BaseLoaderCallback(this) {
			@Override
			public void onManagerConnected(int status) {
				switch (status) {
				case LoaderCallbackInterface.SUCCESS: {
					Log.v("loader-log", "Loader interface success");
					matGray = new Mat();
					matDown = new Mat();
					matUp = new Mat();
					matCopy = new Mat();
					squareFinder = new MatOfPoint2f();
					cameraView.enableView();
				}
					break;
				default: {
					super.onManagerConnected(status);
				}
					break;
				}
			}
		};

		btnHelpClose = findViewById(R.id.btn_help_close);
		selectPaymentLayout = findViewById(R.id.select_payment);
		layoutHelp = findViewById(R.id.layout_help);
		btnHelp = findViewById(R.id.btn_help);
		btnApplyIn = findViewById(R.id.btn_apply_in);
		btnApplyOut = findViewById(R.id.btn_apply_out);
		btnInManualSearch = findViewById(R.id.btn_in_manual_search);
		btnOutManualSearch = findViewById(R.id.btn_out_manual_search);
		carNoEdit = findViewById(R.id.ed_insert_carno);
		zoomSeekBar = findViewById(R.id.sb_zoom_level);
		infoInLayout = findViewById(R.id.info_in_layout);
		infoOutLayout = findViewById(R.id.info_out_layout);
		tvInDate = findViewById(R.id.tv_in_date);
		tvInCarNo = findViewById(R.id.tv_in_carNo);
		tvOutDate = findViewById(R.id.tv_out_date);
		tvOutCarNo = findViewById(R.id.tv_out_carNo);
		settingLayout = findViewById(R.id.setting_layout);
		middleLayout = findViewById(R.id.middlelayout);
		btnBoard = findViewById(R.id.btn_board);
		tvTitle = findViewById(R.id.tv_title);
		carCountText = findViewById(R.id.carCount);
		maxCountText = findViewById(R.id.maxCount);
		adImage = findViewById(R.id.imgAD);
		guideBoxImage = findViewById(R.id.guideBoxImage);
		paymentLayout = findViewById(R.id.payment_layout);
		discountLayout = findViewById(R.id.discount_layout);
		btnAddDiscount = findViewById(R.id.btn_addDiscount);
		paymentCheck = findViewById(R.id.payment_check);
		discountList = findViewById(R.id.discountList);
		selectDiscount = findViewById(R.id.select_discount);
		totalPriceText = findViewById(R.id.total_price);
		paymentCarNoText = findViewById(R.id.payment_carNo);
		usingTimeText = findViewById(R.id.using_time);
		baseTimeText = findViewById(R.id.base_time);
		btnPrinter = findViewById(R.id.btn_printer);
		printerLayout = findViewById(R.id.printer_background);
		btnPaymentClose = findViewById(R.id.payment_close);
		btnSelectPaymentClose = findViewById(R.id.select_payment_close);
		printerCheck = findViewById(R.id.printer_check);
		inCarTimeText = findViewById(R.id.inCarTime);
		outCarTimeText = findViewById(R.id.outCarTime);

		btnPayment1 = findViewById(R.id.btn_payment1);
		btnPayment2 = findViewById(R.id.btn_payment2);
		btnPayment3 = findViewById(R.id.btn_payment3);
		btnPayment4 = findViewById(R.id.btn_payment4);

		autoDetectionLayout = findViewById(R.id.llAutoDetection);
		autoImage = findViewById(R.id.ivAuto);
		loadingDialog = new ProgressDialog();

		pinkPaint = new Paint();
		pinkPaint.setColor(Color.rgb(255, 167, 167));
		whitePaint = new Paint();
		whitePaint.setColor(Color.WHITE);

		btnPrintReceipt = findViewById(R.id.btn_print_receipt);
		carNoEdit.setBackgroundColor(Color.TRANSPARENT);

		FirebaseAnalytics.getInstance(getApplicationContext());

		checkPayAppInstalled();

		btnFlash = findViewById(R.id.btn_flash);
		zoomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				currentZoom = seekBar.getProgress();
				cameraView.setZoom(currentZoom);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
		// Choosing a discount re-requests the fee with that index, which refreshes the payment
		// panel, then labels the choice and hides the list.
		discountList.setOnItemClickListener((parent, view, position, id) -> {
			selectedDiscount = discounts.get(position);
			requestPayment(PrefsStore.getLoginIdx(getApplicationContext()), paymentCarNoText.getText().toString(), discounts.get(position).getIdx());
			selectDiscount.setText(discounts.get(position).getDiscountName());
			discountLayout.setVisibility(View.GONE);
		});

		guideWidth = dpToPx(240);
		guideHeight = dpToPx(100);
		plateListener = getPlateDialogListener();
		eventListener = getEventDialogListener();
		manualListener = getManualSearchListener();

		setupClickListeners();

	}

	/**
	 * The phone number is read once and captured by the payment-button listeners.
	 */
	private void setupClickListeners() {
		String phoneNumber = AppUtils.getPhoneNumber(getApplicationContext());

		btnFlash.setOnClickListener(v -> {
			if (flashOn) {
				btnFlash.setImageResource(R.drawable.bt_flash_off);
				flashOn = false;
			} else {
				btnFlash.setImageResource(R.drawable.bt_flash_on);
				flashOn = true;
			}
			cameraView.setFlash(flashOn);
		});

		// Disables both apply buttons, then after 100 ms reads the edit field. A typed plate is
		// saved as an entry at once; an empty field takes a picture for OCR with applyMode "1".
		// The save or OCR callbacks re-enable the buttons.
		btnApplyIn.setOnClickListener(v -> {
			btnApplyIn.setEnabled(false);
			btnApplyOut.setEnabled(false);
			new Handler().postDelayed(() -> {
				inputCarNo = carNoEdit.getText().toString();
				accessTime = AppUtils.getTodayDateTime();
				applyMode = "1";
				if (inputCarNo.length() > 0) {
					saveInOutData(PrefsStore.getLoginIdx(getApplicationContext()), inputCarNo, inputCarNo, accessTime, accessTime, tempImagePath, "1", "0");
					sendGcm(inputCarNo, inputCarNo + " 차량이 입차 되었습니다.", PrefsStore.getTitle(getApplicationContext()), PrefsStore.getLon(getApplicationContext()),
							PrefsStore.getLat(getApplicationContext()));
					btnPrintReceipt.setEnabled(true);
					carNoEdit.setText("");
				} else {
					takePicture();
				}
			}, 100);
		});

		// Same as entry with applyMode "2", but without a notification or ticket button; the edit
		// field is cleared in both branches.
		btnApplyOut.setOnClickListener(v -> {
			btnApplyIn.setEnabled(false);
			btnApplyOut.setEnabled(false);
			new Handler().postDelayed(() -> {
				inputCarNo = carNoEdit.getText().toString();
				accessTime = AppUtils.getTodayDateTime();
				applyMode = "2";
				if (inputCarNo.length() > 0) {
					saveInOutData(PrefsStore.getLoginIdx(getApplicationContext()), inputCarNo, inputCarNo, accessTime, accessTime, tempImagePath, "2", "0");
				} else {
					takePicture();
				}
				carNoEdit.setText("");
			}, 100);
		});

		btnInManualSearch.setOnClickListener(v -> {
			manualSearchDialog = new SearchCarDialog(PreviewActivity.this, manualListener, "IN");
			manualSearchDialog.show();
		});

		btnOutManualSearch.setOnClickListener(v -> {
			manualSearchDialog = new SearchCarDialog(PreviewActivity.this, manualListener, "OUT");
			manualSearchDialog.show();
		});

		btnPrintReceipt.setOnClickListener(v -> {
			AlertDialog.Builder builder = new AlertDialog.Builder(PreviewActivity.this);
			builder.setPositiveButton("예", new PreviewActionListener(this));
			builder.setNegativeButton("아니오", new PreviewConfirmListener(this));
			builder.setMessage("주차권을 출력하시겠습니까?");
			builder.show();
		});

		settingLayout.setOnClickListener(v -> {
			loadingDialog.show(this);
			startActivity(new Intent(getApplicationContext(), SettingActivity.class));
			loadingDialog.dismiss();
		});

		btnBoard.setOnClickListener(v -> {
			Uri uri = Uri.parse("http://support.example/view/qna_board.aspx");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		});

		// editingIn is set before the dialog opens so changeInOutData's response updates the
		// matching label.
		infoInLayout.setOnClickListener(v -> {
			editingIn = true;
			if (!tvInCarNo.getText().toString().equals("")) {
				showCarNoDialog("입차 차량번호 변경", editingIn, tvInCarNo.getText().toString());
			}
		});

		infoOutLayout.setOnClickListener(v -> {
			editingIn = false;
			if (!tvOutCarNo.getText().toString().equals("")) {
				showCarNoDialog("출차 차량번호 변경", editingIn, tvOutCarNo.getText().toString());
			}
		});

		btnHelp.setOnClickListener(v -> layoutHelp.setVisibility(View.VISIBLE));

		btnHelpClose.setOnClickListener(v -> layoutHelp.setVisibility(View.GONE));

		adImage.setOnClickListener(v -> {
		});

		btnAddDiscount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> list = new ArrayList<String>();
				for (Discount d : discounts) {
					list.add(d.getDiscountName());
				}

				ArrayAdapter<String> listViewAdapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_list_item_1, list) {
					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						View view = super.getView(position, convertView, parent);
						TextView self = view.findViewById(android.R.id.text1);
						self.setTextColor(Color.BLACK);

						return view;
					}
				};

				discountList.setAdapter(listViewAdapter);

				discountLayout.setVisibility(View.VISIBLE);

			}
		});

		// With the placeholder label, the first discount, or an empty Discount, is selected. A
		// zero price goes straight to the zero-amount save of btnPayment4. Below 1000 the first
		// two payment buttons are hidden: 800 leaves only buttons 3 and 4, while 1000 shows all
		// four.
		paymentCheck.setOnClickListener(v -> {
			if (selectDiscount.getText().toString().equals("할인율 선택")) {
				selectedDiscount = discounts.isEmpty() ? new Discount() : discounts.get(0);
			}
			if (parkingPrice == 0) {
				btnPayment4.performClick();
				paymentLayout.setVisibility(View.GONE);
			} else {
				if (parkingPrice < 1000) {
					btnPayment1.setVisibility(View.GONE);
					btnPayment2.setVisibility(View.GONE);
					Toast.makeText(getApplicationContext(), "1000원 이하는 카드결제가 불가합니다.", Toast.LENGTH_SHORT).show();
				} else {
					btnPayment1.setVisibility(View.VISIBLE);
					btnPayment2.setVisibility(View.VISIBLE);
				}
				paymentLayout.setVisibility(View.GONE);
				selectPaymentLayout.setVisibility(View.VISIBLE);
			}
		});

		// If already connected in mode 3 it only reports that. Otherwise each paired address is
		// checked with the server, and with none paired the Bluetooth settings open.
		btnPrinter.setOnClickListener(v -> {
			if (MyApplication.getConnector() != null && MyApplication.getMode() == 3) {
				Toast.makeText(getApplicationContext(), "프린터가 연결되어있습니다.", Toast.LENGTH_SHORT).show();
			} else {
				List<String> savedList = printerManager.getPairedDeviceAddresses();
				if (savedList.size() > 0) {
					for (String address : savedList) {
						checkPrinter(address);
					}
				} else {
					startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
					Toast.makeText(getApplicationContext(), "BMV2를 페어링해주세요.", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Closing the payment panel re-arms detection at once.
		btnPaymentClose.setOnClickListener(v -> {
			paymentLayout.setVisibility(View.GONE);
			ready = true;
		});

		btnSelectPaymentClose.setOnClickListener(v -> selectPaymentLayout.setVisibility(View.GONE));

		tvTitle.setOnClickListener(v -> {
			Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
			intent.putExtra("etc", 2);
			startActivity(intent);
		});

		// Builds a custom-scheme URL with the phone number, price and a tax flag (pref value 0
		// gives "false"), then starts it for request code 1006, which onActivityResult handles. If
		// no activity handles the URL, an install prompt is shown.
		btnPayment1.setOnClickListener(v -> {
			String hasTax = PrefsStore.getPayApp(getApplicationContext()) == 0 ? "false" : "true";
			String payAppUrl = "payappOcrPayment://default?mode=request&phoneNumber=" + phoneNumber + "&goodPrice=" + parkingPrice + "&goodName=주차금액&hasTax=" + hasTax
					+ "&callback_url=result&scheme=payapp&application_id=com.mobile";
			try {
				payAppResult = "0";
				Intent payment = new Intent(Intent.ACTION_VIEW, Uri.parse(payAppUrl));
				startActivityForResult(payment, 1006);

			} catch (ActivityNotFoundException e) {
				new AlertDialog.Builder(PreviewActivity.this).setTitle("페이앱 설치안내").setMessage("페이앱이 설치되지 않았습니다. 페이앱을 설치하고 로그인해주세요.").setCancelable(false)
						.setPositiveButton("설치하기", new PayappInstallListener(this)).setNegativeButton("취소", new PreviewNoticeListener(this)).show();
			}

		});

		btnPayment2.setOnClickListener(v -> {
			AlertDialog.Builder builder = new AlertDialog.Builder(PreviewActivity.this);
			builder.setPositiveButton("예", new PayappNfcPaymentListener(this, phoneNumber));
			builder.setNegativeButton("아니오", new PreviewDismissListener(this));
			builder.setTitle("알림");
			builder.setMessage("NFC 결제시 페이앱이 실행중이면 핸드폰에서 NFC 태그가 정상적으로 동작하지 않을 수 있습니다.\n\n페이앱을 종료 후 사용해 주세요.");
			builder.show();
		});

		btnPayment3.setOnClickListener(v -> {

			AlertDialog.Builder builder = new AlertDialog.Builder(PreviewActivity.this);
			builder.setPositiveButton("예", new SamsungPayPaymentListener(this, phoneNumber));
			builder.setNegativeButton("아니오", new PreviewCloseListener(this));
			builder.setTitle("알림");
			builder.setMessage("삼성페이 결제시 페이앱이 실행중이면 핸드폰에서 NFC 태그가 정상적으로 동작하지 않을 수 있습니다.\n\n페이앱을 종료 후 사용해 주세요.");
			builder.show();

		});

		// Saves the billing with payment type "0" and no app payment type, then resets the
		// registration fields, hides the panel and re-arms detection.
		btnPayment4.setOnClickListener(v -> {

			discountLayout.setVisibility(View.GONE);
			saveBillingInfo(PrefsStore.getLoginIdx(getApplicationContext()), paymentCarNoText.getText().toString(), infoInIdx, infoOutIdx, selectedDiscount.getIdx(),
					String.valueOf((int) totalPrice), String.valueOf(discountPrice), String.valueOf(parkingPrice), registeredFlag, registerIdx, "0", null);
			registeredFlag = "false";
			registerIdx = null;
			selectPaymentLayout.setVisibility(View.GONE);

			ready = true;

		});

		autoDetectionLayout.setOnClickListener((v) -> {
			runOnUiThread(new PlayPauseToggleTask(this));
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (handler != null) {
			handler.removeCallbacks(popupAdRunnable);
		}
		if (rotationTimer != null) {
			rotationTimer.cancel();
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (cameraView != null) {
			cameraView.disableView();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			setIntent(intent);
		}
	}

	@Override
	protected void onPause() {
		// The camera is disabled here and re-enabled by onResume through the loader callback.
		super.onPause();
		if (cameraView != null) {
			cameraView.disableView();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadAdsForParkingLot();

		loadTitle(PrefsStore.getLoginIdx(getApplicationContext()));
		loadBilling(PrefsStore.getLoginIdx(getApplicationContext()));
		loadDiscounts(PrefsStore.getLoginIdx(getApplicationContext()));
		loadReceipt(PrefsStore.getLoginIdx(getApplicationContext()));
		connectPrinter();

		if (MyApplication.getConnector() != null && MyApplication.getMode() == 3) {

			if (MyApplication.getSocket().getRemoteDevice().getBondState() == BluetoothDevice.BOND_BONDED) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

					printerLayout.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.check_printer01));
				} else {
					printerLayout.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.check_printer01));
				}

				btnPrinter.setClickable(false);

			} else {

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

					printerLayout.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.check_printer02));
				} else {
					printerLayout.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.check_printer02));
				}
				btnPrinter.setClickable(true);
			}
		}

		if (!OpenCVLoader.initDebug()) {
			Toast.makeText(getApplicationContext(), "There is a problem", Toast.LENGTH_SHORT).show();
		} else {
			// Calling the callback directly allocates the working Mats and enables the view;
			// matFrame is allocated too and detection is re-armed.
			openCvLoader.onManagerConnected(LoaderCallbackInterface.SUCCESS);
			ready = true;
			matFrame = new Mat();
		}

		tempImagePath = new File(getFilesDir(), "temp.jpg").getPath();

		handleIntentExtras();
	}

	/**
	 * Direction "1" shows an entry toast. Any other direction shows a toast for a registered car,
	 * or else requests the fee after 1 s. The extras are removed afterwards so a later resume does
	 * not repeat them.
	 */
	private void handleIntentExtras() {
		Intent intent = getIntent();
		String direction = intent.getStringExtra("direction");
		if (direction != null) {
			String carplate = intent.getStringExtra("carplate");
			String isRegistered = intent.getStringExtra("isRegistered");
			boolean isRegisteredCar = Boolean.parseBoolean(isRegistered);
			Toast toast;
			if (direction.equals("1")) {
				if (isRegisteredCar) {
					toast = Toast.makeText(getApplicationContext(), "등록차량이 입차되었습니다.", Toast.LENGTH_SHORT);
				} else {
					toast = Toast.makeText(getApplicationContext(), carplate + " 차량이 입차되었습니다.", Toast.LENGTH_SHORT);
				}
				toast.show();
			} else {

				if (isRegisteredCar) {
					toast = Toast.makeText(getApplicationContext(), "등록차량이 출차되었습니다.", Toast.LENGTH_SHORT);
					toast.show();
				} else {
					// The one-second delay gives the discount request started in onResume time to
					// answer; if it has not, "" is sent as the discount index.
					new Handler().postDelayed(() -> {
						requestPayment(PrefsStore.getLoginIdx(getApplicationContext()), carplate, discounts.isEmpty() ? "" : discounts.get(0).getIdx());
					}, 1000);
				}
			}
			getIntent().removeExtra("direction");
			getIntent().removeExtra("carplate");
			getIntent().removeExtra("isRegistered");
			getIntent().removeExtra("accessTime");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// For codes 1002, 1006 and 1003, the result URI's "state" is read. "1" saves the billing
		// with payment type "1" and payAppResult, then resets the registration fields, zeroes
		// parkingPrice, hides the panels and re-arms detection. "0" reports the failure and reads
		// the detail parameters. Code 1008 is only logged.
		super.onActivityResult(requestCode, resultCode, data);

		if (data != null) {
			if (requestCode == 1002 || requestCode == 1006 || requestCode == 1003) {

				String state = data.getData().getQueryParameter("state");
				if (state.equals("1")) {
					Toast.makeText(getApplicationContext(), "결제되었습니다.", Toast.LENGTH_SHORT).show();
					paymentLayout.setVisibility(View.GONE);
					discountLayout.setVisibility(View.GONE);
					saveBillingInfo(PrefsStore.getLoginIdx(getApplicationContext()), paymentCarNoText.getText().toString(), infoInIdx, infoOutIdx, selectedDiscount.getIdx(),
							String.valueOf((int) totalPrice), String.valueOf(discountPrice), String.valueOf(parkingPrice), registeredFlag, registerIdx, "1", payAppResult);

					registeredFlag = "false";
					registerIdx = null;
					selectPaymentLayout.setVisibility(View.GONE);
					parkingPrice = 0;
					payAppResult = "";
					ready = true;

				} else if (state.equals("0")) {

					Toast.makeText(getApplicationContext(), "결제가 실패하였습니다.", Toast.LENGTH_SHORT).show();

					String mul_no = data.getData().getQueryParameter("mul_no");
					String csturl = data.getData().getQueryParameter("csturl");
					String errorMessage = data.getData().getQueryParameter("errorMessage");
					String errorCode = data.getData().getQueryParameter("errorCode");
					String cardName = data.getData().getQueryParameter("cardName");
					String cardNum = data.getData().getQueryParameter("cardNum");
					String date = data.getData().getQueryParameter("date");
					String installment = data.getData().getQueryParameter("installment");
					String goodName = data.getData().getQueryParameter("goodName");
					String cardAuthNumber = data.getData().getQueryParameter("cardAuthNumber");
					String goodPrice = data.getData().getQueryParameter("goodPrice");

					String detailResult = "state : " + state + "\nmul_no : " + mul_no + "\ncsturl : " + csturl + "\nerrorMessage : " + errorMessage + "\nerrorCode : " + errorCode
							+ "\ncardName : " + cardName + "\ncardNum" + cardNum + "\ndate : " + date + "\ninstallment : " + installment + "\ngoodName : " + goodName
							+ "\ncardAuthNumber : " + cardAuthNumber + "\ngoodPrice : " + goodPrice;

				}
			} else if (requestCode == 1008) { // 삼성페이

				Log.d("resultCheck", "" + data);

			}
		}
	}

	/**
	 * Callbacks from the plate-confirmation dialog opened after contour-triggered OCR; each one
	 * decides whether and how detection resumes.
	 */
	public interface PlateDialogListener {
		void onCancel();

		void onEnterIn(String carNo);

		void onEnterOut(String carNo);
	}

	/**
	 * Callback for closing the event-notice dialog.
	 */
	public interface EventDialogListener {
		void onEventClosed();
	}

	/**
	 * Callbacks from the manual-search dialog: one to run a search into its adapter, one to apply
	 * a chosen plate.
	 */
	public interface ManualSearchListener {
		void onSearchResult(String carNo, SearchRegisterCarAdapter adapter);

		void onPlateSelected(String carNo, String direction);
	}
}
