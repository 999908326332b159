/*
 * Holds one page of the category list: the paging counts and items for status 200, or the server's
 * error text for status 105.
 */
package world.tech.com.namesinpic.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CategoryListResult implements Serializable{

    public int status;
    public int count_results;
    public String error;
    public int page_limit;
    public int total_pages;
    public ArrayList<Category> results =new ArrayList<Category>();
}
