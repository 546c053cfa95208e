// Stand-in for the discovery SDK's initializer (recognition is not rebuilt): the first start announces the SDK ready.
package com.elrario.sdk.internal;

import android.content.Intent;

import com.elrario.sdk.core.SdkRegistry;
import com.elrario.sdk.dispatch.IntentDispatcher;

public final class SdkInitializer {

    public static final SdkInitializer instance = new SdkInitializer();
    private boolean started;

    private SdkInitializer() {
    }

    public synchronized void start() {
        if (!started) {
            started = true;
            IntentDispatcher.getInstance(SdkRegistry.instance.getContext())
                    .dispatch(new Intent().putExtra(IntentDispatcher.EXTRA_EVENT, IntentDispatcher.EVENT_READY));
        }
    }
}
