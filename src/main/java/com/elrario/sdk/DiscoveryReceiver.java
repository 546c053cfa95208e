/*
 * Base broadcast receiver for discovery events. onReceive acts only on intents that
 * ReceiverFilter.isAccepted approves: it stores the context, calls the onCreate hook, then passes
 * the intent and this receiver to ReceiverFilter.deliver. The session, match and failure callbacks
 * are empty, so subclasses override just the ones they need.
 */
package com.elrario.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elrario.sdk.core.SdkRegistry;
import com.elrario.sdk.internal.ReceiverFilter;
import com.elrario.sdk.parser.MatchProvider;

/**
 * The base implementation of a receiver which can be extended to handle the discovery broadcast
 * events. Subclasses override the callbacks they are interested in.
 */
public abstract class DiscoveryReceiver extends BroadcastReceiver {

  /**
   * Stays null until an accepted broadcast arrives, so getContext returns null before that.
   */
  private Context receiverContext = null;

  @Override
  public final void onReceive(Context context, Intent intent) {
    if (ReceiverFilter.isAccepted(context, intent)) {
      this.receiverContext = context;
      // onCreate runs before the intent reaches deliver, so a subclass can set up state from the
      // context first.
      this.onCreate(context);
      ReceiverFilter.deliver(intent, this);
    }
  }

  protected void onCreate(Context context) {}

  public final Context getContext() {
    return receiverContext;
  }

  public void onReady() {}

  /**
   * Goes to the shared discovery object from SdkRegistry.instance, not to this receiver.
   */
  public void addExtraParam(String key, String value) {
    SdkRegistry.instance.getDiscovery().addExtraParam(key, value);
  }

  public void clearParams() {
    SdkRegistry.instance.getDiscovery().clearParams();
  }

  public void onSessionStarted(SessionType sessionType) {}

  public void onMatch(SessionType sessionType, MatchProvider matchProvider) {}

  public void onSessionEnded(SessionType sessionType) {}

  public void onFailure(SessionType sessionType, FailureType failureType) {}

}
