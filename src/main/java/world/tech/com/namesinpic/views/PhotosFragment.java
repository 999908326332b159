package world.tech.com.namesinpic.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import world.tech.com.namesinpic.R;

/**
 * One page of the details pager: the picture at the URL given as the "photo" argument.
 */
public class PhotosFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        ImageView photo = (ImageView) inflater.inflate(R.layout.fragment_photo, container, false);
        ImageLoader.getInstance().displayImage(getArguments().getString("photo"), photo);
        return photo;
    }
}
