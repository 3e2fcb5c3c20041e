/*
 * Drives the settings screen for a parking account. It inflates the layout, fills the views from
 * PrefsStore, and wires buttons that save a title, the current location, the parking-space counts,
 * a tax mode and an API key. onCreateView must run bindViews before setListeners, because the
 * listeners use views that bindViews looks up, and bindViews also starts the API-key check and the
 * parking-count load. Each server call goes through ParkingClient asynchronously and maps its
 * result code to a view update or a toast. A null body is treated as code "999". Location updates
 * registered in updateLocation are removed again in onDestroy.
 */
package com.torlevio.billing.list;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.torlevio.R;
import com.torlevio.api.ParkingClient;
import com.torlevio.helper.PrefsStore;
import com.torlevio.pojo.GetAPIKey;
import com.torlevio.pojo.GetParkingCar;
import com.torlevio.pojo.SetGPSValue;
import com.torlevio.pojo.SetParkingCar;
import com.torlevio.pojo.SetTitleSave;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Inflate view, bind, and setup listener for etc setting fragment
 */

public class EtcSettingFragment extends Fragment implements LocationListener {

    /**
     * Set in onCreateView, and every findViewById in bindViews reads from it, so bindViews must
     * not run before inflation.
     */
    private View rootView = null;
    /**
     * Set in onAttach, which runs before onCreateView. That lets bindViews, the listeners and the
     * network callbacks use it for PrefsStore and toasts.
     */
    Context context;
    private EditText titleEdit;
    private Button titleSaveButton;
    private EditText carCountEdit;
    private EditText maxCountEdit;
    private Button setParkingButton;
    private Button setTaxButton;
    private Button apiKeyButton;
    private TextView lonText;
    private TextView latText;
    private TextView payappIdText;
    private TextView apiKeyText;
    private RadioButton taxRadio;
    private RadioButton taxFreeRadio;
    private Button locationButton;
    /**
     * Stays null until updateLocation runs with the fine-location permission granted, which is why
     * onDestroy checks for null.
     */
    private LocationManager locationManager;
    /**
     * Holds the last fix in full double precision, while the text views show at most nine
     * characters of it.
     */
    private double longitude;
    private double latitude;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
    }

    @SuppressLint("MissingPermission")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.setting_etc_info, container, false);

        // Views are bound first because setListeners dereferences them. bindViews also starts two
        // server requests whose callbacks write into these views.
        bindViews();

        setListeners();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters this listener from both providers that updateLocation subscribed it to. This
        // is skipped when the location button was never pressed or the permission was missing.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    /**
     * Asks the server to issue a key for the login index. On code "000" the key is shown and the
     * request button is hidden, so it cannot be pressed again.
     */
    private void requestApiKey(String idx) {
        Call<GetAPIKey> call = ParkingClient.getParkingService().loadApiKey(idx);
        call.enqueue(new Callback<GetAPIKey>() {
            @Override
            public void onResponse(Call<GetAPIKey> call, Response<GetAPIKey> response) {
                GetAPIKey item = response.body();
                // Retrofit gives a null body for a non-2xx status, and that is mapped to "999" so
                // it gets the connection-error toast. Codes not listed fall out of the switch with
                // no feedback.
                switch (item == null ? "999" : item.getResultCode()) {
                    case "000":
                        apiKeyText.setText(item.getApiKey());
                        apiKeyButton.setVisibility(View.GONE);
                        break;

                    case "001":
                        Toast.makeText(context, "Parameter 에러", Toast.LENGTH_LONG).show();
                        break;

                    case "002":
                        Log.d("GetAPIKey", "db 오류");
                        break;

                    case "999":
                        Toast.makeText(context, "서버에 접속할 수 없습니다.", Toast.LENGTH_LONG).show();
                        break;
                }
            }

            @Override
            public void onFailure(Call<GetAPIKey> call, Throwable t) {
                // Runs when no response arrived at all, such as on a network error or timeout.
                // String.valueOf turns a null message into the text "null" for the log.
                Log.i ("GetAPIKey", String.valueOf(t.getMessage()));

                Toast.makeText(context, "네트워크 환경을 확인해주세요.", Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Saves the title under the login index. On success, the title the server echoes back, not the
     * typed text, is written to PrefsStore and put into the edit field.
     */
    private void saveTitle (String idx, String title) {
        Call<SetTitleSave> call = ParkingClient.getParkingService().saveTitle(idx, title);
        call.enqueue(new Callback<SetTitleSave>() {
            @Override
            public void onResponse(Call<SetTitleSave> call, Response<SetTitleSave> response) {
                SetTitleSave item = response.body();
                switch (item == null ? "999" : item.getResultCode()) {
                    case "000":
                        PrefsStore.setTitle(context, item.getTitle());
                        titleEdit.setText(item.getTitle());


                        Toast.makeText(context, "정상적으로 변경되었습니다.", Toast.LENGTH_LONG).show();
                        break;

                    case "001":
                        Toast.makeText(context, "Parameter 에러", Toast.LENGTH_LONG).show();
                        break;

                    case "003":
                        Toast.makeText(context, "존재하지 않는 데이터입니다.", Toast.LENGTH_LONG).show();
                        break;

                    case "999":
                        Toast.makeText(context, "서버에 접속할 수 없습니다.", Toast.LENGTH_LONG).show();
                        break;
                }
            }

            @Override
            public void onFailure(Call<SetTitleSave> call, Throwable t) {
                Log.i ("SetTitleSave", String.valueOf(t.getMessage()));

                Toast.makeText(context, "네트워크 환경을 확인해주세요.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Sends the coordinates as strings. Only codes "000" and "999" produce a toast, and any other
     * code is silent.
     */
    private void registerGps(String idx, String longitude, String latitude) {
        Call<SetGPSValue> call = ParkingClient.getParkingService().saveGpsValue(idx, longitude, latitude);
        call.enqueue(new Callback<SetGPSValue>() {
            @Override
            public void onResponse(Call<SetGPSValue> call, Response<SetGPSValue> response) {
                SetGPSValue item = response.body();
                switch (item == null ? "999" : item.getResultCode()) {
                    case "000":
                        Toast.makeText(context, "정상적으로 등록되었습니다.", Toast.LENGTH_LONG).show();
                        break;

                    case "999":
                        Toast.makeText(context, "서버에 접속할 수 없습니다.", Toast.LENGTH_LONG).show();
                        break;
                }
            }

            @Override
            public void onFailure(Call<SetGPSValue> call, Throwable t) {
                Log.i ("SetGPSValue", String.valueOf(t.getMessage()));
                Toast.makeText(context, "네트워크 환경을 확인해주세요.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Registers for GPS and network updates, then takes the last known fix, preferring GPS. It
     * shows that fix, stores it in PrefsStore and sends it to the server. Without a fix it only
     * asks the user to retry.
     */
    private void updateLocation() {
        // The permission is only checked here, not requested. When it is missing, a toast is shown
        // and nothing else happens.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);


            Location location = null;
            if (locationManager != null) {
                // Both providers are registered with a 1000 ms minimum interval and a 1 m minimum
                // distance. The registration keeps them active until onDestroy removes it.
                locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        1000,
                        1,
                        this
                );
                locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER,
                        1000,
                        1,
                        this
                );

                // Either provider may have no last known fix and return null. GPS is tried first,
                // and the network provider is used only when GPS has none.
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location == null)
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            }
            if (location != null) {

                longitude = location.getLongitude();
                latitude = location.getLatitude();

                // Display keeps at most the first 9 characters, e.g. 126.97804123 shows as
                // "126.97804" and 127.0 as "127.0". The untruncated values are what get saved and sent.
                String lon = String.valueOf(longitude), lat = String.valueOf(latitude);
                lonText.setText(lon.substring(0, Math.min(9, lon.length())));
                latText.setText(lat.substring(0, Math.min(9, lat.length())));
                // The full-precision strings are stored so that bindViews can show them again the
                // next time the screen opens.
                PrefsStore.setLon(getContext(), String.valueOf(longitude));
                PrefsStore.setLat(getContext(), String.valueOf(latitude));

                // 서버에 좌표 업데이트
                registerGps(PrefsStore.getLoginIdx(context), String.valueOf(longitude), String.valueOf(latitude));
            } else
                Toast.makeText(context, "위치정보를 찾을 수 없습니다. 잠시 후 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "위치 권한이 거부되어 있습니다.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads the stored remaining and total space counts into the two edit fields, so the user
     * edits the current values.
     */
    private void loadParkingCount (String idx) {
        Call<GetParkingCar> call = ParkingClient.getParkingService().loadParkingCar(idx);
        call.enqueue(new Callback<GetParkingCar>() {
            @Override
            public void onResponse(Call<GetParkingCar> call, Response<GetParkingCar> response) {
                GetParkingCar item = response.body();
                switch (item == null ? "999" : item.getResultCode()) {
                    case "000":
                        carCountEdit.setText(item.getCarCount());
                        maxCountEdit.setText(item.getMaxCount());
                        break;

                    case "001":
                        Toast.makeText(context, "Parameter 에러", Toast.LENGTH_LONG).show();
                        break;

                    case "002":
                        Log.d("GetParkingCar", "db오류");
                        break;

                    case "999":
                        Toast.makeText(context, "서버에 접속할 수 없습니다.", Toast.LENGTH_LONG).show();
                        break;
                }
            }

            @Override
            public void onFailure(Call<GetParkingCar> call, Throwable t) {
                Log.i ("GetParkingCar", String.valueOf(t.getMessage()));

                Toast.makeText(context, "네트워크 환경을 확인해주세요.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Sends the counts as the raw edit-field strings. The click handler has already checked that
     * both are present and that remaining does not exceed total.
     */
    private void registerParking (String idx, String carCount, String maxCount) {
        Call<SetParkingCar> call = ParkingClient.getParkingService().saveParkingCar(idx, carCount, maxCount);
        call.enqueue(new Callback<SetParkingCar>() {
            @Override
            public void onResponse(Call<SetParkingCar> call, Response<SetParkingCar> response) {
                SetParkingCar item = response.body();
                switch (item == null ? "999" : item.getResultCode()) {
                    case "000":
                        Toast.makeText(context, "정상적으로 등록되었습니다.", Toast.LENGTH_LONG).show();
                        break;

                    // Code "001" reuses the same message as the local empty-field check in the
                    // click handler.
                    case "001":
                        Toast.makeText(context, "남은자리와 전체자리를 모두 입력해주세요.", Toast.LENGTH_LONG).show();
                        break;

                    case "002":
                        Log.d("SetParkingCar", "DB없음");
                        break;

                    case "999":
                        Toast.makeText(context, "서버에 접속할 수 없습니다.", Toast.LENGTH_LONG).show();
                        break;
                }
            }

            @Override
            public void onFailure(Call<SetParkingCar> call, Throwable t) {
                Log.i ("SetParkingCar", String.valueOf(t.getMessage()));
                Toast.makeText(context, "네트워크 환경을 확인해주세요.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Looks up every view and fills the title and the stored coordinates. It then starts the
     * API-key check and the parking-count load.
     */
    private void bindViews() {
        // 표시 값 셋팅
        titleEdit = rootView.findViewById(R.id.ed_edit_title);
        titleSaveButton = rootView.findViewById(R.id.btn_title_save);

        //나의 위치
        lonText = rootView.findViewById(R.id.txLon);
        latText = rootView.findViewById(R.id.txLat);

        payappIdText = rootView.findViewById(R.id.tvPayappId);

        //나의 위치설정 버튼
        locationButton = rootView.findViewById(R.id.locBtn);

        //주차자리
        carCountEdit = rootView.findViewById(R.id.edCarCount);
        maxCountEdit = rootView.findViewById(R.id.edMaxCount);

        setParkingButton = rootView.findViewById(R.id.btnSetParking);

        taxRadio = rootView.findViewById(R.id.rbTax);
        taxFreeRadio = rootView.findViewById(R.id.rbTaxfree);

        setTaxButton = rootView.findViewById(R.id.btnSetTax);

        apiKeyText = rootView.findViewById(R.id.tvAPIKey);

        apiKeyButton = rootView.findViewById(R.id.btnAPI);

        titleEdit.setText(PrefsStore.getTitle(context));
        // Coordinates are shown only when a longitude has been stored, and the latitude is read on
        // the basis that updateLocation writes both together. Both are cut to nine characters, as
        // in updateLocation.
        if ( PrefsStore.getLon(context) != null && !PrefsStore.getLon(context).equals("")) {
            lonText.setText(PrefsStore.getLon(context).substring(0, Math.min(9, PrefsStore.getLon(context).length())));
            latText.setText(PrefsStore.getLat(context).substring(0, Math.min(9, PrefsStore.getLat(context).length())));
        }

        // api key 조회
        checkApiKey(PrefsStore.getLoginIdx(context));

        // This load and the API-key check run asynchronously, so their callbacks fill the views
        // after onCreateView has returned.
        loadParkingCount(PrefsStore.getLoginIdx(getActivity()));
    }

    /**
     * Only looks up an existing key, through loadIlprApiKey. Unlike requestApiKey, it shows the
     * key and hides the request button only when isApiKey reports a key; otherwise the button
     * stays visible for requestApiKey.
     */
    private void checkApiKey(String idx) {
        Call<GetAPIKey> call = ParkingClient.getParkingService().loadIlprApiKey(idx);
        call.enqueue(new Callback<GetAPIKey>() {
            @Override
            public void onResponse(Call<GetAPIKey> call, Response<GetAPIKey> response) {
                GetAPIKey item = response.body();
                switch (item == null ? "999" : item.getResultCode()) {
                    case "000":
                        if (item.isApiKey()) {
                            apiKeyText.setText(item.getApiKey());
                            apiKeyButton.setVisibility(View.GONE);
                        }
                        break;

                    case "001":
                        Toast.makeText(context, "Parameter 에러", Toast.LENGTH_LONG).show();
                        break;

                    case "002":
                        Log.d("IsAPIKey", "db 오류");
                        break;

                    case "999":
                        Toast.makeText(context, "서버에 접속할 수 없습니다.", Toast.LENGTH_LONG).show();
                        break;
                }
            }

            @Override
            public void onFailure(Call<GetAPIKey> call, Throwable t) {
                Log.i ("IsAPIKey", String.valueOf(t.getMessage()));

                Toast.makeText(context, "네트워크 환경을 확인해주세요.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Sets the stored pay ID and tax mode, then attaches the click handlers. It depends on
     * bindViews having filled every view field.
     */
    private void setListeners() {
        payappIdText.setText(PrefsStore.getPayId(context));

        // A stored value of 1 selects the tax radio, and any other value, including 0, selects the
        // tax-free one.
        if (PrefsStore.getPayApp(context) == 1) {
            taxRadio.setChecked(true);
        } else {
            taxFreeRadio.setChecked(true);
        }

        // title save
        titleSaveButton.setOnClickListener(v -> {
            // The limit counts UTF-16 chars. A 15-character title is sent, while a 16-character
            // one is refused with a toast before any request is made.
            if (titleEdit.getText().toString().length() <= 15) {
                saveTitle(PrefsStore.getLoginIdx(context), titleEdit.getText().toString());
            } else {
                Toast.makeText(context, "이름은 15자 이하까지 가능합니다.", Toast.LENGTH_LONG).show();
            }
        });

        locationButton.setOnClickListener(v -> {
            updateLocation();
        });

        // 주차자리
        setParkingButton.setOnClickListener(v -> {
            String carCount = carCountEdit.getText().toString();
            String maxCount = maxCountEdit.getText().toString();
            // Both fields must be non-empty before the numbers are compared.
            if (carCount == null || carCount.equals("") || maxCount == null || maxCount.equals("")) {
                Toast.makeText(context, "남은자리와 전체자리를 모두 입력해주세요.", Toast.LENGTH_SHORT).show();
                return;
            }

            // 남은자리가 전체자리보다 많은 경우 저장 불가능
            if (Integer.parseInt(carCount) > Integer.parseInt(maxCount)) {
                Toast.makeText(context, "남은자리를 전체자리보다 작게 입력해주세요.", Toast.LENGTH_SHORT).show();
                return;
            }
            registerParking(PrefsStore.getLoginIdx(getActivity()), carCountEdit.getText().toString(), maxCountEdit.getText().toString());

        });




        // payapp 가맹점 값 저장
        setTaxButton.setOnClickListener(v->{

            // This is stored only on the device: a checked tax radio saves 1, otherwise 0.
            // PayappClickListener reads it to choose the hasTax flag.
            int payApp = taxRadio.isChecked() ? 1 : 0;
            PrefsStore.setPayApp(context, payApp);
            Toast.makeText(context, "정상적으로 저장되었습니다.", Toast.LENGTH_SHORT).show();

        });

        // Requests a new key from the server. The button disappears once a key is shown.
        apiKeyButton.setOnClickListener(v -> {
            requestApiKey(PrefsStore.getLoginIdx(context));
        });

        apiKeyText.setOnClickListener(v -> {
            String apiKey = apiKeyText.getText().toString();

            // An empty text means no key has been loaded yet, so nothing is copied.
            if (!apiKey.equals("")) {
                ClipboardManager clipboard = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("api_key", apiKey);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getActivity(), "클립보드에 복사되었습니다.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The LocationListener methods satisfy the interface needed by requestLocationUpdates. The fix
     * that is displayed comes from getLastKnownLocation in updateLocation.
     */
    @Override
    public void onLocationChanged(Location location) { }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) { }

    @Override
    public void onProviderEnabled(String provider) { }

    @Override
    public void onProviderDisabled(String provider) { }
}
