/*
 * Lets the operator confirm or correct one vehicle's plate and entry time, then hands off to the
 * preview screen. At creation the intent extras are copied into the shared params map, and the
 * plate view is filled from that map. Plate changes and the final save go to the parking service
 * through asynchronous Retrofit callbacks. A plate change for a payment car, or an entry save
 * followed by a state change, copies params into PreviewActivity's intent and finishes this
 * screen. The search list lets an entry be picked from the server's in-car list, and any nonempty
 * time text swaps the search panel for the confirm buttons.
 */
package com.torlevio.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlevio.R;
import com.torlevio.api.ParkingClient;
import com.torlevio.helper.PrefsStore;
import com.torlevio.dialog.CarNoChangeDialog;
import com.torlevio.pojo.GetInCarList;
import com.torlevio.pojo.InCar;
import com.torlevio.pojo.Result;
import com.torlevio.pojo.SetInOutDataChange;
import com.torlevio.pojo.SetInOutDataSave;
import com.torlevio.view.adpater.InCarListAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class InCarListActivity extends AppCompatActivity {

    Button searchButton;
    Button setTimeButton;
    Button carNoUpdateButton;
    Button okButton;
    Button cancelButton;
    RelativeLayout searchLayout;
    RelativeLayout buttonLayout;
    RecyclerView searchList;
    TextView carNoView;
    TextView timeView;
    TextView helpView;
    InCarListAdapter adapter;

    /**
     * Shared state keyed by the four intent extra names. loadIntentParams fills it, changeCarPlate
     * rewrites the carplate entry, saveInOutData reads accessTime, and openPreview copies every
     * entry into the next intent. Extras that are absent are stored as null values.
     */
    HashMap<String, String> params = new HashMap<>();

    /**
     * The body is empty and there is no super call, so the system back key has no effect here. The
     * cancel button's finish() is the way out.
     */
    @Override
    public void onBackPressed() {
        // 뒤로 가기 버튼 동작을 막습니다.
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incar_list);

        // The order matters. The click handlers dereference the view fields set by bindViews, and
        // bindClickListeners reads the carplate entry that loadIntentParams has just stored.
        bindViews(); // 뷰를 바인딩
        loadIntentParams(); // 인텐트 데이터 받아서 파라미터 셋팅
        bindClickListeners(); // 클릭 리스너 바인딩 수행
    }

    /**
     * CarEventListener는 리사이클러뷰 아답터의 이벤트 부분입니다.
     * - onCarSelected 선택한 차량의 차량번호 변경 다이얼로그를 띄웁니다
     * - onTimeChanged 전달받은 시간을 텍스트뷰에 적용합니다
     */
    public interface CarEventListener {
        void onCarSelected(InCar car);
        void onTimeChanged(String time);
    }

    /**
     * This listener is passed to the adapter in bindViews. Field initializers run before onCreate,
     * so it is never null when the adapter receives it.
     */
    CarEventListener listener = new CarEventListener() {
        @Override
        public void onCarSelected(InCar car) {
            String carNo = car.getCarNo();
            CarNoChangeDialog.show(InCarListActivity.this, "\ucc28\ub7c9\ubc88\ud638 \ubcc0\uacbd", carNo,
                    v -> {
                        // Both the selected entry's plate and the plate typed into the dialog must
                        // be nonempty. Otherwise the dialog stays open and a toast is shown. The
                        // entry's own date is sent as the access time, not the time view's text.
                        if(!carNo.equals("") && !CarNoChangeDialog.getCarNo().equals("")) {
                            changeCarPlate(PrefsStore.getLoginIdx(getApplicationContext()), carNo, CarNoChangeDialog.getCarNo(), car.getDate());
                            CarNoChangeDialog.dismissDialog();
                        } else {
                            Toast.makeText(getApplicationContext(), "\ubcc0\uacbd\ud558\uc2e4 \ucc28\ub7c9\ubc88\ud638\ub97c \uc785\ub825\ud574\uc8fc\uc138\uc694.", Toast.LENGTH_SHORT).show();
                        }
                    },
                    v -> {
                        CarNoChangeDialog.dismissDialog();
                    });
        }

        @Override
        public void onTimeChanged(String time) {
            // Setting this text fires the TextWatcher added in bindViews. A nonempty time
            // therefore hides the search and help views and shows the button bar.
            timeView.setText(time);
        }
    };

    /**
     * loadIntentParams는 넘어온 데이터를 받아옵니다.
     */
    private void loadIntentParams() {
        // getStringExtra returns null for a missing key, so each params entry may be null. The
        // carplate entry goes straight into carNoView.
        Intent intent = getIntent();
        params.put("direction", intent.getStringExtra("direction")); // 방향
        params.put("carplate", intent.getStringExtra("carplate")); // 차량번호
        params.put("isRegistered", intent.getStringExtra("isRegistered")); // 등록 여부
        params.put("accessTime", intent.getStringExtra("accessTime")); // 입차 시간
    }

    /**
     * 텍스트뷰와 같은 뷰에 클릭리스너를 바인딩 합니다.
     */
    private void bindClickListeners() {
        // The update and OK handlers both read carNoView, so this text is what they send until a
        // plate change replaces it.
        carNoView.setText(params.get("carplate"));

        /**
         * [검색 버튼]
         * - loadInCarList 대상 목록을 검색하는 메소드를 호출합니다
         */
        searchButton.setOnClickListener(v -> {
            // The request is queued and returns at once. The list fills later in loadInCarList's
            // callback.
            loadInCarList(PrefsStore.getLoginIdx(getApplicationContext()));
        });

        /**
         * [입차 시간 버튼]
         * - 1.새로운 calendar 객채를 생성한 후 데이트 피커 다이얼로그를 생성합니다.
         * - 2.데이트 피커에서 리스너로 년,월,일을 받아온 뒤 다시 타임피커 다이얼로그를 생성합니다.
         * - 3.타임 피커에서는 리스너로 시,분 까지 받아옵니다.
         * - 4.받아온 데이터를 결합한 문자열을 "yyyy-MM-dd HH:mm:ss" 형식으로 변환하여 timeview 텍스트뷰에 적용합니다.
         */
        setTimeButton.setOnClickListener(view -> {
            // The calendar only supplies today's date and the current time as the pickers'
            // starting values.
            final Calendar c = Calendar.getInstance();
            DatePickerDialog datePickerDialog = new DatePickerDialog(InCarListActivity.this, (datePicker, year, month, dayOfMonth) -> {
                TimePickerDialog timePickerDialog = new TimePickerDialog(InCarListActivity.this, (timePicker, hourOfDay, minute) -> {
                    // DatePickerDialog reports a zero-based month, hence the +1. The fields are
                    // not zero-padded here.
                    String customDate = year + "-" + (month+1) + "-" + dayOfMonth + " " + hourOfDay + ":" + minute + ":00";
                    // Parsing and formatting again with the same pattern pads each field. For
                    // example, month index 2, day 5 and 9:07 build "Y-3-5 9:7:00", which comes
                    // back as "Y-03-05 09:07:00". The result is written to timeView, which also
                    // fires its watcher.
                    DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        Date parsed = format.parse(customDate);
                        timeView.setText(format.format(parsed));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false);
                timePickerDialog.show();
            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
        });

        /**
         * [차량정보 변경 버튼]
         * - changeCarPlate 메소드를 통해 차량 번호를 변경합니다.
         */
        carNoUpdateButton.setOnClickListener( v -> {
            // carNo is captured when the button is pressed and serves as the old plate. accessTime
            // comes from the intent extras, not from a time picked on this screen.
            String carNo = carNoView.getText().toString();
            String accessTime = params.get("accessTime");

            CarNoChangeDialog.show(InCarListActivity.this, "\ucc28\ub7c9\ubc88\ud638 \ubcc0\uacbd", carNo,
                    view -> {
                        // The same nonempty check as the list path. Here the old plate comes from
                        // carNoView, so a previously changed plate becomes the one that is
                        // replaced.
                        if(!carNo.equals("") && !CarNoChangeDialog.getCarNo().equals("")) {
                            changeCarPlate(PrefsStore.getLoginIdx(getApplicationContext()), carNo, CarNoChangeDialog.getCarNo(), accessTime);
                            CarNoChangeDialog.dismissDialog();
                        } else {
                            Toast.makeText(getApplicationContext(), "\ubcc0\uacbd\ud558\uc2e4 \ucc28\ub7c9\ubc88\ud638\ub97c \uc785\ub825\ud574\uc8fc\uc138\uc694.", Toast.LENGTH_SHORT).show();
                        }
                    },
                    view -> {
                        CarNoChangeDialog.dismissDialog();
                    });
        });

        /**
         * [확인 버튼]
         * - 미인식 차량인경우 수정을 요청합니다.
         * - 미인식 차량이 아니경우 saveInOutData()가 호출됩니다
         */
        okButton.setOnClickListener(v -> {
            // The plate text is compared with one fixed label. On a match only a toast is shown
            // and no request is sent, so the plate has to be changed through the update button
            // first.
            if(carNoView.getText().toString().equals("\ubbf8\uc778\uc2dd")) {
                Toast.makeText(getApplicationContext(), "\ubbf8\uc778\uc2dd \ucc28\ub7c9\uc740 \uacb0\uc81c\ud558\uc2e4 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4. \ucc28\ub7c9\ubc88\ud638\ub97c \uc218\uc815\ud574\uc8fc\uc138\uc694.", Toast.LENGTH_SHORT).show();
            } else {
                // The plate and the time are each passed twice, filling the access number and
                // plate slots and the accept and out time slots. imgPath is empty, location "1"
                // selects entry per saveInOutData's parameter notes, and state is "0".
                saveInOutData(PrefsStore.getLoginIdx(getApplicationContext()),
                        carNoView.getText().toString(), // 선택한 차량번호
                        carNoView.getText().toString(), // 선택한 차량번호(동일)
                        timeView.getText().toString(), // 설정한 시간
                        timeView.getText().toString(), // 설정한 시간(동일)
                        "",
                        "1",
                        "0");
            }
        });

        /**
         * [취소 버튼]
         * - 액티비티를 finish() 합니다.
         */
        cancelButton.setOnClickListener(v -> {
            finish();
        });
    }

    /**
     * 입차 목록을 불러오는 메소드.
     * @param idx 현재 로그인된 유저의 아이디입니다.
     */
    private void loadInCarList(String idx) {
        // A fresh service call is built and queued on every search press. Earlier searches are not
        // cancelled, so whichever response arrives last decides the list contents.
        ParkingClient.getParkingService()
                .loadInCarList(idx)
                .enqueue(new Callback<GetInCarList>() {
                    @Override
                    public void onResponse(Call<GetInCarList> call, Response<GetInCarList> response) {
                        GetInCarList getInCarList = response.body();

                        // A null body is mapped to "999" so it takes the server-failure branch.
                        // Result codes that are not listed fall through with no action.
                        switch (getInCarList == null ? "999" : getInCarList.getResultCode()) {
                            case "000": // 정상
                                // The adapter is cleared before adding, so each successful search
                                // replaces the list instead of appending to it.
                                adapter.clearCars();
                                adapter.addCars(getInCarList.getInCarList());

                                // The list panel only becomes visible after a successful load.
                                // Until then the help view is shown instead.
                                helpView.setVisibility(View.GONE);
                                searchLayout.setVisibility(View.VISIBLE);
                                break;
                            case "001": // Parameter Error
                                Log.d("GetInCarList", "Parameter \uc5d0\ub7ec");
                                break;
                            case "999": // 서버 접속 실패
                                Toast.makeText(getApplicationContext(), "\uc11c\ubc84\uc5d0 \uc811\uc18d\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_LONG).show();
                                break;
                        }
                    }

                    @Override
                    public void onFailure(Call<GetInCarList> call, Throwable t) {
                        // A transport failure is only logged, with no toast, unlike the other
                        // requests in this class.
                        Log.i("GetInCarList", String.valueOf(t.getMessage()));
                    }
                });
    }

    /**
     * 차량 상태를 변경하는 메소드
     * @param idx 현재 로그인된 유저의 아이디입니다.
     */
    private void changeCarState(String idx, String accessNum, String accessTime) {
        // Reached from saveInOutData after result "100". On success openPreview starts the next
        // screen and finishes this one. This endpoint reports a parameter error as "202".
        ParkingClient.getParkingService()
                .changeOutCarState(idx, accessNum, accessTime)
                .enqueue(new Callback<Result>() {
                    @Override
                    public void onResponse(Call<Result> call, Response<Result> response) {
                        Result result = response.body();

                        // As in the other callbacks, a null body becomes "999" and unlisted codes
                        // do nothing.
                        switch (result == null ? "999" : result.getResultCode()) {
                            case "000": // 정상
                                openPreview();
                                break;
                            case "202": // Parameter Error
                                Log.d("SetOutCarStateChange", "Parameter \uc5d0\ub7ec");
                                break;
                            case "999": // 서버 접속 실패
                                Toast.makeText(getApplicationContext(), "\uc11c\ubc84\uc5d0 \uc811\uc18d\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_LONG).show();
                                break;
                        }
                    }

                    @Override
                    public void onFailure(Call<Result> call, Throwable t) {
                        Log.i("SetOutCarStateChange", String.valueOf(t.getMessage()));
                        // The transport failure is both logged and shown, and the screen stays
                        // open for a retry.
                        Toast.makeText(getApplicationContext(), "\ubcc0\uacbd\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * 차량 정보를 변경하는 메소드
     * @param idx 현재 로그인된 유저의 아이디
     * @param accessNum 변경 전 차량 번호
     * @param carplate 변경할 차량 번호
     * @param accessTime 입차한 시간
     */
    private void changeCarPlate(String idx, String accessNum, String carplate, String accessTime) {
        ParkingClient.getParkingService()
                .changeInOutData(idx, accessNum, carplate, accessTime)
                .enqueue(new Callback<SetInOutDataChange>() {
                    @Override
                    public void onResponse(Call<SetInOutDataChange> call, Response<SetInOutDataChange> response) {
                        SetInOutDataChange setInOutDataChange = response.body();

                        // A null body becomes "999". Unlisted codes leave params and the views
                        // unchanged.
                        switch (setInOutDataChange == null ? "999" : setInOutDataChange.getResultCode()) {
                            case "000": // 정상
                                // Only the exact string "True" marks a payment car. A null or any
                                // other value takes the else branch. A payment car skips the
                                // confirm step: the new plate is stored in params and the preview
                                // opens straight away.
                                if("True".equals(setInOutDataChange.getPaymentCar())) {
                                    params.remove("carplate");
                                    params.put("carplate", carplate);
                                    openPreview();
                                } else {
                                    Toast.makeText(getApplicationContext(), "\uc815\uc0c1\uc801\uc73c\ub85c \ubcc0\uacbd\ub418\uc5c8\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_SHORT).show();
                                    // Showing the new plate makes later update and OK presses use
                                    // it, since both read carNoView; params carries it to PreviewActivity.
                                    carNoView.setText(carplate);
                                    params.put("carplate", carplate);
                                    // After a plain plate change the search list is hidden and the
                                    // button bar is shown, so OK can submit with the updated
                                    // plate.
                                    searchLayout.setVisibility(View.GONE);
                                    buttonLayout.setVisibility(View.VISIBLE);
                                }
                                break;
                            case "001": // Parameter Error
                                Log.d("SetInOutDataChange", "Parameter \uc5d0\ub7ec");
                                break;
                            case "999": // 서버 접속 실패
                                Toast.makeText(getApplicationContext(), "\uc11c\ubc84\uc5d0 \uc811\uc18d\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_LONG).show();
                                break;
                        }
                    }

                    @Override
                    public void onFailure(Call<SetInOutDataChange> call, Throwable t) {
                        Log.i("SetInOutDataChange", String.valueOf(t.getMessage()));
                        // On failure params and carNoView keep the old plate, and the dialog has
                        // already been dismissed by the caller.
                        Toast.makeText(getApplicationContext(), "\ubcc0\uacbd\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * 입출차 데이터를 서버에 전송하는 메소드
     * 입차 성공 시 changeCarState()로 차량 상태를 변경합니다.
     * @param idx 현재 로그인된 유저의 아이디
     * @param accessNum 차량 번호
     * @param carplate 차량 번호
     * @param acceptTime 입차 시간
     * @param outTime 출차 시간
     * @param imgPath 이미지 경로
     * @param location 입차:"1", 출차:"2"
     * @param state 상태
     */
    private void saveInOutData(String idx, String accessNum, String carplate, String acceptTime, String outTime, String imgPath, String location, String state) {
        ParkingClient.getParkingService()
                .saveInOutData(idx, accessNum, carplate, acceptTime, outTime, imgPath, location, state)
                .enqueue(new Callback<SetInOutDataSave>() {
                    @Override
                    public void onResponse(Call<SetInOutDataSave> call, Response<SetInOutDataSave> response) {
                        SetInOutDataSave setInOutDataSave = response.body();

                        // A null body becomes "999". Here every code except "100" is only logged,
                        // so the user sees no message for duplicates, missing entries or server
                        // errors.
                        switch (setInOutDataSave == null ? "999" : setInOutDataSave.getResultCode()) {
                            // Only an entry success leads on. It chains to changeCarState using
                            // the submitted plate and the access time from the intent extras.
                            case "100": // 입차 성공
                                Log.d("SetInOutDataSave", "\uc785\ucc28 \uc131\uacf5");
                                // 이후 차량 상태 변경
                                changeCarState(PrefsStore.getLoginIdx(getApplicationContext()),
                                        carplate,
                                        params.get("accessTime"));
                                break;
                            case "200": // 출차 성공
                                Log.d("SetInOutDataSave", "\ucd9c\ucc28 \uc131\uacf5");
                                break;
                            case "001": // Parameter 에러
                                Log.d("SetInOutDataSave", "Parameter \uc5d0\ub7ec");
                                break;
                            case "999": // 서버 접속 실패
                                Log.d("SetInOutDataSave", "\uc11c\ubc84\uc5d0 \uc811\uc18d\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.");
                                break;
                            case "101": // 중복된 입차데이터
                                Log.d("SetInOutDataSave", "\uc911\ubcf5 \uc785\ucc28");
                                break;
                            case "201": // 입차 정보가 없습니다.
                                Log.d("SetInOutDataSave", "\uc785\ucc28 \uc815\ubcf4 \uc5c6\uc74c");
                                break;
                        }
                    }

                    @Override
                    public void onFailure(Call<SetInOutDataSave> call, Throwable t) {
                        // Only this transport-failure path shows a toast in this method.
                        Toast.makeText(getApplicationContext(), "\ub124\ud2b8\uc6cc\ud06c \ud658\uacbd\uc744 \ud655\uc778\ud574\uc8fc\uc138\uc694.", Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * 프리뷰 액티비티를 띄우는 메소드입니다.
     */
    private void openPreview() {
        Intent intent = new Intent(getApplicationContext(), PreviewActivity.class);
        // Every params entry is copied under its own key, including null values and any plate
        // written by changeCarPlate.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        // finish() follows startActivity, so back from the preview does not return to this screen.
        startActivity(intent);

        // 인텐트 뿌린 후 액티비티 닫아줌
        finish();
    }

    /**
     * 각각의 뷰들을 xml에서 Id를 통해 가져옵니다.
     */
    private void bindViews() {
        searchButton = findViewById(R.id.btnSearch);
        setTimeButton = findViewById(R.id.btnSetTime);
        carNoUpdateButton = findViewById(R.id.btnCarNoUpdate);
        okButton = findViewById(R.id.btnOk);
        cancelButton = findViewById(R.id.btnCancel);
        searchLayout = findViewById(R.id.rlSearchView);
        buttonLayout = findViewById(R.id.rlBtn);
        searchList = findViewById(R.id.rvSearch);
        carNoView = findViewById(R.id.tvCarNo);
        timeView = findViewById(R.id.tvTime);
        helpView = findViewById(R.id.tvHelp);

        // The adapter gets the application context and the shared listener. Row selection and time
        // events come back through that listener.
        adapter = new InCarListAdapter(getApplicationContext(), listener);

        timeView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only nonempty text triggers the swap. Clearing the time later does not bring the
                // search panel back.
                if(editable != null) {
                    if(!editable.toString().equals("")) {
                        searchLayout.setVisibility(View.GONE);
                        helpView.setVisibility(View.GONE);
                        buttonLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // The divider orientation is read from a throwaway LinearLayoutManager, which defaults to
        // vertical and so matches the manager set just below.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getApplicationContext(), new LinearLayoutManager(getApplicationContext()).getOrientation());
        searchList.addItemDecoration(dividerItemDecoration);
        searchList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        searchList.setAdapter(adapter);
    }
}
