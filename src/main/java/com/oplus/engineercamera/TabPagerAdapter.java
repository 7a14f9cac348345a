/*
 * ViewPager adapter over the main activity's list of TabEntry items that never removes fragments:
 * instantiateItem shows a page's fragment and destroyItem hides it. Both calls add to one shared
 * transaction, which finishUpdate commits and executes immediately. setPrimaryItem tracks the
 * current fragment and keeps the user-visible hint true only on it.
 */
package com.oplus.engineercamera;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

class TabPagerAdapter extends PagerAdapter {
    TabPagerAdapter(EngineerCameraMain main) {
        super();
        currentTransaction = null;
        this.main = main;
        fragmentManager = main.getFragmentManager();
    }

    private Fragment getFragment(int position) {
        // Positions outside 0 to size minus 1 throw rather than returning null.
        if (position < 0 || position >= main.fragmentItems.size())
            throw new IllegalArgumentException((new StringBuilder()).append("getFragment exception, position: ").append(position).toString());
        else
            return ((TabEntry) main.fragmentItems.get(position)).fragment;
    }

    private int getFragmentTitleResId(int position) {
        if (position < 0 || position >= main.fragmentItems.size())
            throw new IllegalArgumentException((new StringBuilder()).append("getFragmentTitleResId exception, position: ").append(position).toString());
        else
            return ((TabEntry) main.fragmentItems.get(position)).titleResId;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Lazily starts the shared transaction, which stays open until finishUpdate.
        if (currentTransaction == null)
            currentTransaction = fragmentManager.beginTransaction();
        // Hidden rather than removed, so the fragment and its state survive going off screen.
        currentTransaction.hide((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (currentTransaction != null) {
            // Committing with state loss avoids an exception if this runs after state is saved;
            // executing pending transactions applies the shows and hides before finishUpdate
            // returns.
            currentTransaction.commitAllowingStateLoss();
            currentTransaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public int getCount() {
        return main.fragmentItems.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return main.getString(getFragmentTitleResId(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (currentTransaction == null)
            currentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = getFragment(position);
        currentTransaction.show(fragment);
        // A newly shown page gets a false hint unless it is already the primary fragment.
        fragment.setUserVisibleHint(fragment.equals(currentFragment));
        return fragment;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // The pager calls this repeatedly; hints change only when the primary fragment differs,
        // e.g. swiping from tab 0 to tab 1 clears tab 0's hint and sets tab 1's.
        if (!fragment.equals(currentFragment)) {
            if (currentFragment != null)
                currentFragment.setUserVisibleHint(false);
            fragment.setUserVisibleHint(true);
            currentFragment = fragment;
        }
    }

    final EngineerCameraMain main;
    private final FragmentManager fragmentManager;
    /**
     * Open transaction collecting show and hide calls between updates; null when none is pending.
     */
    private FragmentTransaction currentTransaction;
    private Fragment currentFragment;
}
