/*
 * A MultiDex application that installs MultiDex when its base context is attached. On a
 * configuration change it sets widget_image to true in default preferences for each widget id that
 * the widget service lists.
 */
package com.cg.android.countdown;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.cg.android.countdown.util.CgUtils;
import com.cg.android.countdown.widget.CountdownAppWidgetService;

public class CountdownApplication extends MultiDexApplication {

    SharedPreferences.Editor editor;
    SharedPreferences sharedPreference;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        sharedPreference=PreferenceManager.getDefaultSharedPreferences(this);
        editor=sharedPreference.edit();
        CgUtils.showLog("CountdownApplication", "onConfigurationChanged +++++");
        // Each id gets its own key, e.g. id 7 sets widget_image7, and every put is committed
        // synchronously inside the loop.
        for(int appWidgetId:CountdownAppWidgetService.sAppWidgetIds){
            CgUtils.showLog("CountdownApplication",""+appWidgetId);
            editor.putBoolean("widget_image"+appWidgetId,true);
            editor.commit();
        }
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
