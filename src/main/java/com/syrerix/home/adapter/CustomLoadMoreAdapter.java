/*
 * Provides the trailing load-more footer for a BaseQuickAdapter list. It inflates one
 * custom_load_more_view that holds three sections, end, fail and loading, and shows at most one of
 * them based on the LoadState. Tapping the fail section calls invokeFailRetry.
 */
package com.syrerix.home.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter4.loadState.LoadState;
import com.chad.library.adapter4.loadState.trailing.TrailingLoadStateAdapter;
import com.syrerix.home.R;

public class CustomLoadMoreAdapter extends TrailingLoadStateAdapter<CustomLoadMoreAdapter.CostomVH> {
    @Override
    public void onBindViewHolder(@NonNull CostomVH holder, @NonNull LoadState loadState) {
        LinearLayout loadMoreLoadEndView = (LinearLayout) holder.itemView.findViewById(R.id.loadMoreLoadEndView);
        LinearLayout loadMoreFailView = (LinearLayout) holder.itemView.findViewById(R.id.loadMoreLoadFailView);
        LinearLayout loadMoreLoadingView = (LinearLayout) holder.itemView.findViewById(R.id.loadMoreLoadingView);

        // None and Loading are singletons, so they are compared by identity. NotLoading and Error
        // carry data, so they are matched with instanceof. Every branch sets all three sections so
        // a recycled footer never keeps a stale one visible.
        if (loadState == LoadState.None.INSTANCE) {
            loadMoreLoadEndView.setVisibility(View.GONE);
            loadMoreFailView.setVisibility(View.GONE);
            loadMoreLoadingView.setVisibility(View.GONE);

        }
        if (loadState == LoadState.Loading.INSTANCE) {
            loadMoreLoadEndView.setVisibility(View.GONE);
            loadMoreFailView.setVisibility(View.GONE);
            loadMoreLoadingView.setVisibility(View.VISIBLE);

        }
        if (loadState instanceof LoadState.NotLoading) {
            //到底了则显示到底的View
            boolean isEnd = loadState.getEndOfPaginationReached();

            // When NotLoading has not reached the end, all sections are hidden and the footer
            // stays blank.
            if (isEnd) {
                loadMoreLoadEndView.setVisibility(View.VISIBLE);
                loadMoreFailView.setVisibility(View.GONE);
                loadMoreLoadingView.setVisibility(View.GONE);
            } else {
                loadMoreLoadEndView.setVisibility(View.GONE);
                loadMoreFailView.setVisibility(View.GONE);
                loadMoreLoadingView.setVisibility(View.GONE);
            }
        }
        // An Error state shows only the fail section, which is the one that has the retry click
        // below.
        if (loadState instanceof LoadState.Error) {
            loadMoreLoadEndView.setVisibility(View.GONE);
            loadMoreFailView.setVisibility(View.VISIBLE);
            loadMoreLoadingView.setVisibility(View.GONE);

        }

        //点击加载失败的View去重新加载下一页
        loadMoreFailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invokeFailRetry();
            }
        });
    }

    @NonNull
    @Override
    public CostomVH onCreateViewHolder(@NonNull ViewGroup parent, @NonNull LoadState loadState) {
        //加载更多布局
        View vg = View.inflate(parent.getContext(), R.layout.custom_load_more_view, null);
        // Inflated with a null root, so the layout's root width and height attributes are not
        // applied. RecyclerView gives the view default layout params when it adds it.
        return new CostomVH(vg);
    }


    /**
     * Holds only the itemView; the three sections are looked up again on each bind.
     */
    public class CostomVH extends RecyclerView.ViewHolder {
        public CostomVH(@NonNull View itemView) {
            super(itemView);
        }
    }
}
