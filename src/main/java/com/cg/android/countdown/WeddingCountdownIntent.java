/*
 * Static factories for the Intents behind the feedback, rating, ad-removal and social-page
 * actions. The feedback Intent is an ACTION_SEND email with a fixed recipient, a fixed subject and
 * an HTML body carrying a version code. The others are ACTION_VIEW Intents for market or web URIs.
 * Callers start the returned Intents themselves.
 */
package com.cg.android.countdown;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Html;

public class WeddingCountdownIntent {

    private static final String FEEDBACK_EMAIL_ID = "feedback@appmaker.example";
    private static final String FEEDBACK_SUBJECT = "Feedback for Countdown Widget - Android";
    private static SharedPreferences sharedPreferences;



    public static Intent getIntentForSendUsFeedback(Context context) {
        String version;
        int code;

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // The version text is this fixed code as a string, not a value read from the installed
        // package.
        code = 16322;
        version = String.valueOf(code);
        String[] emailList = {FEEDBACK_EMAIL_ID};
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, emailList);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, FEEDBACK_SUBJECT);
        String emailBody = "<br><br><br>App Version: " + version +
                "<br><br>Provided by: <a href=\"https://play.google.com/store/apps/details?id=com.cg.android.countdown\">Countdown Widget</a>";
        // Html.fromHtml turns the markup into styled text, so each <br> becomes a line break and
        // the anchor becomes a link span.
        emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("" + emailBody));
        emailIntent.setType("plain/text");
        return emailIntent;
    }

    public static Intent getIntentForRateUsOnTheAppStore() {
        return new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.cg.android.countdown"));
    }

    public static Intent getIntentForRemovAdBanner() {
        // Points to the store page of the separate paid package, not this app.
        return new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.cg.android.countdown.paid"));
    }

    public static Intent getIntentForSevenLogicFbpage() {
        return new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.facebook.com/AppMakerPage"));
    }

}
