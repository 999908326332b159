/*
 * Supplies a ViewPager with one PhotosFragment per Images entry, passing that entry's img_url
 * under the "photo" argument key; the page count is the list size.
 */
package world.tech.com.namesinpic.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;

import java.util.ArrayList;

import world.tech.com.namesinpic.NamesDetailsActivity;
import world.tech.com.namesinpic.model.Images;
import world.tech.com.namesinpic.views.PhotosFragment;

public class ImgsViewPagerAdapter extends FragmentPagerAdapter {

	ArrayList<Images> mPhotosList;
	public int posInAdapter;
	ViewPager pager;

	public ImgsViewPagerAdapter(FragmentManager fm, ArrayList<Images> photosList,
			ViewPager Pager) {
		super(fm);
		this.mPhotosList = photosList;
		pager = Pager;
	}

	@Override
	public Fragment getItem(int position) {
		Log.d("position", position+"");
		PhotosFragment frag = null;
		// Records the requested index in a static field of NamesDetailsActivity; the pager also
		// builds neighbouring pages ahead of time, so this holds the last page built, which can
		// differ from the one on screen.
		NamesDetailsActivity.pos = position;
		if (mPhotosList.get(position) instanceof Images) {
			frag = new PhotosFragment();
			Bundle b = new Bundle();
			b.putString("photo", mPhotosList.get(position).img_url);
			frag.setArguments(b);
		}
		return frag;
	}

	@Override
	public int getCount() {
		return mPhotosList.size();
	}

}
