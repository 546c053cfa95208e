// Stand-in for the discovery SDK's dispatcher (recognition is not rebuilt): turns an intent handed to
// DiscoveryService into the SDK's broadcast, stamped with the current session type.
package com.elrario.sdk.dispatch;

import android.content.Context;
import android.content.Intent;

import com.elrario.sdk.ElrarioSDK;

/**
 * The intent carries EXTRA_EVENT (one of the EVENT_ values), EXTRA_FAILURE_TYPE (a FailureType name) for a
 * failure, and for a match "type" (an EMatchType name) with the match's fields under their own names
 * ("title", "serieTitle", "channel", "brand", "url", ...; see MatchProvider).
 */
public final class IntentDispatcher {

    public static final String ACTION_DISCOVERY = "com.elrario.sdk.action.DISCOVERY";
    public static final String EXTRA_EVENT = "event";
    public static final String EXTRA_SESSION_TYPE = "sessionType";
    public static final String EXTRA_FAILURE_TYPE = "failureType";
    public static final String EVENT_READY = "ready";
    public static final String EVENT_SESSION_STARTED = "sessionStarted";
    public static final String EVENT_MATCH = "match";
    public static final String EVENT_SESSION_ENDED = "sessionEnded";
    public static final String EVENT_FAILURE = "failure";

    private final Context context;

    private IntentDispatcher(Context context) {
        this.context = context;
    }

    public static IntentDispatcher getInstance(Context context) {
        return new IntentDispatcher(context.getApplicationContext());
    }

    public void dispatch(Intent intent) {
        Intent broadcast = new Intent(ACTION_DISCOVERY).setPackage(context.getPackageName());
        if (intent.getExtras() != null) {
            broadcast.putExtras(intent.getExtras());
        }
        broadcast.putExtra(EXTRA_SESSION_TYPE, ElrarioSDK.getInstance().getSessionType().name());
        context.sendBroadcast(broadcast);
    }
}
