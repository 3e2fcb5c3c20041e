/*
 * Hosts the PayApp pages in a ViewPager backed by PayAppPagerAdapter, which is also given this
 * activity, and opens on the first page.
 */
package com.torlevio.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.torlevio.R;
import com.torlevio.helper.ToastUtil;
import com.torlevio.view.adpater.PayAppPagerAdapter;

public class PayAppActivity extends FragmentActivity {
    private ViewPager viewPager;
    private PayAppPagerAdapter adapter;

    /**
     * Moves the ViewPager to the given page index; relies on onCreate having assigned viewPager.
     */
    public void setPage(int page) {
        viewPager.setCurrentItem(page);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payapp);
        viewPager = findViewById(R.id.viewpager);
        adapter = new PayAppPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(adapter);
        setPage(0);
    }

    private long lastBackPressTime;
    @Override
    public void onBackPressed() {
        // 이전 버튼을 한번 누르면 1초간 인식
        long now = System.currentTimeMillis();
        // Same double-back exit as the login screen: a second press within 1000 ms of the last
        // hint leaves.
        if (now - lastBackPressTime > 1000) {
            lastBackPressTime = now;
            ToastUtil.showToast(getApplicationContext(), "이전 버튼을 한번 더 누르시면 종료됩니다.");
        } else {
            super.onBackPressed();
        }
    }
}
