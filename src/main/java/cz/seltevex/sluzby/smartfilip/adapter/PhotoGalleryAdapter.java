/*
 * Shows image thumbnails in a RecyclerView; tapping one opens GalleryActivity with the full URLs
 * of all photos, the tapped index and the title from setTitle. The same photos list feeds the grid
 * and the gallery built at click time.
 */
package cz.seltevex.sluzby.smartfilip.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import cz.seltevex.sluzby.core.model.Image;
import cz.seltevex.sluzby.smartfilip.R;
import cz.seltevex.sluzby.smartfilip.activity.GalleryActivity;
import cz.seltevex.sluzby.smartfilip.model.Gallery;

import java.util.ArrayList;

public class PhotoGalleryAdapter extends RecyclerView.Adapter<PhotoGalleryAdapter.PhotoGalleryViewHolder> {

	private ArrayList<Image> photos;
	private Context context;
	private LayoutInflater layoutInflater;
	private String title;

	public PhotoGalleryAdapter(ArrayList<Image> photos, Context context) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		updateList(photos);
	}

	@Override
	public PhotoGalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = layoutInflater.inflate(R.layout.row_photogallery, parent, false);
		PhotoGalleryViewHolder photoGalleryViewHolder = new PhotoGalleryViewHolder(itemView);

		// Each cell is square, half the parent's width minus one pixel, e.g. a 1080 px parent
		// gives 539 × 539 cells.
		photoGalleryViewHolder.imageView.setLayoutParams(new RecyclerView.LayoutParams(
				parent.getWidth() / 2 - 1,
				parent.getWidth() / 2 - 1));

		return photoGalleryViewHolder;
	}

	@Override
	public void onBindViewHolder(PhotoGalleryViewHolder holder, int position) {
		Image image = photos.get(position);
		// The grid loads thumbnail URLs, while the click handler passes the full-size url of each
		// photo.
		Picasso.with(context).load(image.thumbnailUrl).into(holder.imageView);
	}

	@Override
	public int getItemCount() {
		return photos.size();
	}

	public void updateList(ArrayList<Image> photos) {
		// Null becomes an empty list, so getItemCount and the click loop never see a null list.
		if (photos != null) {
			this.photos = photos;
		} else {
			this.photos = new ArrayList<Image>();
		}
		notifyDataSetChanged();
	}

	public void setTitle(String title) {
		this.title = title;
	}

	class PhotoGalleryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		ImageView imageView;

		public PhotoGalleryViewHolder(View itemView) {
			super(itemView);
			imageView = (ImageView) itemView.findViewById(R.id.row_photogallery_image);

			imageView.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			Gallery gallery = new Gallery();
			gallery.items = new ArrayList<String>();
			// Built on each click from the current list, so it includes the latest updateList.
			for (Image photo: PhotoGalleryAdapter.this.photos) {
				gallery.items.add(photo.url);
			}
			Intent intent = new Intent(context, GalleryActivity.class);
			intent.putExtra("gallery", gallery);
			intent.putExtra("GALLERY_TITLE_EXTRA", title);
			// The adapter position becomes the index the gallery starts from, matching the order
			// of items added above.
			intent.putExtra("startingIndex", getAdapterPosition());
			context.startActivity(intent);
		}
	}

}
