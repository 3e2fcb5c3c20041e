/*
 * Shows a settings screen that connects a paired Bluetooth receipt printer and edits the receipt
 * header: name, address, phone, memo and a picture. onCreateView finds the views, builds the
 * printer connection with its callback, wires the clicks, then loads the saved header from the
 * server and the picture from preferences. The search button sends each paired address to the
 * server, and only an address answered with "000" gets a connect call; onConnected then updates
 * the status views and writes setup bytes to the socket. Connection state is shared through
 * MyApplication (connector, socket, mode), and a Handler polls it after a disconnect.
 */
package com.torlevio.billing.list;

import device.printer.connection.PrinterManager;
import device.printer.connection.PrinterCallback;
import device.printer.connection.ConnectionListener;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.torlevio.R;
import com.torlevio.api.ParkingClient;
import com.torlevio.activity.SettingActivity;
import com.torlevio.custom.MyApplication;
import com.torlevio.helper.PrefsStore;
import com.torlevio.pojo.IsRegistedPrinter;
import com.torlevio.pojo.SetReceiptInsert;
import com.torlevio.pojo.SetReceiptLoad;
import com.torlevio.state.PrinterHolder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class PrinterSettingFragment extends Fragment {

    /**
     * Set in onAttach and used for toasts, preferences and drawables; onCreateView casts it to
     * SettingActivity, so this fragment has to be attached to that activity.
     */
    Context context;
    private TextView tvStatus;
    private EditText edName, edAddress, edCall, edMemo;
    private ImageView imagePicture;
    private Button btnSave, btnSearchPrint;
    /**
     * Base64 PNG text of the chosen picture, where an empty string means no picture; every change
     * is also written to PrefsStore so it outlives the fragment.
     */
    private String pictureBase64 = "";
    private SettingActivity activity = null;
    private View rootView = null;
    // 출력
    private PrinterManager printerConnection = null;
    private TextView tvDisconnect = null;

    /**
     * Non-null only while checkConnectionTask is polling after a disconnect click; the task sets
     * it back to null when it finishes, and onDestroy clears any pending post.
     */
    Handler handler = null;

    /**
     * Polls once per second after a disconnect. When a connector exists and mode is 0, which
     * onDisconnected sets, it re-enables the search button, shows check_printer02 and the connect
     * prompt, hides the disconnect link and stops by nulling the handler instead of reposting.
     * Otherwise it reposts itself for 1000 ms later.
     */
    Runnable checkConnectionTask = new Runnable() {
        @Override
        public void run() {
            if ((MyApplication.getConnector() != null) && (MyApplication.getMode() == 0)) {
                btnSearchPrint.setClickable(true);
                // setBackground exists only from API 16 (JELLY_BEAN), so older devices take the
                // setBackgroundDrawable branch; the same split repeats wherever the button
                // background changes.
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) {
                    btnSearchPrint.setBackground(ContextCompat.getDrawable(context, R.drawable.check_printer02));
                } else {
                    btnSearchPrint.setBackgroundDrawable( ContextCompat.getDrawable(context, R.drawable.check_printer02 ));
                }

                tvStatus.setText("BMV2를 연결해주세요");
                tvDisconnect.setVisibility(View.GONE);

                handler = null;
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Kept here because onAttach runs before onCreateView, which needs the context for the
        // SettingActivity cast.
        this.context = context;
    }

    // 프레그먼트의 UI 를 그려서 Activity 에 넣어준다.
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // View 객체는 xml 리소스 파일을 읽어와서 객체화 한다.
        // 레이아웃 xml 을 가진 View 객체를 Fragment 가 사용하게 한다.
        rootView = inflater.inflate(R.layout.setting_bt_print, container, false);
        activity = (SettingActivity) context;

        // initViews has to come first because setClickListeners and restoreSavedState both use the
        // views it looks up.
        initViews();
        setClickListeners();
        // Starts an asynchronous server load, so the edit fields fill in only when the response
        // arrives, after the view has been returned.
        restoreSavedState();

        return rootView;
    }

    private void initViews() {
        btnSave = rootView.findViewById(R.id.btn_save);
        btnSearchPrint = rootView.findViewById(R.id.btn_search_print);
        tvStatus = rootView.findViewById(R.id.tv_status);
        edName = rootView.findViewById(R.id.ed_Name);
        edAddress = rootView.findViewById(R.id.ed_Address);
        edCall = rootView.findViewById(R.id.ed_Call);
        edMemo = rootView.findViewById(R.id.edMemo);
        imagePicture = rootView.findViewById(R.id.image_user_picture);
        tvDisconnect = rootView.findViewById(R.id.tv_disconnect);
        // Closes the socket stored in MyApplication, then starts polling 100 ms later until the
        // shared state shows mode 0.
        tvDisconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                printerConnection.disconnect(MyApplication.getSocket());
                handler = new Handler();
                handler.postDelayed(checkConnectionTask, 100);
            }
        });
        // Stays hidden until onConnected or onResume confirms a bonded link.
        tvDisconnect.setVisibility(View.GONE);

        // Passes the application context, and the callback below receives every connection event;
        // only onError, onDataReceived, onDisconnected and onConnected have bodies.
        printerConnection = MyApplication.connectPrinter(MyApplication.getAppContext(), new PrinterCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(String message) {
                Log.e("PAY_LPR_LOG", "Error : " + message);
            }

            @Override
            public void onDataReceived(byte[] data) {
                // Builds a log line of signed decimal byte values separated by spaces, so bytes
                // {0x35, 0x38} become "53 56 ".
                String readMessage = "";
                for (int i = 0; i < data.length; i++) {
                    readMessage = readMessage + data[i] + " ";
                }
                Log.d("PAY_LPR_LOG", "Read Data : " + readMessage);
                // Decodes the whole buffer with the platform default charset so the reply can be
                // searched as text.
                String rcvData = new String(data, 0, data.length);

                // A reply containing "5804" creates a Bluetooth connector and one containing
                // "5805" a Wi-Fi connector; both listener bodies are empty, so success or failure
                // is not acted on here.
                if( rcvData.contains("5804") ) {
                    MyApplication.newBluetoothConnector(new ConnectionListener() {
                        @Override
                        public void onSuccess() {
                            // 연결이 성공되었음...

                        }

                        @Override
                        public void onError(String message) {
                            // 연결 도중 에러가 발생했음.

                        }
                    });
                } else if( rcvData.contains("5805") ) {
                    MyApplication.newWifiConnector(new ConnectionListener() {
                        @Override
                        public void onSuccess() {
                            // 연결이 성공 되었음.

                        }

                        @Override
                        public void onError(String message) {
                            // 연결 도중 에러 발생

                        }
                    });
                } else {
                    // Any other reply returns before the mode change, so the mode keeps its
                    // previous value.
                    return;
                }

                // Mode 3 is the value onResume checks before showing the connected state.
                MyApplication.setMode(3);
            }

            @Override
            public void onDisconnected(BluetoothDevice currentDevice) {
                // Mode 0 is the value checkConnectionTask waits for before it resets the button.
                MyApplication.setMode(0);
            }

            @Override
            public void onStop() {
            }

            @Override
            public void onDeviceFound(BluetoothDevice device) {
            }

            @Override
            public void onDiscoveryFinished() {
            }

            @Override
            public void onConnected(BluetoothDevice device) {
                // The socket is stored in MyApplication so that onResume and the disconnect link
                // can reach it after this callback returns.
                MyApplication.setSocket(printerConnection.getSocket());
                BluetoothSocket socket = MyApplication.getSocket();
                if (socket != null) {
                    // Only a bonded remote device counts as connected; otherwise the button stays
                    // clickable with check_printer02 and the status text is left unchanged.
                    if (socket.getRemoteDevice().getBondState() == BluetoothDevice.BOND_BONDED) {
                        tvStatus.setText(device.getName() + "(" + device.getAddress() + ")와 연결 완료");
                        // Made unclickable while connected so a second search cannot start another
                        // connect on top of this link.
                        btnSearchPrint.setClickable(false);

                        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) {
                            btnSearchPrint.setBackground(ContextCompat.getDrawable(context, R.drawable.check_printer01));
                        } else {
                            btnSearchPrint.setBackgroundDrawable( ContextCompat.getDrawable(context, R.drawable.check_printer01 ));
                        }
                        tvDisconnect.setVisibility(View.VISIBLE);
                        // Three fixed byte sequences are written in this order right after
                        // connecting; if any write throws, the remaining writes are skipped and a
                        // failure toast names the device.
                        try {
                            socket.getOutputStream().write(new byte[]{0x1B, 0x2B});
                            socket.getOutputStream().write(new byte[]{0x1E, 0x20});
                            socket.getOutputStream().write(new byte[]{0x1B, 0x74, 0x0D});
                        } catch (IOException e) {
                            Toast.makeText(activity.getApplicationContext(), "Hello " + device.getName() + " failure!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        btnSearchPrint.setClickable(true);

                        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) {
                            btnSearchPrint.setBackground(ContextCompat.getDrawable(context, R.drawable.check_printer02));
                        } else {
                            btnSearchPrint.setBackgroundDrawable( ContextCompat.getDrawable(context, R.drawable.check_printer02));
                        }
                    }
                }
            }

            @Override
            public void onClosed() {
            }

            @Override
            public void onReady() {
            }
        });
    }

    /**
     * Runs at every view creation: the header fields come from the server for the stored login
     * index, and the picture comes only from local preferences.
     */
    private void restoreSavedState() {
        // 프린터 저장 정보 읽어와서 UI 세팅해주기
        loadReceipt(PrefsStore.getLoginIdx(context));

        if (PrefsStore.getPrinterImage(context) != ""){
            // The stored Base64 text is decoded with NO_WRAP into bytes and then into a Bitmap for
            // the image view; the else branch shows the add-picture placeholder.
            byte[] imageAsBytes = Base64.decode(PrefsStore.getPrinterImage(context), Base64.NO_WRAP);
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
            imagePicture.setImageBitmap(bitmap);
        } else {
            imagePicture.setImageResource(R.drawable.ic_add_picture);
        }
    }

    // 클릭 리스너 등록 및 처리부(콜백 등록부)
    private void setClickListeners() {
        // BMV2 프린터 찾기
        btnSearchPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs Bluetooth on. Each paired address gets its own server check, so with
                // several paired devices several requests run in parallel, and each one answered
                // "000" triggers its own connect call.
                if ( printerConnection.isBluetoothEnabled()) {
                    List<String> list = printerConnection.getPairedDeviceAddresses();
                    if (list.size() > 0) {

                        for (String address : list) {
                            checkRegisteredPrinter(address);
                        }
                    } else {
                        // 블루투스 설정 화면으로 이동
                        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                        startActivity(intent);
                        Toast.makeText(context, "BMV2를 페어링해주세요.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "블루투스를 켜주세요.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Save 버튼 클릭 시
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the four text fields exactly as typed, without trimming, together with the
                // login index read from preferences.
                insertReceipt(PrefsStore.getLoginIdx(context), edName.getText().toString(), edAddress.getText().toString(),
                        edCall.getText().toString(), edMemo.getText().toString());
            }
        });

        // 이미지 불러오기 팝업
        imagePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
                dialog.setOnShowListener(new DialogInterface.OnShowListener(){
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.YELLOW);
                        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.YELLOW);
                    }
                });

                // Offers two items: index 0 opens the gallery and index 1 removes the picture.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("사진 선택");

                builder.setItems(new CharSequence[]{"갤러리 열기", "사진 삭제"},
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    // The pick request uses request code 1, which onActivityResult
                                    // matches; the output extra points at temp.jpg in external
                                    // storage, or is null when storage is not mounted.
                                    Intent intent = new Intent(Intent.ACTION_PICK);
                                    intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
                                    intent.putExtra("crop", "true");
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempImageUri());
                                    intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    startActivityForResult(intent, 1);
                                } else if (which == 1) {
                                    imagePicture.setImageResource(R.drawable.ic_add_picture);
                                    // Clears both the field and the stored preference, so the next
                                    // restoreSavedState also shows the placeholder.
                                    pictureBase64 = "";
                                    PrefsStore.setPrinterImage(context, pictureBase64);
                                }
                                // Dismisses the dialog passed to this item listener, the one
                                // builder.show() displayed.
                                dialog.dismiss();
                            }
                        });
                builder.show();
            }
        });
    }

    // 다른 Activity 의 결과 처리
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles only request code 1 with RESULT_OK and a non-null Intent; the picked Uri is
        // loaded, narrowed to at most 512 pixels wide, shown, and stored as Base64.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK)
                if (data != null) {
                    Bitmap picture = loadScaledBitmap(activity.getContentResolver(), data.getData());
                    // An image that could not be opened or read keeps the current picture.
                    if (picture == null)
                        return;

                    imagePicture.setImageBitmap(picture);

                    pictureBase64 = encodeBase64(picture);
                    PrefsStore.setPrinterImage(context, pictureBase64);
                }
        }
    }

    // 비트맵을 가져와서 너비가 512 를 넘으면 비율에 맞게 줄임
    public static Bitmap loadScaledBitmap(ContentResolver cr, Uri uri) {
        // Returns null when getBitmap throws FileNotFoundException or IOException, which
        // onActivityResult treats as keeping the current picture.
        Bitmap bitmap = null;

        try {
            bitmap = MediaStore.Images.Media.getBitmap(cr, uri);

            // Images 512 pixels wide or narrower come back unchanged. Wider ones keep their aspect
            // ratio: a 1500x1000 image gives 512 / 1500 * 1000 = 341.33, truncated by the cast to
            // 341, so the result is 512x341.
            if (bitmap.getWidth() > 512) {
                float targetWidth = 512;
                float targetHeight = targetWidth / bitmap.getWidth() * bitmap.getHeight();
                bitmap = Bitmap.createScaledBitmap(bitmap, (int) targetWidth, (int) targetHeight, true);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * PNG is lossless, so the quality value 70 does not change the output; Base64.DEFAULT output
     * can contain line breaks, and this text is what PrefsStore keeps.
     */
    public static String encodeBase64(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 70, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The return value is not used here.
        printerConnection.isBluetoothEnabled();
        // Only a present connector with mode 3 changes the views; in any other case they keep what
        // initViews or the callbacks last set.
        if( (MyApplication.getConnector() != null) && (MyApplication.getMode() == 3) ) {
            // A bonded remote device shows the connected state with the disconnect link and a
            // locked button; otherwise the prompt, check_printer02 and a clickable button are
            // restored.
            if( MyApplication.getSocket().getRemoteDevice().getBondState() == BluetoothDevice.BOND_BONDED ) {
                tvStatus.setText("BMV2 연결 완료");

                tvDisconnect.setVisibility(View.VISIBLE);
                btnSearchPrint.setClickable(false);
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) {
                    btnSearchPrint.setBackground(ContextCompat.getDrawable(context, R.drawable.check_printer01));
                } else {
                    btnSearchPrint.setBackgroundDrawable( ContextCompat.getDrawable(context, R.drawable.check_printer01 ));
                }
            } else {
                tvStatus.setText("BMV2를 연결해주세요");
                tvDisconnect.setVisibility(View.GONE);
                btnSearchPrint.setClickable(true);
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) {
                    btnSearchPrint.setBackground(ContextCompat.getDrawable(context, R.drawable.check_printer02));
                } else {
                    btnSearchPrint.setBackgroundDrawable( ContextCompat.getDrawable(context, R.drawable.check_printer02 ));
                }
            }
        }
    }

    // 서버 통신( 등록된 프린터인지 확인 )
    private void checkRegisteredPrinter(String address) {

        // The address is trimmed before it is sent, and the answer arrives asynchronously on the
        // callback below.
        Call<IsRegistedPrinter> isRegistedPrinterCall = ParkingClient.getParkingService()
                .checkPrinterRegistered(address.trim());

        isRegistedPrinterCall.enqueue(new Callback<IsRegistedPrinter>() {
            @Override
            public void onResponse(Call<IsRegistedPrinter> call, Response<IsRegistedPrinter> response) {
                // Retrofit gives a null body for a non-successful HTTP response, so this case is
                // reported before any result code is read.
                IsRegistedPrinter result = response.body();
                // Here "999" means an unregistered printer, so an HTTP error (no body) gets its own message.
                if (result == null) {
                    Toast.makeText(context, "서버에 접속할 수 없습니다.", Toast.LENGTH_LONG).show();
                    return;
                }
                // 0(ok: 프린터 연결), 1(err: Parameter 에러), 2(fail:등록된 프린터가 아닙니다.)
                int resultcode = -1;
                // Maps the server's string code to 0, 1 or 2; an unknown code leaves -1, matches
                // no case below and gives the user no feedback.
                switch (result.getResultCode()) {
                    case "000":
                        resultcode = 0;
                        break;
                    case "001":
                        resultcode = 1;
                        break;
                    case "999":
                        resultcode = 2;
                        break;
                }

                switch (resultcode) {
                    case 0:
                        if (printerConnection.isBluetoothEnabled()) {
                            // Nothing is shown here on success; the outcome arrives later through
                            // the PrinterCallback's onConnected.
                            printerConnection.connect(address);
                        }
                        break;

                    case 1:
                        Toast.makeText(context, "잘못된 데이터 형식입니다.", Toast.LENGTH_LONG).show();
                        break;

                    case 2:
                        Toast.makeText(context, "해당 프린터는 등록된 프린터가 아닙니다.\n" +
                                "먼저 프린터를 등록해주십시오.(문의 : 예시시스템(주))", Toast.LENGTH_LONG).show();
                        break;
                }
            }
            @Override
            public void onFailure(Call<IsRegistedPrinter> call, Throwable t) {
                Log.i("IsRegistedPrinter", String.valueOf(t.getMessage()));
                Toast.makeText(context, "네트워크 환경을 확인해주세요.", Toast.LENGTH_LONG).show();
            }
        });
    }

    // 서버 통신( 프린터 정보 등록(ID, 프린터명, 주소, 연락처 ) )
    private void insertReceipt(String login_idx, String desc_name, String desc_address, String desc_call, String desc_memo) {

        // The request carries only the text fields; the server's reply code selects one of the
        // toasts below.
        Call<SetReceiptInsert> setReceiptInsertCall = ParkingClient.getParkingService()
                .insertReceipt(login_idx, desc_name, desc_address, desc_call, desc_memo);

        setReceiptInsertCall.enqueue(new Callback<SetReceiptInsert>() {
            @Override
            public void onResponse(Call<SetReceiptInsert> call, Response<SetReceiptInsert> response) {
                SetReceiptInsert result = response.body();

                // 000(ok:정상적으로 저장되었습니다)
                // 001(err: Parameter 에러)
                // 003(fail: 존재하지 않은 데이터)
                // 301(err: 이미지의 크기가 1 MByte를 초과합니다.)
                // 302(err: 이미지가 잘못된 경우)
                // 999(error: 서버에 접속할 수 없습니다.)
                int resultcode = -1;
                // A null body is treated as "999", which ends in the server-unreachable toast; a
                // code outside the six listed leaves -1 and shows nothing.
                switch (result == null ? "999" : result.getResultCode()) {
                    case "000":
                        resultcode = 0;
                        break;
                    case "001":
                        resultcode = 1;
                        break;
                    case "003":
                        resultcode = 2;
                        break;
                    case "301":
                        resultcode = 3;
                        break;
                    case "302":
                        resultcode = 4;
                        break;
                    case "999":
                        resultcode = 5;
                        break;
                }

                switch (resultcode) {
                    case 0:
                        // 프린터 정보 내부에서 사용하도록 셋팅
                        PrinterHolder.setPrinterInfo(desc_name, desc_address, desc_call, desc_memo);
                        Toast.makeText(context, "정상적으로 저장되었습니다." , Toast.LENGTH_LONG).show();
                        break;

                    case 1:
                        Toast.makeText(context, "Parameter 에러" , Toast.LENGTH_LONG).show();
                        break;

                    case 2:
                        Toast.makeText(context, "존재하지 않는 데이터", Toast.LENGTH_LONG).show();
                        break;

                    case 3:
                        Toast.makeText(context, "이미지의 크기가 1 MByte를 초과합니다.", Toast.LENGTH_LONG).show();
                        break;

                    case 4:
                        Toast.makeText(context, "이미지가 없거나 잘못 전송되었습니다.", Toast.LENGTH_LONG).show();
                        break;

                    case 5:
                        Toast.makeText(context, "서버에 접속할 수 없습니다.", Toast.LENGTH_LONG).show();
                        break;
                }
            }

            @Override
            public void onFailure(Call<SetReceiptInsert> call, Throwable t) {
                Log.i("SetReceiptInsert", String.valueOf(t.getMessage()));
                Toast.makeText(context, "네트워크 환경을 확인해주세요.", Toast.LENGTH_LONG).show();
            }
        });
    }

    // 서버에서 프린터 정보 불러오기
    private void loadReceipt(String login_idx) {

        // The reply fills both PrinterHolder and the four edit fields when its code is "000".
        Call<SetReceiptLoad> setReceiptLoadCall = ParkingClient.getParkingService()
                .loadReceipt(login_idx);

        setReceiptLoadCall.enqueue(new Callback<SetReceiptLoad>() {
            @Override
            public void onResponse(Call<SetReceiptLoad> receiptCall, Response<SetReceiptLoad> response) {
                SetReceiptLoad result = response.body();
                // 0(ok:정상적으로 불러오기 되었습니다.)
                // 1(err: Parameter 에러)
                // 999(error: 서버에 접속할 수 없습니다.)
                int resultcode = -1;
                // A null body is treated as "999"; an unlisted code leaves -1 and nothing happens.
                switch (result == null ? "999" : result.getResultCode()) {
                    case "000":
                        resultcode = 0;
                        break;
                    case "001":
                        resultcode = 1;
                        break;
                    case "999":
                        resultcode = 2;
                        break;
                }

                switch (resultcode) {
                    case 0:

                        // 프린터 정보 내부에서 사용하도록 셋팅
                        String name, address, call, memo;
                        // Each null field becomes an empty string, so neither PrinterHolder nor
                        // the edit fields ever receive null.
                        if( result.getDescName() == null )
                            name = "";
                        else
                            name = result.getDescName();
                        if( result.getDescAddress() == null )
                            address = "";
                        else
                            address = result.getDescAddress();
                        if( result.getDescCall() == null )
                            call = "";
                        else
                            call = result.getDescCall();
                        if( result.getDescMemo() == null )
                            memo = "";
                        else
                            memo = result.getDescMemo();

                        // PrinterHolder gets the same four values shown in the fields, so printing
                        // uses the loaded header even if the user never presses save.
                        PrinterHolder.setPrinterInfo(name, address, call, memo);
                        edName.setText(name);
                        edAddress.setText(address);
                        edCall.setText(call);
                        edMemo.setText(memo);
                        break;

                    case 1:
                        Toast.makeText(context, "Parameter 에러" , Toast.LENGTH_LONG).show();
                        break;

                    case 2:
                        Toast.makeText(context, "서버에 접속할 수 없습니다.", Toast.LENGTH_LONG).show();
                        break;
                }
            }
            @Override
            public void onFailure(Call<SetReceiptLoad> call, Throwable t) {
                Log.i("SetReceiptLoad", String.valueOf(t.getMessage()));
                Toast.makeText(context, "네트워크 환경을 확인해주세요.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Yields null when external storage is not mounted, so the pick intent then carries a null
     * output extra.
     */
    private Uri getTempImageUri() {
        File file = createTempImageFile();
        return file == null ? null : Uri.fromFile(file);
    }

    private File createTempImageFile() {
        if (isStorageMounted()) {
            // Uses the fixed name temp.jpg in the external storage root, so each pick reuses the
            // same file; an IOException from createNewFile is ignored and the File is still
            // returned.
            File file = new File(Environment.getExternalStorageDirectory(), "temp.jpg");

            try {
                file.createNewFile();
            } catch (IOException e) {
            }
            return file;
        }
        return null;
    }

    private boolean isStorageMounted() {
        // Only MEDIA_MOUNTED counts, so a read-only mount is reported as not mounted.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED))
            return true;
        return false;
    }

    @Override
    public void onDestroy() {
        // Removes a pending poll so checkConnectionTask cannot touch the views after the fragment
        // is destroyed.
        if( handler != null ) {
            handler.removeCallbacks(checkConnectionTask);       // 연결 확인 런너블 제거
            handler = null;
        }
        super.onDestroy();
    }
}
