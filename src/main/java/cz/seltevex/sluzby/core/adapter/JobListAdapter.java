/*
 * Renders each Job as a list row with its title, description, advertiser, one combined
 * category-and-locality line, and an active or inactive status. Rows are inflated once and their
 * text views cached in a ViewHolder kept in the view's tag. Every field is then rebound on each
 * call.
 */
package cz.seltevex.sluzby.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.model.Job;

import java.util.List;

public class JobListAdapter extends ArrayAdapter<Job> {

    public JobListAdapter(Context context, List<Job> jobs) {
        // The layout passed here is not used for rows, because getView inflates item_job_list
        // itself.
        super(context, android.R.layout.simple_list_item_1, jobs);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context.getApplicationContext();
    }

    private LayoutInflater mInflater;
    private Context mContext;

    class ViewHolder {
        TextView titleTextView;
        TextView categoryTextView;
        TextView bodyTextView;
        TextView advertiserTextView;
        TextView statusTextView;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        if (view == null) {
            view = mInflater.inflate(R.layout.item_job_list, parent, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.titleTextView = (TextView) view.findViewById(R.id.titleTextView);
            viewHolder.categoryTextView = (TextView) view.findViewById(R.id.categoryTextView);
            viewHolder.bodyTextView = (TextView) view.findViewById(R.id.bodyTextView);
            viewHolder.advertiserTextView = (TextView) view.findViewById(R.id.advertiserTextView);
            viewHolder.statusTextView = (TextView) view.findViewById(R.id.statusTextView);
            view.setTag(viewHolder);
        }
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        Job job = getItem(position);
        viewHolder.titleTextView.setText(job.title);
        viewHolder.bodyTextView.setText(job.description);
        viewHolder.advertiserTextView.setText(job.advertiserName);
        // Joins categories and then localities into one comma-separated line. For example,
        // categories [A, B] with localities [X] give "A, B, X", and category [A] with no
        // localities gives "A". categoryNames is read directly, so it must be non-null.
        StringBuilder categoryBuilder = new StringBuilder();
        // Decides whether the last category gets a trailing separator before the localities. A
        // null or empty locality list adds none.
        boolean hasLocalities = job.localityNames != null && job.localityNames.size() > 0;
        for(int i=0; i < job.categoryNames.size(); i++) {
            categoryBuilder.append(job.categoryNames.get(i));
            if (i < job.categoryNames.size() - 1 || hasLocalities)
                categoryBuilder.append(", ");
        }
        // An empty list adds nothing here, which matches hasLocalities being false.
        if (job.localityNames != null) {
            for(int i=0; i < job.localityNames.size(); i++) {
                categoryBuilder.append(job.localityNames.get(i));
                if (i < job.localityNames.size() - 1)
                    categoryBuilder.append(", ");
            }
        }
        viewHolder.categoryTextView.setText(categoryBuilder.toString());
        // Each branch sets both the text and the colour, so a recycled row never keeps the
        // previous job's status colour.
        if (job.isActive) {
            viewHolder.statusTextView.setText(R.string.job_is_active);
            viewHolder.statusTextView.setTextColor(getContext().getResources().getColor(R.color.status_active));
        } else {
            viewHolder.statusTextView.setText(R.string.job_is_not_active);
            viewHolder.statusTextView.setTextColor(getContext().getResources().getColor(R.color.status_inactive));
        }


        return view;
    }
}
