// Stand-in for the privacy-policy dialog (net.khirr.android:privacy-policy), not the real one: an AlertDialog of the lines.
package net.khirr.android.privacypolicy;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

public class PrivacyPolicyDialog {
    private final Context context;
    private final String termsOfServiceUrl;
    private final String privacyPolicyUrl;
    private final List<String> lines = new ArrayList<>();
    private OnClickListener onClickListener;
    private int titleTextColor = Color.BLACK;
    private int acceptButtonColor = Color.BLACK;

    public interface OnClickListener {
        void onAccept(boolean isFirstTime);

        void onCancel();
    }

    public PrivacyPolicyDialog(Context context, String termsOfServiceUrl, String privacyPolicyUrl) {
        this.context = context;
        this.termsOfServiceUrl = termsOfServiceUrl;
        this.privacyPolicyUrl = privacyPolicyUrl;
    }

    public void addPoliceLine(String line) {
        lines.add(line);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setTitleTextColor(int color) {
        titleTextColor = color;
    }

    public void setAcceptButtonColor(int color) {
        acceptButtonColor = color;
    }

    // Once accepted, later calls report onAccept(false) without asking again.
    public void show() {
        final SharedPreferences prefs = context.getSharedPreferences("privacy_policy", Context.MODE_PRIVATE);
        if (prefs.getBoolean("accepted", false)) {
            onClickListener.onAccept(false);
            return;
        }
        StringBuilder message = new StringBuilder();
        for (String line : lines) {
            message.append("\u2022 ").append(line).append("\n\n");
        }
        message.append("Terms of Service: ").append(termsOfServiceUrl).append("\nPrivacy Policy: ").append(privacyPolicyUrl);
        SpannableString title = new SpannableString("Terms of Service and Privacy Policy");
        title.setSpan(new ForegroundColorSpan(titleTextColor), 0, title.length(), 0);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        prefs.edit().putBoolean("accepted", true).apply();
                        onClickListener.onAccept(true);
                    }
                })
                .setNegativeButton("Decline", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        onClickListener.onCancel();
                    }
                })
                .show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(acceptButtonColor);
    }
}
