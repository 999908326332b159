/*
 * Callback that receives a list of Images through removeItem.
 */
package world.tech.com.namesinpic.Interfaces;

import java.util.ArrayList;

import world.tech.com.namesinpic.model.Images;

public interface RemoveLister {
    public void removeItem(ArrayList<Images> images);
}
