/*
 * Shows the logged-in account's registered cars as a list of pages, fetched from a parking service
 * over Retrofit, and lets the user search by car number, move between pages, and add, edit or
 * delete cars. initViews binds the widgets and listeners, then onCreateView asks for the first
 * list. Each request is asynchronous; only a successful loadCars sets pageNo and totalCount from
 * the reply, and the paging buttons read those fields. Edits and deletes go through a dialog
 * opened by actionListener, and adds go through a dialog that calls addListener. The context
 * stored in onAttach is used by all of these, and Android attaches a fragment before it creates
 * its view.
 */
package com.torlevio.billing.list;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlevio.R;
import com.torlevio.api.ParkingClient;
import com.torlevio.helper.PrefsStore;
import com.torlevio.dialog.RegisterCarDialog;
import com.torlevio.dialog.RegisterCarEditDialog;
import com.torlevio.pojo.RegisterCar;
import com.torlevio.pojo.RegisterCarChange;
import com.torlevio.pojo.RegisterCarDelete;
import com.torlevio.pojo.RegisterCarInsert;
import com.torlevio.pojo.RegisterCarLoad;
import com.torlevio.view.adpater.RegisterCarAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterCarFragment extends Fragment {
  /**
   * Set in onAttach and used for toasts, the login index lookup, dialogs and the list's layout.
   */
  private Context context;

  // Register Car
  private EditText searchCarNoEdit;
  private Button searchButton;
  private ImageButton beforePageButton;
  private ImageButton nextPageButton;
  private ImageButton addCarButton;
  private TextView pageNumText;

  private RegisterCarAdapter adapter;
  private RecyclerView recyclerView;
  /**
   * One-based page shown now; a successful load overwrites it with the page number the server
   * returns.
   */
  private int pageNo = 1;

  /**
   * Total number of matching cars from the last successful load; until one succeeds it stays 0, so
   * the next-page button reports the last page.
   */
  private int totalCount;

  private void initViews(View view) {
    searchCarNoEdit = view.findViewById(R.id.search_carNo);
    searchButton = view.findViewById(R.id.btn_search_carNo);
    beforePageButton = view.findViewById(R.id.btn_before_page);
    nextPageButton = view.findViewById(R.id.btn_next_page);
    addCarButton = view.findViewById(R.id.ibAddCar);
    recyclerView = view.findViewById(R.id.rvRegisterCar);
    pageNumText = view.findViewById(R.id.txPageNum);

    // The throwaway LinearLayoutManager only supplies its default orientation, so the dividers
    // match the list's vertical layout.
    recyclerView.addItemDecoration(new DividerItemDecoration(context, new LinearLayoutManager(context).getOrientation()));
    recyclerView.setLayoutManager(new LinearLayoutManager(context));
    // actionListener is a field initializer, so it is already set when this runs.
    adapter = new RegisterCarAdapter(context, actionListener);
    recyclerView.setAdapter(adapter);

    // 차량 추가
    addCarButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        RegisterCarDialog.showRegisterCarDialog(context, addListener);
      }
    });
    // 차량 조회
    searchButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A search starts at page 1.
        loadCars(PrefsStore.getLoginIdx(context), 1, searchCarNoEdit.getText().toString());
      }
    });
    // 페이징 이전
    beforePageButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Pages start at 1, so there is nothing before the first.
        if (pageNo == 1) {
          Toast.makeText(context, "첫 페이지입니다.", Toast.LENGTH_SHORT).show();
        } else {
          pageNo -= 1;
          loadCars(PrefsStore.getLoginIdx(context), pageNo, searchCarNoEdit.getText().toString());
        }
      }
    });
    // 페이징 다음
    nextPageButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Assumes 10 cars per page: with totalCount 25, page 2 leaves 5 and moves to page 3, while
        // page 3 leaves -5 and shows the last-page toast.
        int remainCount = totalCount - (pageNo * 10);
        if (remainCount <= 0) {
          Toast.makeText(context, "마지막 페이지입니다.", Toast.LENGTH_SHORT).show();
        } else {
          pageNo += 1;
          loadCars(PrefsStore.getLoginIdx(context), pageNo, searchCarNoEdit.getText().toString());
        }
      }
    });



  }

  @Override
  @Nullable
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.setting_register_car, container, false);
    initViews(view);
    // First load with an empty filter, at pageNo, which is 1 on first creation.
    loadCars(PrefsStore.getLoginIdx(context), pageNo, "");
    return view;
  }

  /**
   * The adapter calls this for a row; both dialog listeners capture that row's car and position.
   */
  OnCarActionListener actionListener = new OnCarActionListener() {
    @Override
    public void onCarAction(RegisterCar car, int position) {
      View.OnClickListener updateListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Reads the values entered in the edit dialog.
          RegisterCar editedCar = RegisterCarEditDialog.getCarInfo();
          // Only the name is checked here: it needs at least two characters, otherwise the toast
          // is shown and no request is sent.
          if (editedCar.getName().length() > 1) {
            // 수정
            car.setName(editedCar.getName());
            // The car number is kept; only name, expiry date and price are copied onto the
            // passed-in car, before the server answers.
            car.setExpireDate(editedCar.getExpireDate());
            car.setPrice(editedCar.getPrice());
            updateCar(car, position, 0); // update
          } else {
            Toast.makeText(context, "차량번호는 4자리 이상, 이름은 2자리 이상 입력해주세요.", Toast.LENGTH_LONG).show();
          }
          // Runs in both branches, so failed validation also closes the dialog.
          RegisterCarEditDialog.dismiss();
        }
      };
      View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // 삭제
          deleteCar(car.getIdx(), position); // delete
          RegisterCarEditDialog.dismiss();
        }
      };
      RegisterCarEditDialog.showEditDialog(context, car, updateListener, deleteListener);
    }
  };


  OnCarAddListener addListener = new OnCarAddListener() {
    @Override
    public void onCarAdd(RegisterCar car) {
      // Car number needs at least 4 characters and the name at least 2; the null check comes
      // before the name's length is read.
      if (car.getCarNo().length() > 3 && car.getName() != null && car.getName().length() > 1) {
        insertCar(PrefsStore.getLoginIdx(context), car.getCarNo(), car.getName(), car.getExpireDate(), car.getPrice());
      } else {
        Toast.makeText(context, "차량번호는 4자리 이상, 이름은 2자리 이상 입력해주세요.", Toast.LENGTH_LONG).show();
      }
    }
  };


  /**
   * Sends the edited car; on success it replaces the row and then reloads the current page. Result
   * codes other than the listed ones show nothing.
   */
  private void updateCar(RegisterCar car, int position, int mode) {
    ParkingClient.getParkingService().changeRegisterCar(car.getIdx(), car.getCarNo(), car.getName(), car.getExpireDate(), car.getPrice(), mode).enqueue(new Callback<RegisterCarChange>() {
      @Override
      public void onResponse(Call<RegisterCarChange> call, Response<RegisterCarChange> response) {
        RegisterCarChange regCar = response.body();

        // Retrofit leaves the body null for unsuccessful HTTP responses, so a missing body is
        // treated as the server error code "999".
        switch (regCar == null ? "999" : regCar.getResultCode()) {
          case "000":
            // ok 수정 완료
            adapter.replaceCar(car, position);
            Toast.makeText(context, "정상적으로 수정되었습니다.", Toast.LENGTH_LONG).show();
            // After the edit, the list is reloaded on the current page with the search field's
            // filter, as the paging buttons reload it.
            loadCars(PrefsStore.getLoginIdx(context), pageNo, searchCarNoEdit.getText().toString());
            break;
          case "001":
            // parameter error
            Toast.makeText(context, "Parameter 에러", Toast.LENGTH_LONG).show();
            break;
          case "003":
            // no such data
            Toast.makeText(context, "존재하지 않는 데이터", Toast.LENGTH_LONG).show();
            break;
          case "999":
            // server error 서버에러
            Toast.makeText(context, "서버에 접속할 수 없습니다.", Toast.LENGTH_LONG).show();
            break;
        }
      }

      @Override
      public void onFailure(Call<RegisterCarChange> call, Throwable t) {
        Log.i("RegisterCarChangeV2", String.valueOf(t.getMessage()));
        Toast.makeText(context, "네트워크 환경을 확인해주세요.", Toast.LENGTH_LONG).show();
      }
    });
  }



  // 차가정보 삭제
  private void deleteCar(String idx, int position) {
    // Deletes by server idx; on success only the row at position is removed, with no reload, so
    // totalCount and paging keep their old values until the next load.
    ParkingClient.getParkingService().deleteRegisterCar(idx).enqueue(new Callback<RegisterCarDelete>() {
      @Override
      public void onResponse(Call<RegisterCarDelete> call, Response<RegisterCarDelete> response) {
        RegisterCarDelete regCar = response.body();

        switch (regCar == null ? "999" : regCar.getResultCode()) {
          case "000":
            // ok
            adapter.removeCar(position);
            Toast.makeText(context, "정상적으로 삭제되었습니다.", Toast.LENGTH_LONG).show();
            break;
          case "001":
            // parameter error
            Toast.makeText(context, "Parameter 에러", Toast.LENGTH_LONG).show();
            break;
          case "999":
            // server error
            Toast.makeText(context, "서버에 접속할 수 없습니다.", Toast.LENGTH_LONG).show();
            break;
        }
      }

      @Override
      public void onFailure(Call<RegisterCarDelete> call, Throwable t) {
        Log.i("RegisterCarDelete", String.valueOf(t.getMessage()));
        Toast.makeText(context, "네트워크 환경을 확인해주세요.", Toast.LENGTH_LONG).show();
      }
    });
  }



  // 등록차량 조회 네트워크
  private void loadCars(String idx, int page, String carNo) {
    // Requests one page for the login index, filtered by carNo (empty for no filter), and replaces
    // the list on success.
    ParkingClient.getParkingService().loadRegisterCars(idx, page, carNo).enqueue(new Callback<RegisterCarLoad>() {
      @Override
      public void onResponse(Call<RegisterCarLoad> call, Response<RegisterCarLoad> response) {
        RegisterCarLoad regCar = response.body();

        switch (regCar == null ? "999" : regCar.getResultCode()) {
          case "000":
            // ok
            pageNo = Integer.parseInt(regCar.getPageNo());
            totalCount = Integer.parseInt(regCar.getTotalCount());
            pageNumText.setText(pageNo + " 페이지");
            // Clearing first makes each page replace the previous one instead of appending to it.
            adapter.clearCars();
            adapter.addCars(regCar.getRegisterCars());
            break;
          case "001":
            // parameter error
            Toast.makeText(context, "Parameter 에러", Toast.LENGTH_LONG).show();
            break;
          case "999":
            // server error
            Toast.makeText(context, "서버에 접속할 수 없습니다.", Toast.LENGTH_LONG).show();
            break;
        }
      }

      @Override
      public void onFailure(Call<RegisterCarLoad> call, Throwable t) {
        Log.i("RegisterCarLoadV2", String.valueOf(t.getMessage()));
        Toast.makeText(context, "네트워크 환경을 확인해주세요.", Toast.LENGTH_LONG).show();
      }
    });
  }


  // 차가정보 추가 네트워크
  private void insertCar(String idx, String carNo, String name, String expireDate, String price) {
    // Registers a new car; on success the row is built from the server's reply, which supplies the
    // idx and insert date, and appended to the current list without reloading or changing
    // totalCount.
    ParkingClient.getParkingService().insertRegisterCar(idx, carNo, name, expireDate, price).enqueue(new Callback<RegisterCarInsert>() {
      @Override
      public void onResponse(Call<RegisterCarInsert> call, Response<RegisterCarInsert> response) {
        RegisterCarInsert regCar = response.body();

        switch (regCar == null ? "999" : regCar.getResultCode()) {
          case "000":
            // ok
            RegisterCar car = new RegisterCar();
            car.setIdx(regCar.getIdx());
            car.setCarNo(regCar.getCarNo());
            car.setName(regCar.getName());
            car.setInsertDate(regCar.getInsertDate());
            car.setExpireDate(regCar.getExpireDate());
            car.setPrice(regCar.getPrice());
            adapter.addCar(car);
            Toast.makeText(context, "정상적으로 등록되었습니다.", Toast.LENGTH_LONG).show();
            break;
          case "001":
            // parameter error
            Toast.makeText(context, "Parameter 에러", Toast.LENGTH_LONG).show();
            break;
          // The server reports that this car is already registered.
          case "401":
            // already registered
            Toast.makeText(context, "등록된 차량입니다.", Toast.LENGTH_LONG).show();
            break;
          case "999":
            // server error
            Toast.makeText(context, "서버에 접속할 수 없습니다.", Toast.LENGTH_LONG).show();
            break;
          case "501":
            // save failed
            Toast.makeText(context, "등록차량 저장을 실패하였습니다.", Toast.LENGTH_LONG).show();
            break;
        }
      }

      @Override
      public void onFailure(Call<RegisterCarInsert> call, Throwable t) {
        Log.i("RegisterCarInsertV2", String.valueOf(t.getMessage()));
        // Unlike the other requests, a transport failure here shows an insert-specific message.
        Toast.makeText(context, "등록차량 추가에 실패하였습니다.", Toast.LENGTH_LONG).show();
      }
    });
  }


  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    this.context = context;
  }


  /**
   * Called by the adapter with the chosen row's car and its adapter position.
   */
  public interface OnCarActionListener {
    void onCarAction(RegisterCar car, int position);
  }

  /**
   * Called by RegisterCarDialog with the car the user entered.
   */
  public interface OnCarAddListener {
    void onCarAdd(RegisterCar car);
  }
}
