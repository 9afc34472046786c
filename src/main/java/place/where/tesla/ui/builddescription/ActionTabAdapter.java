/*
 * Feeds a view pager from a caller-owned list of fragments and titles the first two tabs from
 * string resources. Because getItemPosition always answers POSITION_NONE, the pager treats every
 * page as changed whenever the adapter is notified of a data change.
 */
package place.where.tesla.ui.builddescription;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

import place.where.tesla.R;

public class ActionTabAdapter  extends FragmentPagerAdapter {
    Context cntx;
    List<Fragment> fragments;

    public ActionTabAdapter(FragmentManager fm, List<Fragment> fragments, Context cntx) {
        super(fm);
        this.fragments=fragments;
        this.cntx=cntx;
    }


    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Only positions 0 and 1 have titles; any later position returns null and so gets an
        // unlabeled tab.
        switch(position){
            case 0:
                return cntx.getString(R.string.overview_text);
            case 1:
                return cntx.getString(R.string.steps);

        }
        return null;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
