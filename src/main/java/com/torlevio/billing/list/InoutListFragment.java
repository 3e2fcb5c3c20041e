/*
 * Lists parking in/out records for a chosen date range in pages, shows one record's details, works
 * out and collects its fee, and can rename or delete a record. onAttach stores the context, then
 * onCreateView inflates the layout, binds the views in initViews and sends three server requests
 * that all run at once. Tapping a row fills the info panel; the payment button asks the server for
 * the fee, and the chosen payment method ends in saveBillingList. Fields such as price,
 * totalPrice, infoInIndex and registerFlag carry values from the fee response to the later save
 * call. After any save, rename or delete, the list reloads with the current range, page and
 * filter.
 */
package com.torlevio.billing.list;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlevio.R;
import com.torlevio.api.ParkingClient;
import com.torlevio.api.SituationClient;
import com.torlevio.activity.SettingActivity;
import com.torlevio.helper.ReceiptPrinter;
import com.torlevio.helper.PrefsStore;
import com.torlevio.helper.AppUtils;
import com.torlevio.custom.MyApplication;
import com.torlevio.dialog.CarNoChangeDialog;
import com.torlevio.state.BillingInfo;
import com.torlevio.state.PrinterHolder;
import com.torlevio.pojo.Discount;
import com.torlevio.pojo.GcmSend;
import com.torlevio.pojo.InfoBillingListSave;
import com.torlevio.pojo.InfoInoutCarLoad;
import com.torlevio.pojo.InoutCar;
import com.torlevio.pojo.PaymentLoad;
import com.torlevio.pojo.SetBillingLoad;
import com.torlevio.pojo.SetDiscountLoad;
import com.torlevio.pojo.SetInOutDataChange;
import com.torlevio.pojo.SetInOutDataDelete;
import com.torlevio.view.adpater.InoutCarAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Every server call below is sent with Retrofit's enqueue. On Android, Retrofit delivers its
 * callbacks on the main thread, and those callbacks write the shared fields of this class. A
 * response that arrives later therefore overwrites the values left by an earlier one, whatever
 * order the requests were sent in.
 */
public class InoutListFragment extends Fragment {

    /**
     * Rows per page as counted on this side. Only the next-page check uses it, together with
     * totalCount. For example, a totalCount of 23 allows pages 1 to 3, because moving to page 4
     * leaves 23 - 30 = -7 rows.
     */
    static final int PAGE_SIZE = 10;

    private View rootView = null;
    /**
     * Set in onAttach and read by nearly every handler and callback, so it is null until the
     * fragment is attached.
     */
    Context context;
    private Button todayButton;
    private Button selectDayButton;
    private Button searchButton;
    private Button printReceiptButton;
    private Button paymentButton;
    private Button cancelPaymentButton;
    private Button cardPaymentButton;
    private Button nfcPaymentButton;
    private Button cashPaymentButton;
    private Button paymentCheckButton;
    private Button addDiscountButton;

    private RadioButton allRadio;
    private RadioButton remainRadio;
    private RadioGroup stateRadioGroup;
    private ImageButton prevPageButton;
    private ImageButton nextPageButton;


    private TextView startDateLabel;
    private TextView endDateLabel;
    private TextView startDatePicker;
    private TextView endDatePicker;
    private TextView searchCountText;
    private TextView carNoText;
    private TextView locationText;
    private TextView inoutDateText;
    private TextView inCarTimeText;
    private TextView outCarTimeText;
    private TextView stateText;
    private TextView discountText;
    private TextView priceText;
    private TextView pageNumText;
    private TextView paymentCarNoText;
    private TextView baseTimeText;
    private TextView usingTimeText;
    private TextView totalPriceText;
    private TextView selectedDiscountText;

    RecyclerView inoutCarList;
    InoutCarAdapter inoutCarAdapter;
    private EditText searchCarNoEdit;

    private LinearLayout selectDayLayout;
    private RelativeLayout paymentLayout;
    private LinearLayout discountLayout;
    private LinearLayout billingInfoLayout;
    private ListView discountListView;

    private RelativeLayout inoutInfoLayout;
    private ImageButton inoutInfoCloseButton;
    private RelativeLayout selectPaymentLayout;
    private ImageButton selectPaymentCloseButton;

    private ImageButton paymentCloseButton;
    private CheckBox printerCheckBox;

    private ImageButton editCarButton;
    private ImageButton removeCarButton;

    /**
     * Set in onCreateView by casting the attached context. It owns the date and time picker
     * dialogs and the application context used by the printer toasts.
     */
    private SettingActivity settingActivity;

    /**
     * Start and end of the search range. The picker listeners and the today button both write
     * these Calendars. Every list request formats them again, so a change takes effect at the next
     * search.
     */
    private Calendar startCalendar;
    private Calendar endCalendar;

    /**
     * Pattern "yyyy-MM-dd HH:mm". It is used both for the picker text and for the date strings
     * sent to the server, so the two always match.
     */
    private Format dateFormat;
    private String selectedCarNo;
    /**
     * Entry and exit time strings from the last fee response. printTicket reads them for the
     * receipt.
     */
    private String carInDate;
    private String carOutDate;
    /**
     * Discount label printed on the receipt. printTicket rebuilds it from the selected-discount
     * text each time it runs.
     */
    String discountName;

    /**
     * Total match count from the most recent list response. The next-page button uses it to decide
     * whether another page exists.
     */
    private int totalCount = 0;     // 검색된 전체 차량 수
    private String stateFilter = "1"; // "1": 전체, "0": 잔여 차량
    /**
     * Adapter position of the last tapped row. The receipt-print button reads the car back from
     * the adapter at this position, so after a reload the same index points to whatever row now
     * sits there.
     */
    private int selectedCarIndex;

    /**
     * One-based page number. Every list request sends it as a string.
     */
    private int pageNumber;  // 조회할 페이지 번호

    // 결제 진행 관련 변수
    private String infoInIndex = "";
    /**
     * Record indices from the last fee response. They are passed back unchanged when the bill is
     * saved.
     */
    private String infoOutIndex = "";
    /**
     * Chooses which notification text saveBillingList sends after a successful save.
     */
    private boolean freeCar = false;
    /**
     * Sent to the server as the text "true" or "false". Only the registered-car branch of
     * loadPayment sets it to "true". Each save path resets it to "false" right after queuing its
     * call.
     */
    private String registerFlag = "false";
    private String registerIdx = null;
    /**
     * Usage time in minutes, as the string from the fee response. loadPayment turns it into days,
     * hours and minutes for display.
     */
    private String usingTime = "0";
    /**
     * totalPrice is the fee before discount and discountPrice is the discount amount, both taken
     * from the fee response. appliedDiscount copies discountPrice, and the notification and
     * receipt print totalPrice - appliedDiscount.
     */
    private double totalPrice = 0;
    private int discountPrice = 0;
    private double appliedDiscount = 0;
    /**
     * Amount actually charged, from the fee response. It goes into the card payment URL and the
     * saved bill. The payment check hides card and NFC payment when it is below 1000.
     */
    int price = 0;
    /**
     * Set to "0" just before the card-payment intent starts, passed to saveBillingList after a
     * successful card result, then cleared. Cash payments send null in its place.
     */
    String payAppStatus = "";
    /**
     * loadDiscounts replaces this list. Its first entry is the default discount wherever the user
     * has not picked one.
     */
    List<Discount> discounts = new ArrayList<>();
    Discount selectedDiscount = new Discount();
    /**
     * Fee settings from loadBilling. It stays null until that call succeeds, which is why
     * loadPayment checks it before reading the free-time values.
     */
    private BillingInfo billingInfo;

    ReceiptPrinter printer = new ReceiptPrinter((SettingActivity) context);



    /**
     * Copies the picked year, month and day into startCalendar and keeps the old hour and minute.
     * DatePicker's month starts at 0, the same as Calendar.MONTH, so no adjustment is needed. A
     * time picker then opens with the current time, so a range bound is set in two steps.
     */
    DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            startCalendar.set(Calendar.YEAR, year);
            startCalendar.set(Calendar.MONTH, month);
            startCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            startDatePicker.setText(dateFormat.format(startCalendar.getTime()));
            new TimePickerDialog(settingActivity, startTimeListener, startCalendar.get(Calendar.HOUR_OF_DAY),
                    startCalendar.get(Calendar.MINUTE), true).show();

        }
    };

    /**
     * Same two-step flow as the start date, but for endCalendar and the end picker text.
     */
    DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            endCalendar.set(Calendar.YEAR, year);
            endCalendar.set(Calendar.MONTH, month);
            endCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            endDatePicker.setText(dateFormat.format(endCalendar.getTime()));
            new TimePickerDialog(settingActivity, endTimeListener, endCalendar.get(Calendar.HOUR_OF_DAY),
                    endCalendar.get(Calendar.MINUTE), true).show();
        }
    };

    /**
     * Last step of the start-date chain. It sets the hour and minute and refreshes the picker text
     * so both the date and the time are shown.
     */
    TimePickerDialog.OnTimeSetListener startTimeListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            startCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            startCalendar.set(Calendar.MINUTE, minute);
            startDatePicker.setText(dateFormat.format(startCalendar.getTime()));
        }
    };

    /**
     * Last step of the end-date chain, the counterpart of startTimeListener.
     */
    TimePickerDialog.OnTimeSetListener endTimeListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            endCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            endCalendar.set(Calendar.MINUTE, minute);
            endDatePicker.setText(dateFormat.format(endCalendar.getTime()));
        }
    };

    /**
     * Same date-then-time chain as startDateListener, but the result is written to the
     * startDateLabel text view. It shares startCalendar, so a value picked here also changes the
     * search range.
     */
    DatePickerDialog.OnDateSetListener startLabelDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            startCalendar.set(Calendar.YEAR, year);
            startCalendar.set(Calendar.MONTH, month);
            startCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            startDateLabel.setText(dateFormat.format(startCalendar.getTime()));
            new TimePickerDialog(settingActivity, startLabelTimeListener, startCalendar.get(Calendar.HOUR_OF_DAY),
                    startCalendar.get(Calendar.MINUTE), true).show();

        }
    };

    /**
     * Label counterpart for the end bound. It writes into endCalendar, the same Calendar the end
     * picker uses.
     */
    DatePickerDialog.OnDateSetListener endLabelDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            endCalendar.set(Calendar.YEAR, year);
            endCalendar.set(Calendar.MONTH, month);
            endCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            endDateLabel.setText(dateFormat.format(endCalendar.getTime()));
            new TimePickerDialog(settingActivity, endLabelTimeListener, endCalendar.get(Calendar.HOUR_OF_DAY),
                    endCalendar.get(Calendar.MINUTE), true).show();
        }
    };

    /**
     * Last step of the start-label chain. It sets hour and minute on the shared startCalendar.
     */
    TimePickerDialog.OnTimeSetListener startLabelTimeListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            startCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            startCalendar.set(Calendar.MINUTE, minute);
            startDateLabel.setText(dateFormat.format(startCalendar.getTime()));
        }
    };

    /**
     * Last step of the end-label chain. It sets hour and minute on the shared endCalendar.
     */
    TimePickerDialog.OnTimeSetListener endLabelTimeListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            endCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            endCalendar.set(Calendar.MINUTE, minute);
            endDateLabel.setText(dateFormat.format(endCalendar.getTime()));
        }
    };


    /**
     * The adapter calls this with the tapped row and its position. It first hides the payment,
     * cancel, edit and delete controls, then shows only those that fit the row's state text, and
     * fills the info panel.
     */
    CarSelectListener carSelectListener = new CarSelectListener() {
        @Override
        public void onCarSelected(InoutCar car, int idx) {
            selectedCarIndex = idx;
            billingInfoLayout.setVisibility(View.VISIBLE);
            String givenPrice =car.getGivenPrice();
            paymentButton.setVisibility(View.GONE);
            cancelPaymentButton.setVisibility(View.GONE);
            inoutInfoLayout.setVisibility(View.VISIBLE);
            if(!car.getStateDesc().equals("정산차량") && !car.getStateDesc().equals("정산차량")){
                billingInfoLayout.setVisibility(View.GONE);
            }
            // Only rows whose state is "정산대기" get the payment button, so a fee can be requested
            // only for them.
            if(car.getStateDesc().equals("정산대기"))
                paymentButton.setVisibility(View.VISIBLE);
            // Editing and deleting are offered only for rows whose state is "미정산차량". For every
            // other state both buttons are hidden again, so nothing carries over from the previous
            // selection.
            if(car.getStateDesc().equals("미정산차량")) {
                editCarButton.setVisibility(View.VISIBLE);
                removeCarButton.setVisibility(View.VISIBLE);
            }
            else {
                editCarButton.setVisibility(View.GONE);
                removeCarButton.setVisibility(View.GONE);
            }
            // The rename, delete and payment handlers read their keys from carNoText and
            // inoutDateText. These views must therefore always hold the selected row's values.
            carNoText.setText(car.getCarNo());
            inoutDateText.setText(car.getInoutDate());
            discountText.setText(car.getDiscountDesc());
            locationText.setText(car.getLocationDesc());
            priceText.setText(givenPrice + "원");
            stateText.setText(car.getStateDesc());
        }
    };


    public interface CarSelectListener{
        void onCarSelected(InoutCar car, int idx);
    }

    /**
     * Needs the context stored by onAttach. The layout has to be inflated before initViews,
     * because initViews looks up every view in rootView.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.setting_inout_list_show, container, false);
        settingActivity = (SettingActivity) context;

        initViews();

        // 초기 화면에서 당일 차량 검색 리스트

        todayButton.setOnClickListener(v->{
            // Goes back to page 1 and rebuilds the range to cover the current day from 00:00 to
            // 23:59. It then reloads at once with the current state filter and car-number text.
            pageNumber = 1;
            startCalendar = Calendar.getInstance();
            endCalendar = Calendar.getInstance();

            startCalendar.set(Calendar.HOUR_OF_DAY, 0);
            startCalendar.set(Calendar.MINUTE, 0);

            endCalendar.set(Calendar.HOUR_OF_DAY, 23);
            endCalendar.set(Calendar.MINUTE, 59);

            // Rebuilt with the same pattern as in initViews, so the picker text and the request
            // strings keep the same format.
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            startDatePicker.setText(dateFormat.format(startCalendar.getTime()));
            endDatePicker.setText(dateFormat.format(endCalendar.getTime()));
            selectDayLayout.setVisibility(View.GONE);
            // setBackground exists only from API 16 (JELLY_BEAN), so older devices use
            // setBackgroundDrawable. The two drawables are swapped to mark which range mode is
            // active.
            if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.JELLY_BEAN){
                todayButton.setBackground(ContextCompat.getDrawable(context, R.drawable.check_btn_1));
                selectDayButton.setBackground(ContextCompat.getDrawable(context, R.drawable.check_btn_2));
            }else {
                todayButton.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.check_btn_1));
                selectDayButton.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.check_btn_2));
            }
            loadInoutCars(PrefsStore.getLoginIdx(context), String.valueOf(pageNumber), dateFormat.format(startCalendar.getTime()), dateFormat.format(endCalendar.getTime()), stateFilter, searchCarNoEdit.getText().toString());
        });

        // Unlike the today button, this only resets the page and shows the range pickers. Nothing
        // reloads until the search button is pressed.
        selectDayButton.setOnClickListener(v->{
            pageNumber = 1;
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
                todayButton.setBackground(ContextCompat.getDrawable(context, R.drawable.check_btn_2));
                selectDayButton.setBackground(ContextCompat.getDrawable(context, R.drawable.check_btn_1));
            }
            else{
                todayButton.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.check_btn_2));
                selectDayButton.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.check_btn_1));

            }
            selectDayLayout.setVisibility(View.VISIBLE);
        });

        // Searches from page 1 with the picked range, the state filter and the typed car number.
        // If the car-number field is empty, an empty string is sent.
        searchButton.setOnClickListener(v->{
            pageNumber = 1;
            loadInoutCars(PrefsStore.getLoginIdx(context), String.valueOf(pageNumber), dateFormat.format(startCalendar.getTime()), dateFormat.format(endCalendar.getTime()), stateFilter, searchCarNoEdit.getText().toString());
        });

        // Opens the date picker on startCalendar's current date, which starts the date-then-time
        // chain in startDateListener.
        startDatePicker.setOnClickListener(v->{
            new DatePickerDialog(settingActivity, startDateListener, startCalendar.get(Calendar.YEAR),
                    startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH)).show();
        });

        endDatePicker.setOnClickListener(v->{
            new DatePickerDialog(settingActivity, endDateListener, endCalendar.get(Calendar.YEAR),
                    endCalendar.get(Calendar.MONTH), endCalendar.get(Calendar.DAY_OF_MONTH)).show();
        });

        // Stays on page 1 and shows a toast instead of requesting page 0.
        prevPageButton.setOnClickListener(v->{
            if(pageNumber == 1) Toast.makeText(context,"첫 페이지입니다.", Toast.LENGTH_SHORT).show();
            else{
                pageNumber -= 1;
                loadInoutCars(PrefsStore.getLoginIdx(context), String.valueOf(pageNumber), dateFormat.format(startCalendar.getTime()), dateFormat.format(endCalendar.getTime()), stateFilter, searchCarNoEdit.getText().toString());
            }
        });

        // Moves the page forward first, then checks it. For example, with totalCount 20 on page 2,
        // page 3 leaves 20 - 20 = 0 rows, so the toast shows and the page goes back to 2. The
        // check relies on the count from the last response.
        nextPageButton.setOnClickListener(v->{
            pageNumber+=1;
            int remainCount = totalCount - ((pageNumber -1) * PAGE_SIZE);
            if(remainCount <= 0){
                Toast.makeText(context, "마지막 페이지입니다.", Toast.LENGTH_SHORT).show();
                pageNumber -= 1;
            }
            else loadInoutCars(PrefsStore.getLoginIdx(context), String.valueOf(pageNumber), dateFormat.format(startCalendar.getTime()), dateFormat.format(endCalendar.getTime()), stateFilter, searchCarNoEdit.getText().toString());
        });

        // Only updates the filter and resets to page 1. The click listeners below do the reload.
        // CompoundButton.performClick toggles the check before it notifies the click listener, so
        // stateFilter is already updated when they run.
        stateRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId){
                case R.id.radio_all:
                    stateFilter = "1";
                    pageNumber = 1;
                    break;
                case R.id.radio_remain:
                    stateFilter = "0";
                    pageNumber = 1;
                    break;
                default: break;
            }
        });

        // Reloads with whatever filter is current. Clicking a radio that is already checked fires
        // no checked-change event, so it reloads without resetting the page.
        allRadio.setOnClickListener(v->{
            loadInoutCars(PrefsStore.getLoginIdx(context), String.valueOf(pageNumber), dateFormat.format(startCalendar.getTime()), dateFormat.format(endCalendar.getTime()), stateFilter, searchCarNoEdit.getText().toString());
        });

        remainRadio.setOnClickListener(v->{
            loadInoutCars(PrefsStore.getLoginIdx(context), String.valueOf(pageNumber), dateFormat.format(startCalendar.getTime()), dateFormat.format(endCalendar.getTime()), stateFilter, searchCarNoEdit.getText().toString());
        });

        inoutInfoCloseButton.setOnClickListener(v->{
            inoutInfoLayout.setVisibility(View.GONE);
        });

        // Uses the same connector-and-mode test as printConfirmation, and prints the adapter row
        // at selectedCarIndex.
        printReceiptButton.setOnClickListener(v->{
            if (MyApplication.getConnector() != null && MyApplication.getMode() == 3) {
                printConfirmation(inoutCarAdapter.getInoutCar(selectedCarIndex));
            } else {
                Toast.makeText(settingActivity.getApplicationContext(), "프린터가 연결되어있지 않습니다.", Toast.LENGTH_LONG).show();
            }
        });


        // Uses the car number from the info panel and asks for the fee with the first discount's
        // idx, or an empty string if no discounts have loaded. The payment panel opens right away,
        // and loadPayment fills it when the response arrives. "할인율 선택" marks that no discount has
        // been picked yet.
        paymentButton.setOnClickListener(v->{
            selectedCarNo = carNoText.getText().toString();
            loadPayment(PrefsStore.getLoginIdx(context), selectedCarNo, discounts.isEmpty() ? "" : discounts.get(0).getIdx());
            inoutInfoLayout.setVisibility(View.GONE);
            selectedDiscountText.setText("할인율 선택");
            paymentLayout.setVisibility(View.VISIBLE);
        });

        // Only shows a toast and closes the info panel. No request is sent.
        cancelPaymentButton.setOnClickListener(v->{
            Toast.makeText(context, "결제 취소되었습니다.", Toast.LENGTH_SHORT).show();
            inoutInfoLayout.setVisibility(View.GONE);
        });

        paymentCloseButton.setOnClickListener(v->{
            paymentLayout.setVisibility(View.GONE);
        });

        // The position indexes discounts directly. That works because the names list in the
        // add-discount handler is built in the same order. Picking a discount asks for the fee
        // again, so price and the totals are updated.
        discountListView.setOnItemClickListener((parent, view, position, id) -> {
            selectedDiscount = discounts.get(position);
            loadPayment(PrefsStore.getLoginIdx(context), paymentCarNoText.getText().toString(), discounts.get(position).getIdx());
            selectedDiscountText.setText(discounts.get(position).getDiscountName());
            discountLayout.setVisibility(View.GONE);
        });


        // Builds a fresh adapter from the current discount names each time it is pressed, so a
        // list loaded later still appears. getView forces black text on each row.
        addDiscountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> discountNames = new ArrayList<>();
                for(Discount d : discounts)
                    discountNames.add(d.getDiscountName());
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, discountNames){
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        TextView text1 = view.findViewById(android.R.id.text1);
                        text1.setTextColor(Color.BLACK);
                        return view;
                    }
                };
                discountListView.setAdapter(adapter);
                discountLayout.setVisibility(View.VISIBLE);
            }
        });

        // If the label still reads "할인율 선택", the first discount becomes the selection. Card and
        // NFC buttons appear only when price is at least 1000. For example, a price of 800 leaves
        // only cash. The method-selection panel then replaces the fee panel.
        paymentCheckButton.setOnClickListener(v->{

            // default 할인율 옵션 설정
            if(selectedDiscountText.getText().toString().equals("할인율 선택") && !discounts.isEmpty()) {
                selectedDiscount = discounts.get(0);
            }
            if (price < 1000){
                cardPaymentButton.setVisibility(View.GONE);
                nfcPaymentButton.setVisibility(View.GONE);
                Toast.makeText(context, "1000원 이하는 카드결제가 불가합니다.", Toast.LENGTH_SHORT).show();
            }
            else{
                cardPaymentButton.setVisibility(View.VISIBLE);
                nfcPaymentButton.setVisibility(View.VISIBLE);
            }

            paymentLayout.setVisibility(View.GONE);
            selectPaymentLayout.setVisibility(View.VISIBLE);
        });

        // Read once when the view is created. The card and NFC handlers capture this value.
        String phoneNumber = AppUtils.getPhoneNumber(context);
        // The tax flag comes from a stored setting: 0 gives "false" and any other value gives
        // "true". The URL carries price, the phone number and a callback scheme. Request code 1006
        // sends the result to onActivityResult. If no app can open the URL, an install dialog is
        // shown instead.
        cardPaymentButton.setOnClickListener(v -> {
            String taxState;
            if (PrefsStore.getPayApp(context) == 0){
                taxState = "false";
            }else{
                taxState = "true";
            }
            String goodName = "주차금액";
            String mode = "request";
            String scheme = "payapp";      // 호출코드
            String paymentUrl = "payappOcrPayment://default?mode=" + mode + "&phoneNumber=" + phoneNumber + "&goodPrice=" + price + "&goodName="+goodName+"&hasTax="+taxState+"&callback_url=result&scheme="+scheme+"&application_id=com.mobile";
            try {
                payAppStatus = "0";// 페이앱 인텐트 전송 값
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(paymentUrl));
                startActivityForResult(intent, 1006);
            } catch (ActivityNotFoundException e) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("페이앱 설치안내").setMessage("페이앱이 설치되지 않았습니다. 페이앱을 설치하고 로그인해주세요.")
                        .setCancelable(false).setPositiveButton("설치하기", new InstallClickListener(this))
                        .setNegativeButton("취소", new EmptyClickListener(this)).show();
            }
        });

        // Shows a warning about NFC first. Only the positive button goes on, through
        // PayappClickListener, which gets the captured phone number.
        nfcPaymentButton.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setPositiveButton("예", new PayappClickListener(this, phoneNumber));
            builder.setNegativeButton("아니오", (dialog, which) -> {

            });
            builder.setTitle("알림");
            builder.setMessage("NFC 결제시 페이앱이 실행중이면 핸드폰에서 NFC 태그가 정상적으로 동작하지 않을 수 있습니다.\n\n페이앱을 종료 후 사용해 주세요.");
            builder.show();
        });

        // Method code "0" marks cash, while the card result path sends "1". payAppStatus goes as
        // null. registerFlag and registerIdx are reset after the call is queued, and the call has
        // already taken their values as arguments.
        cashPaymentButton.setOnClickListener(v->{
            discountLayout.setVisibility(View.GONE);
            String paymentMethodCode = "0";
            saveBillingList(PrefsStore.getLoginIdx(context), paymentCarNoText.getText().toString(), infoInIndex, infoOutIndex, selectedDiscount.getIdx(),
                    String.valueOf((int) totalPrice), String.valueOf(discountPrice), String.valueOf(price), registerFlag, registerIdx, paymentMethodCode, null);
            registerFlag = "false";
            registerIdx = null;
            selectPaymentLayout.setVisibility(View.GONE);
        });

        selectPaymentCloseButton.setOnClickListener(v->{
            selectPaymentLayout.setVisibility(View.GONE);
        });

        // 차량 입출차 리스트 정보창에 있는 차량번호 수정 이벤트처리
        editCarButton.setOnClickListener(v->{
            // After confirmation, opens CarNoChangeDialog with the current number. The two
            // listeners below handle its buttons.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("차량번호 수정 안내")
                    .setMessage("해당 차량번호를 수정하시겠습니까?")
                    .setCancelable(false)
                    .setPositiveButton("수정하기", (dialog, which) -> {
                        String carNo = carNoText.getText().toString();

                        CarNoChangeDialog.show(context, "차량번호 변경", carNo, carNoChangeButtonListener, carNoChangeCancelButtonListener);

                    })
                    .setNegativeButton("취소", (dialog, which) -> {

                    }).show();
        });

        // 차량 입출차 리스트 정보창에 있는 차량기록 삭제 이벤트처리
        removeCarButton.setOnClickListener(v->{
            // After confirmation, the record to delete is identified by the car number and in/out
            // date shown in the info panel.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("차량기록 삭제 안내")
                    .setMessage("해당 차량 기록을 삭제하시겠습니까?")
                    .setCancelable(false)
                    .setPositiveButton("삭제하기", (dialog, which) -> {
                        deleteInOut(PrefsStore.getLoginIdx(context), carNoText.getText().toString(), inoutDateText.getText().toString());
                    })
                    .setNegativeButton("취소", (dialog, which) -> {

                    }).show();
        });

        return rootView;
    }

    /**
     * Reads the new number from CarNoChangeDialog. If the old or new number is empty, the dialog
     * stays open so it can be retyped. Otherwise the update is sent and the dialog closes at once,
     * without waiting for the response.
     */
    View.OnClickListener carNoChangeButtonListener = v -> {
        String changeCarNo = CarNoChangeDialog.getCarNo();
        String carNo = carNoText.getText().toString();

        if(carNo.equals("") || changeCarNo.equals(""))
            Toast.makeText(context, "변경하실 차량번호를 입력해주세요.", Toast.LENGTH_SHORT).show();
        else {
            updateInOut(PrefsStore.getLoginIdx(context), carNo, CarNoChangeDialog.getCarNo(), inoutDateText.getText().toString());
            CarNoChangeDialog.dismissDialog();
        }

    };

    View.OnClickListener carNoChangeCancelButtonListener = v ->{
        CarNoChangeDialog.dismissDialog();
    };



    /**
     * Ignores results that carry no data. Codes 1002 and 1006 share one handler, which reads the
     * "state" query parameter of the returned URI. "1" means success and "0" means failure, and
     * any other value is ignored. Code 1008 is only logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(data != null){
            switch (requestCode) {
                case 1002:
                case 1006: {
                    Uri uri = data.getData();
                    String state = uri.getQueryParameter("state"); // 결제결과

                    if (state.equals("1")) {    // 결제 시 상태값
                        Toast.makeText(context, "결제되었습니다.", Toast.LENGTH_SHORT).show();
                        if(selectedDiscountText.getText().toString() == null || selectedDiscountText.getText().toString().equals("")) {
                            discounts.get(0).getIdx();
                            appliedDiscount = 0;
                        }
                        // On success the panels close, and the bill is saved with method code "1"
                        // and the status set before launch. The payment fields are then cleared.
                        // saveBillingList's own success path reloads the list as well.
                        paymentLayout.setVisibility(View.GONE);
                        discountLayout.setVisibility(View.GONE);
                        saveBillingList(PrefsStore.getLoginIdx(context), paymentCarNoText.getText().toString(), infoInIndex, infoOutIndex,
                                selectedDiscount.getIdx(), String.valueOf((int) totalPrice), String.valueOf(discountPrice), String.valueOf(price),
                                registerFlag, registerIdx, "1", payAppStatus);
                        registerFlag = "false";
                        registerIdx = null;
                        selectPaymentLayout.setVisibility(View.GONE);
                        payAppStatus = "";
                        // Reset after the save call has been queued. Until the next fee response,
                        // the payment check sees 0 and hides card payment.
                        price = 0;
                        loadInoutCars(PrefsStore.getLoginIdx(context), String.valueOf(pageNumber), dateFormat.format(startCalendar.getTime()),
                                dateFormat.format(endCalendar.getTime()), stateFilter, searchCarNoEdit.getText().toString());
                    } else if (state.equals("0")) {  // 결제 시 상태값
                        Toast.makeText(context, "결제가 실패하였습니다.", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case 1008: {
                    Log.d("resultCheck","" + data);
                    break;
                }
            }
        }
    }

    /**
     * Stores the context before onCreateView, which casts and uses it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Calls PrinterHolder.refresh each time the fragment comes back to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        PrinterHolder.refresh();
    }

    /**
     * Binds every view, then sets up the record list with a divider and an adapter that reports
     * taps to carSelectListener. It sets today's range and sends the discount, fee-setting and
     * list requests without ordering them. A payment started before discounts arrive sends an
     * empty discount idx.
     */
    private void initViews(){
        selectPaymentLayout = rootView.findViewById(R.id.select_payment);
        searchButton = rootView.findViewById(R.id.btn_search_carNo);
        startDatePicker = rootView.findViewById(R.id.start_date_picker);
        endDatePicker = rootView.findViewById(R.id.end_date_picker);
        selectDayLayout = rootView.findViewById(R.id.selectDay_layout);

        todayButton = rootView.findViewById(R.id.btn_Today);
        selectDayButton = rootView.findViewById(R.id.btn_SelectDay);

        stateRadioGroup = rootView.findViewById(R.id.radio_select_show);

        startDateLabel = rootView.findViewById(R.id.tx_start_date_picker);
        endDateLabel = rootView.findViewById(R.id.tx_end_date_picker);

        searchCarNoEdit = rootView.findViewById(R.id.search_carNo);

        prevPageButton = rootView.findViewById(R.id.btn_before_page);
        nextPageButton = rootView.findViewById(R.id.btn_next_page);
        pageNumText = rootView.findViewById(R.id.tvPageNum);
        searchCountText = rootView.findViewById(R.id.tvSearchCar);
        allRadio = rootView.findViewById(R.id.radio_all);
        remainRadio = rootView.findViewById(R.id.radio_remain);

        carNoText = rootView.findViewById(R.id.txCarNo);
        locationText = rootView.findViewById(R.id.txLocation);
        inoutDateText = rootView.findViewById(R.id.txDate);
        stateText = rootView.findViewById(R.id.txState);
        discountText = rootView.findViewById(R.id.txDiscount);
        priceText= rootView.findViewById(R.id.txPrice);

        inoutInfoLayout = rootView.findViewById(R.id.inout_info_layout);
        inoutInfoCloseButton = rootView.findViewById(R.id.inout_info_close);
        printReceiptButton = rootView.findViewById(R.id.btn_print_receipt);
        paymentButton = rootView.findViewById(R.id.btn_payment);
        cancelPaymentButton = rootView.findViewById(R.id.btn_cancel_payment);

        paymentLayout = rootView.findViewById(R.id.payment_layout);
        paymentCloseButton = rootView.findViewById(R.id.payment_close);
        paymentCarNoText = rootView.findViewById(R.id.payment_carNo);
        baseTimeText = rootView.findViewById(R.id.base_time);
        usingTimeText = rootView.findViewById(R.id.using_time);
        addDiscountButton = rootView.findViewById(R.id.btn_addDiscount);
        selectedDiscountText = rootView.findViewById(R.id.select_discount);
        totalPriceText = rootView.findViewById(R.id.total_price);
        printerCheckBox = rootView.findViewById(R.id.printer_check);
        paymentCheckButton = rootView.findViewById(R.id.payment_check);
        discountLayout = rootView.findViewById(R.id.discount_layout);
        billingInfoLayout = rootView.findViewById(R.id.llBillingInfo);
        discountListView = rootView.findViewById(R.id.discountList);

        cardPaymentButton = rootView.findViewById(R.id.btn_payment1);
        nfcPaymentButton = rootView.findViewById(R.id.btn_payment2);
        cashPaymentButton = rootView.findViewById(R.id.btn_payment3);
        selectPaymentCloseButton = rootView.findViewById(R.id.select_payment_close);

        editCarButton = rootView.findViewById(R.id.inout_info_edit);
        removeCarButton = rootView.findViewById(R.id.inout_info_remove);

        inCarTimeText = rootView.findViewById(R.id.inCarTime);
        outCarTimeText = rootView.findViewById(R.id.outCarTime);
        inoutCarList = rootView.findViewById(R.id.rvInoutCar);
        // A new LinearLayoutManager defaults to vertical, so the divider orientation matches the
        // layout manager set on the next line.
        inoutCarList.addItemDecoration(new DividerItemDecoration(context, new LinearLayoutManager(context).getOrientation()));
        inoutCarList.setLayoutManager(new LinearLayoutManager(context));
        inoutCarAdapter = new InoutCarAdapter(context, carSelectListener);
        inoutCarList.setAdapter(inoutCarAdapter);

        pageNumber = 1;

        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();

        startCalendar.set(Calendar.HOUR_OF_DAY, 0);
        startCalendar.set(Calendar.MINUTE, 0);

        endCalendar.set(Calendar.HOUR_OF_DAY, 23);
        endCalendar.set(Calendar.MINUTE, 59);

        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        startDatePicker.setText(dateFormat.format(startCalendar.getTime()));
        endDatePicker.setText(dateFormat.format(endCalendar.getTime()));

        // These three requests run at once. Later handlers only assume that discounts and
        // billingInfo may already be filled, and they cope with an empty list or null.
        loadDiscounts(PrefsStore.getLoginIdx(context));
        loadBilling(PrefsStore.getLoginIdx(context));
        loadInoutCars(PrefsStore.getLoginIdx(context), String.valueOf(pageNumber), dateFormat.format(startCalendar.getTime()), dateFormat.format(endCalendar.getTime()), stateFilter, searchCarNoEdit.getText().toString());
    }

    // DB 주차요금 설정 정보 가져오기
    private void loadBilling(String loginIdx){
        // Asks for the fee settings. A missing body counts as "999". Codes "000" and "003" both
        // build billingInfo. loadPayment reads only firstPrice and firstTime from it.
        Call<SetBillingLoad> call = ParkingClient.getParkingService().loadBilling(loginIdx);

        call.enqueue(new Callback<SetBillingLoad>() {
            @Override
            public void onResponse(Call<SetBillingLoad> call, Response<SetBillingLoad> response) {

                SetBillingLoad setBillingLoad = response.body();
                String resultCode = setBillingLoad == null ? "999" : setBillingLoad.getResultCode();
                switch (resultCode){
                    case "000":
                    case "003":
                        billingInfo = new BillingInfo(setBillingLoad.getFirstTime(), setBillingLoad.getFirstPrice(),
                                setBillingLoad.getDiviseTime(), setBillingLoad.getDivisePrice(), setBillingLoad.getTotalMaxPrice());
                        break;
                    case "001":
                        Toast.makeText(context, "Parameter 에러", Toast.LENGTH_LONG).show();
                        break;
                    case "999":
                        Toast.makeText(context, "서버에 접속할 수 없습니다.", Toast.LENGTH_LONG).show();
                        break;
                    default: break;
                }
            }

            @Override
            public void onFailure(Call<SetBillingLoad> call, Throwable t) {
                Log.i("SetBillingLoad", String.valueOf(t.getMessage()));
                Toast.makeText(context, "네트워크 환경을 확인해주세요.", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void loadInoutCars(String loginIdx, String pageNum, String startDate, String endDate, String stateType, String carNo) {
        Call<InfoInoutCarLoad> call = ParkingClient.getParkingService().loadInoutCarInfo(loginIdx,
                pageNum, startDate, endDate, stateType, carNo);

        call.enqueue(new Callback<InfoInoutCarLoad>() {
            @Override
            public void onResponse(Call<InfoInoutCarLoad> call, Response<InfoInoutCarLoad> response) {

                // totalCount is set from any non-null body before the result code is checked, so
                // even a non-"000" response changes the paging limit.
                InfoInoutCarLoad infoInoutCarLoad = response.body();
                if (infoInoutCarLoad == null) {
                    Toast.makeText(context, "서버에 접속할 수 없습니다.", Toast.LENGTH_LONG).show();
                    return;
                }
                totalCount = Integer.parseInt(infoInoutCarLoad.getTotalCount());

                String resultCode = infoInoutCarLoad.getResultCode();
                switch (resultCode){
                    case "000":
                        // Clears the rows before adding, so the adapter holds only the requested
                        // page. The page label shows the pageNum argument rather than the field.
                        inoutCarAdapter.clearInoutCars();
                        inoutCarAdapter.addInoutCars(infoInoutCarLoad.getInfoInoutCars());
                        searchCountText.setText("검색된 차량 : " + totalCount + " 대");
                        pageNumText.setText(pageNum + " 페이지");
                        break;
                    case "001":
                        Toast.makeText(context, "Parameter 에러", Toast.LENGTH_LONG).show();
                        break;
                    case "999":
                        Toast.makeText(context, "서버에 접속할 수 없습니다.", Toast.LENGTH_LONG).show();
                        break;
                    default: break;
                }
            }

            @Override
            public void onFailure(Call<InfoInoutCarLoad> call, Throwable t) {
                Log.i("InfoInoutCarLoad", String.valueOf(t.getMessage()));
                Toast.makeText(context, "네트워크 환경을 확인해주세요.", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void loadDiscounts(String loginIdx){
        // Asks for the discount list. Only "000" replaces the discount list. On "003" and any
        // other code the old list stays.
        Call<SetDiscountLoad> call = ParkingClient.getParkingService().loadDiscount(loginIdx);
        call.enqueue(new Callback<SetDiscountLoad>() {
            @Override
            public void onResponse(Call<SetDiscountLoad> call, Response<SetDiscountLoad> response) {

                SetDiscountLoad setDiscountLoad = response.body();
                String resultCode = setDiscountLoad == null ? "999" : setDiscountLoad.getResultCode();
                switch (resultCode){
                    case "000":

                        discounts = setDiscountLoad.getDiscounts();
                        break;
                    case "003":
                        Toast.makeText(context, "존재하지 않는 데이터입니다.", Toast.LENGTH_LONG).show();
                        break;
                    case "001":
                        Toast.makeText(context, "Parameter 에러", Toast.LENGTH_LONG).show();
                        break;
                    case "999":
                        Toast.makeText(context, "서버에 접속할 수 없습니다.", Toast.LENGTH_LONG).show();
                        break;
                    default: break;
                }
            }

            @Override
            public void onFailure(Call<SetDiscountLoad> call, Throwable t) {
                Log.i("DiscountLoad", String.valueOf(t.getMessage()));
                Toast.makeText(context, "네트워크 환경을 확인해주세요.", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void loadPayment(String loginIdx, String carNum, String discountIdx){
        // Asks for the fee of one car with a given discount. The indices and usingTime are stored
        // before the result code is checked, so any non-null body overwrites them. "300" fills the
        // fee panel, and "301" means a registered car that is saved straight away with zero
        // amounts.
        Call<PaymentLoad> call = ParkingClient.getParkingService().loadPayment(loginIdx, carNum, discountIdx);
        call.enqueue(new Callback<PaymentLoad>() {
            @Override
            public void onResponse(Call<PaymentLoad> call, Response<PaymentLoad> response) {
                PaymentLoad paymentLoad = response.body();
                if (paymentLoad == null) {
                    Toast.makeText(context, "서버에 접속할 수 없습니다.", Toast.LENGTH_LONG).show();
                    return;
                }
                infoInIndex = paymentLoad.getInfoInIdx();
                infoOutIndex = paymentLoad.getInfoOutIdx();
                usingTime = paymentLoad.getUsingTime();
                String resultCode = paymentLoad.getResultCode();
                switch (resultCode){
                    case "300":
                        // A free time is shown only when the configured first price parses to 0.
                        // Otherwise, or if the settings have not loaded, it shows 0 minutes.
                        if(billingInfo != null && Integer.parseInt(billingInfo.firstPrice) == 0)
                            baseTimeText.setText("무료시간  :  " + billingInfo.firstTime + " 분");
                        else
                            baseTimeText.setText("무료시간  :  " + "0" + " 분");
                        // Over 1440 minutes the time is shown as days, hours and minutes. For
                        // example, 1565 gives 1 day, a remainder of 125, so 2 hours and 5 minutes.
                        // Up to 60 minutes it is shown as minutes only. Anything between is hours
                        // and minutes, for example 135 gives 2 hours 15 minutes, and exactly 1440
                        // gives 24 hours 0 minutes.
                        if(Integer.parseInt(usingTime) > 1440)
                            usingTimeText.setText("이용시간  : \n"
                                    + (Integer.parseInt(usingTime)/1440) + " 일 "
                                    + ((Integer.parseInt(usingTime)%1440)/60) + " 시간 "
                                    + ((Integer.parseInt(usingTime)%1440)%60) + " 분" );
                        else if(Integer.parseInt(usingTime) <= 60)
                            usingTimeText.setText("이용시간  :  " + usingTime + " 분");
                        else{
                            usingTimeText.setText("이용시간  :  " + (Integer.parseInt(usingTime)/60) + " 시간 "
                                    + (Integer.parseInt(usingTime)%60) + " 분" );
                        }
                        // The fee fields are parsed here and kept for the payment check, the save
                        // call, the notification and the receipt.
                        totalPrice = Integer.parseInt(paymentLoad.getTotalPrice());
                        price = Integer.parseInt(paymentLoad.getPrice());
                        discountPrice = Integer.parseInt(paymentLoad.getDiscountPrice());
                        appliedDiscount = discountPrice;
                        totalPriceText.setText("요금  :  " + price + " 원");
                        paymentCarNoText.setText(carNum);
                        paymentLayout.setVisibility(View.VISIBLE);
                        carInDate = paymentLoad.getCarInDate();
                        carOutDate = paymentLoad.getCarOutDate();
                        // Drops the last three characters, for example "10:15:30" becomes "10:15",
                        // so the seconds are not shown.
                        inCarTimeText.setText("입차시간 : " + carInDate.substring(0, carInDate.length() - 3));
                        outCarTimeText.setText("출차시간 : " + carOutDate.substring(0, carOutDate.length() - 3));
                        break;
                    case "301":
                        // Registered cars are saved at once with all amounts "0", the first
                        // discount's idx, and empty method and status codes. The flag is set for
                        // this call and then reset.
                        registerFlag = "true";
                        registerIdx = paymentLoad.getRegisterIdx();
                        Toast.makeText(context, "등록 차량입니다.", Toast.LENGTH_LONG).show();
                        saveBillingList(PrefsStore.getLoginIdx(context), carNum, infoInIndex, infoOutIndex, String.valueOf(discounts.isEmpty() ? "" : discounts.get(0).getIdx()),
                                "0", "0", "0", registerFlag, registerIdx, "", "");
                        registerFlag = "false";
                        registerIdx = null;
                        break;
                    case "001":
                        Toast.makeText(context, "Parameter 에러", Toast.LENGTH_LONG).show();
                        break;
                    case "999":
                        Toast.makeText(context, "서버에 접속할 수 없습니다.", Toast.LENGTH_LONG).show();
                        break;
                    default: break;
                }
            }

            @Override
            public void onFailure(Call<PaymentLoad> call, Throwable t) {
                Log.i("PaymentLoad", String.valueOf(t.getMessage()));
                Toast.makeText(context, "네트워크 환경을 확인해주세요.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The registerFlag and totalPrice parameters hide the fields of the same name. The callback
     * therefore checks the flag value passed in, even though callers reset the field right after
     * the call. That is also why the notification amount names InoutListFragment.this.totalPrice.
     */
    private void saveBillingList(String loginIdx, String carNo, String infoInIdx, String infoOutIdx, String discountIdx,
                                 String totalPrice, String discPrice, String paymentPrice, String registerFlag, String registerIdx, String paymentMethodCode, String payAppStatus){
        Call<InfoBillingListSave> call = ParkingClient.getParkingService().
                saveBillingList(loginIdx, carNo, infoInIdx,infoOutIdx,discountIdx, totalPrice, discPrice,
                        paymentPrice, registerFlag, registerIdx, paymentMethodCode, payAppStatus);
        call.enqueue(new Callback<InfoBillingListSave>() {
            @Override
            public void onResponse(Call<InfoBillingListSave> call, Response<InfoBillingListSave> response) {

                InfoBillingListSave infoBillingListSave = response.body();
                String resultCode = infoBillingListSave == null ? "999" : infoBillingListSave.getResultCode();
                switch (resultCode){
                    case "000":
                        // A paid, unregistered car sends a notification with totalPrice -
                        // appliedDiscount. For example, 5000 - 1000 gives 4000원. The freeCar case
                        // sends a text with no amount. Registered cars get no notification.
                        if(registerFlag.equals("false") && !freeCar) {
                            Toast.makeText(context, "결제되었습니다.", Toast.LENGTH_LONG).show();
                            sendGcmMessage(paymentCarNoText.getText().toString(),
                                    "[정산차량]  " + paymentCarNoText.getText().toString() + " 차량이 출차 되었습니다. 주차 금액 : " + (int) (InoutListFragment.this.totalPrice - appliedDiscount) + "원",
                                    PrefsStore.getTitle(context), PrefsStore.getLon(context), PrefsStore.getLat(context));
                        }
                        else if(freeCar) {
                            sendGcmMessage(paymentCarNoText.getText().toString(),
                                    "[무료 차량]  " + paymentCarNoText.getText().toString() + " 차량이 출차 되었습니다.",
                                    PrefsStore.getTitle(context),PrefsStore.getLon(context), PrefsStore.getLat(context));
                        }
                        // A receipt is printed only when the checkbox is ticked. The list then
                        // reloads so the row's new state shows.
                        if(printerCheckBox.isChecked()) printPaymentReceipt();
                        loadInoutCars(PrefsStore.getLoginIdx(context), String.valueOf(pageNumber), dateFormat.format(startCalendar.getTime()),
                                dateFormat.format(endCalendar.getTime()), stateFilter, searchCarNoEdit.getText().toString());
                        break;
                    case "001":
                        Toast.makeText(context, "Parameter 에러", Toast.LENGTH_LONG).show();
                        break;
                    case "999":
                        Toast.makeText(context, "서버에 접속할 수 없습니다.", Toast.LENGTH_LONG).show();
                        break;
                    default: break;
                }
            }

            @Override
            public void onFailure(Call<InfoBillingListSave> call, Throwable t) {
                Log.i("BillingListSave", String.valueOf(t.getMessage()));
                Toast.makeText(context, "네트워크 환경을 확인해주세요.", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void sendGcmMessage(String carNo, String message, String title, String lon, String lat){
        // Sends the car number, message, lot title and coordinates through SituationClient. A
        // failed send is only logged and shows no toast.
        Call<GcmSend> call = SituationClient.getSituationService().sendGcmMessage(carNo, message, title, lon, lat);
        call.enqueue(new Callback<GcmSend>() {
            @Override
            public void onResponse(Call<GcmSend> call, Response<GcmSend> response) {
                GcmSend gcmSend = response.body();
                String resultCode = gcmSend == null ? "999" : gcmSend.getResultCode();
                switch (resultCode){
                    case "000":
                        Log.d("체크","GcmSend()");
                        break;
                    case "001":
                        Toast.makeText(context, "파라미터 에러", Toast.LENGTH_LONG).show();
                        break;
                    case "999":
                        Toast.makeText(context, "서버에 접속할 수 없습니다.", Toast.LENGTH_LONG).show();
                        break;
                    default: break;
                }
            }
            @Override
            public void onFailure(Call<GcmSend> call, Throwable t) {
                Log.i("GCM_SEND", String.valueOf(t.getMessage()));
            }
        });
    }

    private void updateInOut(String loginIdx, String carNo, String changeCarNo, String inoutDate){
        // The record is found by login, old car number and in/out date. On success the list
        // reloads and the info panel closes. "001" is only logged.
        Call<SetInOutDataChange> call = ParkingClient.getParkingService().changeInOutData(loginIdx, carNo, changeCarNo, inoutDate);
        call.enqueue(new Callback<SetInOutDataChange>() {
            @Override
            public void onResponse(Call<SetInOutDataChange> call, Response<SetInOutDataChange> response) {

                SetInOutDataChange setInOutDataChange = response.body();
                String resultCode = setInOutDataChange == null ? "999" : setInOutDataChange.getResultCode();
                switch (resultCode){
                    case "000":
                        Toast.makeText(context, "정상적으로 변경되었습니다.", Toast.LENGTH_LONG).show();
                        loadInoutCars(PrefsStore.getLoginIdx(context),
                                String.valueOf(pageNumber),
                                dateFormat.format(startCalendar.getTime()),
                                dateFormat.format(endCalendar.getTime()),
                                stateFilter,
                                searchCarNoEdit.getText().toString()
                        );
                        inoutInfoLayout.setVisibility(View.GONE);
                        break;
                    case "001":
                        Log.d("SetInOutDataChange", "Parameter 에러");
                        break;
                    case "999":
                        Toast.makeText(context, "서버에 접속할 수 없습니다.", Toast.LENGTH_LONG).show();
                        break;
                    default: break;
                }
            }

            @Override
            public void onFailure(Call<SetInOutDataChange> call, Throwable t) {
                Log.i("SetInOutDataChange", String.valueOf(t.getMessage()));
                Toast.makeText(context, "변경에 실패하였습니다.", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void deleteInOut(String loginIdx, String carNo, String inoutDate){
        // Deletes the record keyed by login, car number and in/out date. On success the list
        // reloads and the info panel closes. "001" is logged and also shown as a toast.
        Call<SetInOutDataDelete> call = ParkingClient.getParkingService().deleteInOutData(loginIdx, carNo, inoutDate);
        call.enqueue(new Callback<SetInOutDataDelete>() {
            @Override
            public void onResponse(Call<SetInOutDataDelete> call, Response<SetInOutDataDelete> response) {

                SetInOutDataDelete setInOutDataDelete = response.body();
                String resultCode = setInOutDataDelete == null ? "999" : setInOutDataDelete.getResultCode();
                switch (resultCode){
                    case "000":
                        Toast.makeText(context, "차량기록이 삭제되었습니다.", Toast.LENGTH_LONG).show();
                        loadInoutCars(PrefsStore.getLoginIdx(context),
                                String.valueOf(pageNumber),
                                dateFormat.format(startCalendar.getTime()),
                                dateFormat.format(endCalendar.getTime()),
                                stateFilter,
                                searchCarNoEdit.getText().toString()
                        );
                        inoutInfoLayout.setVisibility(View.GONE);
                        break;
                    case "001":
                        Log.d("SetInOutDataChange", "Parameter 에러");
                        Toast.makeText(context, "파라미터 오류", Toast.LENGTH_LONG).show();
                        break;
                    case "999":
                        Toast.makeText(context, "서버에 접속할 수 없습니다.", Toast.LENGTH_LONG).show();
                        break;
                    default: break;
                }
            }

            @Override
            public void onFailure(Call<SetInOutDataDelete> call, Throwable t) {
                Log.i("SetInOutDataDelete", String.valueOf(t.getMessage()));
                Toast.makeText(context, "삭제에 실패하였습니다.", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void printConfirmation(InoutCar inoutCar){
        if (MyApplication.getConnector() != null && MyApplication.getMode() == 3) {
            Bitmap printerImage = null;
            if(PrefsStore.getPrinterImage(context) != "") {
                // The stored logo is decoded from Base64 into bytes and then into a Bitmap.
                // BitmapFactory returns null for bytes that are not an image, and printing then
                // goes ahead without a logo.
                byte[] receiptLogoBytes = Base64.decode(PrefsStore.getPrinterImage(context), Base64.DEFAULT);
                printerImage = BitmapFactory.decodeByteArray(receiptLogoBytes, 0, receiptLogoBytes.length);
            }
            // Prints a "확인증" slip from the stored row's own values, not from the payment-panel
            // fields.
            printer.printPayment("확인증", inoutCar.getCarNo(), inoutCar.getInoutDate(),
                    inoutCar.getDiscountDesc(), inoutCar.getGivenPrice(), printerImage);
        } else {
            Toast.makeText(settingActivity.getApplicationContext(), "연결된 프린터가 없습니다. 다시 한번 확인해주세요.", Toast.LENGTH_LONG);
        }
    }

    /**
     * Prints the receipt for the payment just saved, built from the payment-panel state.
     */
    private void printPaymentReceipt(){
        printTicket(true, null, "영수증");
    }


    /**
     * Makes a new ReceiptPrinter from the current context on each call. A receipt reads the
     * payment-panel state. Otherwise a header slip is printed with the given car number. Both add
     * the stored logo when one is set.
     */
    private void printTicket(boolean isReceipt, String carNo, String docName){
        ReceiptPrinter printer = new ReceiptPrinter((SettingActivity) context);
        if (MyApplication.getConnector() != null && MyApplication.getMode() == 3) {
            Bitmap printerImage = null;
            if (isReceipt) {
                if (PrefsStore.getPrinterImage(context) != "") {
                    byte[] receiptLogoBytes = Base64.decode(PrefsStore.getPrinterImage(context), Base64.DEFAULT);
                    printerImage = BitmapFactory.decodeByteArray(receiptLogoBytes, 0, receiptLogoBytes.length);
                }
                discountName = selectedDiscountText.getText().toString();
                // An empty label or the "할인율 선택" marker prints as "없음".
                if(discountName == null || discountName.equals("") || discountName.equals("할인율 선택")) discountName = "없음";
                // The printed amount is totalPrice - appliedDiscount truncated to int. For
                // example, 5000 - 1500 prints "3500".
                printer.printReceipt(docName, printerImage,
                        paymentCarNoText.getText().toString(), carInDate, carOutDate, discountName, String.valueOf((int) (totalPrice - appliedDiscount)));
            } else {
                if (PrefsStore.getPrinterImage(context) != "") {
                    byte[] receiptLogoBytes = Base64.decode(PrefsStore.getPrinterImage(context), Base64.DEFAULT);
                    printerImage = BitmapFactory.decodeByteArray(receiptLogoBytes, 0, receiptLogoBytes.length);
                }
                printer.printWithHeader(docName, carNo, printerImage);
            }
        } else {
            Toast.makeText(context, "프린터가 연결되어 있지 않습니다. 설정에서 확인바랍니다.", Toast.LENGTH_LONG).show();
        }
    }
}
