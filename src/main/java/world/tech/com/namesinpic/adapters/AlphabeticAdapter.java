/*
 * Binds a list of alphabet letters to RecyclerView rows, each showing the letter, its name and a
 * background in the letter's own color. The owner passes the list in and can swap or edit it
 * through UpdateLis, RemoveItem and addItem. It can also register an ItemClickListener, which each
 * row's holder calls with the tapped position and view. Edits change the same list object that
 * getItemCount and onBindViewHolder read, so each one is followed by the matching RecyclerView
 * notify call.
 */
package world.tech.com.namesinpic.adapters;

import android.app.Activity;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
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
import java.util.List;

import world.tech.com.namesinpic.Interfaces.ItemClickListener;
import world.tech.com.namesinpic.NamesInPicActivity;
import world.tech.com.namesinpic.R;
import world.tech.com.namesinpic.model.AlphabeticalLetter;

public class AlphabeticAdapter extends
		RecyclerView.Adapter<RecyclerView.ViewHolder> {

	NamesInPicActivity activity;
	private LayoutInflater inflater = null;
	DisplayImageOptions ops;
	List<AlphabeticalLetter> categoryLis;

	public AlphabeticAdapter(Activity activity,
			List<AlphabeticalLetter> categoryLis) {
		// The cast means the adapter can only be built from a NamesInPicActivity; any other
		// Activity throws ClassCastException here.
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

	public void UpdateLis(ArrayList<AlphabeticalLetter> letters) {
		// Keeps the caller's list itself, so later changes the caller makes to it show up on the
		// next bind; notifyDataSetChanged redraws every row.
		this.categoryLis = letters;
		notifyDataSetChanged();
	}

	public void RemoveItem(int index) {
		// Removal comes before the notify so RecyclerView sees the new count; an index outside the
		// list throws IndexOutOfBoundsException and nothing is notified.
		categoryLis.remove(index);
		notifyItemRemoved(index);

	}

	public void addItem(AlphabeticalLetter obj) {
		categoryLis.add(obj);
		// After the append the new item sits at the last index, e.g. a list of 4 grows to 5 and
		// position 4 is announced.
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
				R.layout.alphabetic_list_item, parent, false);
		return new CategoryHolder(rootView);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder gernralHolder,
			final int position) {
		if (gernralHolder instanceof CategoryHolder) {
			CategoryHolder holder = (CategoryHolder) gernralHolder;
			AlphabeticalLetter cat = categoryLis.get(position);
			// Null text fields are skipped, so a recycled row keeps whatever text it last showed
			// in those views.
			if (cat.alphabeticalLetter!= null)
				holder.txt_letter.setText(cat.alphabeticalLetter);
			if (cat.alphabeticalLetterName != null)
				holder.txt_letter_name.setText(cat.alphabeticalLetterName);
			int iColor;
			try {
				iColor = cat.alphabeticalLetterColor;
				// The letter's color fills the row and, through SRC_ATOP, tints the circle image
				// while the circle keeps its shape from its own alpha.
				holder.container.setBackgroundColor(iColor);

				Drawable drawable = activity.getResources().getDrawable(
						R.drawable.circle);
				drawable.setColorFilter(iColor, PorterDuff.Mode.SRC_ATOP);
				holder.img_cat.setImageDrawable(drawable);
				Drawable separator = activity.getResources().getDrawable(
						R.drawable.separator);
				holder.sept_cat.setImageDrawable(separator);

			} catch (IllegalArgumentException e) {

				iColor = activity.getResources().getColor(R.color.prople);
			}
			int red = (iColor & 0xFF0000) / 0xFFFF;
			int green = (iColor & 0xFF00) / 0xFF;
			int blue = iColor & 0xFF;
			// calculate the matrix to change to desired color

			float[] matrix = { 0, 0, 0, 0, red, 0, 0, 0, 0, green, 0, 0, 0, 0,
					blue, 0, 0, 0, 1, 0 };
			ColorFilter colorFilter = new ColorMatrixColorFilter(matrix);

			Drawable drawable = activity.getResources().getDrawable(
					R.drawable.circle);
			drawable.setColorFilter(colorFilter);

		}
	}

	public class CategoryHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener {
		TextView txt_letter,txt_letter_name;
		ImageView img_cat, sept_cat;
		ViewGroup container;

		/**
		 * Looks up each child view once per holder so binding only has to set values; the whole
		 * row view takes clicks.
		 */
		public CategoryHolder(View vi) {
			super(vi);
			txt_letter = (TextView) vi.findViewById(R.id.txt_letter);
			txt_letter_name = (TextView) vi.findViewById(R.id.alphabeticTv);
			container=(ViewGroup) vi.findViewById(R.id.alphabetic_container);
			img_cat = (ImageView) vi.findViewById(R.id.img_cat);
			sept_cat = (ImageView) vi.findViewById(R.id.seb_cat);
			vi.setOnClickListener(this);

		}

	

		@Override
		public void onClick(View v) {

			// With no listener set, taps are ignored; otherwise the holder's position and the
			// tapped view are passed on.
			if (mItemClickListener != null) {
				mItemClickListener.onItemClickListener(getPosition(), v);
			}
		}

	}

}
