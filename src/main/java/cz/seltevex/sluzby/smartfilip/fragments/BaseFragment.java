/*
 * Base class for screens opened from menu items, with T as the type of data a subclass loads. The
 * static factory picks a subclass from the item's type and action and stores the item's values in
 * the arguments bundle. onCreate unpacks them and sets the action bar title and color.
 * onCreateView binds the shared list, progress, retry and swipe-refresh views. Subclasses load
 * data in updateView, which both pull-to-refresh and the retry button call. isRunning, kept by
 * onStart and onStop, gates stopping the refresh spinner.
 */
package cz.seltevex.sluzby.smartfilip.fragments;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cz.seltevex.sluzby.core.model.orneodao.SmartMenuItem;
import cz.seltevex.sluzby.smartfilip.R;
import cz.seltevex.sluzby.smartfilip.model.MobileAppConfig;

import java.util.ArrayList;

public class BaseFragment<T> extends Fragment {

    protected RecyclerView recyclerView;
    protected ProgressBar progressBar;
    protected SmartMenuItem.Type type;
    protected SmartMenuItem.Action action;
    protected ArrayList<SmartMenuItem> items;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected T loadedData;
    protected String title;
    protected String url;
    protected TextView tryAgainView;
    protected Button tryAgainButton;
    protected boolean isRunning;


    /**
     * GROUP maps to GroupContainerFragment. API maps five actions to their own subclasses, e.g.
     * API with CONTACT gives ContactFragment. Every other combination gets a plain BaseFragment.
     * All results receive the same argument keys.
     */
    public static Fragment newInstance(SmartMenuItem.Type type, SmartMenuItem.Action action,
                                       ArrayList<SmartMenuItem> items, String title, String url) {
        Fragment fragment;
        switch (type) {
            case GROUP:
                fragment = new GroupContainerFragment();
                break;
            case API:
                switch (action) {
                    case LIST_FIRM_NEWS:
                        fragment = new NewsListFragment();
                        break;
                    case PRICE_LIST:
                        fragment = new PriceListFragment();
                        break;
                    case OPENING_TIME:
                        fragment = new OpeningTimeFragment();
                        break;
                    case CONTACT:
                        fragment = new ContactFragment();
                        break;
                    case PHOTO_GALLERY:
                        fragment = new PhotoGalleryFragment();
                        break;
                    default:
                        fragment = new BaseFragment();
                }
                break;
            default:
                fragment = new BaseFragment();
        }
        Bundle args = new Bundle();
        args.putSerializable("type", type);
        args.putSerializable("action", action);
        args.putSerializable("items", items);
        args.putString("title", title);
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows the retry text and button and hides the progress bar and list; the button calls
     * updateView again.
     */
    protected void showTryAgain() {
        tryAgainButton.setVisibility(View.VISIBLE);
        tryAgainView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateView();
            }
        });
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Switches to the loading state: retry hidden, progress shown, list still hidden.
     */
    protected void hideTryAgain() {
        tryAgainButton.setVisibility(View.GONE);
        tryAgainView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Hook for subclasses. Here it does nothing, so refresh and retry have no effect on a plain
     * BaseFragment.
     */
    protected void updateView() {
    }

    /**
     * Stops the swipe spinner only while started and only when the layout has a swipe container.
     */
    protected void onRefreshFinished() {
        if (isRunning && swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The instance survives configuration changes, so fields such as loadedData persist while
        // views are re-bound in onCreateView.
        setRetainInstance(true);

        Bundle args = getArguments();

        // Assumes the host is an AppCompatActivity.
        ActionBar bar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        if (args != null) {
            type = (SmartMenuItem.Type) args.getSerializable("type");
            action = (SmartMenuItem.Action) args.getSerializable("action");
            items = (ArrayList<SmartMenuItem>) args.getSerializable("items");
            title = args.getString("title");
            url = args.getString("url");
            Fragment parent = getParentFragment();

            // Don't set title here if we come from GroupContainer.
            if (bar != null && (parent == null || !(parent instanceof GroupContainerFragment))) {
                // HOME gets an empty title and keeps the current bar background. Other types get
                // the configured bar color and their title.
                if (type == SmartMenuItem.Type.HOME) {
                    getActivity().setTitle("");
                } else {
                    bar.setBackgroundDrawable(
                            new ColorDrawable(MobileAppConfig.getConfig().getBarBackgroundColor()));
                    getActivity().setTitle(title);
                }
            }
        } else {
            // Without arguments only the bar color is set; the title is left unchanged.
            if (bar != null) {
                bar.setBackgroundDrawable(
                        new ColorDrawable(MobileAppConfig.getConfig().getBarBackgroundColor()));
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.fragment_recycler_view);
        progressBar = (ProgressBar) view.findViewById(R.id.fragment_progressbar);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        tryAgainView = (TextView) view.findViewById(R.id.tryAgainTextView);
        tryAgainButton = (Button) view.findViewById(R.id.tryAgainButton);

        if (recyclerView != null) {
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
        }

        // Pull-to-refresh calls updateView. The spinner stops only when onRefreshFinished is
        // called.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateView();
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        isRunning = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isRunning = false;
    }
}
