/*
 * Loads a parking fee plan from a server into five edit boxes and sends the edited values back.
 * onAttach keeps the context. onCreateView then inflates the layout, where initViews binds the
 * views and starts an asynchronous load for the login index read from PrefsStore, and
 * setClickListeners wires the two buttons. The load callback copies the server values into string
 * fields and shows them, or fills preset defaults if any value is empty. Saving checks that no box
 * is empty, then sends all five texts, and each result code is reported with a toast.
 */
package com.torlevio.billing.list;

import com.google.gson.reflect.TypeToken;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.torlevio.R;
import com.torlevio.activity.DiscountActivity;
import com.torlevio.api.ParkingClient;
import com.torlevio.helper.PrefsStore;
import com.torlevio.pojo.SetBillingLoad;
import com.torlevio.pojo.SetBillingSave;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.HashMap;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PaymentSettingFragment extends Fragment {

    /**
     * Set in onCreateView and read by initViews, so the views can only be looked up after
     * inflation.
     */
    private View rootView = null;

    private Button saveButton;
    private Button discountButton;
    private EditText maxPriceEdit;
    private EditText firstTimeEdit;
    private EditText firstPriceEdit;
    private EditText divisionTimeEdit;
    private EditText divisionPriceEdit;
    
    /**
     * Captured in onAttach and used for toasts, the discount Intent and the login index lookup, so
     * all of these need the fragment to be attached first.
     */
    Context context;

    /**
     * Filled only by a successful load and used only to choose what the boxes show; saving reads
     * the boxes instead.
     */
    private String firstTime;
    private String firstPrice;
    private String divisionTime;
    private String divisionPrice;
    private String totalMaxPrice;

    public PaymentSettingFragment() {
        createRequestParams();
    }
    /**
     * Enqueues the request, so the boxes stay empty until the reply arrives on a callback. The
     * result code is mapped in two steps: the string becomes a number from 0 to 3, and that number
     * picks the action. A null body counts as "999", so an empty reply shows the server message
     * instead of failing.
     */
    private void loadBillingInfo(String loginIdx) {
        Call<SetBillingLoad> call = ParkingClient.getParkingService().loadBilling(loginIdx);
        call.enqueue(new Callback<SetBillingLoad>() {
            @Override
            public void onResponse(Call<SetBillingLoad> call, Response<SetBillingLoad> response) {
                SetBillingLoad setBilling = response.body();
                String code_str = setBilling == null ? "999" : setBilling.getResultCode();

                String message;
                // A code string other than the four listed keeps -1, which reaches the default
                // branch and returns without a toast.
                int code = -1;
                switch (code_str) {
                    case "000":
                        code = 0;
                        break;
                    case "001":
                        code = 1;
                        break;
                    case "003":
                        code = 2;
                        break;
                    case "999":
                        code = 3;
                        break;
                }

                switch (code) {
                    case 0:
                        firstTime = setBilling.getFirstTime();
                        firstPrice = setBilling.getFirstPrice();
                        divisionTime = setBilling.getDiviseTime();
                        divisionPrice = setBilling.getDivisePrice();
                        totalMaxPrice = setBilling.getTotalMaxPrice();

                        // Example: if the server sends an empty first time but fills the other
                        // four values, all five boxes get the presets 50000, 30, 0, 10 and 2000,
                        // and the partial server values are dropped.
                        if (firstTime.equals("") ||firstPrice.equals("") || divisionTime.equals("") || divisionPrice.equals("") || totalMaxPrice.equals("")) {
                            maxPriceEdit.setText("50000");
                            firstTimeEdit.setText("30");
                            firstPriceEdit.setText("0");
                            divisionTimeEdit.setText("10");
                            divisionPriceEdit.setText("2000");
                        } else {
                            maxPriceEdit.setText(totalMaxPrice);
                            firstTimeEdit.setText(firstTime);
                            firstPriceEdit.setText(firstPrice);
                            divisionTimeEdit.setText(divisionTime);
                            divisionPriceEdit.setText(divisionPrice);
                        }
                        // Returning here skips the toast below, which only the error cases reach.
                        return;
                    case 1:
                        message = "Parameter 에러";
                        break;
                    case 2:
                        message = "존재하지 않는 데이터입니다.";
                        break;
                    case 3:
                        message = "서버에 접속할 수 없습니다.";
                        break;
                    default:
                        return;
                }
                // Each of the three cases that break out of the switch assigns message, so it is
                // always set here.
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(Call<SetBillingLoad> call, Throwable t) {
                // String.valueOf turns a missing throwable message into the text "null" for the
                // log.
                Log.i("SetBillingLoad", String.valueOf(t.getMessage()));
                Toast.makeText(context, "네트워크 환경을 확인해주세요.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Sends the six values as raw strings, in the order the service call lists them. The only
     * check is the emptiness test made before this call. The result mapping matches the load
     * except that "003" is not handled. An unknown code stays -1, matches no case, and shows
     * nothing.
     */
    private void saveBillingInfo(String loginIdx, String firstTime, String firstPrice
    , String divisionTime, String divisionPrice, String totalMaxPrice) {
        Call<SetBillingSave> call = ParkingClient.getParkingService().saveBilling(loginIdx, firstTime, firstPrice, divisionTime, divisionPrice, totalMaxPrice);

        call.enqueue(new Callback<SetBillingSave>() {
            @Override
            public void onResponse(Call<SetBillingSave> call, Response<SetBillingSave> response) {
                SetBillingSave setBilling = response.body();
                String code_str = setBilling == null ? "999" : setBilling.getResultCode();

                int code = -1;
                switch (code_str) {
                    case "000":
                        code = 0;
                        break;
                    case "001":
                        code = 1;
                        break;
                    case "999":
                        code = 2;
                        break;
                }

                switch (code) {
                    case 0:
                        Toast.makeText(context, "정상적으로 저장되었습니다.", Toast.LENGTH_LONG).show();
                        return;
                    case 1:
                        Toast.makeText(context, "Parameter 에러", Toast.LENGTH_LONG).show();
                        return;
                    case 2:
                        Toast.makeText(context, "서버에 접속할 수 없습니다.", Toast.LENGTH_LONG).show();
                        return;
                }
            }

            @Override
            public void onFailure(Call<SetBillingSave> call, Throwable t) {
                Log.i("SetBillingSave", String.valueOf(t.getMessage()));
                Toast.makeText(context, "네트워크 환경을 확인해주세요.", Toast.LENGTH_LONG).show();
            }
        });
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored before onCreateView runs, which needs it to read the login index in initViews.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.setting_payment, container, false);
        initViews();
        setClickListeners();

        new TypeToken<Object>() {
        };

        return rootView;
    }

    private void setClickListeners() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This check reads the edit boxes, whose values are the ones sent.
                if (firstTimeEdit.getText().toString().equals("") || firstPriceEdit.getText().toString().equals("") || divisionTimeEdit.getText().toString().equals("")
                        || divisionPriceEdit.getText().toString().equals("") || maxPriceEdit.getText().toString().equals("")) {
                    Toast.makeText(context, "요금칸을 모두 채워주세요.", Toast.LENGTH_SHORT).show();
                } else {
                    submitBillingInfo();
                }
            }
        });

        // Opens DiscountActivity on top of this screen and does not wait for a result.
        discountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DiscountActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Builds a new map with two fixed entries on every call.
     */
    private Map<String, String> createRequestParams() {
        Map<String, String> jsonParams = new HashMap<>();
        jsonParams.put("user_id", "1234");
        jsonParams.put("title", "주차요금 정산기 앱");

        return jsonParams;
    }

    /**
     * The load starts only after the edit boxes are bound, so its callback finds them set when it
     * fills them.
     */
    private void initViews() {
        maxPriceEdit =  rootView.findViewById(R.id.edit_max_price);
        firstTimeEdit =  rootView.findViewById(R.id.ed_first_time);
        firstPriceEdit =  rootView.findViewById(R.id.ed_first_price);
        divisionTimeEdit =  rootView.findViewById(R.id.ed_priceTime);
        divisionPriceEdit =  rootView.findViewById(R.id.ed_price);

        saveButton =  rootView.findViewById(R.id.btn_billing_save);
        discountButton =  rootView.findViewById(R.id.btn_discount);

        // Fetches the stored login index at view creation, so a new load runs each time the view
        // is recreated.
        loadBillingInfo(PrefsStore.getLoginIdx(context));
    }

    /**
     * Reads the boxes at click time in the order saveBillingInfo expects, which is first time,
     * first price, division time, division price and then max price. This differs from the
     * on-screen binding order, where max price comes first.
     */
    private void submitBillingInfo() {

        saveBillingInfo(PrefsStore.getLoginIdx(context), firstTimeEdit.getText().toString(), firstPriceEdit.getText().toString()
        , divisionTimeEdit.getText().toString(), divisionPriceEdit.getText().toString(), maxPriceEdit.getText().toString());

    }
}
