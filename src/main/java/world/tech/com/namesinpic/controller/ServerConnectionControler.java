/*
 * Builds request URLs for the category and image list endpoints and sends them through the hosting
 * NamesInPicActivity's doRequest. Each reply's JSON is turned into a CategoryListResult or
 * ImagesListResult and handed to a callback supplied by the caller. Each get method pairs a URL
 * builder with an anonymous VolleyAction whose doIt passes the raw response to the matching parse
 * method, and that parse method is where the callback fires. baseURL is static and is set again
 * from the string resource by every constructor call, so all instances share it. A separate path
 * queues a form POST on the application's request queue and shows the reply as a toast.
 */
package world.tech.com.namesinpic.controller;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import world.tech.com.namesinpic.Interfaces.VolleyAction;
import world.tech.com.namesinpic.NamesApplication;
import world.tech.com.namesinpic.NamesInPicActivity;
import world.tech.com.namesinpic.R;
import world.tech.com.namesinpic.model.Category;
import world.tech.com.namesinpic.model.CategoryListResult;
import world.tech.com.namesinpic.model.Images;
import world.tech.com.namesinpic.model.ImagesListResult;

public class ServerConnectionControler {

    /**
     * Used for resources and for the cast in getCatList and getImagesList, so it must be a
     * NamesInPicActivity or those calls throw ClassCastException.
     */
    Activity activity;
    /**
     * Static, so every instance sees the value set by the most recently built controller; the
     * endpoint constants are appended to it with no separator of their own.
     */
    public static String baseURL;
    /**
     * The list endpoints end in "?" so the URL builders can append the first parameter straight
     * after them.
     */
    private  final String CatListURL = "get_categories?";
    private  final String ImagesListURL = "get_images?";
    private  final String NameRequestURL = "images_names";
    private  final String UploadImageURL = "upload_image";

    public ServerConnectionControler(Activity act){
        activity = act;

        baseURL = activity.getResources().getString(R.string.baseURL);
    }

    /**
     * Parsing and the catInterface callback happen only when the activity's doRequest calls doIt
     * with the response.
     */
    public void getCatList(final String api_key, final int page, final int screen_width, final String search_key, final CatInterface catInterface){
        ((NamesInPicActivity)activity).doRequest(Request.Method.GET, getCatListURL(api_key, page, screen_width, search_key), new VolleyAction() {
            @Override
            public String hasAwarning(String answer) {
                // Returns null for any non-empty answer; only an empty answer is returned as the
                // result.
                String error = null;
                if (answer.length() > 0) {
                    error = null;
                } else {
                    error = answer;
                }
                return error;
            }

            @Override
            public void doIt(String response) {
                parseCatList(response,catInterface);
            }
        });
    }

    /**
     * Status 200 and 105 reach catIn, 105 with the server's error and no results. Other statuses
     * and JSON errors are only logged.
     */
    public void parseCatList(String response, CatInterface catIn) {
        Log.d("response", response);
        // Created before parsing so that both status branches fill and deliver the same object.
        CategoryListResult res=new CategoryListResult();
        try {
            JSONObject obj = new JSONObject(response);

            if (obj.getInt("status") == 200) {

                res.status=obj.getInt("status");
                res.count_results=obj.getInt("count_results");
                res.page_limit=obj.getInt("page_limit");
                res.total_pages=obj.getInt("total_pages");

                JSONArray arrJson = obj.getJSONArray("results");

                ArrayList<Category> CatList = new ArrayList<Category>();
                for (int i = 0; i < arrJson.length(); i++) {
                    Category cat=new Category();
                    JSONObject tempJsonObj = arrJson.getJSONObject(i);

                    // getString and getInt throw on a missing key, so one incomplete item sends
                    // the whole page to the catch and nothing is delivered.
                    cat.cat_id=tempJsonObj.getString("cat_id");
					cat.cat_img_url=tempJsonObj.getString("cat_img_url");
                    cat.cat_img_thum=tempJsonObj.getString("cat_img_thum");
                    cat.cat_name=tempJsonObj.getString("cat_name");
                    // org.json getInt also accepts a numeric string such as "12", and it throws on
                    // anything else.
                    cat.images_count = tempJsonObj.getInt("images_count");
                    cat.cat_bg = tempJsonObj.getString("cat_bg");
                    cat.cat_symbol = tempJsonObj.getString("cat_symbol");

                    CatList.add(cat);
                    res.results.add(cat);

                    Log.d("TAG","parseCATList   CatList.size()"+CatList.size());
                }

                // Called once, after all items are parsed; an empty results array still delivers a
                // result with no categories.
                catIn.backList(res);

            } else if (obj.getInt("status") == 105) {
                // For 105 the paging fields keep their default 0 and results stays empty.
                res.status=obj.getInt("status");
                res.error=obj.getString("error");
                catIn.backList(res);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: baseURL + "get_categories?api_key=K&page=2&search_key=cats&screen_width=720". The
     * search text is URL-encoded, so "a b" goes as "a%20b".
     */
    public String getCatListURL(String api_key, int page, int screen_width, String search_key) {
        String URL =  baseURL
                + CatListURL + "api_key=" + api_key + "&page=" + page + "&search_key=" + Uri.encode(search_key) + "&screen_width=" + screen_width;
        // The api key is kept out of the log
        Log.d("URL", baseURL + CatListURL);
        return URL;
    }

    /**
     * Receives one parsed page of categories, or the server's error for status 105.
     */
    public interface CatInterface {
        void backList(CategoryListResult result);
    }



    /**
     * Same flow as getCatList: the images URL goes through doRequest, and parseImagesList delivers
     * the parsed page to imagesInterface.
     */
    public void getImagesList(final String api_key, final int category_id, final int user_id, final int screen_width,final int page,
                              final ImagesInterface imagesInterface){
        ((NamesInPicActivity)activity).doRequest(Request.Method.GET, getImagesListURL(api_key, category_id, user_id, screen_width, page), new VolleyAction() {
            @Override
            public String hasAwarning(String answer) {
                // Returns null for any non-empty answer, as in getCatList.
                String error = null;
                if (answer.length() > 0) {
                    error = null;
                } else {
                    error = answer;
                }
                return error;
            }

            @Override
            public void doIt(String response) {
                parseImagesList(response,imagesInterface);
            }
        });
    }

    public String getImagesListURL(String api_key, int category_id, int user_id, int screen_width,int page) {
        // Example: key K, page 1, category 3, user 7, width 720 gives baseURL +
        // "get_images?api_key=K&page=1&category_id=3&user_id=7&screen_width=720"; no value here is
        // URL-encoded.
        String URL = baseURL + ImagesListURL + "api_key=" + api_key + "&page="+page +"&category_id=" + category_id + "&user_id=" + user_id + "&screen_width=" + screen_width;
        // The api key is kept out of the log
        Log.d("URL", baseURL + ImagesListURL);

        return URL;
    }


    /**
     * Status 200 and 105 reach imagesIn, 105 with the server's error and no results. As in
     * parseCatList, any missing item field drops the whole page.
     */
    public void parseImagesList(String response , ImagesInterface imagesIn){
        try {
            // Built inside the try, so a parse failure leaves no partial result behind.
            ImagesListResult res=new ImagesListResult();
            JSONObject obj = new JSONObject(response);

            if (obj.getInt("status") == 200) {

                res.status=obj.getInt("status");
                res.count_results=obj.getInt("count_results");
                res.page_limit=obj.getInt("page_limit");
                res.total_pages=obj.getInt("total_pages");

                JSONArray arrJson=obj.getJSONArray("results");
                ArrayList<Images> ImgList = new ArrayList<Images>();
                for (int i = 0; i < arrJson.length(); i++) {
                    Images img = new Images();
                    JSONObject tempJsonObj = arrJson.getJSONObject(i);

                    // Every field, likes and do_like included, is read as text; org.json getString
                    // also converts a number to its string form.
                    img.img_id=tempJsonObj.getString("img_id");
                    img.img_url=tempJsonObj.getString("img_url");
                    img.img_thum=tempJsonObj.getString("img_thum");
                    img.name=tempJsonObj.getString("name");
                    img.likes=tempJsonObj.getString("likes");
                    img.do_like=tempJsonObj.getString("do_like");
                    img.category_id=tempJsonObj.getString("category_id");
                    ImgList.add(img);

                    res.results.add(img);

                    Log.d("TAG","parseImagesList  res.results"+res.results.size());
                }

                // Called once per page, after every item has been added.
                imagesIn.backList(res);

            } else if (obj.getInt("status") == 105) {
                res.status=obj.getInt("status");
                res.error=obj.getString("error");
                imagesIn.backList(res);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives one parsed page of images, or the server's error for status 105.
     */
    public interface ImagesInterface {
        void backList(ImagesListResult result);
    }

    public void postNameReques(final String api_key, final String name, final int user_id,final NameReqInterface nRInterface){

    }

    public void parseNameReqList(String response , NameReqInterface nameReqIn){
        Log.d("response", response);
        try {
            JSONObject obj = new JSONObject(response);

            obj.getInt("status");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the list URLs, this takes no query parameters.
     */
    public String getNameReqURL() {
        String URL = baseURL + NameRequestURL;
        Log.d("URL", URL);
        return URL;
    }
    public interface NameReqInterface {
        void backList(String result);
    }


    /**
     * The activity parameter shadows the field, so the toast appears on the activity passed in
     * here.
     */
    public void doWebRequestPost(String url, final Map<String, String> json , NamesApplication app , final Activity activity) {

        Log.d("Tag", "url >> "+url);

        Log.d("Tag", "json >> "+json);

        Log.d("Tag", "url >> "+url);


        // On success the raw reply is shown as a long toast, and a failure is only logged.
        StringRequest post = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Toast.makeText(activity.getApplicationContext()," response "+response,Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("TAG", error.toString());
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this while building the request body, so the caller's map becomes
                // the form fields.
                return json;
            }
        };

        // Nothing is sent until the request is added to the application's shared queue.
        app.getRequestQueue().add(post);

    }

    public  String getUploadImageURL() {
        String URL = baseURL + UploadImageURL;
        Log.d("URL", URL);
        return URL;
    }
}
