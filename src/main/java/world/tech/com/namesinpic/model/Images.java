/*
 * Holds one image entry from the images list reply with all server fields as strings, plus a
 * favourite marker and a removal flag that the parser leaves at their defaults.
 */
package world.tech.com.namesinpic.model;

import java.io.Serializable;

public class Images implements Serializable{

    public String img_id;
    public String img_url;
    public String img_thum;
    public String name;
    public String likes;
    public String do_like;
    public String category_id;
    public int _isFav;
    public boolean isRemoved = false;

    @Override
    public String toString() {
        // Prints only the server fields; _isFav and isRemoved are left out.
        return "img_id "+img_id + "img_url="+
                img_url+"img_thum "+img_thum+"name="+name+
                "category_id "+category_id+"likes="+likes+"do_like "+do_like;
    }

}
