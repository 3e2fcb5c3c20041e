/*
 * Runs a help pager with four dot indicators and a next button, then hands over to PayAppActivity.
 * The pager's selection callback is the only place that updates currentPage and the dots, whether
 * the page changed by a swipe or by the next button. The button reads currentPage to decide where
 * to go. Back must be pressed twice within one second to leave.
 */
package com.torlevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.torlevio.R;
import com.torlevio.helper.ToastUtil;
import com.torlevio.view.adpater.HelpPagerAdapter;

public class PayAppHelpActivity extends FragmentActivity {
    ViewPager viewPager;
    HelpPagerAdapter pagerAdapter;
    ImageButton nextButton;
    ImageView indicator1;
    ImageView indicator2;
    ImageView indicator3;
    ImageView indicator4;
    /**
     * One-based number of the shown page, so it doubles as the zero-based index of the next page.
     * It starts at 1 because the pager opens on position 0.
     */
    int currentPage = 1;
    /**
     * Zero until the first back press, so that press always yields a large gap and only shows the
     * toast.
     */
    private long lastBackPressTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payapp_help);
        initViews();

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Page 4 is position 3, the last one the dots cover, so the tap leaves the help
                // instead of paging. finish() removes this screen from the back stack.
                if (currentPage == 4) {
                    Intent intent = new Intent(getApplicationContext(), PayAppActivity.class);
                    startActivity(intent);
                    finish();
                }
                else {
                    // Example: on position 1 currentPage is 2, so this moves to position 2, and
                    // onPageSelected then sets currentPage to 3.
                    viewPager.setCurrentItem(currentPage);
                }
            }
        });
    }

    private void initViews() {
        viewPager = findViewById(R.id.vpHelp);
        indicator1 = findViewById(R.id.ivIndi1);
        indicator2 = findViewById(R.id.ivIndi2);
        indicator3 = findViewById(R.id.ivIndi3);
        indicator4 = findViewById(R.id.ivIndi4);
        nextButton = findViewById(R.id.ibNext);

        pagerAdapter = new HelpPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Fills the dot for the selected position and clears the other three. Positions
                // above 3 match no branch and leave both the dots and currentPage as they were.
                if (position == 0) {
                    indicator1.setImageResource(R.drawable.ic_brightness_1_black_24dp);
                    indicator2.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                    indicator3.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                    indicator4.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                    currentPage = 1;
                }
                else if (position == 1) {
                    indicator1.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                    indicator2.setImageResource(R.drawable.ic_brightness_1_black_24dp);
                    indicator3.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                    indicator4.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                    currentPage = 2;
                }
                else if (position == 2) {
                    indicator1.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                    indicator2.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                    indicator3.setImageResource(R.drawable.ic_brightness_1_black_24dp);
                    indicator4.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                    currentPage = 3;
                }
                else if (position == 3) {
                    indicator1.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                    indicator2.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                    indicator3.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                    indicator4.setImageResource(R.drawable.ic_brightness_1_black_24dp);
                    currentPage = 4;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        long currTime = System.currentTimeMillis();
        // Time in milliseconds since the previous back press.
        long gapTime = currTime - lastBackPressTime;

        // Example: presses at 5000 and 5800 ms give a gap of 800, so the activity closes. Presses
        // at 5000 and 6500 ms give a gap of 1500, so the time is stored and the toast asks for a
        // second press.
        if (1000 >= gapTime) {
            super.onBackPressed();
        } else {
            // The time is stored only here, so each press that shows the toast starts a new
            // one-second window.
            lastBackPressTime = currTime;
            ToastUtil.showToast(getApplicationContext(), "이전 버튼을 한번 더 누르시면 종료됩니다.");
        }
    }
}
