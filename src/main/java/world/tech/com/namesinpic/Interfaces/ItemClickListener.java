/*
 * Callback receiving the position and View of a clicked item.
 */
package world.tech.com.namesinpic.Interfaces;

import android.view.View;

public interface ItemClickListener {
    public void onItemClickListener(int position, View view);
}
