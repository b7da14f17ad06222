/*
 * Lists news articles, showing a large image only on the first row when that article has one;
 * tapping any row opens the article screen. updateList appends new pages to the list it already
 * holds, except that null resets it to empty. The image frame's size is fixed when each holder is
 * created, from the parent's width and the config's bevel style.
 */
package cz.seltevex.sluzby.smartfilip.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import cz.seltevex.sluzby.smartfilip.R;
import cz.seltevex.sluzby.smartfilip.activity.ArticleActivity;
import cz.seltevex.sluzby.smartfilip.fragments.ArticleFragment;
import cz.seltevex.sluzby.smartfilip.model.MobileAppConfig;
import cz.seltevex.sluzby.smartfilip.model.article.ArticleListItem;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NewsListAdapter extends RecyclerView.Adapter<NewsListAdapter.NewsListViewHolder> {

	private List<ArticleListItem> items;

	public NewsListAdapter(List<ArticleListItem> newsList) {
		updateList(newsList);
	}

	/**
	 * The first non-null call adopts the caller's list itself, and later non-null calls append to
	 * that same list object. A null argument drops everything and starts from an empty list, so
	 * items is never null after construction.
	 */
	public void updateList(List<ArticleListItem> newsList) {
		if (newsList != null) {
			if (items == null) {
				items = newsList;
			} else {
				items.addAll(newsList);
			}
		} else {
			items = new ArrayList<ArticleListItem>();
		}
		notifyDataSetChanged();
	}

	@Override
	public NewsListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.row_newslist, parent, false);

		NewsListViewHolder newsListViewHolder = new NewsListViewHolder(itemView);

		// Converts -30 dp to pixels for the device density; the result is applied as a negative
		// bottom margin, and only in bevel style.
		float margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				-30, itemView.getResources().getDisplayMetrics());

		// The frame is as wide as the parent and three quarters as tall, e.g. a 1080 px parent
		// gives a 1080 × 810 frame.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				parent.getWidth(), (int) (parent.getWidth() * 0.75));

		if (MobileAppConfig.getConfig().isBevelStyle()) {
			layoutParams.setMargins(0, 0, 0, (int) margin);
		}

		newsListViewHolder.imageFrameView.setLayoutParams(layoutParams);


		return newsListViewHolder;
	}

	@Override
	public void onBindViewHolder(NewsListViewHolder holder, int position) {
		final ArticleListItem item = items.get(position);
		final Context context = holder.rowView.getContext();

		holder.titleView.setText(item.getTitle());
		holder.descriptionView.setText(item.getDescription());
		holder.dateTextView.setText(dateFormat.format(item.getDate()));
		holder.dateTextView.setTextColor(MobileAppConfig.getConfig().getAccentColor());
		// Reset on every bind because holders are recycled; only the first row with an image turns
		// it back on.
		holder.bevelBackground.setVisibility(View.GONE);

		// Only position 0 can show an image, and only when its article has one.
		if (position == 0 && item.getImage() != null) {
			holder.imageFrameView.setVisibility(View.VISIBLE);
			Picasso.with(holder.imageView.getContext()).load(item.getImage().url).into(holder.imageView);
			if (MobileAppConfig.getConfig().isBevelStyle()) {
				holder.bevelBackground.setVisibility(View.VISIBLE);
			}
		} else {
			holder.imageFrameView.setVisibility(View.GONE);
		}

		// A fresh listener is set on each bind so that it captures the item currently shown. The
		// extra with no-photo flag tells the article screen whether the list item had an image.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ArticleActivity.class);
				intent.putExtra(ArticleFragment.NEWS_URL_EXTRA,
						item.getDetailUrl());
				intent.putExtra(ArticleFragment.TITLE_EXTRA, item.getTitle());
				intent.putExtra(ArticleFragment.DATE_EXTRA, item.getDate());
				intent.putExtra("HAS_NO_PHOTO_EXTRA", item.getImage() == null);
				context.startActivity(intent);
			}
		});
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public class NewsListViewHolder extends RecyclerView.ViewHolder {
		TextView titleView;
		TextView dateTextView;
		TextView descriptionView;
		ImageView imageView;
		LinearLayout rowView;
		FrameLayout imageFrameView;
		View bevelBackground;

		public NewsListViewHolder(View itemView) {
			super(itemView);
			titleView = (TextView) itemView.findViewById(R.id.titleTextView);
			dateTextView = (TextView) itemView.findViewById(R.id.dateTextView);
			descriptionView = (TextView) itemView.findViewById(R.id.descriptionTextView);
			imageView = (ImageView) itemView.findViewById(R.id.photoImageView);
			rowView = (LinearLayout) itemView.findViewById(R.id.innerLayout);
			imageFrameView = (FrameLayout) itemView.findViewById(R.id.imageFrameView);
			bevelBackground = itemView.findViewById(R.id.bevelBackgroundView);
		}
	}

	/**
	 * Medium date style in the device's default locale, used for each row's date.
	 */
	DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
}
