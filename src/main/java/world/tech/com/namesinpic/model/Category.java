/*
 * Holds one category entry parsed from the category list reply; every field but the image count is
 * kept as text.
 */
package world.tech.com.namesinpic.model;

import java.io.Serializable;

public class Category implements Serializable {

    public String cat_id;
    public String cat_img_url;
    public String cat_img_thum;
    public String cat_name;
    public int images_count;
    public String cat_bg;
    public String cat_symbol;
}
