// Stand-in for com.google.firebase.messaging.FirebaseMessaging (firebase-messaging); the real one
// needs Google Play services and the FCM servers.
package com.google.firebase.messaging;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.UUID;

/**
 * Hands out one token for this install (made once per process) through a Task that completes on
 * the main thread.
 */
public class FirebaseMessaging {
    private static FirebaseMessaging instance = null;
    private static String token = null;

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<String> getToken() {
        synchronized (FirebaseMessaging.class) {
            if (token == null) {
                token = UUID.randomUUID().toString();
            }
            return new TokenTask(token);
        }
    }

    private static final class TokenTask extends Task<String> {
        private final String result;

        TokenTask(String result) {
            this.result = result;
        }

        @Override
        public Task<String> addOnCompleteListener(final OnCompleteListener<String> listener) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(TokenTask.this);
                }
            });
            return this;
        }

        @Override
        public boolean isSuccessful() {
            // Always succeeds with a result. The real token task can fail, for example without a
            // network, and then carries its exception.
            return true;
        }

        @Override
        public String getResult() {
            return result;
        }

        @Override
        public Exception getException() {
            return null;
        }
    }
}
