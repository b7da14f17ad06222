package cz.seltevex.sluzby.smartfilip.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.seltevex.sluzby.smartfilip.R;
import cz.seltevex.sluzby.smartfilip.adapter.HomeViewPagerAdapter;
import cz.seltevex.sluzby.smartfilip.model.MobileAppConfig;

/**
 * Home screen: one pager page per stored home image. A tap on a page goes to the host activity,
 * which must implement MainPageClickListener. The open/closed badge shows the status stored with
 * the config.
 */
public class HomeFragment extends BaseFragment implements HomeViewPagerAdapter.OpeningHoursListener {

    /**
     * Implemented by the activity hosting this fragment.
     */
    public interface MainPageClickListener {
        /**
         * @param targetUrl the tapped home image's target url, may be empty
         */
        void onMainPageClick(String targetUrl);
    }

    private MainPageClickListener mainPageClickListener;
    private ViewPager viewPager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Fails on attach, rather than on the first tap, when the host does not implement the
            // listener.
            mainPageClickListener = (MainPageClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement MainPageClickListener.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to a detached activity.
        mainPageClickListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.homeViewPager);
        // onAttach runs before onCreateView, so the listener handed to the adapter is set here.
        viewPager.setAdapter(new HomeViewPagerAdapter(getContext(), mainPageClickListener, this));
        return view;
    }

    /**
     * The open status the config sync stored; read only when the config shows opening hours.
     */
    @Override
    public Boolean isOpen() {
        return MobileAppConfig.getConfig().getOpen();
    }

    /**
     * The status comes with the config, so there is nothing left to wait for.
     */
    @Override
    public Boolean isOpenWebServiceCalled() {
        return true;
    }
}
