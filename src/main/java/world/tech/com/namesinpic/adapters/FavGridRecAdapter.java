/*
 * Shows favorite images as a grid of thumbnails, each with a checkbox that marks the image for
 * removal. Binding loads the thumbnail through the shared ImageLoader. It also wires the checkbox
 * to flip the image's isRemoved flag and to add the image to or drop it from removedItemsList.
 * delete then passes that list to the RemoveLister given at construction, which does the removal
 * itself. Row taps go to an ItemClickListener if one is set.
 */
package world.tech.com.namesinpic.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import world.tech.com.namesinpic.Interfaces.ItemClickListener;
import world.tech.com.namesinpic.Interfaces.RemoveLister;
import world.tech.com.namesinpic.NamesInPicActivity;
import world.tech.com.namesinpic.R;
import world.tech.com.namesinpic.model.Images;

public class FavGridRecAdapter extends
		RecyclerView.Adapter<RecyclerView.ViewHolder> {

	NamesInPicActivity activity;
	private LayoutInflater inflater = null;
	ImageLoader imageLoader;
	private ImageLoadingListener animateFirstListener;

	/**
	 * resourceID is the layout inflated for each cell; pos, like img and holder, holds the values
	 * from the most recent bind only.
	 */
	int resourceID, pos;
	DisplayImageOptions ops;
	/**
	 * Holds the Images objects picked for removal.
	 */
	ArrayList<Images> imgsList, removedItemsList = new ArrayList<Images>();
	Images img;
	private SparseBooleanArray selectedItems;
	RemoveLister removeListner;

	public FavGridRecAdapter(Activity activity, int resourceID,
			ArrayList<Images> imgs, RemoveLister listner) {
		this.activity = (NamesInPicActivity) activity;
		this.resourceID = resourceID;
		this.animateFirstListener = new AnimateFirstDisplayListener();
		this.selectedItems = new SparseBooleanArray();

		this.imageLoader = ImageLoader.getInstance();

		// Cells show a stub while loading and other drawables for an empty URI or a failed load;
		// images are cached in memory and on disk and drawn with 20-pixel rounded corners.
		ops = new DisplayImageOptions.Builder()
				.showImageOnLoading(world.tech.com.namesinpic.R.drawable.ic_stub)
				.showImageForEmptyUri(world.tech.com.namesinpic.R.drawable.ic_empty)
				.showImageOnFail(world.tech.com.namesinpic.R.drawable.ic_error).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(20)).build();

		inflater = LayoutInflater.from(activity);
		this.imgsList = imgs;
		removeListner = listner;
	}

	@Override
	public int getItemCount() {
		return imgsList.size();
	}

	MyHolder holder;

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder gernralHolder,
			final int position) {
		if (gernralHolder instanceof MyHolder) {
			holder = (MyHolder) gernralHolder;
			img = imgsList.get(position);
			pos = position;

			// animateFirstListener fades a thumbnail in only the first time its URI is shown.
			imageLoader.displayImage(img.img_thum, holder.img_Fav, ops,
					animateFirstListener);
			holder.mCheckBox.setTag(img);
			// A recycled cell keeps the tick of the image it showed before, so it is set anew.
			holder.mCheckBox.setChecked(img.isRemoved);
			holder.mCheckBox
					.setOnClickListener(new android.view.View.OnClickListener() {

						// A CheckBox has already toggled when its click listener runs, so
						// isChecked is the new state: checking adds the image to removedItemsList,
						// and unchecking removes it by equals.
						public void onClick(View v) {
							CheckBox cb = (CheckBox) v;

							Images img = (Images) cb.getTag();
							if (cb.isChecked()) {
								Log.d("img", img.img_id + "");
								imgsList.get(position).isRemoved = true;
								removedItemsList.add(imgsList
										.get(position));
							} else {
								imgsList.get(position).isRemoved = false;
								removedItemsList.remove(imgsList
										.get(position));
							}

						}
					});

		}

	}

	public void delete() {

		// When nothing was collected through clicks, the list is rebuilt from the isRemoved flags;
		// e.g. with three images where only the second is flagged, the list becomes just that
		// image.
		if (removedItemsList.size() == 0) {
			for (int i = 0; i < imgsList.size(); i++) {
				if (imgsList.get(i).isRemoved)
					removedItemsList.add(imgsList.get(i));

			}
		}

		Log.d("favgrid",
				"deletedlist size before= " + removedItemsList.size());

		// The list is handed over as it is and not cleared here; the before and after logs show
		// whether the listener changed it.
		removeListner.removeItem(removedItemsList);

		Log.d("favgrid",
				"deletedlist size after= " + removedItemsList.size());

	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {

		View vi = inflater.inflate(resourceID, parent, false);
		return new MyHolder(vi);
	}

	public class MyHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener,
			CompoundButton.OnCheckedChangeListener {
		public ImageView img_Fav;
		public CheckBox mCheckBox;

		public MyHolder(View vi) {
			super(vi);
			// The whole cell takes row taps; the checkbox gets its own listener in
			// onBindViewHolder.
			vi.setOnClickListener(this);
			img_Fav = (ImageView) vi.findViewById(R.id.img_fav);
			mCheckBox = (CheckBox) vi.findViewById(R.id.checkBox);

		}

		@Override
		public void onClick(View v) {

			// Taps are ignored until setOnItemClickListener has been called.
			if (mItemClickListener != null) {
				mItemClickListener.onItemClickListener(getPosition(), v);
			}
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			imgsList.get(getPosition()).isRemoved = isChecked;

		}

	}

	private ItemClickListener mItemClickListener;

	public void setOnItemClickListener(ItemClickListener itemClick) {
		mItemClickListener = itemClick;
	}

	public static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and shared by every listener instance, so a URI fades in only once per process;
		 * the synchronized wrapper makes each contains and add call hold the list's lock.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A failed load passes no bitmap, so nothing is animated or recorded; e.g. a URI shown
			// for the first time fades in over 500 ms, and later displays of it appear at once.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
