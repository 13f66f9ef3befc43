/*
 * Exercises premiumChat, the chat and comments screen, with Firebase Auth and the Realtime
 * Database under Robolectric. A screen opened with a "topic" extra starts the FirebaseUI sign-in
 * intent when no user is signed in. The sign-in result then either loads the messages or closes
 * the screen. GENERAL reads its own root node and is labelled as a chat; other topics read
 * COMMENT/<topic> and are labelled as comments. Helpers type and send messages, read the rows the
 * list shows, and read back what was stored.
 */
package com.cylenor.thedroplist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Chat and comments (premiumChat) with the sign-in and Realtime Database stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends ServerTest {

    @After
    public void signOut() {
        // Signing out after every test stops a user signed in by one test from skipping sign-in in
        // the next.
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void paidUserOpensChatFromHomeMenuSignsInAndSends() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Records the premium purchase, so the home menu's chat item starts premiumChat.
        main.onProductPurchased("prem_up", null);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.chat));
        // Builds the chat from the exact intent the menu started.
        premiumChat chat = Robolectric.buildActivity(premiumChat.class, shadowOf(main).getNextStartedActivity()).setup().get();
        click(privacyDialog(), AlertDialog.BUTTON_POSITIVE);

        Intent signIn = shadowOf(chat).getNextStartedActivity();
        assertEquals("com.firebase.ui.auth.SIGN_IN", signIn.getAction());
        // The user is signed in before the OK result arrives, so the chat finds Ann when it
        // handles the result.
        FirebaseAuth.getInstance().signIn("Ann", "ann@mail.example");
        shadowOf(chat).receiveResult(signIn, Activity.RESULT_OK, null);

        // nanoTime makes the text unique, so the check cannot match an older message.
        String text = "hello " + System.nanoTime();
        send(chat, text);
        assertEquals("CHAT", text(chat, R.id.toolbar_title));
        assertTrue(shown(chat).contains("Ann: " + text));
    }

    @Test
    public void privacyDialogShowsItsLinesAndDecliningClosesTheChat() {
        // The dialog text must contain the storage, deletion and policy lines. Declining it
        // finishes the chat.
        premiumChat chat = open("privacy topic");
        AlertDialog dialog = privacyDialog();
        String lines = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(lines.contains("Your messages will be stored in a database"));
        assertTrue(lines.contains("To delete your account with Firebase please contact us"));
        assertTrue(lines.contains("https://www.site.example/privacy-policy"));
        assertFalse(chat.isFinishing());
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(chat.isFinishing());
    }

    @Test
    public void signInResultLoadsTheMessagesOrClosesTheChat() {
        // Stored before the screen opens, yet the list stays empty until the OK sign-in result
        // loads it.
        comments("sign in topic").push().setValue(new ChatMessage("Bob", "first", "bob@mail.example"));

        premiumChat chat = open("sign in topic");
        Intent signIn = shadowOf(chat).getNextStartedActivity();
        assertEquals("com.firebase.ui.auth.SIGN_IN", signIn.getAction());
        assertEquals(0, shown(chat).size());
        FirebaseAuth.getInstance().signIn("Ann", "ann@mail.example");
        shadowOf(chat).receiveResult(signIn, Activity.RESULT_OK, null);
        assertEquals("[Bob: first]", shown(chat).toString());
        assertFalse(chat.isFinishing());

        FirebaseAuth.getInstance().signOut();
        premiumChat other = open("sign in topic");
        // A cancelled sign-in finishes the screen.
        shadowOf(other).receiveResult(shadowOf(other).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(other.isFinishing());
    }

    @Test
    public void generalShowsChatAndReadsTheGeneralMessages() {
        String text = "general " + System.nanoTime();
        // GENERAL messages sit under the root GENERAL node, not under COMMENT.
        FirebaseDatabase.getInstance().getReference("GENERAL").push().setValue(new ChatMessage("Cy", text, "cy@mail.example"));
        FirebaseAuth.getInstance().signIn("Ann", "ann@mail.example");

        premiumChat chat = open("GENERAL");
        // The general chat shows the CHAT title, the NO CHAT empty text, the GENERAL category and
        // a "Chat" hint. A signed-in user gets no sign-in intent.
        assertEquals("CHAT", text(chat, R.id.toolbar_title));
        assertEquals("NO CHAT", text(chat, R.id.emptyElement));
        assertEquals("GENERAL", text(chat, R.id.category));
        assertEquals("Chat", ((EditText) chat.findViewById(R.id.message)).getHint().toString());
        assertTrue(shown(chat).contains("Cy: " + text));
        assertNull(shadowOf(chat).getNextStartedActivity());
    }

    @Test
    public void itemAndNewsCommentsReadTheirTopicUnderComment() {
        FirebaseAuth.getInstance().signIn("Ann", "ann@mail.example");
        // In the keys, apostrophes, dots, '#' and ':' become '_'. So "SNEAKERS Dunk Low 'Panda'
        // v1.0" is read from "SNEAKERS Dunk Low _Panda_ v1_0", and "Week #7: Supreme" from "Week
        // _7_ Supreme".
        comments("SNEAKERS Dunk Low _Panda_ v1_0").push().setValue(new ChatMessage("Dee", "cop", "dee@mail.example"));
        comments("Week _7_ Supreme").push().setValue(new ChatMessage("Eve", "drop", "eve@mail.example"));

        item_details item = Robolectric.buildActivity(item_details.class,
                new Intent().putExtra("name", "SNEAKERS Dunk Low 'Panda' v1.0")).get();
        item.comment();
        premiumChat chat = Robolectric.buildActivity(premiumChat.class, shadowOf(item).getNextStartedActivity()).setup().get();
        // Item comments use COMMENTS and NO COMMENTS, and here the category label is SNEAKERS.
        assertEquals("COMMENTS", text(chat, R.id.toolbar_title));
        assertEquals("NO COMMENTS", text(chat, R.id.emptyElement));
        assertEquals("SNEAKERS", text(chat, R.id.category));
        assertEquals("[Dee: cop]", shown(chat).toString());

        news_details news = Robolectric.buildActivity(news_details.class,
                new Intent().putExtra("title", "Week #7: Supreme")).get();
        news.onOptionsItemSelected(new RoboMenuItem(R.id.chat));
        premiumChat newsChat = Robolectric.buildActivity(premiumChat.class, shadowOf(news).getNextStartedActivity()).setup().get();
        // News comments show the full news title as their category label.
        assertEquals("Week #7: Supreme", text(newsChat, R.id.category));
        assertEquals("[Eve: drop]", shown(newsChat).toString());
    }

    @Test
    public void sendingAddsTheMessageToTheTopicAndAnEmptyOneIsRefused() {
        FirebaseAuth.getInstance().signIn("Ann", "ann@mail.example");
        premiumChat chat = open("send topic");

        // An empty message is refused with a snackbar, and nothing is stored.
        send(chat, "");
        assertEquals("Please enter a message.", text(chat, com.google.android.material.R.id.snackbar_text));
        assertEquals(0, stored("send topic").size());

        // A sent message stores the signed-in user's name and email, appears in the list and
        // clears the input.
        send(chat, "nice pair");
        List<ChatMessage> stored = stored("send topic");
        assertEquals(1, stored.size());
        assertEquals("Ann", stored.get(0).getName());
        assertEquals("nice pair", stored.get(0).getText());
        assertEquals("ann@mail.example", stored.get(0).getEmail());
        assertEquals("[Ann: nice pair]", shown(chat).toString());
        assertEquals("", ((EditText) chat.findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void aClosedChatNoLongerTakesNewMessages() {
        FirebaseAuth.getInstance().signIn("Ann", "ann@mail.example");
        ActivityController<premiumChat> screen = chat("closed topic");
        // After destroy the screen must stop listening: a message pushed later does not reach its
        // list.
        screen.pause().stop().destroy();
        comments("closed topic").push().setValue(new ChatMessage("Bob", "late", "bob@mail.example"));
        assertEquals(0, shown(screen.get()).size());
    }

    @Test
    public void menuSignsOutAndOpensContactTermsAndPrivacy() {
        FirebaseAuth.getInstance().signIn("Ann", "ann@mail.example");
        premiumChat chat = open("menu topic");

        chat.onOptionsItemSelected(new RoboMenuItem(R.id.menu_contact));
        // Contact, terms and privacy each open their site link in a started intent and leave the
        // chat open.
        assertEquals("http://www.site.example/contact", shadowOf(chat).getNextStartedActivity().getDataString());
        chat.onOptionsItemSelected(new RoboMenuItem(R.id.menu_term));
        assertEquals("http://www.site.example/terms-and-conditions", shadowOf(chat).getNextStartedActivity().getDataString());
        chat.onOptionsItemSelected(new RoboMenuItem(R.id.menu_privacy));
        assertEquals("http://www.site.example/privacy-policy", shadowOf(chat).getNextStartedActivity().getDataString());
        assertFalse(chat.isFinishing());

        chat.onOptionsItemSelected(new RoboMenuItem(R.id.menu_sign_out));
        // Idling the main looper lets the sign-out finish before the user, the toast and finishing
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("You have been signed out.", ShadowToast.getTextOfLatestToast());
        assertTrue(chat.isFinishing());
    }

    private static ActivityController<premiumChat> chat(String topic) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), premiumChat.class).putExtra("topic", topic);
        // setup() runs create through resume, so the privacy dialog and any sign-in intent already
        // exist.
        return Robolectric.buildActivity(premiumChat.class, intent).setup();
    }

    private static premiumChat open(String topic) {
        return chat(topic).get();
    }

    private static AlertDialog privacyDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return (AlertDialog) dialog;
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling after the click runs whatever the button posted before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void send(premiumChat chat, String text) {
        ((EditText) chat.findViewById(R.id.message)).setText(text);
        chat.findViewById(R.id.send_message).performClick();
        // Idling lets the send and the list update finish before the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rows the chat list shows, as "name: text". */
    private static List<String> shown(premiumChat chat) {
        ListView list = chat.findViewById(R.id.list);
        List<String> rows = new ArrayList<>();
        // A null adapter, as before sign-in, gives an empty list instead of failing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Each row is built twice with no recycled view; text1 and text2 are the name and text
            // lines of ChatAdapter's two-line row.
            TextView name = list.getAdapter().getView(i, null, list).findViewById(android.R.id.text1);
            TextView text = list.getAdapter().getView(i, null, list).findViewById(android.R.id.text2);
            rows.add(name.getText() + ": " + text.getText());
        }
        return rows;
    }

    private static DatabaseReference comments(String key) {
        // Comment topics are stored under COMMENT/<key>.
        return FirebaseDatabase.getInstance().getReference("COMMENT").child(key);
    }

    private static List<ChatMessage> stored(String key) {
        final List<ChatMessage> messages = new ArrayList<>();
        // Returns at once, so the list holds only the children that onChildAdded delivered before
        // returning.
        comments(key).addChildEventListener(new ChildEventListener() {
            public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
                messages.add(snapshot.getValue(ChatMessage.class));
            }

            public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
            }

            public void onChildRemoved(DataSnapshot snapshot) {
            }

            public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
            }

            public void onCancelled(DatabaseError error) {
            }
        });
        return messages;
    }
}
