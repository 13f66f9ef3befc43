/*
 * Runs a Firebase Realtime Database chat room, either a general chat or a comment thread for the
 * topic passed in the intent. onCreate labels the screen from the "topic" extra and shows a
 * privacy policy dialog whose cancel closes the activity. It then either launches FirebaseUI email
 * sign-in or, for a signed-in user, calls displayChatMessages. displayChatMessages picks the
 * database node for the topic, streams its children into a ChatAdapter and lets the send button
 * push new messages to that same node. onDestroy detaches the listener registered there.
 */
package com.cylenor.thedroplist;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.Arrays;
import java.util.List;

import net.khirr.android.privacypolicy.PrivacyPolicyDialog;

// CUSTOM Chat ACTIVITY
public class premiumChat extends AppCompatActivity {

    private static final String TAG = "FirebaseChat";

    private ListView listView;
    private ChatAdapter adapter;
    private EditText message;
    DatabaseReference main_refrence;

    private EditText usernameEditText;
    private String username;
    private FirebaseAuth mAuth;
    /**
     * The node that messages are both read from and pushed to; it is set only in
     * displayChatMessages, so it stays null until a user is signed in.
     */
    private DatabaseReference reference;
    /**
     * Non-null only once displayChatMessages has registered it; onDestroy checks it to decide
     * whether to detach.
     */
    private ChildEventListener messagesListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.firebase_message);

        Toolbar my_toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(my_toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ActionBar action = getSupportActionBar();

        mAuth = FirebaseAuth.getInstance();

        action.setDisplayHomeAsUpEnabled(true);

        TextView toolbar_title = findViewById(R.id.toolbar_title);
        TextView category = findViewById(R.id.category);

        TextView empty = findViewById(R.id.emptyElement);

        // The launching intent must carry a "topic" string extra; the bundle and the value are
        // used without null checks here and in displayChatMessages.
        Bundle bundle = getIntent().getExtras();

        //get the topic name incase we have to make a new chat
        String name = bundle.getString("topic");

        message = findViewById(R.id.message);

        category.setSelected(true);

        // The dialog is shown on each start; accepting only logs, while cancelling finishes the
        // activity.
        PrivacyPolicyDialog dialog = new PrivacyPolicyDialog(this, "https://www.site.example/terms-and-conditions", "https://www.site.example/privacy-policy");
        dialog.addPoliceLine("Your messages will be stored in a database along with other details which are your accounts email, accounts username and the time the message was submitted.  ");
        dialog.addPoliceLine("To delete a message please contact us with your email of login and the message you would like to remove from chat / comments.  ");
        dialog.addPoliceLine("To delete your account with Firebase please contact us for more help on this.  ");
        dialog.addPoliceLine("You agree to keep messages safe and civil or risk having your account deactivated and messages deleted.  ");

        final Intent intent = new Intent(this, premiumChat.class);

        dialog.setOnClickListener(new PrivacyPolicyDialog.OnClickListener() {
            @Override
            public void onAccept(boolean isFirstTime) {
                Log.e("MainActivity", "Policies accepted");
            }

            @Override
            public void onCancel() {
                Log.e("MainActivity", "Policies not accepted");
                finish();
            }
        });

        dialog.setTitleTextColor(Color.parseColor("#222222"));
        dialog.setAcceptButtonColor(ContextCompat.getColor(this, R.color.colorPrimary));
        dialog.show();


        // Only exactly "GENERAL" selects chat wording; every other topic is treated as a comment
        // thread and keeps the layout's default input hint.
        if (name.equals("GENERAL")) {
            toolbar_title.setText("CHAT");
            empty.setText("NO CHAT");
            message.setHint("Chat");
        }
        else {
            toolbar_title.setText("COMMENTS");
            empty.setText("NO COMMENTS");
        }

        //set the name at the top of the page
        if (name.contains("SNEAKERS")) {
            // Any topic containing SNEAKERS is shortened to that word, so "NIKE SNEAKERS DROP"
            // shows "SNEAKERS"; other topics appear as given.
            category.setText("SNEAKERS");
        }
        else {
            category.setText(name);
        }


        // The user is not logged in
        if(FirebaseAuth.getInstance().getCurrentUser() == null) {
            // NEW LOGIN FIRE BASE UI
            // Choose authentication providers
            List<AuthUI.IdpConfig> providers = Arrays.asList(
                    new AuthUI.IdpConfig.EmailBuilder().build());
            // Create and launch sign-in intent
            startActivityForResult(
                    AuthUI.getInstance()
                            .createSignInIntentBuilder()
                            .setAvailableProviders(providers)
                            .setTheme(R.style.LoginTheme)
                            .setLogo(R.drawable.logo)
                            .setTosUrl("https://www.site.example/terms-and-conditions/")
                            .setPrivacyPolicyUrl("https://www.site.example/privacy-policy/")
                            .build(),
                    49);

        }
        else {
            // Load chat room contents
            displayChatMessages();
        }
    }


    /**
     * Handles the sign-in screen started with request code 49: success loads the chat, while a
     * cancelled or failed sign-in closes the activity, so displayChatMessages is reached only with
     * a signed-in user.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 49) {
            if(resultCode == RESULT_OK) {
                Toast.makeText(this,
                        "Logged In !!",
                        Toast.LENGTH_LONG)
                        .show();
                // Load chat room contents
                displayChatMessages();
            } else {
                // Close the activity
                finish();
            }
        }
    }



    // Inflate the menu
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The custom tab intent is built on every selection, including items that do not open a
        // page.
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                .addDefaultShareMenuItem()
                .setToolbarColor(getResources().getColor(R.color.colorPrimary))
                .setShowTitle(true)
                .build();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if(item.getItemId() == R.id.menu_sign_out) {
            // Sign-out runs asynchronously; the toast and finish happen in the completion callback
            // whatever the task's outcome.
            AuthUI.getInstance().signOut(this).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    Toast.makeText(premiumChat.this, "You have been signed out.", Toast.LENGTH_LONG).show();

                    // Close activity
                    finish();
                }
            });
        }


        if(item.getItemId() == R.id.menu_contact) {
            customTabsIntent.launchUrl(this, Uri.parse("http://www.site.example/contact"));
        }

        if(item.getItemId() == R.id.menu_term) {
            customTabsIntent.launchUrl(this, Uri.parse("http://www.site.example/terms-and-conditions"));
        }

        if(item.getItemId() == R.id.menu_privacy) {
            customTabsIntent.launchUrl(this, Uri.parse("http://www.site.example/privacy-policy"));
        }


        // Every item, unknown ones included, is reported as handled.
        return true;
    }

    // SEND MESSAGE FROM USER TO SERVER
    private void displayChatMessages() {

        listView = findViewById(R.id.list);
        message = findViewById(R.id.message);
        ImageButton fab = findViewById(R.id.send_message);

        // Relies on a signed-in user, which onCreate and onActivityResult ensure before calling
        // this method; name and email are captured once and reused for every message sent from
        // this screen.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        final String name =  user.getDisplayName();
        final String email =  user.getEmail();

        adapter = new ChatAdapter(this, R.id.list);

        listView.setEmptyView(findViewById(R.id.emptyElement));

        listView.setAdapter(adapter);

        Bundle bundle = getIntent().getExtras();

        FirebaseDatabase database = FirebaseDatabase.getInstance();

        String topic = bundle.getString("topic");


        if (topic.equals("GENERAL")) {
            this.reference = database.getReference(topic);
        }
        else {
            // Non-general topics become child keys under COMMENT, so characters Firebase forbids
            // in keys (. # $ [ ] /) and several others are replaced with underscores; "AIR MAX
            // 1/90" becomes "AIR MAX 1_90". Topics that differ only in those characters share one
            // thread.
            topic = topic.replaceAll("[|?*<\":>+\\[\\]/'.#$]", "_");
            this.main_refrence = database.getReference("COMMENT");
            this.reference = main_refrence.child(topic);
        }

        // onChildAdded fires once for each message already stored and then for each new one, so
        // the adapter first fills with the history and then grows live; edits and deletions are
        // not reflected in the list.
        messagesListener = reference.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                ChatMessage message = dataSnapshot.getValue(ChatMessage.class);

                adapter.add(message);
                scrollToBottom();
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        //account for coordinator layout
        final CoordinatorLayout coordinatorLayout = findViewById(R.id.message_layout);

        fab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // matches("") is true only for a completely empty box; a message of spaces is
                // still sent.
                if (message.getText().toString().matches("")) {
                    Snackbar.make(coordinatorLayout, "Please enter a message.", Snackbar.LENGTH_LONG).show();
                }


                else {

                    ChatMessage chat = new ChatMessage(name, message.getText().toString(), email);

                    // push() stores the message under a new unique key; the sender's own message
                    // then reaches the list through onChildAdded rather than being added here.
                    reference.push().setValue(chat);

                    message.setText(""); // clear the box
                    scrollToBottom();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The guard covers a sign-in that was cancelled or never finished, where neither the
        // listener nor reference was set.
        if (messagesListener != null) {
            reference.removeEventListener(messagesListener);
        }
        super.onDestroy();
    }

    private void scrollToBottom() {
        // Posting defers the scroll until the list has processed the adapter change, so the last
        // row exists when it is selected.
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(adapter.getCount() - 1);
            }
        });
    }


}
