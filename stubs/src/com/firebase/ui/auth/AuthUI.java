// Stand-in for FirebaseUI Auth (com.firebaseui:firebase-ui-auth), not the real one: the sign-in intent opens nothing.
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.List;

public class AuthUI {
    private static final AuthUI INSTANCE = new AuthUI();

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    /**
     * Signs out at once and returns an already completed task, whereas the real AuthUI also signs
     * out of providers such as Google Sign-In and completes later.
     */
    public Task<Void> signOut(Context context) {
        FirebaseAuth.getInstance().signOut();
        return Tasks.forResult(null);
    }

    public static class IdpConfig {
        private final String providerId;

        IdpConfig(String providerId) {
            this.providerId = providerId;
        }

        public static class EmailBuilder {
            public IdpConfig build() {
                return new IdpConfig("password");
            }
        }
    }

    public static class SignInIntentBuilder {
        private final Intent intent = new Intent("com.firebase.ui.auth.SIGN_IN");

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> idpConfigs) {
            ArrayList<String> providers = new ArrayList<>();
            for (IdpConfig config : idpConfigs) {
                providers.add(config.providerId);
            }
            intent.putStringArrayListExtra("providers", providers);
            return this;
        }

        public SignInIntentBuilder setTheme(int theme) {
            intent.putExtra("theme", theme);
            return this;
        }

        public SignInIntentBuilder setLogo(int logo) {
            intent.putExtra("logo", logo);
            return this;
        }

        public SignInIntentBuilder setTosUrl(String tosUrl) {
            intent.putExtra("tosUrl", tosUrl);
            return this;
        }

        public SignInIntentBuilder setPrivacyPolicyUrl(String privacyPolicyUrl) {
            intent.putExtra("privacyPolicyUrl", privacyPolicyUrl);
            return this;
        }

        public Intent build() {
            return intent;
        }
    }
}
