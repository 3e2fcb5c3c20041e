/*
 * Shows a billing summary for a chosen date-time range and can print it as a receipt. When the
 * view is created, the range defaults to today from 00:00 to 23:59 and is loaded straight away.
 * The today button resets to that range. The select-day button reveals two pickers, and each
 * chains a date dialog into a time dialog that edits startCalendar or endCalendar in place. Each
 * load sends both ends as yyyy-MM-dd HH:mm strings with the stored login idx, and a successful
 * reply fills the summary TextViews. Printing reads those TextViews back, so it prints whatever
 * was last displayed.
 */
package com.torlevio.billing.list;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.torlevio.R;
import com.torlevio.api.ParkingClient;
import com.torlevio.activity.SettingActivity;
import com.torlevio.helper.AppUtils;
import com.torlevio.helper.PrefsStore;
import com.torlevio.helper.ReceiptPrinter;
import com.torlevio.custom.MyApplication;
import com.torlevio.pojo.InfoBillingListLoad;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The host must be a SettingActivity, because onCreateView and printReceipt both cast the attached
 * context to that type.
 */
public class BillingListFragment extends Fragment {

    private View rootView;
    private SettingActivity settingActivity;
    private Button todayButton;
    private Button selectDayButton;
    private LinearLayout selectDayLayout;
    private TextView startDateText;
    private TextView endDateText;
    private Button showButton;
    private TextView dayText;
    private TextView inCarCountText;
    private TextView outCarCountText;
    private TextView paymentTimeText;
    private TextView realPriceText;
    private TextView discountPriceText;
    private TextView givenPriceText;
    /**
     * These calendars hold the chosen range. The picker listeners change them in place and every
     * load formats them, so edits persist until the today button replaces them with new instances.
     */
    private Calendar startCalendar;
    private Calendar endCalendar;
    /**
     * The same formatter produces both the visible date text and the request strings, so the
     * fields show exactly what gets sent.
     */
    private Format dateFormat;
    private LinearLayout printLayout;

    /**
     * Set in onAttach, before onCreateView runs, so view setup and every callback can rely on it.
     */
    Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Stores the picked day but keeps the earlier hour and minute, then opens a time dialog seeded
     * with them. The text is updated here so the new date still shows if that time dialog is
     * dismissed.
     */
    DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // The picker reports months zero-based, as Calendar.MONTH does, so the value goes in
            // without an offset; March arrives as 2.
            startCalendar.set(Calendar.YEAR, year);
            startCalendar.set(Calendar.MONTH, month);
            startCalendar.set(Calendar.DATE, dayOfMonth);
            startDateText.setText(dateFormat.format(startCalendar.getTime()));
            new TimePickerDialog(settingActivity, startTimeListener, startCalendar.get(Calendar.HOUR_OF_DAY), startCalendar.get(Calendar.MINUTE), true).show();
        }
    };

    /**
     * Mirrors startDateListener for endCalendar. The two ends are edited independently of each
     * other.
     */
    DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            endCalendar.set(Calendar.YEAR, year);
            endCalendar.set(Calendar.MONTH, month);
            endCalendar.set(Calendar.DATE, dayOfMonth);
            endDateText.setText(dateFormat.format(endCalendar.getTime()));
            new TimePickerDialog(settingActivity, endTimeListener, endCalendar.get(Calendar.HOUR_OF_DAY), endCalendar.get(Calendar.MINUTE), true).show();
        }
    };

    /**
     * The dialog was opened in 24-hour mode, so hourOfDay is 0 to 23 and maps directly to
     * HOUR_OF_DAY. Seconds are left as they were, but the format drops them.
     */
    TimePickerDialog.OnTimeSetListener startTimeListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            startCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            startCalendar.set(Calendar.MINUTE, minute);
            startDateText.setText(dateFormat.format(startCalendar.getTime()));
        }
    };

    TimePickerDialog.OnTimeSetListener endTimeListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            endCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            endCalendar.set(Calendar.MINUTE, minute);
            endDateText.setText(dateFormat.format(endCalendar.getTime()));
        }
    };

    /**
     * The request is queued with Retrofit and the UI is updated later in the callback. Both dates
     * are expected in the dateFormat pattern.
     */
    private void loadBillingList(String idx, String startDate, String endDate) {
        ParkingClient.getParkingService().loadBillingList(idx, startDate, endDate).enqueue(new Callback<InfoBillingListLoad>() {

            @Override
            public void onResponse(Call<InfoBillingListLoad> call, Response<InfoBillingListLoad> response) {

                InfoBillingListLoad res = response.body();
                // A missing body, which Retrofit gives for a non-2xx status, becomes 999 and shows
                // the server toast instead of failing. Any code other than the three handled below
                // leaves the screen unchanged.
                String resultCode = res == null ? "999" : res.getResultCode();
                // "000": success, "001": parameter error, "999": server unavailable
                switch (resultCode) {
                    case "000":
                        // Keeps the first ten characters of each end, which is the yyyy-MM-dd part
                        // when the string follows the format that was sent.
                        dayText.setText(res.getStartDate().substring(0, 10) + " ~ " + res.getEndDate().substring(0, 10));
                        inCarCountText.setText(AppUtils.formatWithCommas(res.getInCarCount()));
                        outCarCountText.setText(AppUtils.formatWithCommas(res.getOutCarCount()));
                        // Unlike the counts and prices, the payment time is shown as received,
                        // without comma grouping.
                        paymentTimeText.setText(res.getPaymentTime());
                        realPriceText.setText(AppUtils.formatWithCommas(res.getRealPrice()));
                        discountPriceText.setText(AppUtils.formatWithCommas(res.getDiscountPrice()));
                        givenPriceText.setText(AppUtils.formatWithCommas(res.getGivenPrice()));
                        break;
                    case "001":
                        Toast.makeText(context, "Parameter 에러", Toast.LENGTH_LONG).show();
                        break;
                    case "999":
                        Toast.makeText(context, "서버에 접속할 수 없습니다.", Toast.LENGTH_LONG).show();
                        break;
                }
            }

            @Override
            public void onFailure(Call<InfoBillingListLoad> call, Throwable t) {
                // String.valueOf turns a null message into the text null before it is logged.
                Log.i("InfoBillingListLoad", String.valueOf(t.getMessage()));
                Toast.makeText(context, "네트워크 환경을 확인해주세요.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Builds the receipt from the displayed values and sends it to ReceiptPrinter with an optional
     * logo. This only happens when a connector exists and the mode equals 3; otherwise the
     * no-printer toast is shown.
     */
    private void printReceipt() {
        // The printer object is created before the connection check, so it exists even when
        // nothing is printed.
        ReceiptPrinter printer = new ReceiptPrinter((SettingActivity) context);
        if (MyApplication.getConnector() != null && MyApplication.getMode() == 3) {
            Bitmap printImage = null;
            // The stored image is a Base64 string. When present, it is decoded to bytes and then
            // to a Bitmap; otherwise printImage stays null.
            if (PrefsStore.getPrinterImage(context) != "") {
                byte[] decodedByte = Base64.decode(PrefsStore.getPrinterImage(context), Base64.DEFAULT);
                printImage = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
            }

            // Lines appear in a fixed order between two divider rows: period, in and out counts,
            // parking time, price before discount, discount, and income, each ending in a newline.
            String receiptText = "[수입 집계]\n"
                    + "ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ\n";
            receiptText += "기간: " + dayText.getText().toString() + "\n";
            receiptText += "총입차수 : " + inCarCountText.getText().toString() + "\n";
            receiptText += "총출차수 : " + outCarCountText.getText().toString() + "\n";
            receiptText += "총주차시간: " + paymentTimeText.getText().toString() + "\n";
            receiptText += "할인전수입: " + realPriceText.getText().toString() + "\n";
            receiptText += "할인금액: " + discountPriceText.getText().toString() + "\n";
            receiptText += "수입액: " + givenPriceText.getText().toString() + "\n";
            receiptText += "ㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡㅡ\n";
            printer.printText(receiptText, "", printImage);
        } else {
            Toast.makeText(context, "연결된 프린터가 없습니다. 다시 한번 확인해주세요.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Must run after rootView is inflated and context is set, because it looks up views and
     * drawables. It ends by loading today's range so the screen is filled on open.
     */
    private void initViews() {
        todayButton = rootView.findViewById(R.id.btn_Today);
        selectDayButton = rootView.findViewById(R.id.btn_SelectDay);
        selectDayLayout = rootView.findViewById(R.id.select_billing_day_layout);
        startDateText = rootView.findViewById(R.id.tx_billing_start_date_picker);
        endDateText = rootView.findViewById(R.id.tx_billing_end_date_picker);
        showButton = rootView.findViewById(R.id.btn_send_billing_show);
        dayText = rootView.findViewById(R.id.tx_billing_list_day);
        inCarCountText = rootView.findViewById(R.id.tx_billing_list_in_car_number);
        outCarCountText = rootView.findViewById(R.id.tx_billing_list_out_car_number);
        paymentTimeText = rootView.findViewById(R.id.tx_billing_list_payment_time);
        realPriceText = rootView.findViewById(R.id.tx_billing_list_realprice);
        discountPriceText = rootView.findViewById(R.id.tx_billing_list_discountprice);
        givenPriceText = rootView.findViewById(R.id.tx_billing_list_givenprice);
        printLayout = rootView.findViewById(R.id.btn_billing_receipt_print);

        todayButton = rootView.findViewById(R.id.btn_Today);
        selectDayButton = rootView.findViewById(R.id.btn_SelectDay);

        // Both calendars start from the current moment, and only hour and minute are pinned, so
        // once formatted they span 00:00 to 23:59 of today.
        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();
        startCalendar.set(Calendar.HOUR_OF_DAY, 0);
        startCalendar.set(Calendar.MINUTE, 0);
        endCalendar.set(Calendar.HOUR_OF_DAY, 23);
        endCalendar.set(Calendar.MINUTE, 59);
        // The pattern carries no time zone, so the sent times are in the device's default zone.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        startDateText.setText(dateFormat.format(startCalendar.getTime()));
        endDateText.setText(dateFormat.format(endCalendar.getTime()));
        // setBackground exists from JELLY_BEAN on, and older versions use setBackgroundDrawable.
        // check_btn_1 marks the chosen button and check_btn_2 the other; the click handlers swap
        // them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            todayButton.setBackground(ContextCompat.getDrawable(context, R.drawable.check_btn_1));
        } else {
            todayButton.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.check_btn_1));
        }

        loadBillingList(PrefsStore.getLoginIdx(context), dateFormat.format(startCalendar.getTime()), dateFormat.format(endCalendar.getTime()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.setting_billing_list_show, container, false);
        // The activity serves as the context for the picker dialogs; a host of any other type
        // throws ClassCastException here.
        settingActivity = (SettingActivity) context;
        initViews();

        todayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fresh instances discard any custom range and are taken from the current time, so
                // a screen left open past midnight picks up the new day.
                startCalendar = Calendar.getInstance();
                endCalendar = Calendar.getInstance();
                startCalendar.set(Calendar.HOUR_OF_DAY, 0);
                startCalendar.set(Calendar.MINUTE, 0);
                endCalendar.set(Calendar.HOUR_OF_DAY, 23);
                endCalendar.set(Calendar.MINUTE, 59);
                dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                startDateText.setText(dateFormat.format(startCalendar.getTime()));
                endDateText.setText(dateFormat.format(endCalendar.getTime()));
                // Hides the pickers. Because the calendars were reset above, a later show click
                // also sends today's range.
                selectDayLayout.setVisibility(View.GONE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    todayButton.setBackground(ContextCompat.getDrawable(context, R.drawable.check_btn_1));
                    selectDayButton.setBackground(ContextCompat.getDrawable(context, R.drawable.check_btn_2));
                } else {
                    todayButton.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.check_btn_1));
                    selectDayButton.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.check_btn_2));
                }
                loadBillingList(PrefsStore.getLoginIdx(context), dateFormat.format(startCalendar.getTime()), dateFormat.format(endCalendar.getTime()));
            }
        });

        selectDayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    todayButton.setBackground(ContextCompat.getDrawable(context, R.drawable.check_btn_2));
                    selectDayButton.setBackground(ContextCompat.getDrawable(context, R.drawable.check_btn_1));
                } else {
                    todayButton.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.check_btn_2));
                    selectDayButton.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.check_btn_1));
                }
                // Only reveals the pickers; nothing is loaded until the show button is pressed.
                selectDayLayout.setVisibility(View.VISIBLE);
            }
        });

        startDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens at the current start day, and picking a date chains into the time dialog
                // through startDateListener.
                new DatePickerDialog(settingActivity, startDateListener, startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DATE)).show();
            }
        });

        endDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(settingActivity, endDateListener, endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH), endCalendar.get(Calendar.DATE)).show();
            }
        });

        showButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends whatever the calendars hold now, including the old hour and minute if a
                // time dialog was dismissed.
                loadBillingList(PrefsStore.getLoginIdx(context), dateFormat.format(startCalendar.getTime()), dateFormat.format(endCalendar.getTime()));
            }
        });

        printLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prints the values on screen; before any successful load this is the layout's
                // initial text.
                printReceipt();
            }
        });
        return rootView;
    }
}
