/*
 * Shows a paged news list: the first page is fetched from the inherited url, and later pages
 * follow each response's cursor when the list is scrolled near its end. loadPage sends a request,
 * its callback adds the page to loadedData, and setCurrentPageValues reads the cursor and refills
 * the adapter. isLoading allows one request at a time, and updateView restarts from the first page
 * while refreshCount makes answers to older requests be ignored.
 */
package cz.seltevex.sluzby.smartfilip.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import cz.seltevex.sluzby.core.utils.ErrorDialogBuilder;
import cz.seltevex.sluzby.core.ws.RestCallback;
import cz.seltevex.sluzby.core.ws.RestResponse;
import cz.seltevex.sluzby.smartfilip.adapter.NewsListAdapter;
import cz.seltevex.sluzby.smartfilip.model.article.ArticleList;
import cz.seltevex.sluzby.smartfilip.ws.SmartFilipRestClientAsync;

public class NewsListFragment extends BaseFragment<ArticleList> {

    /**
     * Next page address from the last cursor; null means no further page, so scrolling loads
     * nothing more.
     */
    private String nextPageUrl;
    /**
     * -1 means no page is loaded yet, which makes loadMore use url instead of nextPageUrl.
     */
    private int currentPage = -1;
    private NewsListAdapter newsListAdapter;

    private int visibleThreshold = 2;
    private boolean isLoading;
    private int totalItemCount;
    private int lastVisibleItem;
    /**
     * Counts refreshes; a page asked for before the last refresh is dropped when it answers.
     */
    private int refreshCount;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        newsListAdapter = new NewsListAdapter(null);
        recyclerView.setAdapter(newsListAdapter);
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        // Load the next page when the list is scrolled close to its end
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // With 20 items and visibleThreshold 2, once position 18 is the last visible one,
                // 20 <= 20 holds and the next page is requested.
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                if (!isLoading) {
                    if (nextPageUrl != null
                            && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        loadMore();
                        isLoading = true;
                    }
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // loadedData can still be set when only the view was recreated; then the cursor and list
        // are restored without a request.
        if (loadedData == null) {
            loadMore();
        } else {
            setCurrentPageValues();
        }
    }

    @Override
    protected void updateView() {
        // Clears the cursor and list first, so loadMore restarts from url with the progress shown,
        // even while a page is still loading.
        currentPage = -1;
        loadedData = null;
        isLoading = false;
        refreshCount++;
        newsListAdapter.updateList(null);
        loadMore();
    }

    /**
     * Returns whether a request was started; nothing starts while one is in flight, or when a
     * later page is due but the cursor gave no next address.
     */
    private boolean loadMore() {
        if (!isLoading) {
            if (currentPage == -1) {
                loadPage(url, true);
                return true;
            } else if (nextPageUrl != null) {
                loadPage(nextPageUrl, false);
                return true;
            }
        }
        return false;
    }

    private void loadPage(String pageUrl, final boolean showLoadingProgress) {
        isLoading = true;
        // Captured now so onCompleted can compare it with the count after any refresh made in the
        // meantime.
        final int refresh = refreshCount;
        new SmartFilipRestClientAsync().getNewsList(pageUrl, new RestCallback<ArticleList>() {
            @Override
            public void onStarting() {
                if (showLoadingProgress) {
                    hideTryAgain();
                }
            }

            @Override
            public void onCompleted(RestResponse<ArticleList> response) {
                if (refresh != refreshCount) {
                    return;
                }
                // Cleared before the isRunning check, so scrolling can request again even when
                // this answer is not shown.
                isLoading = false;
                if (isRunning) {
                    if (response.getException() != null) {
                        Log.d("Exception: ", response.getException().toString());
                        ErrorDialogBuilder.createAndShow(response.getException(), getActivity());
                        showTryAgain();
                    } else {
                        ArticleList page = response.getResult();
                        // Earlier articles go in front, so 10 loaded articles plus a new page of
                        // 10 give 20 in page order, kept under the new page's cursor.
                        if (loadedData != null && page.getArticles() != null) {
                            page.getArticles().addAll(0, loadedData.getArticles());
                        }
                        loadedData = page;
                        setCurrentPageValues();
                    }
                }
                // Reached on error and on success alike, and also when isRunning is unset.
                onRefreshFinished();
            }
        });
    }

    /**
     * Needs a non-null loadedData with a cursor; it runs after each page and when a kept
     * loadedData is restored.
     */
    private void setCurrentPageValues() {
        // loadedData holds the latest cursor with the articles of every page so far, so a recreated
        // view shows them all.
        currentPage = loadedData.getCursor().page;
        nextPageUrl = loadedData.getCursor().nextPageUrl;
        newsListAdapter.updateList(null);
        newsListAdapter.updateList(loadedData.getArticles());
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }
}
