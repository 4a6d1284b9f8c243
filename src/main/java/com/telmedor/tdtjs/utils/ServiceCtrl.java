/*
 * Reports four kinds of usage events to the server: location, app state, search keywords and
 * package downloads. Each method fills an entity with the same common fields (user id from
 * GlobalVar, Wi-Fi MAC, model and release string, and a current timestamp) plus its own fields. It
 * then serializes the entity to JSON with Gson, encodes it as UTF-8 and posts it asynchronously to
 * the matching GlobalVar endpoint with a ten-second timeout. Calls return before the request
 * finishes, and the outcome is only logged, with no result passed back and no retry.
 */
package com.telmedor.tdtjs.utils;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.telmedor.tdtjs.entities.AppState;
import com.telmedor.tdtjs.entities.PackageDownLoad;
import com.telmedor.tdtjs.entities.SrchKey;
import com.telmedor.tdtjs.entities.UserLoc;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.sql.Date;
import java.text.SimpleDateFormat;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

public class ServiceCtrl {
    /**
     * GlobalVar supplies the user id, the device details and every endpoint URL, so changes to its
     * webRoot or USERID affect the requests sent after them.
     */
    private GlobalVar g;
    private Gson gson = new Gson();
    /**
     * The context is used both to read the Wi-Fi MAC and as the context argument passed to each
     * post.
     */
    private Context con;
    /**
     * A single formatter per instance gives every event the same local-time layout, for example
     * "2020-01-02 03:04:05".
     */
    private SimpleDateFormat formatter;

    public ServiceCtrl(GlobalVar _g,Context _con) {
        this.g = _g;
        this.con = _con;
        formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * x and y are copied unchanged into the location entity; the code makes no check on their
     * range or coordinate system.
     */
    public void sendLocRequest(double x, double y){
        UserLoc userLoc = new UserLoc();
        // java.sql.Date extends java.util.Date and keeps the full millisecond value, so the
        // formatter still prints the time of day, not just the date.
        Date curDate = new Date(System.currentTimeMillis());
        String nowDateString = formatter.format(curDate);
        userLoc.username = g.USERID;
        userLoc.mac = g.getLocalMacAddressFromWifiInfo(con);
        userLoc.device_version = g.getAndroidVersion();
        userLoc.time = nowDateString;
        userLoc.x = x;
        userLoc.y = y;

        // Gson serializes the entity's fields, so the JSON keys follow the UserLoc field names
        // such as device_version.
        String jsonString = gson.toJson(userLoc);
        try {
            // getBytes(String) declares UnsupportedEncodingException, which is why the catch below
            // is required even though the Java platform always supports UTF-8.
            ByteArrayEntity entity = new ByteArrayEntity(jsonString.getBytes("UTF-8"));
            AsyncHttpClient asyn = new AsyncHttpClient();
            // 10000 ms gives each request a ten-second limit before the failure callback runs.
            asyn.setTimeout(10000);
            // Sends the body with the content type application/json; both callbacks only log, so a
            // failed report is dropped.
            asyn.post(con, g.getLocUrl(), entity, "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    Log.i("ServiceCtrl", "Loc Success");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    Log.i("ServiceCtrl", "Loc Fail");
                }
            });
        }catch (UnsupportedEncodingException e){
            // Reached only if the encoding step throws, in which case nothing is sent.
            Log.i("ServiceCtrl", "Loc Fail");
        }
    }

    /**
     * The state code is passed through unchanged as state_type; its meaning is set by the callers
     * and the server.
     */
    public void sendAppStateRequest(int state){
        AppState appState = new AppState();
        Date curDate = new Date(System.currentTimeMillis());
        String nowDateString = formatter.format(curDate);
        appState.username = g.USERID;
        appState.mac = g.getLocalMacAddressFromWifiInfo(con);
        appState.device_version = g.getAndroidVersion();
        appState.time = nowDateString;
        appState.state_type = state;

        String jsonString = gson.toJson(appState);
        try {
            ByteArrayEntity entity = new ByteArrayEntity(jsonString.getBytes("UTF-8"));
            AsyncHttpClient asyn = new AsyncHttpClient();
            asyn.setTimeout(10000);
            asyn.post(con, g.getStateUrl(), entity, "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    Log.i("ServiceCtrl", "State Success");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    Log.i("ServiceCtrl", "State Fail");
                }
            });
        }catch (UnsupportedEncodingException e){
            Log.i("ServiceCtrl", "State Fail");
        }
    }

    /**
     * info_type and keyWord go into the SrchKey entity as given, and a null keyword is left for
     * Gson to handle.
     */
    public void sendSrchKeyRequest(int info_type,String keyWord){
        SrchKey srchKey = new SrchKey();
        Date curDate = new Date(System.currentTimeMillis());
        String nowDateString = formatter.format(curDate);
        srchKey.username = g.USERID;
        srchKey.mac = g.getLocalMacAddressFromWifiInfo(con);
        srchKey.device_version = g.getAndroidVersion();
        srchKey.time = nowDateString;
        srchKey.keyword = keyWord;
        srchKey.info_type = info_type;

        String jsonString = gson.toJson(srchKey);
        try {
            ByteArrayEntity entity = new ByteArrayEntity(jsonString.getBytes("UTF-8"));
            AsyncHttpClient asyn = new AsyncHttpClient();
            asyn.setTimeout(10000);
            asyn.post(con, g.getInfoUrl(), entity, "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    Log.i("ServiceCtrl", "SrchKey Success");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    Log.i("ServiceCtrl", "SrchKey Fail");
                }
            });
        }catch (UnsupportedEncodingException e){
            Log.i("ServiceCtrl", "SrchKey Fail");
        }
    }

    /**
     * The version and type are reported as plain ints under package_version and package_type, and
     * are posted to the package endpoint.
     */
    public void sendPackageRequest(int package_version, int package_type){
        PackageDownLoad packageDownLoad = new PackageDownLoad();
        Date curDate = new Date(System.currentTimeMillis());
        String nowDateString = formatter.format(curDate);
        packageDownLoad.username = g.USERID;
        packageDownLoad.mac = g.getLocalMacAddressFromWifiInfo(con);
        packageDownLoad.device_version = g.getAndroidVersion();
        packageDownLoad.time = nowDateString;
        packageDownLoad.package_version = package_version;
        packageDownLoad.package_type = package_type;

        String jsonString = gson.toJson(packageDownLoad);
        try {
            ByteArrayEntity entity = new ByteArrayEntity(jsonString.getBytes("UTF-8"));
            AsyncHttpClient asyn = new AsyncHttpClient();
            asyn.setTimeout(10000);
            asyn.post(con, g.getPackageUrl(), entity, "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    Log.i("ServiceCtrl", "PackageDownLoad Success");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    Log.i("ServiceCtrl", "PackageDownLoad Fail");
                }
            });
        }catch (UnsupportedEncodingException e){
            Log.i("ServiceCtrl", "PackageDownLoad Fail");
        }
    }
}
