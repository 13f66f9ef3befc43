// Stand-in for the Nimbus ad SDK's NimbusAdManager, not the real one: renders a plain placeholder ad.
package com.adsbynimbus;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.adsbynimbus.openrtb.request.User;
import com.adsbynimbus.render.AdController;
import com.adsbynimbus.render.AdEvent;
import com.adsbynimbus.request.NimbusRequest;
import com.adsbynimbus.request.NimbusResponse;

public class NimbusAdManager {
    // The length of the stand-in's video ad.
    public static final long VIDEO_MS = 15000;
    private static User user;

    public interface Listener {
        void onAdResponse(NimbusResponse nimbusResponse);

        void onAdRendered(AdController controller);

        void onError(NimbusError error);
    }

    public static void setUser(User user) {
        NimbusAdManager.user = user;
    }

    // Logs the request and answers later on the main thread, as the real SDK does. Offline, no ad is served.
    // Interstitials over Wi-Fi get a video ad, which ends after VIDEO_MS, or fails if the connection is lost by then.
    public void showAd(final NimbusRequest request, final ViewGroup container, final Listener listener) {
        Log.i("Nimbus", "Ad request '" + request.position + "': consent=" + user.ext.consent + ", did_consent=" + user.ext.did_consent);
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                NetworkInfo network = activeNetwork(container);
                // Whether an ad is served depends only on the key from Nimbus.initialize, a
                // non-empty position and a connected network; no request leaves the device, unlike
                // the real SDK, which asks its ad server.
                if (Nimbus.apiKey == null || request.position.isEmpty() || network == null || !network.isConnected()) {
                    listener.onError(new NimbusError("No ad for position '" + request.position + "'"));
                    return;
                }
                // The type is chosen here from the request and network type, whereas the real SDK
                // takes it from the auction response.
                boolean video = request.format == null && network.getType() == ConnectivityManager.TYPE_WIFI;
                listener.onAdResponse(new NimbusResponse(video ? "video" : "static"));

                TextView ad = new TextView(container.getContext());
                boolean personalised = user == null || user.ext.did_consent == null || user.ext.did_consent != 0;
                ad.setText(personalised ? "Ad" : "Ad (non-personalised)");
                ad.setGravity(Gravity.CENTER);
                float density = container.getResources().getDisplayMetrics().density;
                if (request.format == null) {
                    container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                } else {
                    container.addView(ad, new ViewGroup.LayoutParams((int) (request.format.w * density), (int) (request.format.h * density)));
                }

                final AdController controller = new AdController(ad);
                listener.onAdRendered(controller);
                controller.dispatch(AdEvent.LOADED);
                controller.dispatch(AdEvent.IMPRESSION);
                if (video) {
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            NetworkInfo network = activeNetwork(container);
                            if (network != null && network.isConnected()) {
                                controller.dispatch(AdEvent.COMPLETED);
                            } else {
                                controller.dispatchError(new NimbusError("Video stream lost"));
                            }
                        }
                    }, VIDEO_MS);
                }
            }
        });
    }

    private static NetworkInfo activeNetwork(ViewGroup container) {
        return ((ConnectivityManager) container.getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }
}
