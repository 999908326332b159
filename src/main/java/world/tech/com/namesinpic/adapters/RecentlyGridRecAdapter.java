/*
 * Shows a grid of thumbnails from an Images list, loading each entry's img_thum through Universal
 * Image Loader with rounded corners and toggling a per-cell spinner from the load callbacks. Cell
 * clicks go to an optional ItemClickListener with the holder's position. UpdateLis, RemoveItem and
 * addItem change the list and send the matching RecyclerView notification.
 */
package world.tech.com.namesinpic.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import world.tech.com.namesinpic.Interfaces.ItemClickListener;
import world.tech.com.namesinpic.NamesInPicActivity;
import world.tech.com.namesinpic.R;
import world.tech.com.namesinpic.model.Images;

public class RecentlyGridRecAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	NamesInPicActivity activity;
	ArrayList<Images> imgsList;
	private ItemClickListener mItemClickListener;
	private LayoutInflater inflater = null;
	int resourceID;
	DisplayImageOptions ops;

	public RecentlyGridRecAdapter(Activity a, int resourceID,
								  ArrayList<Images> ArrList) {
		// The cast requires the passed activity to be a NamesInPicActivity; any other activity
		// throws ClassCastException here.
		activity = (NamesInPicActivity) a;
		this.resourceID = resourceID;
		// Stub, empty and error drawables cover loading, a null or empty URI and failure; results
		// are cached in memory and on disk, and corners are rounded with radius 20 pixels.
		ops = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(20)).build();
		inflater = LayoutInflater.from(a);
		imgsList = ArrList;
	}

	public int getItemCount() {
		return imgsList.size();
	}
	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder gernralHolder, int pos) {
		if (gernralHolder instanceof MyHolder) {
			final MyHolder holder=(MyHolder)gernralHolder;
			Images img = imgsList.get(pos);
			// The listener captures this holder, so the spinner shown on start is hidden again on
			// failure, completion or cancellation.
			ImageLoader.getInstance().displayImage(img.img_thum,
					holder.img_recently, ops, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String arg0, View arg1) {
							holder.prog.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
													FailReason arg2) {
							holder.prog.setVisibility(View.INVISIBLE);
						}

						@Override
						public void onLoadingComplete(String arg0, View arg1,
													  Bitmap arg2) {
							holder.prog.setVisibility(View.INVISIBLE);
						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
							holder.prog.setVisibility(View.INVISIBLE);
						}
					});
		}else{
			((ProgressViewHolder)gernralHolder).progressBar.setIndeterminate(true);
		}
	}

	public class MyHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener {
		ImageView img_recently;
		ProgressBar prog;

		public MyHolder(View vi) {
			super(vi);
			// The whole cell is clickable, not only the image.
			vi.setOnClickListener(this);
			img_recently = (ImageView) vi.findViewById(R.id.img_recently);
			prog = (ProgressBar) vi.findViewById(R.id.Progress);
		}

		// Handles the row being clicked
		@Override
		public void onClick(View v) {
			// Clicks are ignored until setOnItemClickListener has supplied a listener.
			if (mItemClickListener != null) {
				Log.d("getPosition()", "" + getPosition());
				mItemClickListener.onItemClickListener(getPosition(), v);

			}
		}
	}

	public void UpdateLis(ArrayList<Images> images) {
		imgsList=images;
		notifyDataSetChanged();
	}

	/**
	 * item must be a valid index; it is removed from the same list object the caller passed in,
	 * and only that cell is animated out.
	 */
	public void RemoveItem(int item) {
		imgsList.remove(item);
		notifyItemRemoved(item);
	}

	public void addItem(Images obj) {
		imgsList.add(obj);
		// The new element is last, so its index is size - 1; for a list that grows to 5 the insert
		// is reported at 4.
		notifyItemInserted(imgsList.size() - 1);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Passing parent supplies layout params, while attachToRoot is false because the
		// RecyclerView attaches the view itself; every view type gets a MyHolder.
		View vi = inflater.inflate(resourceID, parent, false);
		return new MyHolder(vi);
	}

	public void setOnItemClickListener(ItemClickListener itemClick) {
		this.mItemClickListener = itemClick;
	}

	public static class ProgressViewHolder extends RecyclerView.ViewHolder {
		public ProgressBar progressBar;

		public ProgressViewHolder(View v) {
			super(v);
			progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
		}
	}
}
