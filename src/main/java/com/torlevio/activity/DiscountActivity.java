/*
 * Manages a list of discounts on a server for the logged-in user, using asynchronous Retrofit
 * calls for loading, adding and deleting. Layout setup creates the adapter and starts the first
 * load; the adapter gets the delete listener, and the add dialog gets the select listener. Each
 * listener reads the login id from preferences and starts the matching request. On a "000" result,
 * add and delete both clear the adapter and request the whole list again rather than editing it in
 * place. Other result codes, a missing body and network failures only show a toast, so the list is
 * left as it was.
 */
package com.torlevio.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlevio.R;
import com.torlevio.api.ParkingClient;
import com.torlevio.helper.PrefsStore;
import com.torlevio.dialog.DiscountDialog;
import com.torlevio.pojo.Discount;
import com.torlevio.pojo.DiscountAdd;
import com.torlevio.pojo.DiscountDelete;
import com.torlevio.pojo.SetDiscountLoad;
import com.torlevio.view.adpater.DiscountAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

public class DiscountActivity extends AppCompatActivity {

    /**
     * Holds the most recent list from the server; each successful load replaces the reference
     * rather than merging into it.
     */
    List<Discount> discounts = new ArrayList<>();
    RecyclerView recyclerView;
    DiscountAdapter adapter;
    LinearLayout addLayout;
    ImageView backButton;

    /**
     * Handed to the adapter, which reports the id of the row to delete; the login id is read again
     * on every call instead of being cached.
     */
    OnDiscountDeleteListener deleteListener = new OnDiscountDeleteListener() {
        @Override
        public void onDiscountDelete(String discountIdx) {
            String loginIdx = PrefsStore.getLoginIdx(getApplicationContext());
            deleteDiscount(loginIdx, discountIdx);
        }
    };

    /**
     * Handed to the add dialog; the chosen discount's name, value and type are sent as separate
     * fields to the add request.
     */
    OnDiscountSelectListener selectListener = new OnDiscountSelectListener() {
        @Override
        public void onDiscountSelected(Discount discount) {
            String loginIdx = PrefsStore.getLoginIdx(getApplicationContext());
            addDiscount(loginIdx, discount.getDiscountName(), discount.getDiscountValue(), discount.getDiscountType());
        }
    };

    private void loadDiscounts() {
        String loginIdx = PrefsStore.getLoginIdx(getApplicationContext());
        requestDiscounts(loginIdx);
    }

    /**
     * Replies arrive in the callback after this returns, so anything that must follow the load has
     * to run inside onResponse.
     */
    private void requestDiscounts(String loginIdx) {
        ParkingClient.getParkingService().loadDiscount(loginIdx).enqueue(new Callback<SetDiscountLoad>() {
            @Override
            public void onResponse(Call<SetDiscountLoad> call, Response<SetDiscountLoad> response) {
                SetDiscountLoad loadResponse = response.body();
                // A null body, such as from a non-success HTTP status, is mapped to "999" so it
                // shows the same toast as a server-side "999"; any code not listed here is
                // silently ignored.
                switch (loadResponse == null ? "999" : loadResponse.getResultCode()){
                    case "000":
                        discounts = loadResponse.getDiscounts();
                        // the first entry is not shown in the list
                        discounts.remove(0);
                        // The adapter must already exist, which initViews ensures by creating it
                        // before calling loadDiscounts.
                        adapter.addDiscounts(discounts);
                        break;
                    case "001":
                        Toast.makeText(getApplicationContext(), "Parameter 에러", Toast.LENGTH_LONG).show();
                        break;
                    case "003":
                        Toast.makeText(getApplicationContext(), "존재하지 않는 데이터입니다.", Toast.LENGTH_LONG).show();
                        break;
                    case "999":
                        Toast.makeText(getApplicationContext(), "서버에 접속할 수 없습니다.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<SetDiscountLoad> call, Throwable t) {
                Log.i("DiscountLoad", String.valueOf(t.getMessage()));
                Toast.makeText(getApplicationContext(), "네트워크 환경을 확인해주세요.",Toast.LENGTH_LONG).show();
            }
        });
    }

    private void deleteDiscount(String loginIdx, String discountIdx) {
        ParkingClient.getParkingService().deleteDiscount(loginIdx, discountIdx).enqueue(new Callback<DiscountDelete>() {
            @Override
            public void onResponse(Call<DiscountDelete> call, Response<DiscountDelete> response) {
                DiscountDelete deleteResponse = response.body();
                switch (deleteResponse == null ? "999" : deleteResponse.getResultCode()){
                    case "000":
                        // The adapter is cleared before reloading so that the rows added by the
                        // reload do not sit after the old ones.
                        adapter.clearDiscounts();
                        requestDiscounts(loginIdx);
                        Toast.makeText(getApplicationContext(), "정상적으로 삭제되었습니다.",Toast.LENGTH_LONG).show();
                        break;
                    case "001":
                        Toast.makeText(getApplicationContext(), "Parameter 에러", Toast.LENGTH_LONG).show();
                        break;
                    case "002":
                        Toast.makeText(getApplicationContext(), "db 에러",Toast.LENGTH_LONG).show();
                        break;
                    case "999":
                        Toast.makeText(getApplicationContext(), "서버에 접속할 수 없습니다.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<DiscountDelete> call, Throwable t) {
                Log.i("DiscountDelete", String.valueOf(t.getMessage()));
                Toast.makeText(getApplicationContext(), "네트워크 환경을 확인해주세요.",Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * discountValue and discountType are passed as strings exactly as the chosen Discount holds
     * them.
     */
    private void addDiscount(String loginIdx, String discountName, String discountValue, String discountType) {
        ParkingClient.getParkingService().addDiscount(loginIdx, discountName, discountValue, discountType).enqueue(new Callback<DiscountAdd>() {
            @Override
            public void onResponse(Call<DiscountAdd> call, Response<DiscountAdd> response) {
                DiscountAdd addResponse = response.body();
                switch (addResponse == null ? "999" : addResponse.getResultCode()){
                    case "000":
                        // The dialog is closed only on success, so after an error toast it stays
                        // open and the user can try again.
                        DiscountDialog.dismissDialog();
                        adapter.clearDiscounts();
                        requestDiscounts(loginIdx);
                        Toast.makeText(getApplicationContext(), "정상적으로 추가되었습니다.",Toast.LENGTH_LONG).show();
                        break;
                    case "001":
                        Toast.makeText(getApplicationContext(), "Parameter 에러", Toast.LENGTH_LONG).show();
                        break;
                    case "002":
                        Toast.makeText(getApplicationContext(), "db 에러",Toast.LENGTH_LONG).show();
                        break;
                    case "999":
                        Toast.makeText(getApplicationContext(), "서버에 접속할 수 없습니다.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<DiscountAdd> call, Throwable t) {
                Log.i("DiscountAdd", String.valueOf(t.getMessage()));
                Toast.makeText(getApplicationContext(), "네트워크 환경을 확인해주세요.",Toast.LENGTH_LONG).show();
            }
        });
    }

    private void initViews() {
        recyclerView = findViewById(R.id.rvDiscount);
        addLayout = findViewById(R.id.llAdd);
        backButton = findViewById(R.id.ivBack);

        // A fresh LinearLayoutManager is built only to read its default orientation, which is
        // vertical, so the dividers run between rows.
        DividerItemDecoration divider = new DividerItemDecoration(getApplicationContext(), new LinearLayoutManager(getApplicationContext()).getOrientation());
        recyclerView.addItemDecoration(divider);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // The adapter keeps this activity and the delete listener, which is how a row's delete
        // action calls back into deleteDiscount.
        adapter = new DiscountAdapter(this, deleteListener);
        recyclerView.setAdapter(adapter);
        // Runs after the adapter is attached, because the load callback writes into it.
        loadDiscounts();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog receives selectListener, so picking an entry there leads to
                // addDiscount with that entry's fields.
                DiscountDialog.showDialog(DiscountActivity.this, selectListener);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discount);
        // Must run after setContentView, because findViewById can only find the views once the
        // layout is inflated.
        initViews();
    }


    /**
     * Implemented by deleteListener above and given to the adapter, which passes the index string
     * of the row to remove.
     */
    public interface OnDiscountDeleteListener {
        void onDiscountDelete(String discountIdx);
    }
    /**
     * Implemented by selectListener and given to DiscountDialog, which passes back the whole
     * chosen Discount.
     */
    public interface OnDiscountSelectListener {
        void onDiscountSelected(Discount discount);
    }
}
