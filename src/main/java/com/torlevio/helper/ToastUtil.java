/*
 * Reuses one static Toast so repeated messages replace the visible text instead of queuing new
 * toasts.
 */
package com.torlevio.helper;

import android.content.Context;
import android.widget.Toast;

/**
 * 토스트를 중복 생성하지 않도록 관리하는 헬퍼
 */
public class ToastUtil {
    private static Toast toast = null;

    public static void showToast(Context context, String message) {
        if (toast == null) {
            // Created once, with the first caller's context.
            toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        }
        toast.setText(message);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
}
