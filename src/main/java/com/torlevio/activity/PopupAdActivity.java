/*
 * Shows one randomly chosen image ad in a titleless popup, which the user can close only after a
 * countdown. The ad list for a category is fetched asynchronously. A worker thread then filters
 * enabled ads of type "1" or "2", decodes their URLs, downloads images, shuffles the result and
 * posts the first ad to the UI thread. Showing the ad starts the countdown, whose last tick sets
 * closeEnabled for the count button. A failed call, a null body, an empty filtered list or a first
 * ad without an image each finish the activity instead.
 */
package com.torlevio.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import com.torlevio.R;
import com.torlevio.api.AdvertisementClient;
import com.torlevio.pojo.Adv;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class PopupAdActivity extends Activity {
    ImageButton adImageButton;
    Button countButton;
    /**
     * Countdown length in seconds, taken from the chosen ad.
     */
    int remainingSeconds = 0;
    /**
     * Set only by the final countdown tick; the count button ignores taps until then.
     */
    Boolean closeEnabled = false;
    /**
     * Scratch holder that the worker thread writes for each accepted ad.
     */
    private PreviewActivity.AdvItem currentAd;
    /**
     * Created in the response callback and filled by the worker thread. It is read on the UI
     * thread only after the worker has finished adding.
     */
    private ArrayList<PreviewActivity.AdvItem> adList;

    /**
     * Back is swallowed, so the ad cannot be skipped before the countdown ends.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_ad_activity);
        adImageButton = findViewById(R.id.imgAD);
        countButton = findViewById(R.id.btnCount);
        countButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (closeEnabled) {
                    // Cleared before finishing, so a second quick tap does not call finish()
                    // again.
                    closeEnabled = false;
                    finish();
                }
            }
        });
        loadAds("주차 단속");
    }

    private void loadAds(String type) {
        // enqueue runs the request off the main thread, and Retrofit on Android delivers
        // onResponse and onFailure on the main thread.
        Call<List<Adv>> call = AdvertisementClient.getAdvertisementService().loadAdvertisements(type);
        call.enqueue(new Callback<List<Adv>>() {
            @Override
            public void onResponse(Call<List<Adv>> call, Response<List<Adv>> response) {
                // With a null body the popup closes, as on a failed call.
                if (response.body() != null) {
                    final List<Adv> ads = response.body();
                    adList = new ArrayList<PreviewActivity.AdvItem>();
                    // Image downloads are blocking network calls, which Android forbids on the
                    // main thread, so filtering and downloading run here.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            for (Adv item : ads) {
                                // Only enabled ads whose type is "1" or "2" are kept; all others
                                // are skipped without a log.
                                if ((item.getType().equals("1") || item.getType().equals("2")) && item.getEnabled().equals("true")) {
                                    try {
                                        String linkUrl = URLDecoder.decode(item.getLinkUrl(), "UTF-8");
                                        // The data URL is optional; a missing one stays null and
                                        // no image is fetched.
                                        String dataUrl = item.getDataUrl() == null ? null : URLDecoder.decode(item.getDataUrl(), "UTF-8");
                                        currentAd = new PreviewActivity.AdvItem(item.getTitle(), item.getType(), item.getTime(), linkUrl, dataUrl, item.getWeight(), item.getEnabled());
                                        if (item.getDataUrl() != null) {
                                            // The image address is a base URL, taken from the
                                            // torlevio.ad.url system property or a built-in
                                            // default, followed by the decoded data path. A failed
                                            // download stores a null bitmap, and the ad is still
                                            // added.
                                            currentAd.setBitmap(downloadBitmap(System.getProperty("torlevio.ad.url", "http://203.0.113.10:8081/") + dataUrl));
                                        }
                                        adList.add(currentAd);
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // With no accepted ads there is nothing to show, so the popup closes.
                            if (adList.size() > 0) {
                                // Seeding with the current nanosecond time gives a different order
                                // on each run. Only the first ad after shuffling is shown.
                                Collections.shuffle(adList, new Random(System.nanoTime()));
                                // Views may only be touched on the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            final PreviewActivity.AdvItem first = adList.get(0);
                                            // If the chosen ad has no bitmap, the popup closes.
                                            if (first.getBitmap() != null) {
                                                // The ad's time value is the countdown length in
                                                // seconds.
                                                remainingSeconds = first.getTimeValue();
                                                // Passing the resources lets the drawable scale the
                                                // bitmap for the screen density.
                                                BitmapDrawable background = new BitmapDrawable(getResources(), first.getBitmap());
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                                    adImageButton.setBackground(background);
                                                } else {
                                                    // Below API 16 setBackground is unavailable, so the
                                                    // popup closes instead of showing the ad.
                                                    finish();
                                                }
                                                adImageButton.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        Uri uri = Uri.parse(first.getLinkUrl());
                                                        // Only http and https links are opened; any other
                                                        // scheme makes the tap do nothing.
                                                        if (!isWebUri(uri)) {
                                                            return;
                                                        }
                                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                        // Marks the intent as browsable, so only activities
                                                        // that accept links from a browser context can
                                                        // handle it.
                                                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                                        startActivity(intent);
                                                    }
                                                });
                                                startCountdown();
                                            } else {
                                                finish();
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                            } else {
                                finish();
                            }
                        }
                    }).start();
                } else {
                    finish();
                }
            }

            @Override
            public void onFailure(Call<List<Adv>> call, Throwable t) {
                // String.valueOf turns a null message into the text "null" instead of failing.
                Log.i("AdvertisementLoad Fail", String.valueOf(t.getMessage()));
                finish();
            }
        });
    }

    private static boolean isWebUri(Uri uri) {
        if (uri == null || uri.getScheme() == null) {
            return false;
        }
        String scheme = uri.getScheme().toLowerCase(Locale.ROOT);
        return scheme.equals("http") || scheme.equals("https");
    }

    /**
     * Blocks until the whole image is read, so it must run off the main thread. It returns null on
     * any I/O error, and BitmapFactory also yields null when the bytes are not a decodable image.
     */
    private Bitmap downloadBitmap(String url) {
        try {
            URL imageUrl = new URL(url);
            URLConnection connection = imageUrl.openConnection();
            connection.connect();
            BufferedInputStream input = new BufferedInputStream(connection.getInputStream());
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    // Schedules one label update per second; the last one enables closing the ad
    void startCountdown() {
        // Posts remainingSeconds + 1 ticks, one per second starting now. Example: with 3 it shows
        // "3" at 0 s, "2" at 1 s, "1" at 2 s and the close label at 3 s. With 0 the close label
        // shows at once.
        for (int i = 0; i < remainingSeconds + 1; i ++) {
            showCountdownLabel(i, remainingSeconds - i);
        }
    }

    /**
     * The Handler binds to the calling thread's looper, so this must be called on a thread that
     * has one; here that is the UI thread. The tick posted after the given number of seconds shows
     * secondsLeft.
     */
    void showCountdownLabel(int after, final int secondsLeft) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Zero marks the last tick: it enables closing and replaces the number with the
                // close label.
                if (secondsLeft == 0) {
                    closeEnabled = true;
                    countButton.setText("광고 닫기");
                }
                else {
                    countButton.setText("" + secondsLeft);
                }
            }
        }, after * 1000);
    }
}
