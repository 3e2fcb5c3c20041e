/*
 * Feeds a FragmentPagerAdapter from a list of fragment class names, so the page count is the list
 * size and each page is built by reflection.
 */
package com.torlevio.view.adpater;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.torlevio.activity.PayAppActivity;
import com.torlevio.payapp.join.PayAppJoinFragment;
import com.torlevio.payapp.join.PayAppTermsFragment;

import java.util.ArrayList;

/**
 * Two-page join pager. List order is page order: PayAppTermsFragment is page 0 and
 * PayAppJoinFragment is page 1.
 */
public class PayAppPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<String> fragmentClassNames = new ArrayList<>();
    private Context context;

    public PayAppPagerAdapter(FragmentManager fm, PayAppActivity context){
        super(fm);
        this.context = context;

        fragmentClassNames.add(PayAppTermsFragment.class.getName());
        fragmentClassNames.add(PayAppJoinFragment.class.getName());
    }

    @Override
    public int getCount() {
        return fragmentClassNames.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Each call builds a new instance, and each named class needs a public no-argument
        // constructor. The pager asks only for pages it has not yet created.
        return Fragment.instantiate(context,fragmentClassNames.get(position));
    }
}
