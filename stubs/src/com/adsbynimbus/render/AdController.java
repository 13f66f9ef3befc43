// Stand-in for the Nimbus ad SDK's AdController, not the real one.
package com.adsbynimbus.render;

import android.view.View;
import android.view.ViewGroup;

import com.adsbynimbus.NimbusError;

import java.util.ArrayList;
import java.util.List;

public class AdController {
    private final View view;
    private final List<Listener> listeners = new ArrayList<>();

    public interface Listener {
        void onAdEvent(AdEvent event);

        void onError(NimbusError error);
    }

    public AdController(View view) {
        this.view = view;
    }

    public List<Listener> listeners() {
        return listeners;
    }

    public void dispatch(AdEvent event) {
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onAdEvent(event);
        }
    }

    public void dispatchError(NimbusError error) {
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onError(error);
        }
    }

    public void destroy() {
        listeners.clear();
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
