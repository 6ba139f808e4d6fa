// Stand-in for Google Mobile Ads (not served here): an interstitial that "loads" a blank ad at
// once, shows it as a full-screen dialog and closes it after a moment, so that the app's
// onAdLoaded, onAdOpened and onAdClosed paths run. No ad network is contacted; with no network
// connected the load fails, as the real one's does (onAdFailedToLoad, network error 2).
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

public class InterstitialAd {

    static final long SHOWN_MS = 2000;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener = new AdListener() {
    };
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** The listener may be set after this call, so the event comes on the next turn of the looper. */
    public void loadAd(AdRequest request) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        handler.post(() -> {
            if (network == null || !network.isConnected()) {
                listener.onAdFailedToLoad(2);
                return;
            }
            loaded = true;
            listener.onAdLoaded();
        });
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        Dialog ad = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView blank = new TextView(context);
        blank.setText("Advertisement");
        ad.setContentView(blank);
        ad.setOnDismissListener(d -> listener.onAdClosed());
        ad.show();
        listener.onAdOpened();
        handler.postDelayed(ad::dismiss, SHOWN_MS);
    }
}
