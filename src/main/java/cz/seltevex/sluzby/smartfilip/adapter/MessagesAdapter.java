/*
 * Shows notification messages in a RecyclerView, optionally preceded by an info alert row taken
 * from the app config when the adapter is created. getItemCount and onBindViewHolder both rely on
 * the hasAlertInfo offset: when it is set, row 0 is the alert and every later row shows message
 * position minus one. Each message row stores its Message as the tag of its content container, and
 * the holder's click listener reads that tag, builds a SmartMenuItem and chooses which activity to
 * open. Until updateList is called, messages is null and only the alert row, if any, is counted.
 */
package cz.seltevex.sluzby.smartfilip.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.seltevex.sluzby.core.model.orneodao.SmartMenuItem;
import cz.seltevex.sluzby.smartfilip.R;
import cz.seltevex.sluzby.smartfilip.activity.ArticleActivity;
import cz.seltevex.sluzby.smartfilip.activity.OverflowMenuActivity;
import cz.seltevex.sluzby.smartfilip.activity.WebViewActivity;
import cz.seltevex.sluzby.smartfilip.fragments.ArticleFragment;
import cz.seltevex.sluzby.smartfilip.model.MobileAppConfig;
import cz.seltevex.sluzby.smartfilip.model.NotificationList;
import cz.seltevex.sluzby.smartfilip.utils.SmartMenuItemHelper;

import java.text.DateFormat;
import java.util.List;
import java.util.Locale;

public class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.MessagesViewHolder> {

	private List<NotificationList.Message> messages;
	private Context context;
	private LayoutInflater layoutInflater;
	private MobileAppConfig config;
	private boolean hasAlertInfo;

	public MessagesAdapter(Context context) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		config = MobileAppConfig.getConfig();
		// Computed once here, so the alert row appears only if the config had a non-empty info
		// title when the adapter was built.
		hasAlertInfo = config != null && !TextUtils.isEmpty(config.getInfoTitle());
	}

	@Override
	public MessagesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = layoutInflater.inflate(R.layout.row_message_item, parent, false);

		return new MessagesViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(MessagesViewHolder holder, int position) {
		// the configured info alert, if any, occupies the first row
		if (hasAlertInfo && position == 0) {
			holder.titleTextView.setVisibility(View.VISIBLE);
			holder.titleTextView.setText(config.getInfoTitle());
			holder.bodyTextView.setText(config.getInfoBody());
			holder.dateTextView.setVisibility(View.GONE);
			// The divider under the alert is hidden when messages follow it and shown when the
			// alert is the only row, including while messages is still null.
			holder.dividerView.setVisibility(messages != null && messages.size() > 0 ? View.GONE : View.VISIBLE);
			// Clearing the tag matters because holders are recycled: a holder that last showed a
			// message would otherwise open it on click, and onClick skips rows whose tag is null.
			holder.contentContainer.setTag(null);
			holder.actionTextView.setVisibility(View.GONE);
			holder.contentContainer.setClickable(false);
		} else {
			// With an alert row, position 3 maps to message 2; without one, it maps to message 3.
			int messageIndex = hasAlertInfo ? position - 1 : position;
			NotificationList.Message m = messages.get(messageIndex);
			holder.bodyTextView.setText(m.getBody());
			holder.dateTextView.setVisibility(View.VISIBLE);
			holder.dividerView.setVisibility(View.VISIBLE);
			holder.contentContainer.setTag(m);

			holder.dateTextView.setText(dateFormat.format(m.getDate()));
			holder.actionTextView.setVisibility(TextUtils.isEmpty(m.getUrl()) ? View.GONE : View.VISIBLE);
			holder.contentContainer.setClickable(!TextUtils.isEmpty(m.getUrl()));

			// Only the first message row carries the notifications heading; other rows hide the
			// title again so that a recycled holder does not keep it.
			if (messageIndex == 0) {
				holder.titleTextView.setVisibility(View.VISIBLE);
				holder.titleTextView.setText(R.string.messages_notifications);

			} else {
				holder.titleTextView.setVisibility(View.GONE);
			}
		}
		// Runs for both branches, so the alert title and the heading share the accent colour from
		// the current config.
		holder.titleTextView.setTextColor(MobileAppConfig.getConfig().getAccentColor());
	}

	@Override
	public int getItemCount() {
		int count = 0;
		// For example, an alert plus three messages gives 1 + 3 = 4 rows; no alert and a null list
		// gives 0.
		count = hasAlertInfo ? count + 1 : count;
		return messages != null ? count + messages.size() : count;
	}

	/**
	 * Keeps a reference to the caller's list rather than copying it, then redraws every row.
	 */
	public void updateList(List<NotificationList.Message> messages) {
		this.messages = messages;
		notifyDataSetChanged();
	}

	class MessagesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		TextView titleTextView;
		TextView bodyTextView;
		TextView dateTextView;
		TextView actionTextView;
		View contentContainer;
		View dividerView;

		public MessagesViewHolder(View itemView) {
			super(itemView);
			contentContainer = itemView.findViewById(R.id.contentContainer);
			bodyTextView = (TextView) itemView.findViewById(R.id.bodyTextView);
			titleTextView = (TextView) itemView.findViewById(R.id.titleTextView);
			dateTextView = (TextView) itemView.findViewById(R.id.dateTextView);
			actionTextView = (TextView) itemView.findViewById(R.id.actionTextView);
			dividerView = itemView.findViewById(R.id.dividerView);

			contentContainer.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// A null tag marks the alert row, which does nothing on click.
			if (v.getTag() != null) {
				NotificationList.Message m = (NotificationList.Message) v.getTag();
				// Only messages with both a URL and a URL type navigate: an API item with the firm
				// news detail action opens the article screen, a URL item opens the web view, and
				// every other item goes to the overflow menu activity with the whole menu item as
				// an extra.
				if (!TextUtils.isEmpty(m.getUrl()) && m.getUrlType() != null) {
					SmartMenuItem menuItem = SmartMenuItemHelper.build(m);
					if (menuItem.getTypeEnum() == SmartMenuItem.Type.API && menuItem.getActionEnum() == SmartMenuItem.Action.FIRM_NEWS_DETAIL) {
						Intent intent = new Intent(context, ArticleActivity.class);
						intent.putExtra(ArticleFragment.NEWS_URL_EXTRA, menuItem.getUrl());
						intent.putExtra(ArticleFragment.TITLE_EXTRA, menuItem.getTitle());
						context.startActivity(intent);
					} else if (menuItem.getTypeEnum() == SmartMenuItem.Type.URL) {
						Intent webIntent = new Intent(context, WebViewActivity.class);
						webIntent.putExtra("webUrlExtra", menuItem.getUrl());
						context.startActivity(webIntent);
					} else {
						Intent moreInfoIntent = new Intent(context, OverflowMenuActivity.class);
						moreInfoIntent.putExtra("MENU_ITEM_EXTRA", menuItem);
						context.startActivity(moreInfoIntent);
					}
				}
			}
		}
	}

	/**
	 * Initialised with the adapter and used when binding: long date style in the device's default
	 * locale.
	 */
	DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
}
