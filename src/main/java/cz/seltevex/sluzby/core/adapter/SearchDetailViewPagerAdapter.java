/*
 * Pages through a list of SearchResult items, building a detail fragment for each position and
 * reporting page changes to an optional listener as position and total count. It also acts as the
 * ViewPager's page-change listener, so it must be registered on the pager for onPageChanged to
 * fire.
 */
package cz.seltevex.sluzby.core.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;

import cz.seltevex.sluzby.core.fragments.SearchResultDetailFragment;
import cz.seltevex.sluzby.core.model.SearchResult;

import java.util.ArrayList;

public class SearchDetailViewPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

    public interface OnPageChangedListener {
        void onPageChanged(int position, int count);
    }

    protected ArrayList<SearchResult> mData;
    /**
     * Every callback checks this for null, so page changes go unreported until it is set.
     */
    protected OnPageChangedListener mListener;

    public SearchDetailViewPagerAdapter(FragmentManager fm, ArrayList<SearchResult> searchResults) {
        super(fm);
        mData = searchResults;
    }

    @Override
    public Fragment getItem(int position) {
        SearchResult data = mData.get(position);

        // FragmentPagerAdapter calls this only when the FragmentManager holds no fragment for the
        // position, so each page's fragment is built once and then reused.
        return SearchResultDetailFragment.newInstance(data, false, false);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Runs on every scroll step with the position of the leftmost visible page, so the
        // listener can be called many times during one swipe.
        if (mListener != null) {
            mListener.onPageChanged(position, getCount());
        }
    }

    @Override
    public void onPageSelected(int position) {
        Log.d("page", "pos:" + position);
        if (mListener != null) {
            mListener.onPageChanged(position, getCount());
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public int getCount() {
        return mData.size();
    }

    public void setData(ArrayList<SearchResult> data) {
        // Replaces the list reference and asks the pager to refresh its count.
        mData = data;
        notifyDataSetChanged();
    }

}
