/*
 * Screen where the user types a name and submits it to the server as a form POST, then sees a
 * coloured message with the outcome. onCreate creates the controller, wires the views, then sets
 * up the action bar and an ad banner. A click checks the trimmed text and the connection before
 * starting a background task. That task reads the shared fields name, api_key and userid, posts
 * them, and hands the raw body to onPostExecute, which parses a JSON status and updates
 * response_layout and txt_msg. A touch anywhere hides that message, and the action bar's more
 * button opens a share/rate popup guarded by showPopupMenu.
 */
package world.tech.com.namesinpic;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import world.tech.com.namesinpic.Utils.Utils;
import world.tech.com.namesinpic.controller.ServerConnectionControler;

public class NameRequest_Activity extends Activity {
    EditText edt_nameRequest;
    Button btn_nameRequest;
    AdView mAdView;
    /**
     * Set on each click from the trimmed input and read later by the background task, so it holds
     * the value typed when the button was pressed.
     */
    String name;
    /**
     * True while no popup is open; cleared when one is shown and reset by the popup's dismiss
     * listener, so repeated taps never stack popups.
     */
    boolean showPopupMenu = true;

    ProgressBar progressBar2;
    TextView txt_msg;
    RelativeLayout response_layout;
    /**
     * Parsed from NamesApplication.USER_ID in initView and sent as the user_id form field; stays 0
     * if that text is not an integer.
     */
    int userid;
    String api_key;
    /**
     * Supplies the request address through getNameReqURL when the background task runs.
     */
    ServerConnectionControler controller;
    NamesApplication APP;

    @TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_name_request);
        // Forces left-to-right layout whatever the device locale; setLayoutDirection needs API 17,
        // which is why the method carries the JELLY_BEAN_MR1 target annotation.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        // Created before initView so that any click that starts a request already has a controller
        // to ask for the URL.
        controller = new ServerConnectionControler(this);
        initView();
        APP= (NamesApplication) getApplication();
        setupActiobar();
        initAdView();
    }

    private void initAdView() {
        mAdView = (AdView) findViewById(R.id.adView);
        // The two registered test devices receive test ads instead of live ones; every other
        // device gets normal ads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("2CCB8A351AC5387B468224DB32E6B723").addTestDevice("710D09CC0F953C075AECA2815B83FC2B").build();
        mAdView.loadAd(adRequest);
    }

    private void initView() {
        api_key = getResources().getString(R.string.api_key);
        try {
            // A failed parse is only logged, so userid keeps its default 0 and that value is what
            // the request sends.
            userid=Integer.parseInt(NamesApplication.USER_ID);
        }  catch (NumberFormatException e) {
            Log.d("Could not parse ", e.getMessage());
        }
        Log.d("userid", userid + "");
        progressBar2 = (ProgressBar) findViewById(R.id.progressBar2);
        edt_nameRequest = (EditText) findViewById(R.id.edt_nameRequest);
        Utils.applyFont(this,edt_nameRequest,"ZahraArabic-Regular.otf",android.graphics.Typeface.NORMAL);
        txt_msg = (TextView) findViewById(R.id.txt_msg);
        response_layout = (RelativeLayout) findViewById(R.id.response_layout);
        btn_nameRequest = (Button) findViewById(R.id.btn_nameRequest);
        Utils.applyFont(this,btn_nameRequest,"ZahraArabic-Regular.otf",android.graphics.Typeface.NORMAL);
        btn_nameRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means input made only of spaces counts as empty and takes the prompt
                // branch below.
                name = edt_nameRequest.getText().toString().trim();
                Log.d("name", name);
                if (!name.equals("")) {
                    // The request starts only when a name is present and the device reports a
                    // connection; otherwise the panel shows which check failed.
                    if (Utils.isConnected(NameRequest_Activity.this)) {
                        sendPostRequest();
                    } else {
                        response_layout.setVisibility(View.VISIBLE);
                        response_layout.setBackgroundColor(getResources().getColor(R.color.green));
                        txt_msg.setText(getResources().getString(R.string.internetProblem));
                        Utils.applyFont(NameRequest_Activity.this,txt_msg,"ZahraArabic-Regular.otf",android.graphics.Typeface.NORMAL);
                    }

                } else {
                    response_layout.setVisibility(View.VISIBLE);
                    response_layout.setBackgroundColor(getResources().getColor(R.color.green));
                    txt_msg.setText(getResources().getString(R.string.Pleasetypenamefirst));
                    Utils.applyFont(NameRequest_Activity.this,txt_msg,"ZahraArabic-Regular.otf",android.graphics.Typeface.NORMAL);
                }
            }
        });
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch not consumed by a child view hides the message panel; returning true marks
        // every such event as handled.
        if(response_layout.getVisibility()==View.VISIBLE){
            response_layout.setVisibility(View.INVISIBLE);
        }
        return (true);
    }
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void setupActiobar(){
        // Replaces the stock title and icon with the inflated action_bar layout; on this screen
        // the delete button is hidden and only the more button is wired.
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.action_bar, null);
        ImageButton btn_more = (ImageButton) v.findViewById(R.id.btn_more);
        ImageButton btn_delete = (ImageButton) v.findViewById(R.id.btn_delete);
        final TextView txt_action_bar_title = (TextView) v.findViewById(R.id.txt_action_bar_title);
        Utils.applyFont(this, txt_action_bar_title, "ZahraArabic-Regular.otf", android.graphics.Typeface.NORMAL);
        // Icon and logo are made transparent so nothing is drawn beside the custom view.
        actionBar.setIcon(android.R.color.transparent);
        actionBar.setLogo(android.R.color.transparent);
        btn_delete.setVisibility(View.INVISIBLE);
        btn_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showPopupMenu) {
                    showFilterPopup(v);
                    showPopupMenu = false;
                }
            }
        });
        actionBar.setLogo(new ColorDrawable(Color.TRANSPARENT));
        View homeIcon = findViewById(android.R.id.home);
        ((View) homeIcon.getParent()).setVisibility(View.GONE);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(v);
    }

    /**
     * Creating Send Post Request asyncTask :)
     */

    private void sendPostRequest() {

        // subclass of AsyncTask
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
            /**
             * Declared locally so the task reaches the activity's views and fields directly; a new
             * instance is made per click because an AsyncTask can be executed only once.
             */
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Shown on the UI thread before the request and hidden again in onPostExecute
                // whatever the outcome.
                progressBar2.setVisibility(View.VISIBLE);
            }
            @Override
            protected String  doInBackground(String... params) {
                // initialize http client called DefaultHttpClient
                HttpClient httpClient = new DefaultHttpClient();
                // set URL
                String URL = controller.getNameReqURL();

                Log.d("URL",URL);
                HttpPost httpPost = new HttpPost(URL);

                // List of NameValuePairs
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                // The three form fields come from the activity's fields at run time, not from
                // params, which are empty.
                nameValuePairs.add(new BasicNameValuePair("api_key", api_key));
                nameValuePairs.add(new BasicNameValuePair("name", name));
                nameValuePairs.add(new BasicNameValuePair("user_id", String.valueOf(userid)));
                // Encoding POST data
                try {
                    // UTF-8 keeps non-Latin names intact, since each character is percent-encoded
                    // byte by byte, so an Arabic letter becomes two escaped bytes.
                    UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairs,"UTF-8");
                    httpPost.setEntity(urlEncodedFormEntity);
                    try {
                        // This blocking network call is allowed here only because doInBackground
                        // runs on a worker thread.
                        HttpResponse httpResponse = httpClient.execute(httpPost);// getting response as HttpResponse

                        // getting response into stream
                        InputStream inputStream = httpResponse.getEntity().getContent();
                        System.out.println("Login form get: " + httpResponse.getStatusLine());
                            StringBuilder stringBuilder = null;
                            if (urlEncodedFormEntity != null)
                                urlEncodedFormEntity.consumeContent();

                            System.out.println("Post logon cookies:");
                            // A new DefaultHttpClient is made on each run, so its cookie store
                            // holds only cookies set by this one response.
                            List<Cookie> cookies = ((AbstractHttpClient)
                                    httpClient).getCookieStore().getCookies();
                            if (cookies.isEmpty()) {
                                System.out.println("None");
                            } else {
                                for (int i = 0; i < cookies.size(); i++) {
                                    // only the cookie name is printed, its value is a session secret
                                    System.out.println("- " + cookies.get(i).getName());
                                }
                            }
                        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                            stringBuilder = new StringBuilder();
                            String bufferedStrChunk = null;
                            // readLine drops line breaks, so a body spread over several lines is
                            // joined into one string; JSON parsing is unaffected because breaks
                            // between tokens are only whitespace.
                            while((bufferedStrChunk = bufferedReader.readLine()) != null){
                                stringBuilder.append(bufferedStrChunk);
                            }
                            return stringBuilder.toString();
                        }catch (ClientProtocolException cpe) {
                            System.out.println("First Exception caz of HttpResponese :" + cpe);
                            cpe.printStackTrace();
                        } catch (IOException ioe) {
                        System.out.println("Second Exception caz of HttpResponse :" + ioe);
                        ioe.printStackTrace();
                    }

                } catch (UnsupportedEncodingException uee) {
                    System.out.println("An Exception given because of UrlEncodedFormEntity argument :" + uee);
                    uee.printStackTrace();
                }
                // Reached only after one of the caught exceptions; the null result then goes to
                // onPostExecute.
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Hidden before parsing so the spinner disappears even when parsing throws.
                progressBar2.setVisibility(View.GONE);
                Log.d("result", String.valueOf(result));
                try {
                    // A null or non-JSON result, or one without an integer status, throws; the
                    // catch below shows the failure and keeps the typed name.
                    JSONObject obg = new JSONObject(result);
                    // getInt is read again in each branch; a status outside 200, 105, 101, 102 and
                    // 103 matches nothing and leaves the panel as it was.
                    if (obg.getInt("status") == 200) {
                        response_layout.setVisibility(View.VISIBLE);
                        response_layout.setBackgroundColor(getResources().getColor(R.color.green));
                        txt_msg.setText(getString(R.string.sucessfullysending));
                        Utils.applyFont(NameRequest_Activity.this,txt_msg,"ZahraArabic-Regular.otf",android.graphics.Typeface.NORMAL);
                    } else if (obg.getInt("status") == 105) {
                        // Status 105 shows the red failure panel with the generic failure text,
                        // not the server's error message.
                        response_layout.setVisibility(View.VISIBLE);
                        // The value is discarded, but getString throws if "error" is missing,
                        // which sends control to the catch and skips clearing the input.
                        obg.getString("error");
                        response_layout.setBackgroundColor(getResources().getColor(R.color.red));
                        txt_msg.setText(getString(R.string.failedsending));
                        Utils.applyFont(NameRequest_Activity.this,txt_msg,"ZahraArabic-Regular.otf",android.graphics.Typeface.NORMAL);

                    }else if(obg.getInt("status") == 102){
                        // Statuses 102, 101 and 103 are only logged; no message is shown to the
                        // user, though the input is still cleared below.
                        String msg = obg.getString("error");
                        Log.d("error ", msg);
                    }else if(obg.getInt("status") == 101){
                        String msg = obg.getString("error");
                        Log.d("error ", msg);
                    }else if(obg.getInt("status") == 103){
                        String msg = obg.getString("error");
                        Log.d("error ", msg);
                    }

                } catch (Exception e) {
                    response_layout.setVisibility(View.VISIBLE);
                    response_layout.setBackgroundColor(getResources().getColor(R.color.red));
                    txt_msg.setText(getString(R.string.failedsending));
                    Utils.applyFont(NameRequest_Activity.this,txt_msg,"ZahraArabic-Regular.otf",android.graphics.Typeface.NORMAL);
                    return;
                }
                // Outside the try, so the input is cleared after every reply with a status,
                // refused ones included.
                edt_nameRequest.setText("");
            }
        }

        // execute runs onPreExecute and onPostExecute on the UI thread and doInBackground on a
        // worker thread.
        new SendPostReqAsyncTask().execute();
    }
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void showFilterPopup(View v) {
        // Anchored to the tapped more button so the menu opens beneath it.
        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_names_in_pic_, popup.getMenu());
        // Items are hidden by position, so 0, 3 and 4 refer to the order in menu_names_in_pic_;
        // reordering that menu changes which entries disappear.
        popup.getMenu().getItem(0).setVisible(false);
        popup.getMenu().getItem(3).setVisible(false);
        popup.getMenu().getItem(4).setVisible(false);

        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                // Dismissal by any means, including after an item click, re-enables the more
                // button.
                showPopupMenu = true;
            }
        });
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                String packageName = NameRequest_Activity.this.getPackageName();
                // Only share and rate are handled; any other id returns false and leaves the click
                // unhandled.
                switch (item.getItemId()) {
                    case R.id.share:
                        // Shares plain text holding the store page address built from this app's
                        // package name.
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + packageName);
                        startActivity(intent);
                        return true;
                    case R.id.rate:
                        try {
                            // Tries the store app's market scheme first; if no activity can handle
                            // it, falls back to the same page as a web address.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                        }
                        return true;
                    default:
                        return false;
                }
            }
        });

        popup.show();
    }
}
