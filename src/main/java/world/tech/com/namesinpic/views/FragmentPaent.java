/*
 * Shared base type for these fragments, adding nothing to Fragment.
 */
package world.tech.com.namesinpic.views;

import android.support.v4.app.Fragment;

public class FragmentPaent extends Fragment {
    public FragmentPaent() {
    }

}
