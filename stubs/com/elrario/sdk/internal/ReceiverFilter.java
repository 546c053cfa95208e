// Stand-in for the discovery SDK's receiver filter (recognition is not rebuilt): accepts only the SDK's broadcast
// and hands its event to the receiver's callbacks.
package com.elrario.sdk.internal;

import android.content.Context;
import android.content.Intent;

import com.elrario.sdk.DiscoveryReceiver;
import com.elrario.sdk.FailureType;
import com.elrario.sdk.SessionType;
import com.elrario.sdk.dispatch.IntentDispatcher;
import com.elrario.sdk.parser.MatchProvider;

public final class ReceiverFilter {

    private ReceiverFilter() {
    }

    public static boolean isAccepted(Context context, Intent intent) {
        return IntentDispatcher.ACTION_DISCOVERY.equals(intent.getAction())
                && intent.hasExtra(IntentDispatcher.EXTRA_SESSION_TYPE);
    }

    public static void deliver(Intent intent, DiscoveryReceiver receiver) {
        SessionType session = SessionType.valueOf(intent.getStringExtra(IntentDispatcher.EXTRA_SESSION_TYPE));
        String event = String.valueOf(intent.getStringExtra(IntentDispatcher.EXTRA_EVENT));
        switch (event) {
            case IntentDispatcher.EVENT_READY:
                receiver.onReady();
                break;
            case IntentDispatcher.EVENT_SESSION_STARTED:
                receiver.onSessionStarted(session);
                break;
            case IntentDispatcher.EVENT_MATCH:
                receiver.onMatch(session, new MatchProvider(intent));
                break;
            case IntentDispatcher.EVENT_SESSION_ENDED:
                receiver.onSessionEnded(session);
                break;
            case IntentDispatcher.EVENT_FAILURE:
                receiver.onFailure(session, FailureType.valueOf(intent.getStringExtra(IntentDispatcher.EXTRA_FAILURE_TYPE)));
                break;
            default:
                break;
        }
    }
}
