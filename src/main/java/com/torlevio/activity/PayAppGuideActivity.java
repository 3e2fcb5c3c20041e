/*
 * Shows the PayApp sign-up guide with how long the general use period has left. On creation it
 * binds the buttons and asks the server for the account creation date, using the stored login ID.
 * The reply sets the message, and once the seven-day period is over it hides the close button, so
 * the only way forward is the join button to PayAppHelpActivity. The close button opens
 * PreviewActivity, and both buttons finish this screen.
 */
package com.torlevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.torlevio.R;
import com.torlevio.api.ParkingClient;
import com.torlevio.helper.PrefsStore;
import com.torlevio.helper.ToastUtil;
import com.torlevio.pojo.GetCreateDate;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PayAppGuideActivity extends AppCompatActivity {
    //View
    Button btnJoin;
    Button btnClose;
    TextView tvMsg;

    /**
     * Must run before loadCreationDate, because its callback writes to tvMsg and btnClose.
     */
    private void bindViews() {
        btnJoin = findViewById(R.id.btnJoin);
        btnClose = findViewById(R.id.btnClose);
        tvMsg = findViewById(R.id.tvMsg);

        btnJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), PayAppHelpActivity.class);
                startActivity(intent);
                // Finishing removes the guide, so back from the next screen does not return here.
                finish();
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(),PreviewActivity.class);
                startActivity(intent);
                finish();

            }
        });
    }

    private void loadCreationDate() {
        ParkingClient.getParkingService().loadCreateDate(PrefsStore.getLoginId(getApplicationContext()))
                .enqueue(new Callback<GetCreateDate>() {
                    @Override
                    public void onResponse(Call<GetCreateDate> call, Response<GetCreateDate> response) {
                        final GetCreateDate result = response.body();
                        // Codes other than '000', '104' and '999' leave the message as laid out.
                        String resultCode = result.resultCode;
                        switch (resultCode) {
                            //가입일 조회 성공
                            case "000":
                                // Only the text before the first space is parsed, so any time part
                                // is dropped and the deadline falls at midnight of the seventh day
                                // after creation.
                                String[] characters = result.creationDate.split(" ");

                                SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
                                Date d;
                                try {
                                    d = format1.parse(characters[0]);
                                    Calendar cal = Calendar.getInstance();
                                    cal.setTime(d);
                                    // Deadline is the creation day plus 7 calendar days, in the
                                    // default time zone used by SimpleDateFormat and Calendar.
                                    cal.add(Calendar.DATE, 7);
                                    Date f = new Date(cal.getTimeInMillis());
                                    long now = System.currentTimeMillis();
                                    // compareTo returning 0 or less means the deadline is now or
                                    // already past, so the exact deadline moment already counts as
                                    // expired.
                                    Date today = new Date(now);

                                    // 시간차이 계산
                                    if (f.compareTo(today) <= 0) {
                                        //일반 이용기한 만료
                                        btnClose.setVisibility(View.GONE);
                                        tvMsg.setText("* 일반 이용기한이 끝났습니다. 계속 이용하시려면 페이앱가입을 해주시기바랍니다." );
                                    } else {
                                        // 남은 일수 계산
                                        long diffDay = Math.abs((f.getTime() - today.getTime()) / (24 * 60 * 60 * 1000));
                                        // Whole days left, from dividing milliseconds by
                                        // 86,400,000 and rounding down: 4 days 9 hours before the
                                        // deadline shows 4, and anything under a day shows 0.
                                        tvMsg.setText("* 남은 일반 이용 기한은 " + diffDay + "일 남았습니다." );
                                    }
                                } catch (ParseException e) {
                                    // An unparsable date only prints the stack trace; the message
                                    // and close button stay as laid out.
                                    e.printStackTrace();
                                }
                                break;
                            //아이디 확인 실패
                            case "104":
                                Toast.makeText(getApplicationContext(), "아이디 확인 실패", Toast.LENGTH_SHORT).show();
                                break;
                            //서버 접속 불가
                            case "999":
                                Toast.makeText(getApplicationContext(), "서버에 접속할 수 없습니다.", Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                    @Override
                    public void onFailure(Call<GetCreateDate> call, Throwable t) {
                        //네트워크 불가
                        Toast.makeText(getApplicationContext(), "인터넷 연결을 확인해주세요.", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_payappguide);
        bindViews();
        loadCreationDate();
    }

    private long lastBackPressTime;
    @Override
    public void onBackPressed() {
        // 이전 버튼을 한번 누르면 1초간 인식
        long now = System.currentTimeMillis();
        // A second press within 1000 ms of the last hint leaves the screen; the first press after
        // 0 always shows the hint.
        if (now - lastBackPressTime > 1000) {
            lastBackPressTime = now;
            ToastUtil.showToast(getApplicationContext(), "이전 버튼을 한번 더 누르시면 종료됩니다.");
        } else {
            super.onBackPressed();
        }
    }

}
