/*
 * Settings screen with six tab buttons over a paged view. Each button jumps to a fixed page, and
 * the activity, registered as the pager's listener, highlights the button for whichever page is
 * selected. The opening page comes from the "etc" intent extra and defaults to the first page.
 * Each button's page index appears both in its click listener and in onPageSelected, so the two
 * must be changed together.
 */
package com.torlevio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.torlevio.R;
import com.torlevio.view.adpater.InfoPagerAdapter;

public class SettingActivity extends FragmentActivity implements ViewPager.OnPageChangeListener  {
    private Button paymentButton;
    private Button registerButton;
    private Button etcButton;
    private Button printButton;
    private Button inoutListButton;
    private Button billingListButton;
    private ImageButton closeButton;
    private InfoPagerAdapter pagerAdapter;
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_newversion);
        paymentButton = findViewById(R.id.settingXML_btn_set_payment);
        registerButton = findViewById(R.id.settingXML_btn_set_register);
        etcButton = findViewById(R.id.settingXML_btn_set_etc);
        printButton = findViewById(R.id.settingXML_btn_print_setting);
        inoutListButton = findViewById(R.id.settingXML_btn_inout_list_show);
        billingListButton = findViewById(R.id.settingXML_btn_billing_list_show);
        closeButton = findViewById(R.id.settingXML_btn_close);

        pager = findViewById(R.id.settingXML_pager);
        pagerAdapter = new InfoPagerAdapter(getSupportFragmentManager(), this);
        pager.setAdapter(pagerAdapter);
        // Because the activity itself is the listener, swipes and button taps both go through
        // onPageSelected.
        pager.setOnPageChangeListener(this);
        int pageIndex = getIntent().getIntExtra("etc", 0);
        // Called directly because setCurrentItem to the page the pager already shows, such as 0 on
        // a fresh pager, does not report a selection. Without this call no tab would be
        // highlighted.
        onPageSelected(pageIndex);
        // ViewPager clamps an index beyond its page range to the nearest valid page.
        pager.setCurrentItem(pageIndex);

        paymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping a button only changes the page; the highlight follows when the pager
                // reports the selection.
                pager.setCurrentItem(0);
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pager.setCurrentItem(1);
            }
        });

        // Print maps to page 3 and etc to page 2, matching cases 3 and 2 in onPageSelected.
        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pager.setCurrentItem(3);
            }
        });

        etcButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pager.setCurrentItem(2);
            }
        });

        inoutListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Matches case 4 in onPageSelected.
                pager.setCurrentItem(4);
            }
        });

        billingListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Matches case 5 in onPageSelected.
                pager.setCurrentItem(5);
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Each case clears every tab first so only one stays highlighted. Indexes outside 0..5 leave the
     * highlight unchanged.
     */
    @Override
    public void onPageSelected(int index) {
        switch (index) {
            case 0:
                clearTabSelection();
                paymentButton.setSelected(true);
                paymentButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryButton));
                break;
            case 1:
                clearTabSelection();
                registerButton.setSelected(true);
                registerButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryButton));
                break;
            case 2:
                clearTabSelection();
                etcButton.setSelected(true);
                etcButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryButton));
                break;
            case 3:
                clearTabSelection();
                printButton.setSelected(true);
                printButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryButton));
                break;
            case 4:
                clearTabSelection();
                inoutListButton.setSelected(true);
                inoutListButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryButton));
                break;
            case 5:
                clearTabSelection();
                billingListButton.setSelected(true);
                billingListButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryButton));
                break;
            default:
                break;
        }
    }

    /**
     * Required by the listener interface; scroll state needs no handling here.
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Resets all six buttons to unselected with the normal text color, so the caller can then
     * highlight exactly one.
     */
    private void clearTabSelection() {
        paymentButton.setSelected(false);
        registerButton.setSelected(false);
        etcButton.setSelected(false);
        printButton.setSelected(false);
        inoutListButton.setSelected(false);
        billingListButton.setSelected(false);
        paymentButton.setTextColor(ContextCompat.getColor(this, R.color.colorNormalText));
        registerButton.setTextColor(ContextCompat.getColor(this, R.color.colorNormalText));
        etcButton.setTextColor(ContextCompat.getColor(this, R.color.colorNormalText));
        printButton.setTextColor(ContextCompat.getColor(this, R.color.colorNormalText));
        inoutListButton.setTextColor(ContextCompat.getColor(this, R.color.colorNormalText));
        billingListButton.setTextColor(ContextCompat.getColor(this, R.color.colorNormalText));
    }
}
