package com.beltelio.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Activities, of this or other apps, that answer an action (such as the in-call plugin action),
 * with the meta-data they declare.
 */
public class ExtraPlugins {

    public static class DynActivityPlugin {
        private final CharSequence name;
        private final Intent intent;
        private final Bundle metaData;

        DynActivityPlugin(CharSequence name, Intent intent, Bundle metaData) {
            this.name = name;
            this.intent = intent;
            this.metaData = metaData;
        }

        public CharSequence getName() {
            return name;
        }

        /** A new intent for the activity each time. */
        public Intent getIntent() {
            // A copy each call, so extras or flags a caller adds never reach the stored intent.
            return new Intent(intent);
        }

        public int getMetaDataInt(String key, int defaultValue) {
            // An activity that declares no meta-data has a null bundle and gets the default, as
            // for a missing key.
            return metaData == null ? defaultValue : metaData.getInt(key, defaultValue);
        }
    }

    /** The activities that answer the action, by component name. */
    public static Map<String, DynActivityPlugin> getDynActivityPlugins(Context context, String action) {
        Map<String, DynActivityPlugin> plugins = new HashMap<>();
        PackageManager packageManager = context.getPackageManager();
        // Without GET_META_DATA, activityInfo.metaData is null for every activity found.
        for (ResolveInfo resolved : packageManager.queryIntentActivities(new Intent(action), PackageManager.GET_META_DATA)) {
            // An explicit intent for the one component that resolved, keeping the action.
            Intent intent = new Intent(action).setClassName(resolved.activityInfo.packageName, resolved.activityInfo.name);
            // Keyed by package/class, so two activities of one app stay apart, and a component
            // listed twice keeps its last entry.
            plugins.put(resolved.activityInfo.packageName + "/" + resolved.activityInfo.name,
                    new DynActivityPlugin(resolved.loadLabel(packageManager), intent, resolved.activityInfo.metaData));
        }
        return plugins;
    }
}
