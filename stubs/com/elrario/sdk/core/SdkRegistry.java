// Stand-in for the discovery SDK's registry (recognition is not rebuilt): holds the context and the discovery params.
package com.elrario.sdk.core;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SdkRegistry {

    public static final SdkRegistry instance = new SdkRegistry();

    private final Discovery discovery = new Discovery();
    private Context context;

    private SdkRegistry() {
    }

    public synchronized void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public synchronized Context getContext() {
        return context;
    }

    public Discovery getDiscovery() {
        return discovery;
    }

    /** Extra params that recognition requests carry (recognition itself is not rebuilt). */
    public static final class Discovery {

        private final Map<String, String> params = new ConcurrentHashMap<>();

        public void addExtraParam(String key, String value) {
            params.put(key, value);
        }

        public void clearParams() {
            params.clear();
        }
    }
}
