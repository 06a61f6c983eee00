package com.galvolin.temperaturemonitor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyUsersNetwork
{
    private static final String TAG = "MyUsersNetwork";
    //web database utility vars
    static String databaseAction = "";
    static String app_name = "temperaturemonitor";
    static String pref_file_key = "com.galvolin." + app_name + ".myusersnetwork";
    static String key_local_an_date = "Local Announcement Date";

    //shared preferences variables
    static SharedPreferences mPrefs;
    static SharedPreferences.Editor mEditor;

    //announcement variables
    static String strEntrySetDate = "";
    static String strPID = "";
    static String strAppName = "";
    static String strAnTitle = "";
    static String strAnnouncement = "";
    static String strOptionPositive = "";
    static String strOptionNeutral = "";
    static String strOptionNegative = "";
    static String strAppPname = "";
    static String strAnWebpage = "";
    //main activity display board variables
    static String stEntrySetDate = "";
    static String stPID = "";
    static String stAppName = "";
    static String stTextviewTitle = "";
    static String stTextviewMsg = "";
    static String stAppPname = "";
    static String stAnWebpage = "";

    static TextView valueTV;
    static View relativeLayout;
    static ImageView myImage;


    protected static void checkAnnouncements(Context mycontext)
    {
        List<NameValuePair> params = new ArrayList<>();
        databaseAction = "retrieve specific record - announcement";
        params.add(new BasicNameValuePair("sDatabaseAction",databaseAction));
        params.add(new BasicNameValuePair("sAppName",app_name));

        //check for announcements to broadcast to users of this app
        //------------------------------------------------------------------
        //the task is an inner (non-static) class, so an instance of
        //MyUsersNetwork is needed to create it from this static method
        MyUsersNetwork myUsersNetwork = new MyUsersNetwork();
        //instantiate and execute CheckAnnouncementsTask
        MyLibVar.CATask = myUsersNetwork.new CheckAnnouncementsTask(params,mycontext);
        MyLibVar.CATask.execute("https://announcements.example/uploads/android-mun-dbu.php");
    }

    @SuppressLint("NewApi")
    protected static void checkMainActDisplayBoard(Context mycontext)
    {
        relativeLayout = ((MainActivity) mycontext).findViewById(R.id.mainRLayout);
        //create dynamic view in runtime instead of static view in
        //design for text view and image view
        valueTV = new TextView(mycontext);
        myImage = new ImageView(mycontext);

        List<NameValuePair> params = new ArrayList<>();
        databaseAction = "retrieve specific record - main act dispboard";
        params.add(new BasicNameValuePair("sDatabaseAction",databaseAction));
        params.add(new BasicNameValuePair("sAppName",app_name));

        //check main activity display board for announcement
        //------------------------------------------------------------------
        //the task is an inner (non-static) class, so an instance of
        //MyUsersNetwork is needed to create it from this static method
        MyUsersNetwork myUsersNetwork = new MyUsersNetwork();
        //instantiate and execute CheckMainActDisplayBoardTask
        MyLibVar.CMADBTask = myUsersNetwork.new CheckMainActDisplayBoardTask(params,mycontext);
        MyLibVar.CMADBTask.execute("https://announcements.example/uploads/android-mun-dbu.php");
    }

    ///////////////////////////////////////////////////////
    //CheckAnnouncementsTask
    ///////////////////////////////////////////////////////
    protected class CheckAnnouncementsTask extends AsyncTask<String,Void,String>
    {
        String resultJsonString;
        List<NameValuePair> mparams;
        Context mcontext;

        public CheckAnnouncementsTask(List<NameValuePair> params,Context context)
        {
            mparams = params;
            mcontext = context;
        }

        @Override
        protected String doInBackground(String... params)
        {
            //without a result, null is handed on and nothing is shown
            return MyDatabase.getHttpPost(mparams, params[0]);
        }

        @Override
        protected void onPostExecute(String result)
        {
            if (result != null)
            {
                resultJsonString = result;
                Log.d(TAG, "CheckAnnouncementsTask: " + "resultJsonString = " + resultJsonString);
                //initialize announcement variables
                strEntrySetDate = "";
                strPID = "";
                strAppName = "";
                strAnTitle = "";
                strAnnouncement = "";
                strOptionPositive = "";
                strOptionNeutral = "";
                strOptionNegative = "";
                strAppPname = "";
                strAnWebpage = "";

                try
                {
                    //parse the whole JSON response
                    JSONObject rootObj = new JSONObject(resultJsonString);
                    //extract the array of records
                    JSONArray list = rootObj.getJSONArray("list");
                    //if there is no announcement then output msg
                    if (list.length() < 1)
                    {
                        strAnnouncement = "No announcements";
                    }
                    //read every record; the last one wins
                    for (int i = 0; i < list.length(); i++)
                    {
                        JSONObject jsonObj = list.getJSONObject(i);

                        strEntrySetDate = jsonObj.getString("EntrySetDate");
                        strPID = jsonObj.getString("PID");
                        strAppName = jsonObj.getString("AppName");
                        strAnTitle = jsonObj.getString("AnTitle");
                        strAnnouncement = jsonObj.getString("Announcement");
                        strOptionPositive = jsonObj.getString("OptionPositive");
                        strOptionNeutral = jsonObj.getString("OptionNeutral");
                        strOptionNegative = jsonObj.getString("OptionNegative");
                        strAppPname = jsonObj.getString("AppPname");
                        strAnWebpage = jsonObj.getString("AnWebpage");
                    }
                    //open the announcement preference file
                    mPrefs = mcontext.getSharedPreferences(pref_file_key, Context.MODE_PRIVATE);
                    mEditor = mPrefs.edit();

                    //check announcement strings and if not empty then if dates are different
                    if (strAppName != null && strAppName.equals(app_name))
                    {
                        //check if the date the announcement is displayed is not equal to the
                        //date already remembered as in the last launch of the app
                        //only if dates are not the same, display the announcement
                        if (!strEntrySetDate.equals(""))
                        {
                            //check if there is value in the local storage
                            String inLocalDate = mPrefs.getString(key_local_an_date, null);
                            //if there is local value then
                            if (inLocalDate != null)
                            {
                                //check if json value from database is not equal to stored value
                                if(!strEntrySetDate.equals(inLocalDate))
                                {
                                    //save to sharedpreference
                                    mEditor.putString(key_local_an_date, strEntrySetDate);
                                    mEditor.commit();
                                    //run announcement AlertDialogue
                                    showUserDialog(mcontext);
                                }
                            } else
                            {
                                // then dialog was not run yet, so it should be saved and displayed
                                //save to sharedpreference
                                mEditor.putString(key_local_an_date, strEntrySetDate);
                                mEditor.commit();
                                //run announcement AlertDialogue
                                showUserDialog(mcontext);
                            }
                        }
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    ///////////////////////////////////////////////////////
    //CheckMainActDisplayBoardTask
    ///////////////////////////////////////////////////////
    @SuppressLint("NewApi")
    protected class CheckMainActDisplayBoardTask extends AsyncTask<String,Void,String>
    {
        String resultJsonString;
        List<NameValuePair> mparams;
        Context mcontext;

        public CheckMainActDisplayBoardTask(List<NameValuePair> params,Context context)
        {
            mparams = params;
            mcontext = context;
        }

        @Override
        protected String doInBackground(String... params)
        {
            //without a result, null is handed on and nothing is shown
            return MyDatabase.getHttpPost(mparams, params[0]);
        }

        @Override
        protected void onPostExecute(String result)
        {
            if (result != null)
            {
                resultJsonString = result;
                Log.d(TAG, "CheckMainActDisplayBoardTask: " + "resultJsonString = " + resultJsonString);
                //initialize announcement variables
                stEntrySetDate = "";
                stPID = "";
                stAppName = "";
                stTextviewTitle = "";
                stTextviewMsg = "";
                stAppPname = "";
                stAnWebpage = "";

                try
                {
                    //parse the whole JSON response
                    JSONObject rootObj = new JSONObject(resultJsonString);
                    //extract the array of records
                    JSONArray list = rootObj.getJSONArray("list");
                    //if there is no announcement then output msg
                    if (list.length() < 1)
                    {
                        stTextviewMsg = "No announcements";
                    }
                    //read every record; the last one wins
                    for (int i = 0; i < list.length(); i++)
                    {
                        JSONObject jsonObj = list.getJSONObject(i);

                        stEntrySetDate = jsonObj.getString("EntrySetDate");
                        stPID = jsonObj.getString("PID");
                        stAppName = jsonObj.getString("AppName");
                        stTextviewTitle = jsonObj.getString("TextviewTitle");
                        stTextviewMsg = jsonObj.getString("TextviewMsg");
                        stAppPname = jsonObj.getString("AppPname");
                        stAnWebpage = jsonObj.getString("AnWebpage");
                    }

                    //check announcement strings and if not empty
                    if (stAppName != null && stAppName.equals(app_name))
                    {
                        if (!stTextviewMsg.equals(""))
                        {
                            valueTV.setText(Html.fromHtml("<b>" + stTextviewTitle + "</b><br /><br />" + stTextviewMsg));
                            //dynamically add id to the view created
                            valueTV.setId(HigherAPICode.generateViewId());
                            //set padding to view
                            valueTV.setPadding(5, 5, 5, 5);
                            //set text to align to center
                            valueTV.setGravity(Gravity.CENTER);
                            //setup layout parameters for this new view
                            RelativeLayout.LayoutParams valueTVParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                    RelativeLayout.LayoutParams.WRAP_CONTENT);
                            valueTVParams.setMargins(0, 0, 0, 30);
                            valueTVParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            //place the view below mainPBSpinWheel so the views do not overlap
                            valueTVParams.addRule(RelativeLayout.BELOW, R.id.mainPBSpinWheel);
                            //apply this layout parameters
                            valueTV.setLayoutParams(valueTVParams);
                            //setting movement method without which you CANNOT scroll the text
                            valueTV.setMovementMethod(new ScrollingMovementMethod());
                            //setBackground is only available from API 16, older versions use setBackgroundDrawable
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                valueTV.setBackgroundDrawable(mcontext.getResources().getDrawable(R.drawable.textview_border));
                            } else {
                                valueTV.setBackground(mcontext.getResources().getDrawable(R.drawable.textview_border));
                            }
                            //add the view
                            ((RelativeLayout) relativeLayout).addView(valueTV);
                        } else
                        { //without a message the title holds the image URL: download and display the image
                            MyUsersNetwork.DownloadImageTask downloadImageTask =  new MyUsersNetwork.DownloadImageTask();
                            downloadImageTask.execute(stTextviewTitle);
                        }
                    }

                    valueTV.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View arg0) {
                            //this is for textview
                            if (!stAppPname.equals("")) {
                                Intent intent;
                                // open the Play Store app if installed, else the Play Store web page
                                if(!MyUsersNetwork.isPackageInstalled(mcontext,"com.google.market") &&
                                        !MyUsersNetwork.isPackageInstalled(mcontext,"com.android.vending"))
                                {
                                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + stAppPname));
                                }
                                else
                                {
                                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + stAppPname));
                                }
                                mcontext.startActivity(intent);
                            } else if (!stAnWebpage.equals("")) {
                                /** Open the announced web page */
                                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(stAnWebpage));
                                mcontext.startActivity(webIntent);
                            }
                        }
                    });
                    myImage.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View arg0) {
                            //this is for imageview
                            if (!stAppPname.equals("")) {
                                Intent intent;
                                // open the Play Store app if installed, else the Play Store web page
                                if(!MyUsersNetwork.isPackageInstalled(mcontext,"com.google.market") &&
                                        !MyUsersNetwork.isPackageInstalled(mcontext,"com.android.vending"))
                                {
                                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + stAppPname));
                                }
                                else
                                {
                                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + stAppPname));
                                }
                                mcontext.startActivity(intent);
                            } else if (!stAnWebpage.equals("")) {
                                /** Open the announced web page */
                                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(stAnWebpage));
                                mcontext.startActivity(webIntent);
                            }
                        }
                    });

                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    //get bitmap from URL
    //------------------------------------------------------------------
    protected static Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return bitmap;
        } catch (IOException e) {
            // Log exception
            e.printStackTrace();
            return null;
        }
    }

    public static Drawable drawableFromUrl(Context context, String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.connect();
        InputStream input = connection.getInputStream();
        Bitmap bitmap = BitmapFactory.decodeStream(input);
        input.close();
        connection.disconnect();
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    ///////////////////////////////////////////////////////
    //DownloadImageTask
    ///////////////////////////////////////////////////////
    protected static class DownloadImageTask extends AsyncTask<String,Void,Bitmap>
    {
        protected Bitmap doInBackground(String... urls)
        {
            //without a bitmap, null is handed on and nothing is shown
            return getBitmapFromURL(urls[0]);
        }

        protected void onPostExecute(Bitmap myBitmap)
        {
            int mywidth = 0;

            if(myBitmap != null)
            {
                double scaleImgWidth=0.75;

                try
                {
                    mywidth = relativeLayout.getWidth();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    return;
                }

                //use the computed width to define width of image
                final int maxImageWidth = (int) (mywidth * scaleImgWidth);
                //set an image bitmap
                if (myBitmap == null) return;

                try
                {
                    myImage.setImageBitmap(myBitmap);
                    myImage.setAdjustViewBounds(true);
                    myImage.setMaxWidth(maxImageWidth);
                    //dynamically set and add id to the view created
                    myImage.setId(HigherAPICode.generateViewId());
                    //setup layout parameters for this new view
                    RelativeLayout.LayoutParams myImageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    myImageParams.setMargins(0, 0, 0, 30);
                    myImageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    //place the view below mainPBSpinWheel so the views do not overlap
                    myImageParams.addRule(RelativeLayout.BELOW, R.id.mainPBSpinWheel);
                    //apply this layout parameters
                    myImage.setLayoutParams(myImageParams);
                    //add the view
                    ((RelativeLayout) relativeLayout).addView(myImage);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }

            }
        }
    }

    public static void showUserDialog(final Context context)
    {
        // setting AlertDialog properties
        AlertDialog.Builder announceDialog = new AlertDialog.Builder(context);
        announceDialog.setTitle(strAnTitle);
        announceDialog.setMessage(strAnnouncement);

        //each button is only added when the announcement defines a label for it

        if(!strOptionNegative.equals(""))
        {
            // Add negative button to the alert window with an OnClickListener
            announceDialog.setNegativeButton(strOptionNegative, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                clearSharedPreferences(context);
                }
            });
        }

        if(!strOptionNeutral.equals(""))
        {
            // Add neutral button to the alert window with an OnClickListener
            announceDialog.setNeutralButton(strOptionNeutral, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    //open the announced app in the Play Store, else the announced web page
                    if (!strAppPname.equals("")) {
                        Intent intent;
                        // open the Play Store app if installed, else the Play Store web page
                        if(!isPackageInstalled(context,"com.google.market") &&
                            !isPackageInstalled(context,"com.android.vending"))
                        {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + strAppPname));
                        }
                        else
                        {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + strAppPname));
                        }
                        context.startActivity(intent);
                    } else if (!strAnWebpage.equals("")) {
                        /** Open the announced web page */
                        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(strAnWebpage));
                        context.startActivity(webIntent);
                    }
                }
            });
        }

        if(!strOptionPositive.equals(""))
        {
            // Add positive button to the alert window with an OnClickListener
            announceDialog.setPositiveButton(strOptionPositive, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                //this just closes the dialogue thus no action needed here
                }

            });
        }

        announceDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
            clearSharedPreferences(context);
            }
        });

        // Create and show the alert dialog
        AlertDialog myDialog = announceDialog.create();
        myDialog.show();
    }

    private static void clearSharedPreferences(Context mycontext)
    {
        //open the announcement preference file
        mPrefs = mycontext.getSharedPreferences(pref_file_key, Context.MODE_PRIVATE);
        mEditor = mPrefs.edit();
        //remove only the remembered announcement date so the announcement shows again
        if(!strAnnouncement.equals("")){mEditor.remove(key_local_an_date);}
        mEditor.commit();
    }

    //check if this app package is installed in the users instrument
    protected static boolean isPackageInstalled(Context mcontext, String packagename)
    {
        try
        {
            mcontext.getApplicationContext().getPackageManager().getPackageInfo(packagename, 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }
}
