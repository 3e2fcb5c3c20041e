/*
 * Collects sign-up fields, checks them locally in a fixed order and sends them to the parking
 * service's join call. The join button checks consent first, then email format and length, then
 * password length, then the password match, then a nonempty name. The first failing check shows a
 * toast and stops. Phone and address are sent without checks. Result "000" shows a toast and
 * finishes the screen, while the other listed codes show a message and keep the form open.
 */
package com.torlevio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.torlevio.R;
import com.torlevio.api.ParkingClient;
import com.torlevio.helper.ToastUtil;
import com.torlevio.dialog.ProgressDialog;
import com.torlevio.pojo.Join;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class JoinActivity extends Activity {
    private EditText idInput;
    private EditText pwInput;
    private EditText pwReInput;
    private EditText nameInput;
    private EditText phoneInput;
    private EditText addressInput;
    private RadioButton agreeCheck;
    private Button finishButton;
    private Button joinButton;
    /**
     * Created in bindViews. Each failed local check calls dismiss on it.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.join);

        bindViews();

        /**
         * [종료 버튼]
         * - 액티비티를 finish() 합니다.
         */
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        /**
         * [회원 가입 버튼]
         * - requestJoin() 메소드를 통해 서버에 데이터를 전송합니다
         */
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Consent is checked before any field, so with the radio button unchecked nothing
                // else is validated.
                if ( agreeCheck.isChecked()) {
                    // The email pattern runs first, then a minimum of three characters, both on
                    // the raw id text. Leading or trailing spaces are not trimmed and would fail
                    // the pattern match.
                    if(isValidEmail(idInput.getText().toString()) && idInput.getText().length() >= 3) {
                        // The password needs at least four characters. For example, "abc" stops
                        // here and the match check is never reached.
                        if (pwInput.getText().toString().length() >= 4) {
                            // The two password fields must match exactly, including case and
                            // spaces.
                            if (pwInput.getText().toString().equals(pwReInput.getText().toString())) {
                                // The name only needs to be nonempty, so a value made of spaces
                                // passes.
                                if (nameInput.getText().length() != 0) {
                                    String id = idInput.getText().toString();
                                    String pw = pwInput.getText().toString();
                                    String name = nameInput.getText().toString();
                                    // Phone and address are sent as typed and may be empty. The
                                    // server reports missing input as "001".
                                    String phone = phoneInput.getText().toString();
                                    String address = addressInput.getText().toString();
                                    requestJoin(id, pw, name, phone, address);
                                } else {
                                    Toast.makeText(JoinActivity.this, "\uc8fc\ucc28\uc7a5\uba85\uc744 \uc785\ub825\ud558\uc154\uc57c \ud569\ub2c8\ub2e4.", Toast.LENGTH_SHORT).show();
                                    progressDialog.dismiss();
                                }
                            } else {
                                Toast.makeText(JoinActivity.this, "\ube44\ubc00\ubc88\ud638 \ud655\uc778\uc774 \ud2c0\ub838\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_SHORT).show();
                                progressDialog.dismiss();
                            }
                        } else {
                            Toast.makeText(JoinActivity.this, "\ube44\ubc00\ubc88\ud638\ub97c 4\uc790\ub9ac \uc774\uc0c1 \uc785\ub825\ud574\uc8fc\uc138\uc694.", Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                        }
                    } else {
                        Toast.makeText(JoinActivity.this, "\uc720\ud6a8\ud55c Email \uc8fc\uc18c\uac00 \uc544\ub2d9\ub2c8\ub2e4.", Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    }

                } else {
                    Toast.makeText(JoinActivity.this, "\uac1c\uc778\uc815\ubcf4 \uc218\uc9d1\uc5d0 \ub3d9\uc758\ud558\uc154\uc57c \uc11c\ube44\uc2a4 \uc774\uc6a9\uc774 \uac00\ub2a5\ud569\ub2c8\ub2e4.", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * 각각의 뷰들을 xml에서 Id를 통해 가져옵니다.
     */
    private void bindViews() {
        idInput = findViewById(R.id.join_id);
        pwInput = findViewById(R.id.join_pw);
        pwReInput = findViewById(R.id.join_pw_re);
        nameInput = findViewById(R.id.join_name);
        phoneInput = findViewById(R.id.join_phone);
        addressInput = findViewById(R.id.join_address);
        finishButton = findViewById(R.id.btn_finish);
        joinButton = findViewById(R.id.btn_join);
        agreeCheck = findViewById(R.id.radio_agree);
        progressDialog = new ProgressDialog();
    }

    /**
     * ParkingClient의 getParkingService() 를 통해 서버에 회원가입을 요청합니다.
     * @param id 전송할 아이디
     * @param pwd 전송할 비밀번호
     * @param name 전송할 주차장명
     * @param tel 전송할 전화번호
     * @param address 전송할 주차장주소
     */
    private void requestJoin(String id, String pwd, String name, String tel, String address) {
        // The request runs asynchronously. Pressing the join button again before a reply queues
        // another request with the same data.
        ParkingClient.getParkingService()
                .joinMember(id, pwd, name, tel, address)
                .enqueue(new Callback<Join>() {
                    @Override
                    public void onResponse(Call<Join> call, Response<Join> response) {
                        Join join = response.body();

                        // A null body is mapped to "999" and shows the server-failure message.
                        // Unlisted codes produce no feedback.
                        switch (join == null ? "999" : join.getResultCode()) {
                            case "000": // 회원정보 등록 성공
                                ToastUtil.showToast(getApplicationContext(), "\uc815\uc0c1\uc801\uc73c\ub85c \uac00\uc785\ub418\uc5c8\uc2b5\ub2c8\ub2e4.");
                                // finish() only runs on success, so every other outcome leaves the
                                // typed values in place for correction.
                                finish();
                                break;
                            case "001": // 파라미터 입력 잘못
                                Toast.makeText(getApplicationContext(), "\uc785\ub825\uce78\uc744 \ubaa8\ub450 \uc801\uc5b4\uc8fc\uc138\uc694.", Toast.LENGTH_LONG).show();
                                break;
                            case "101": // 중복된 아이디가 있음
                                ToastUtil.showToast(getApplicationContext(), "\uc911\ubcf5\ub41c \uc544\uc774\ub514 \uc785\ub2c8\ub2e4.");
                                break;
                            case "102": // 아이디/비밀번호 길이 부족
                                ToastUtil.showToast(getApplicationContext(), "\uc544\uc774\ub514\uc640 \ube44\ubc00\ubc88\ud638\ub294 4\uc790\ub9ac \uc774\uc0c1\uc785\ub2c8\ub2e4.");
                                break;
                            case "999": // 서버 접속 실패
                                ToastUtil.showToast(getApplicationContext(), "\uc11c\ubc84\uc5d0 \uc811\uc18d\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.");
                                break;
                        }
                    }

                    @Override
                    public void onFailure(Call<Join> call, Throwable t) {
                        // The failure is logged under a generic tag and a network toast is shown.
                        // The form stays open.
                        Log.i("fail", String.valueOf(t.getMessage()));
                        Toast.makeText(getApplicationContext(), "\ub124\ud2b8\uc6cc\ud06c \ud658\uacbd\uc744 \ud655\uc778\ud574\uc8fc\uc138\uc694.", Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * 들어온 메일 정보의 문자열이 유효한 검증인지 true, false를 확인 후 반환하는 메소드
     * @param target 확인을 요하는 문자열
     * @return 파라미터로 받는 문자열이 유효한 메일 주소인지 검증 후 반환
     */
    private static boolean isValidEmail(String target) {
        // isEmpty rejects both null and "" before the regex runs. matches() requires the whole
        // string to fit Android's email pattern, not just a part of it.
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
}
