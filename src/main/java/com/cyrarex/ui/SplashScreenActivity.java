/*
 * Collects the app version, the secure Android ID and the screen size into GlobalVar. It then
 * requests an access token and opens MainHomeActivity one second after the request ends, whether
 * or not it succeeded. The GlobalVar writes in onCreate must come before the token URL is built,
 * because GetJson.GetDeviceInfo reads Device_ID and appVersion. A parsed response stores the token
 * and its timing in GlobalVar for other screens to read; a failed request or empty body leaves
 * those fields unchanged.
 */
package com.cyrarex.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Display;
import android.view.WindowManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.cyrarex.common.ParentActivity;
import com.cyrarex.model.AccessTokenItem;
import com.cyrarex.utils.AccessToken;
import com.cyrarex.utils.CommonUtil;
import com.cyrarex.utils.GetJson;
import com.cyrarex.utils.GlobalVar;
import com.cyrarex.utils.LogUtils;

import cz.msebera.android.httpclient.Header;
import org.json.JSONObject;

import vn.dordevia.tv.R;

public class SplashScreenActivity extends ParentActivity {

    @SuppressLint("NewApi")
    @TargetApi(9)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        // get app version
        GlobalVar.appVersion = CommonUtil.getAppVersion(this);
        // get device id
        GlobalVar.Device_ID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        // get screen size
        WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        GlobalVar.screen_width = size.x;
        GlobalVar.screen_height = size.y;

        AccessToken at = new AccessToken();
        // The timestamp string comes from the same AccessToken instance whose GetToken value
        // becomes the md5 parameter of the URL.
        GetAccessTokenJson(GetJson.GetAccessToken(at, Long.toString(at.Time()), GetJson.GetDeviceInfo()));

    }

    private void gotoHome() {
        // new Handler() uses the looper of the thread that calls gotoHome, so that thread must
        // have one.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                Intent mainIntent = new Intent(SplashScreenActivity.this, MainHomeActivity.class);
                SplashScreenActivity.this.startActivity(mainIntent);
                // finish removes the splash from the back stack, so Back from the home screen does
                // not return here.
                SplashScreenActivity.this.finish();
            }
        }, 1000);
    }

    public void GetAccessTokenJson(String url)
    {
        AsyncHttpClient client = new AsyncHttpClient();
        // Both callbacks end in gotoHome, so navigation does not wait for a valid token.
        client.post(url, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,String output) {
                if(output!=null && !output.equals("")){
                    try{
                        // optJSONObject yields null if "data" is missing or is not an object; any
                        // exception from parsing or building the item is caught below and only
                        // logged.
                        JSONObject mJsonObject = new JSONObject(output).optJSONObject("data");
                        AccessTokenItem item = new AccessTokenItem(mJsonObject);
                        GlobalVar.accessToken = item.mAccessToken;
                        GlobalVar.timeExpired = item.mTimeExpire;
                        GlobalVar.timeDurationToken = item.mTimeDuration;
                        GlobalVar.currentTime = System.currentTimeMillis();
                        // timeCheckToken is set 10000 below the token duration; for example, a
                        // duration of 3600000 gives 3590000.
                        GlobalVar.timeCheckToken = GlobalVar.timeDurationToken - 10000;
                    } catch (Exception e){
                        LogUtils.e( "SplashScreenActivity: Parse token " + e.getMessage());
                    }

                }

                gotoHome();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
                LogUtils.e( "SplashScreenActivity: Request token " + throwable.getMessage());

                gotoHome();
            }
        });
    }
}
