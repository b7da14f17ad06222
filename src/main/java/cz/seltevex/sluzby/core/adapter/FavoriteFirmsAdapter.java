/*
 * Lists SimpleFirm names with a remove button on each row and reuses inflated rows through a
 * ViewHolder stored in the view's tag. A remove click is passed to the listener together with the
 * button itself. The button's tag holds the row position, so the listener can read it to find
 * which firm to remove.
 */
package cz.seltevex.sluzby.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.model.SimpleFirm;

import java.util.List;

public class FavoriteFirmsAdapter extends ArrayAdapter<SimpleFirm> {

    /**
     * Each remove click calls this directly, so it must be non-null.
     */
    private FavoriteFirmsListener favoriteFirmsListener;

    public interface FavoriteFirmsListener {
        void onRemoveClick(View view);
    }

    public FavoriteFirmsAdapter(Context context, List<SimpleFirm> simpleFirms, FavoriteFirmsListener favoriteFirmsListener) {
        // The layout passed here is not used for rows, because getView inflates
        // favorite_firms_item itself.
        super(context, android.R.layout.simple_list_item_1, simpleFirms);
        this.favoriteFirmsListener = favoriteFirmsListener;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context.getApplicationContext();
    }

    protected Context mContext;
    protected LayoutInflater mInflater;

    class ViewHolder {
        TextView nameTextView;
        ImageButton removeButton;
        ProgressBar progressBar;
    }

    @Override
    public View getView(int position, View view,
                        ViewGroup parent) {

        if (view == null) {
            view = mInflater.inflate(R.layout.favorite_firms_item,
                    parent, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.nameTextView = (TextView) view.findViewById(R.id.nameTextView);
            viewHolder.removeButton = (ImageButton) view.findViewById(R.id.removeButton);
            viewHolder.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            view.setTag(viewHolder);
        }
        SimpleFirm simpleFirm  = getItem(position);
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        // The listener is set again on every bind and replaces the one left on a recycled row.
        viewHolder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                favoriteFirmsListener.onRemoveClick(view);
            }
        });
        // Reset on every bind so that a recycled button reports its current position. For example,
        // a view first shown at 0 and reused at 7 now carries 7.
        viewHolder.removeButton.setTag(position);
        viewHolder.nameTextView.setText(simpleFirm.name);
        return view;
    }
}
