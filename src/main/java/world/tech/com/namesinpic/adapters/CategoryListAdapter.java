/*
 * Shows categories as RecyclerView rows with a symbol, a name in an Arabic font and a circle
 * colored from the category's color string. Callers swap or edit the list through UpdateLis,
 * RemoveItem and addItem, each paired with its RecyclerView notify call. A registered
 * ItemClickListener receives the tapped row's position and view.
 */
package world.tech.com.namesinpic.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

import world.tech.com.namesinpic.Interfaces.ItemClickListener;
import world.tech.com.namesinpic.NamesInPicActivity;
import world.tech.com.namesinpic.R;
import world.tech.com.namesinpic.Utils.TypefaceUtill;
import world.tech.com.namesinpic.model.Category;

public class CategoryListAdapter extends
		RecyclerView.Adapter<RecyclerView.ViewHolder> {

	NamesInPicActivity activity;
	private LayoutInflater inflater = null;
	DisplayImageOptions ops;
	ArrayList<Category> categoryLis;

	public CategoryListAdapter(Activity activity,
			ArrayList<Category> categoryLis) {
		// Only a NamesInPicActivity can be passed; other Activity types fail this cast with
		// ClassCastException.
		this.activity = (NamesInPicActivity) activity;
		ops = new DisplayImageOptions.Builder()
				.showImageOnLoading(world.tech.com.namesinpic.R.drawable.ic_stub)
				.showImageForEmptyUri(world.tech.com.namesinpic.R.drawable.ic_empty)
				.showImageOnFail(world.tech.com.namesinpic.R.drawable.ic_error).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(20)).build();

		this.categoryLis = categoryLis;
		inflater = LayoutInflater.from(activity);
	}

	public void UpdateLis(ArrayList<Category> categories) {
		// Holds the given list itself rather than a copy, then redraws all rows.
		this.categoryLis = categories;
		notifyDataSetChanged();
	}

	public void RemoveItem(int index) {
		// An out-of-range index throws before any notify is sent.
		categoryLis.remove(index);
		notifyItemRemoved(index);

	}

	public void addItem(Category obj) {
		categoryLis.add(obj);
		notifyItemInserted(categoryLis.size() - 1);

	}

	private ItemClickListener mItemClickListener;

	public void setOnItemClickListener(ItemClickListener itemClick) {
		mItemClickListener = itemClick;
	}

	@Override
	public int getItemCount() {
		return categoryLis.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		View rootView = inflater.inflate(
				R.layout.category_list_item, parent, false);
		return new CategoryHolder(rootView);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder gernralHolder,
			final int position) {
		if (gernralHolder instanceof CategoryHolder) {
			CategoryHolder holder = (CategoryHolder) gernralHolder;
			Category cat = categoryLis.get(position);
			if (cat.cat_symbol != null) {
				holder.txt_letter.setText(cat.cat_symbol);
				TypefaceUtill.setTypefaceArabicRegularTextView(
						holder.txt_letter, activity);
			}
			if (cat.cat_name != null){
				holder.txt_cat.setText(cat.cat_name);
				TypefaceUtill.setTypefaceArabicRegularTextView(
						holder.txt_cat, activity);}
			int iColor;
			try {
				// A color string that Color.parseColor cannot read throws
				// IllegalArgumentException, and the category falls back to the prople color
				// resource.
				iColor = Color.parseColor(cat.cat_bg);
			} catch (IllegalArgumentException e) {

				iColor = activity.getResources().getColor(R.color.prople);
			}
			// Splits out the color channels as values 0 to 255; for cat_bg "#804020", iColor is
			// 0xFF804020, red is 0x800000 / 0xFFFF = 128, green 0x4000 / 0xFF = 64 and blue 0x20 =
			// 32.
			int red = (iColor & 0xFF0000) / 0xFFFF;
			int green = (iColor & 0xFF00) / 0xFF;
			int blue = iColor & 0xFF;
			// calculate the matrix to change to desired color

			float[] matrix = { 0, 0, 0, 0, red, 0, 0, 0, 0, green, 0, 0, 0, 0,
					blue, 0, 0, 0, 1, 0 };
			// In this 4x5 color matrix each RGB row ignores the source pixel and adds its channel
			// as a constant, while the alpha row copies the source alpha, so the circle keeps its
			// shape but takes the flat category color.
			ColorFilter colorFilter = new ColorMatrixColorFilter(matrix);

			Drawable drawable = activity.getResources().getDrawable(
					R.drawable.circle);
			drawable.setColorFilter(colorFilter);

			holder.img_cat.setImageDrawable(drawable);

		}
	}

	public class CategoryHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener {
		TextView txt_letter, txt_cat;
		ImageView img_cat;
		public View mView;

		public CategoryHolder(View vi) {
			super(vi);
			txt_letter = (TextView) vi.findViewById(R.id.txt_letter);
			txt_cat = (TextView) vi.findViewById(R.id.txt_cat);
			img_cat = (ImageView) vi.findViewById(R.id.img_cat);
			mView = vi;
			vi.setOnClickListener(this);

		}

		@Override
		public void onClick(View v) {

			// Taps are dropped while no listener is set; otherwise the holder's position and the
			// tapped view are passed on.
			if (mItemClickListener != null) {
				mItemClickListener.onItemClickListener(getPosition(), v);
			}
		}

	}

}
