// Stand-in for the Nimbus ad SDK's NimbusAdManager, not the real one: renders a plain placeholder as a static ad.
package com.valtator;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtator.openrtb.request.User;
import com.valtator.render.AdController;
import com.valtator.render.AdEvent;
import com.valtator.request.NimbusRequest;
import com.valtator.request.NimbusResponse;

public class NimbusAdManager {
    private static User user;

    public interface Listener {
        void onAdResponse(NimbusResponse nimbusResponse);

        void onAdRendered(AdController controller);

        void onError(NimbusError error);
    }

    public static void setUser(User user) {
        NimbusAdManager.user = user;
    }

    // Answers later on the main thread, as the real SDK does when its request returns.
    public void showAd(final NimbusRequest request, final ViewGroup container, final Listener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (Nimbus.apiKey == null || request.position.isEmpty()) {
                    listener.onError(new NimbusError("No ad for position '" + request.position + "'"));
                    return;
                }
                listener.onAdResponse(new NimbusResponse("static"));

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

                AdController controller = new AdController(ad);
                listener.onAdRendered(controller);
                controller.dispatch(AdEvent.LOADED);
                controller.dispatch(AdEvent.IMPRESSION);
            }
        });
    }
}
