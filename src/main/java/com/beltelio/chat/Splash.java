/*
 * Launch screen. It sets up the image loader, resets per-session preference flags, and records
 * half the screen size for other screens. It writes first-install share-dialog settings once.
 * After 1500 ms it opens Login and finishes. The delayed launch is cancelled if the activity is
 * destroyed first.
 */
package com.beltelio.chat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;

import androidx.fragment.app.FragmentActivity;

import com.beltelio.R;
import com.beltelio.activity.Login;
import com.beltelio.chat.utility.PreferenceConstants;
import com.beltelio.chat.utility.SharedPrefrence;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class Splash extends FragmentActivity {
    private static final String TAG = "SPLASH";
    /**
     * The delay in milliseconds before Login opens.
     */
    private static int SPLASH_TIME_OUT = 1500;
    private final Handler handler = new Handler();
    SharedPrefrence share;
    /**
     * Static so other classes can read them after this screen finishes. Each holds half the
     * display size in pixels.
     */
    public static int screenWidth, screenHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);

        initImageLoader(Splash.this);

        share = SharedPrefrence.getInstance(this);

        // The tab index and session flags are reset on every launch, so state from a previous run
        // does not carry over.
        PreferenceConstants.tab = 0;
        share.setValue(SharedPrefrence.evapEnabled, SharedPrefrence.FALSE);

        // The minute and second counters restart at "0", and the sync and fetch requests are
        // cleared to "false".
        share.setValue(SharedPrefrence.mMintute, "0");
        share.setValue(SharedPrefrence.mSec, "0");
        share.setValue(SharedPrefrence.GROUP_SYNCING_REQUEST, "false");
        share.setValue(SharedPrefrence.SYNCING_REQUEST, "false");
        share.setValue(SharedPrefrence.FETCH_USER_REQUEST, "false");

        // The share dialog's settings (MatchlistFragment.checkAppViewCount), written on the first start only.
        SharedPreferences settings = getSharedPreferences("installation_data", 0); // 0 - for private mode
        // The showDialog key marks whether the settings were already written, so later launches
        // keep any changed values.
        if (!settings.contains("showDialog")) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("showDialog", "true");
            editor.putString("minCount", String.valueOf(getResources().getInteger(R.integer.share_min_count)));
            editor.putString("midCount", String.valueOf(getResources().getInteger(R.integer.share_mid_count)));
            editor.putString("maxCount", String.valueOf(getResources().getInteger(R.integer.share_max_count)));
            // commit writes synchronously before the launch continues.
            editor.commit();
        }

        // Login opens 1500 ms after onCreate, unless this screen is closed first (onDestroy).
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkLogin();
            }
        }, SPLASH_TIME_OUT);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenHeight = displaymetrics.heightPixels;
        screenWidth = displaymetrics.widthPixels;
        // Halved after reading. For example, a 1080 x 1920 display gives screenWidth 540 and
        // screenHeight 960.
        screenHeight = screenHeight / 2;
        screenWidth = screenWidth / 2;
    }

    /**
     * Always opens Login, whatever the login flag. finish removes the splash from the back stack.
     */
    public void checkLogin() {
        Intent intent = new Intent(this, Login.class);
        startActivity(intent);
        finish();

    }

    /**
     * Returns true only when xmpp_logged_in holds exactly "true".
     */
    public boolean getLogin() {

        if (share.getValue("xmpp_logged_in").equals("true")) {
            return true;
        }

        else

        {
            return false;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Removing every pending callback stops checkLogin from opening Login after the activity
        // is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    /**
     * Configures the global ImageLoader, so it must run before images are loaded. It uses a disk
     * cache in the app's own cache directory with MD5 file names, one in-memory size per image,
     * below-normal thread priority, and newest-first (LIFO) task order.
     */
    public static void initImageLoader(Context context) {
        File cacheDir = StorageUtils.getOwnCacheDirectory(context, "nudeCache");

        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCache(new UnlimitedDiskCache(cacheDir));

        config.tasksProcessingOrder(QueueProcessingType.LIFO);

        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB

        config.writeDebugLogs();
        ImageLoader.getInstance().init(config.build());
    }
}
