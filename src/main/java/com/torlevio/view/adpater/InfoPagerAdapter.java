/*
 * Supplies six pages to a FragmentPagerAdapter. Page order is the order in which the constructor
 * adds the class names: PaymentSettingFragment first, then RegisterCarFragment,
 * EtcSettingFragment, PrinterSettingFragment, InoutListFragment and BillingListFragment.
 */
package com.torlevio.view.adpater;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.torlevio.billing.list.BillingListFragment;
import com.torlevio.billing.list.EtcSettingFragment;
import com.torlevio.billing.list.InoutListFragment;
import com.torlevio.billing.list.PaymentSettingFragment;
import com.torlevio.billing.list.PrinterSettingFragment;
import com.torlevio.billing.list.RegisterCarFragment;

import java.util.ArrayList;

public class InfoPagerAdapter extends FragmentPagerAdapter {

    /**
     * Fully qualified names let Fragment.instantiate build each page by reflection, so each class
     * needs a public no-argument constructor.
     */
    private ArrayList<String> fragmentClassNames = new ArrayList<>();
    private Context context;

    public InfoPagerAdapter(FragmentManager fm, Context context){
        super(fm);
        this.context = context;

        //실제 프래그먼트 주소 포함 클래스명
        fragmentClassNames.add(PaymentSettingFragment.class.getName());
        fragmentClassNames.add(RegisterCarFragment.class.getName());
        fragmentClassNames.add(EtcSettingFragment.class.getName());
        fragmentClassNames.add(PrinterSettingFragment.class.getName());
        fragmentClassNames.add(InoutListFragment.class.getName());
        fragmentClassNames.add(BillingListFragment.class.getName());



    }

    @Override
    public int getCount() {
        return fragmentClassNames.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Builds a new fragment on every call; FragmentPagerAdapter asks only for a page it holds
        // no fragment for yet.
        return Fragment.instantiate(context,fragmentClassNames.get(position));
    }
}
