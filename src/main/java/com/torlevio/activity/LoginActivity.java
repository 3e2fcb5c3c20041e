/*
 * Runs the login screen. On creation it asks for the FCM token in the background, fills the inputs
 * from PrefsStore and starts a chain of server calls: the event alarm first, then the app version
 * check, so any event notice appears before an update prompt. The login button sends the ID,
 * password, FCM token and device model to the server. A successful login stores the ID and index,
 * then moves on to the PayApp check, which opens PreviewActivity or PayAppGuideActivity and closes
 * this screen. The fcmToken field is shared between the background token request and the login
 * button, and a null body or network failure stops the chain with a toast.
 */
package com.torlevio.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;
import com.torlevio.R;
import com.torlevio.api.ParkingClient;
import com.torlevio.dialog.TwoButtonDialog;
import com.torlevio.helper.AppUtils;
import com.torlevio.helper.PrefsStore;
import com.torlevio.helper.ToastUtil;
import com.torlevio.pojo.AppVersionLoad;
import com.torlevio.pojo.EventAlarm;
import com.torlevio.pojo.LoginCheck;
import com.torlevio.pojo.PayAppIdCheck;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends Activity {
    private EditText edLoginId;
    private EditText edLoginPassword;
    private Button btnLogin;
    private Button btnJoin;
    private LinearLayout btnFinish;
    private TextView tvVersion;
    /**
     * Filled asynchronously by initFcmToken and stays null until that request succeeds, which is
     * why the login button may ask for the token again.
     */
    private String fcmToken;
    /**
     * Set from the event alarm reply; when true, the event notice is a blocking dialog that must
     * be confirmed before the version check runs.
     */
    private Boolean eventPause = false;
    //Store Param
    private String eventName;
    /**
     * Event text with every '^' turned into a line break for the dialog body.
     */
    private String eventContents;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro);

        //Firebase FCM Token 가져오기
        initFcmToken();

        // Must run before loadEventAlarm and the listener setup below, because the callbacks and
        // listeners use the view fields it assigns.
        bindViews();
        //이벤트 알람메세지 확인
        loadEventAlarm();

        //회원가입버튼
        btnJoin.setOnClickListener(v->{
            Intent intent = new Intent(getApplicationContext(), JoinActivity.class);
            startActivity(intent);
        });

        //로그인버튼
        btnLogin.setOnClickListener(v->{

            // Both fields need more than three characters, so 'abcd' passes and 'abc' shows the
            // warning toast; nothing is trimmed, so spaces count.
            if(edLoginId.getText().toString().length()>3 && edLoginPassword.getText().toString().length()>3){
                final String model = Build.MODEL;
                final String id = edLoginId.getText().toString();
                final String password = edLoginPassword.getText().toString();
                // If the background token request has not finished or has failed, the token is
                // requested again and the login waits for that result.
                if (fcmToken != null) {
                    login(id,password,fcmToken,model);
                } else {
                    //FCM Token을 아직 받지 못했으면 다시 받은 뒤 로그인
                    FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                        // A failed second request still logs in, with a null token.
                        fcmToken = task.isSuccessful() ? task.getResult() : null;
                        login(id,password,fcmToken,model);
                    });
                }

            }else{
               ToastUtil.showToast(getApplicationContext(),"아이디와 비밀번호를 4자리이상 입력해주세요.");
            }
        });

        //종료버튼
        btnFinish.setOnClickListener(v->{
            this.finish();
        });
    }


    //자동 업데이트 체크
    private void checkAppVersion() {
        // Reached only from the event alarm step. A forced update shows a dialog that cannot be
        // cancelled, whose only button opens the update URL and closes this screen. An optional
        // update uses TwoButtonDialog, where cancel just dismisses it.
        ParkingClient.getParkingService().loadAppVersion()
                .enqueue(new Callback<AppVersionLoad>() {
                    @Override
                    public void onResponse(Call<AppVersionLoad> call, final Response<AppVersionLoad> response) {
                        final AppVersionLoad result = response.body();
                        // A missing body is mapped to '999' so it shares the server-unreachable
                        // toast; '002' and any code not listed change nothing.
                        String resultCode = result == null ? "999" : result.getResultCode();
                        switch (resultCode) {
                            case "000":
                                // The label shows the server's version, not the installed one.
                                tvVersion.setText("v" + result.getAppVersion());
                                //버전 비교해서 업데이트
                                if(AppUtils.isVersionLess(AppUtils.getAppVersionName(getApplicationContext()),
                                        result.getAppVersion())) {
                                    // Only the exact string 'True' forces the update; any other
                                    // value, including 'true' or null, takes the optional path.
                                    if("True".equals(result.getUpdateYn())) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                                        builder.setPositiveButton("확인", (dialog, which) -> {
                                            dialog.dismiss();
                                            ToastUtil.showToast(getApplicationContext(),"업데이트 링크로 이동합니다.");
                                            AppUtils.openUrl(getApplicationContext(), result.getUpdateUrl());
                                            LoginActivity.this.finish();

                                        });
                                        // Without this, back or a tap outside could dismiss a
                                        // required update.
                                        builder.setCancelable(false);
                                        builder.setMessage("안정적인 서비스 이용을 위해서는 최신버전으로 업데이트가 필요합니다.");
                                        builder.show();
                                    } else {
                                        View.OnClickListener listener = (view) -> {
                                            TwoButtonDialog.dismiss();
                                            ToastUtil.showToast(getApplicationContext(),"업데이트 링크로 이동합니다.");
                                            AppUtils.openUrl(getApplicationContext(), result.getUpdateUrl());
                                            LoginActivity.this.finish();
                                        };
                                        View.OnClickListener cancelListener = (view) -> {
                                            TwoButtonDialog.dismiss();
                                        };
                                        TwoButtonDialog.show(LoginActivity.this, "업데이트",
                                                "최신 App을 사용하시면 보다 안정적인 서비스 이용을 위해서는 최신버전으로 업데이트가 필요합니다." ,  "연결", "", listener, cancelListener);
                                    }
                                }

                                break;
                            case "002":
                                break;
                            case "999":
                                Toast.makeText(getApplicationContext(), "서버에 접속할 수 없습니다.", Toast.LENGTH_LONG).show();
                                break;
                        }
                    }

                    @Override
                    public void onFailure(Call<AppVersionLoad> call, Throwable t) {
                        Log.i("AppVersionLoad_fail", String.valueOf(t.getMessage()));
                        Toast.makeText(getApplicationContext(), "네트워크 환경을 확인해주세요.", Toast.LENGTH_LONG).show();
                    }
                });
    }

    //로그인부분
    private void login(String username,String password,String token,String model){
        ParkingClient.getParkingService().checkLogin(username,password,token,model)
                .enqueue(new Callback<LoginCheck>() {
                    @Override
                    public void onResponse(Call<LoginCheck> call, Response<LoginCheck> response) {
                        final LoginCheck result = response.body();
                        // '103' and '104' share the wrong-credentials toast; codes not listed do
                        // nothing.
                        String resultCode = result == null ? "999" : result.getResultCode();
                        switch (resultCode){
                            case "000":
                                //Login
                                PrefsStore.setLoginId(getApplicationContext(),edLoginId.getText().toString());
                                PrefsStore.setLoginPw(getApplicationContext(),""); // 비밀번호는 저장하지 않는다 (이전에 저장된 값도 지운다)
                                // Must be stored before checkPayAppId, which reads the index back
                                // from PrefsStore.
                                PrefsStore.setLoginIdx(getApplicationContext(),result.getIdx());
                                //페이앱 확인
                                checkPayAppId();
                                break;
                            case "001":
                                Toast.makeText(getApplicationContext(),"Parameter 에러",Toast.LENGTH_LONG).show();
                                break;
                            case "103":
                            case "104":
                                Toast.makeText(getApplicationContext(),"아이디 또는 비밀번호를 확인해주세요.",Toast.LENGTH_LONG).show();
                                break;
                            case "105":
                                Toast.makeText(getApplicationContext(),"접근 권한이 거부된 아이디입니다.",Toast.LENGTH_LONG).show();
                                break;
                            case "999":
                                Toast.makeText(getApplicationContext(),"서버에 접속할 수 없습니다.",Toast.LENGTH_LONG).show();
                                break;
                        }
                    }

                    @Override
                    public void onFailure(Call<LoginCheck> call, Throwable t) {
                        Log.i("LoginCheck_fail",String.valueOf(t.getMessage()));
                        Toast.makeText(getApplicationContext(), "네트워크 환경을 확인해주세요.", Toast.LENGTH_LONG).show();
                    }
                });
    }

    //이벤트창 불러오기
    private void loadEventAlarm() {
        // Starts the server chain. checkAppVersion runs only after a '000' or '002' reply here, so
        // a null body or network failure also skips the version check and leaves the version label
        // unset.
        ParkingClient.getParkingService()
                .loadEventAlarm()
                .enqueue(new Callback<EventAlarm>() {
                    @Override
                    public void onResponse(Call<EventAlarm> call, Response<EventAlarm> response) {
                        final EventAlarm result = response.body();
                        String resultCode = result == null ? "999" : result.getResultCode();
                        switch (resultCode) {
                            case "000":
                                // Boolean.valueOf(String) is true only for 'true' ignoring case;
                                // any other value, including null, gives false.
                                eventPause = Boolean.valueOf(result.getEventPause());
                                eventName = result.getEventName();
                                eventContents = result.getEventContents().replace("^","\n");
                                if(eventPause){
                                    AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                                    builder.setTitle(eventName);
                                    builder.setCancelable(false);
                                    // The version check waits until the user confirms the event
                                    // notice, so the update prompt appears only after the notice
                                    // is closed.
                                    builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                           checkAppVersion();
                                        }
                                    });
                                    builder.setMessage(eventContents);
                                    builder.show();
                                }else{
                                    checkAppVersion();
                                }
                                break;
                            case "002":
                                //진행중인 이벤트 없음
                                checkAppVersion();
                                break;
                            case "999":
                                Toast.makeText(getApplicationContext(), "서버에 접속할 수 없습니다.", Toast.LENGTH_LONG).show();
                                break;
                        }
                    }

                    @Override
                    public void onFailure(Call<EventAlarm> call, Throwable t) {
                        Log.i("EventAlarm_fail", String.valueOf(t.getMessage()));
                        Toast.makeText(getApplicationContext(), "네트워크 환경을 확인해주세요.", Toast.LENGTH_LONG).show();
                    }
                });
    }

    //Firebase FCM Token 가져오기
    private void initFcmToken(){
        // The result reaches fcmToken later and nothing waits for it, so a quick login click can
        // still find it null.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        // Get new token
                        fcmToken = task.getResult();
                        Log.d("FCM Token", fcmToken);

                    } else {
                        Log.w("FCM Log", "getInstanceId Failed", task.getException());
                    }
                });
    }

    //페이앱 아이디확인
    private void checkPayAppId(){

        // Uses the index stored by the login success branch. '000' stores the PayApp settings and
        // opens PreviewActivity, and '001' clears the pay ID and opens the guide; both close this
        // screen so back does not return to login.
        ParkingClient.getParkingService()
                .checkPayAppId(PrefsStore.getLoginIdx(getApplicationContext()))
                .enqueue(new Callback<PayAppIdCheck>() {
                    @Override
                    public void onResponse(Call<PayAppIdCheck> call, Response<PayAppIdCheck> response) {
                        final PayAppIdCheck result= response.body();
                        String resultCode = result == null ? "999" : result.getResultCode();
                        switch (resultCode) {
                            //페이앱 등록되어있는 경우
                            case "000":
                                // getHasTax must hold an integer string; Integer.parseInt throws
                                // NumberFormatException otherwise.
                                PrefsStore.setPayApp(getApplicationContext(), Integer.parseInt(result.getHasTax()));
                                PrefsStore.setPayId(getApplicationContext(), result.getPayappId());
                                startActivity(new Intent(getApplicationContext(), PreviewActivity.class));
                                LoginActivity.this.finish();
                                break;

                            //페이앱 미등록시 안내가이드 페이지
                            case "001":
                                PrefsStore.setPayId(getApplicationContext(),"");
                                startActivity(new Intent(getApplicationContext(),PayAppGuideActivity.class));
                                LoginActivity.this.finish();
                                break;
                            case "999":
                                Toast.makeText(getApplicationContext(), "서버에 접속할 수 없습니다.", Toast.LENGTH_LONG).show();
                                break;
                        }
                    }

                    @Override
                    public void onFailure(Call<PayAppIdCheck> call, Throwable t) {
                        Log.i("PayAppIdCheck_fail", String.valueOf(t.getMessage()));
                        Toast.makeText(getApplicationContext(), "네트워크 환경을 확인해주세요.", Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Assigns every view field and fills in the stored ID, plus the password only when PrefsStore
     * returns a stored value.
     */
    private void bindViews() {
        tvVersion = findViewById(R.id.tx_version);
        edLoginId = findViewById(R.id.ed_login_id);
        edLoginPassword = findViewById(R.id.ed_login_password);
        btnJoin = findViewById(R.id.btn_join);
        btnLogin = findViewById(R.id.btn_login);
        btnFinish = findViewById(R.id.btn_finish);

        edLoginId.setText(PrefsStore.getLoginId(getApplicationContext()));
        if(PrefsStore.getLoginPw(getApplicationContext()) != null&& PrefsStore.getLoginPw(getApplicationContext()) != ""){
            edLoginPassword.setText(PrefsStore.getLoginPw(getApplicationContext()));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Time of the last back press that showed the hint; it starts at 0, so the first press always
     * shows the toast.
     */
    private long lastBackPressTime;
    @Override
    public void onBackPressed() {
        // 이전 버튼을 한번 누르면 1초간 인식
        long now = System.currentTimeMillis();
        // A second press within 1000 ms closes the screen: presses at 5000 and 5600 ms exit, while
        // presses at 5000 and 6200 ms only show the hint again and reset the timer.
        if (now - lastBackPressTime > 1000) {
            lastBackPressTime = now;
            ToastUtil.showToast(getApplicationContext(),"이전 버튼을 한번 더 누르시면 종료됩니다.");
        } else {
            super.onBackPressed();
        }
    }
}
