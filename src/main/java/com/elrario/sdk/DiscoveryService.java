/*
 * Handles each intent on the IntentService worker thread. It initializes SdkRegistry with this
 * service and starts SdkInitializer. It then logs an event, passes the intent to IntentDispatcher,
 * and logs a second event. The service name and event strings are built at run time by
 * decodeString from the encodedStrings table.
 */
package com.elrario.sdk;

import android.app.IntentService;
import android.content.Intent;

import com.elrario.sdk.core.SdkRegistry;
import com.elrario.sdk.dispatch.IntentDispatcher;
import com.elrario.sdk.internal.SdkInitializer;
import com.elrario.sdk.tracking.EventTracker;

/**
 * An {@link IntentService} that hands incoming intents to the SDK's intent dispatcher.
 */
public final class DiscoveryService extends IntentService {
private static final byte[] encodedStrings={125,113,106,-64,-37,-10,16,-12,-7,17,-13,-7,38,-18,-13,-4,13,6,-2,-1,19,-17,-2,-12,2,-3,4,7,-15,15,1};private static int decodeKey=207;

  public DiscoveryService() {
    // The worker thread name comes from the same decodeString call that supplies the first log
    // argument.
    super(decodeString(encodedStrings[30]-1, encodedStrings[20], encodedStrings[30]-1).intern());
  }

  @Override
  protected final void onHandleIntent(Intent intent) {
    // Registry init and initializer start are repeated for every intent, always ahead of dispatch.
    SdkRegistry.instance.init(this);
    SdkInitializer.instance.start();
    EventTracker.log(decodeString(encodedStrings[30]-1, encodedStrings[20], encodedStrings[30]-1).intern(), decodeString(47,encodedStrings[26],decodeKey&59&0x3B).intern());
    IntentDispatcher.getInstance(this).dispatch(intent);
    // If dispatch throws, this second log call is skipped.
    EventTracker.log(decodeString(encodedStrings[30]-1, encodedStrings[20], encodedStrings[30]-1).intern(), decodeString(31,encodedStrings[30]-1,encodedStrings[27]).intern());
  }
  // Rebuilds an obfuscated string from the encoded table.
  private static String decodeString(int i, int j, int k)
  {
    // Output length is 16-k, so k must be below 16. A length of zero fails on the first store, and
    // a negative length throws NegativeArraySizeException.
    final int length=16-k;
    final byte[] table=encodedStrings;
    byte[] decoded=new byte[length];
    final int last=length-1;
    // The first byte is i+68. Each later byte subtracts the next table entry, and the first entry
    // read is at index 23-j because index is incremented before use.
    for(int index=22-j,value=i+68,pos=-1;;)
    {
      pos++;
      decoded[pos]=(byte)value;
      if(pos==last)
      {
        break;
      }
      index++;
      value-=table[index];
    }
    // This String constructor turns each byte into a char whose high byte is 0.
    return new String(decoded,0);
  }
}
