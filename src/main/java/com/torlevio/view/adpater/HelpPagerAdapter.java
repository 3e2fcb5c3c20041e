/*
 * Supplies a fixed set of help pages to a view pager: getCount fixes the positions at 0 to 3, and
 * getItem creates the fragment for a position when the pager needs one.
 */
package com.torlevio.view.adpater;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.torlevio.payapp.help.CardHelpFragment;
import com.torlevio.payapp.help.HistoryHelpFragment;
import com.torlevio.payapp.help.SettlementHelpFragment;
import com.torlevio.payapp.help.SlideHelpFragment;

/**
 * Four-page PayApp help pager: slide, card, settlement, history.
 */
public class HelpPagerAdapter extends FragmentPagerAdapter {

    public HelpPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position past 2 falls to the default, so position 3, or anything larger, gives a
        // HistoryHelpFragment.
        switch (position) {
            case 0:
                return SlideHelpFragment.newInstance();
            case 1:
                return CardHelpFragment.newInstance();
            case 2:
                return SettlementHelpFragment.newInstance();
            default:
                return HistoryHelpFragment.newInstance();
        }
    }
}
