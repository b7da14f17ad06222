/*
 * Shows opening hours as one row per day. A day with a times list shows one inflated text view per
 * time range in a container, and a day without times shows its free-text description instead.
 * updateList replaces the list, and null becomes an empty list.
 */
package cz.seltevex.sluzby.smartfilip.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.seltevex.sluzby.smartfilip.R;
import cz.seltevex.sluzby.smartfilip.model.MobileAppConfig;
import cz.seltevex.sluzby.smartfilip.model.openingTime.OpeningTimeDay;
import cz.seltevex.sluzby.smartfilip.model.openingTime.OpeningTimeTime;

import java.util.ArrayList;
import java.util.List;

public class OpeningTimeAdapter extends RecyclerView.Adapter<OpeningTimeAdapter.OpeningTimeViewHolder> {

	private List<OpeningTimeDay> days;
	private LayoutInflater layoutInflater;

	public OpeningTimeAdapter(List<OpeningTimeDay> days) {
		updateList(days);
	}

	public void updateList(List<OpeningTimeDay> days) {
		if (days != null) {
			this.days = days;
		} else {
			this.days = new ArrayList<OpeningTimeDay>();
		}
		notifyDataSetChanged();
	}

	@Override
	public OpeningTimeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Kept in a field because onBindViewHolder reuses it to inflate the time rows;
		// RecyclerView creates a holder before it binds one, so the field is set by then.
		layoutInflater = LayoutInflater.from(parent.getContext());
		View itemView = layoutInflater.inflate(R.layout.row_openingtime, parent, false);
		return new OpeningTimeViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(OpeningTimeViewHolder holder, int position) {
		OpeningTimeDay data = days.get(position);
		holder.dayTextView.setText(data.getDay());
		holder.dayTextView.setTextColor(MobileAppConfig.getConfig().getAccentColor());
		// Only a null times list shows the description; an empty list shows an empty times
		// container.
		if (data.getTimes() != null) {
			holder.descriptionTextView.setVisibility(View.GONE);
			holder.timesLayout.setVisibility(View.VISIBLE);
			// Recycled holders still hold the previous day's time views, so they are cleared
			// before new ones are added.
			holder.timesLayout.removeAllViews();
			for (OpeningTimeTime time: data.getTimes()) {
				TextView timeTextView = (TextView) layoutInflater.inflate(R.layout.row_openingtime_time, holder.timesLayout, false);
				// From "8:00" and to "12:00" give "8:00 - 12:00"; with text "lunch" the text is
				// appended on a second line.
				if (TextUtils.isEmpty(time.getText())) {
					timeTextView.setText(time.getFrom() + " - " + time.getTo());
				} else {
					timeTextView.setText(time.getFrom() + " - " + time.getTo() + "\n" + time.getText());
				}
				holder.timesLayout.addView(timeTextView);
			}
		} else {
			holder.timesLayout.setVisibility(View.GONE);
			holder.descriptionTextView.setVisibility(View.VISIBLE);
			holder.descriptionTextView.setText(data.getText());
		}
	}

	@Override
	public int getItemCount() {
		return days.size();
	}

	class OpeningTimeViewHolder extends RecyclerView.ViewHolder {
		TextView descriptionTextView;
		TextView dayTextView;
		LinearLayout timesLayout;

		OpeningTimeViewHolder(View itemView) {
			super(itemView);
			descriptionTextView = (TextView) itemView.findViewById(R.id.descriptionTextView);
			dayTextView = (TextView) itemView.findViewById(R.id.dayTextView);
			timesLayout = (LinearLayout) itemView.findViewById(R.id.timesContainer);
		}
	}

}
