package com.torlevio.fcm;

import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.torlevio.activity.InCarListActivity;
import com.torlevio.activity.PreviewActivity;

import java.util.Map;

/**
 * APP에 FCM 알림 수신 서비스
 */

public class FCMService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {

        // Boolean.parseBoolean gives false for a missing key or any value other than "true",
        // ignoring case.
        Map<String, String> data = remoteMessage.getData();

        // 미등록차량에 대한 FCM 수신 확인
        boolean isNoExistsEnteredCar = Boolean.parseBoolean(data.get("noExistsEnteredCar"));

        Intent intent; // 입차되었지만 APP에 아직 추가되지 않은 차량 리스트 화면 이동 or 프리뷰 화면 이동
        // && short-circuits, so "direction" is parsed only when the car is unregistered; a missing
        // or non-numeric value then throws.
        if (isNoExistsEnteredCar && Integer.parseInt(data.get("direction")) == 2) // 미등록차량 입차 알림 수신 > 입차차량 리스트 화면 이동
            intent = new Intent(this, InCarListActivity.class);
        else
            intent = new Intent(this, PreviewActivity.class);
        // Required when starting an activity from a Service context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // FCM 수신정보 전달
        for (Map.Entry<String, String> entry : data.entrySet())
            intent.putExtra(entry.getKey(), entry.getValue());

        startActivity(intent);
    }

    @Override
    public void onNewToken(@NonNull String token) {
        Log.d("FCM_Log", "Refreshed token : " + token);
    }
}
