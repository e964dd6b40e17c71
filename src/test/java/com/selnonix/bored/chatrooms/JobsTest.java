/*
 * Runs each job as a user would, under Robolectric. Activities are built from the intents the app
 * starts, buttons and rows are clicked, and the outcome is checked in toasts, database values,
 * view visibility, log tags and notifications. Before each test, two other users are written to
 * connected_users and the static flags of ChatActivity and UserWelcome are cleared. Every helper
 * that acts or writes ends by idling the main looper, so listeners and layout have run before the
 * next assertion. signIn() is the usual start and leaves UserWelcome.userId set for the test to
 * read.
 */
package com.selnonix.bored.chatrooms;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Map;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One test a job of ../shared/JOBS.md, each through the app's screens; each test is a new process. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    /**
     * The path is resolved against the working directory, so it only exists when tests run from
     * the module root. assertShowsPhoto expects this image to be drawn as a bitmap.
     */
    private static final String PHOTO = "file://" + new File("src/main/res/drawable/e2.png").getAbsolutePath();

    @Before
    public void newProcess() {
        // Static fields live on the class rather than on the Application, so they are reset by
        // hand before each test.
        ChatActivity.active = false;
        UserWelcome.filterFav = false;
        // the other users, as their phones wrote them
        set("connected_users/uidBob", "bob___1___");
        set("connected_users/uidCarol", "carol___0___");
    }

    /**
     * Order matters here. The missing password and then the badly formed email must each leave
     * nobody signed in and start no activity, before a valid pair signs in.
     */
    @Test
    public void job1_signIn() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        type(main, R.id.editTextEmail, "alice@example.com");
        click(main, R.id.btnSignIn);
        assertEquals("Enter your email and password", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(shadowOf(app).getNextStartedActivity());

        type(main, R.id.editTextPassword, "secret");
        // There is no '@' here, so sign-in fails and the toast must show its exception message.
        type(main, R.id.editTextEmail, "alice");
        click(main, R.id.btnSignIn);
        assertEquals("The email address is badly formatted.", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(shadowOf(app).getNextStartedActivity());

        type(main, R.id.editTextEmail, "alice@example.com");
        click(main, R.id.btnSignIn);
        assertTrue(main.isFinishing());
        next(UserWelcome.class);
        // The user is still signed in, so a fresh launch must finish at once and go on to
        // UserWelcome again.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertTrue(again.isFinishing());
        next(UserWelcome.class);
    }

    /**
     * Entering UserWelcome must show the greeting and write the user's connected_users entry
     * ending in ___1___, with no avatar yet.
     */
    @Test
    public void job2_welcome() throws InterruptedException {
        ActivityController<UserWelcome> controller = signIn();
        UserWelcome welcome = controller.get();
        String me = UserWelcome.userId;
        assertEquals("Hello alice!", text(welcome, R.id.txtWelcome));
        assertEquals("alice___1___", read("connected_users/" + me));
        assertNull(read("user_avatars/" + me));

        // the auth profile gets a photo while the screen is away
        FirebaseAuth.getInstance().getCurrentUser().updateProfile(
                new UserProfileChangeRequest.Builder().setPhotoUri(Uri.parse(PHOTO)).build());
        // The avatar is only checked after pause and resume, so the profile photo is expected to
        // be copied into user_avatars on resume rather than at creation.
        controller.pause().resume();
        idle();
        assertEquals(PHOTO, read("user_avatars/" + me));
        assertShowsPhoto(welcome.findViewById(R.id.imageView10));
    }

    /**
     * Three users give three rows. The row at 0 belongs to the signed-in user and is hidden, while
     * the online and offline icons follow the 1 and 0 in each entry.
     */
    @Test
    public void job3_userList() throws InterruptedException {
        set("user_avatars/uidBob", PHOTO);
        ActivityController<UserWelcome> controller = signIn();
        UserWelcome welcome = controller.get();
        ListView list = (ListView) welcome.findViewById(R.id.listView);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(View.INVISIBLE, list.getChildAt(0).getVisibility());
        assertRow(list.getChildAt(1), "bob", R.drawable.online);
        assertRow(list.getChildAt(2), "carol", R.drawable.offline);
        assertShowsPhoto(list.getChildAt(1).findViewById(R.id.imageView2));
        assertEquals(View.GONE, welcome.findViewById(R.id.progressBar).getVisibility());

        // the list rebuilt on resume, with a row bound again, hears each change once: one row of
        // bob, two with a star
        controller.pause().resume();
        // Binding row 1 again with its own view, as recycling does, must not add listeners. The
        // logs are cleared after idling, so only the changes below are counted.
        list.getAdapter().getView(1, list.getChildAt(1), list);
        idle();
        ShadowLog.clear();
        set("user_avatars/uidBob", PHOTO.replace("e2", "e3"));
        set("user_favorites/" + UserWelcome.userId, ",uidCarol");
        assertEquals(1, ShadowLog.getLogsForTag("avatar").size());
        assertEquals(2, ShadowLog.getLogsForTag("favdata").size());
        set("connected_users/uidCarol", "carol___1___");
        assertEquals(3, ShadowLog.getLogsForTag("fblog").size());
    }

    /**
     * A long press toggles the user in a comma-led id list. The first press stores ",uidBob" and
     * shows the star; the second leaves an empty string and hides it.
     */
    @Test
    public void job4_favourites() {
        UserWelcome welcome = signIn().get();
        String me = UserWelcome.userId;
        longPress(welcome, 1);
        assertEquals("User Added to Favorites", ShadowToast.getTextOfLatestToast());
        assertEquals(",uidBob", read("user_favorites/" + me));
        assertEquals(View.VISIBLE, row(welcome, 1).findViewById(R.id.imageView12).getVisibility());

        ((CheckBox) welcome.findViewById(R.id.checkBox)).setChecked(true);
        // With the checkbox on, after idling only favourite rows stay VISIBLE and the rest are
        // GONE.
        idle();
        assertEquals(View.VISIBLE, row(welcome, 1).getVisibility());
        assertEquals(View.GONE, row(welcome, 2).getVisibility());

        longPress(welcome, 1);
        assertEquals("User Removed from Favorites", ShadowToast.getTextOfLatestToast());
        assertEquals("", read("user_favorites/" + me));
        assertEquals(View.GONE, row(welcome, 1).findViewById(R.id.imageView12).getVisibility());
    }

    /**
     * A tap on row 1 must open ChatActivity with that user's id as the "userid" extra and their
     * name in the title.
     */
    @Test
    public void job5_openChat() {
        UserWelcome welcome = signIn().get();
        tap(welcome, 1);
        ChatActivity chat = next(ChatActivity.class).get();
        assertEquals("uidBob", chat.getIntent().getStringExtra("userid"));
        assertEquals("Chat with bob", text(chat, R.id.textView4));
    }

    @Test
    public void job6_readChat() throws InterruptedException {
        // The asserted time text is formatted in the default zone, so the zone is fixed here to
        // keep the result the same on any machine.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        signIn();
        String me = UserWelcome.userId;
        set("user_avatars/uidBob", PHOTO);
        ChatActivity chat = openChatWithBob().get();
        assertShowsPhoto(chat.findViewById(R.id.imageView6));
        set(chat.chatUid + "/1700000060", me + "|:|fine");
        set(chat.chatUid + "/1700000000", "uidBob|:|hi :) there");
        set(chat.chatUid + "/000", "1_" + me);

        // The keys were written out of order and include "000". Two rows means "000" is not shown
        // as a message and the rest appear by ascending key, so uidBob's earlier key comes first.
        ListView list = (ListView) chat.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        View theirs = list.getChildAt(0);
        assertEquals("hi :) there", ((TextView) theirs.findViewById(R.id.textView)).getText().toString());
        assertEquals("14/11/2023 22:13", ((TextView) theirs.findViewById(R.id.textViewTime)).getText().toString());
        assertBubble(theirs, R.drawable.shape_in, Gravity.LEFT);
        // In "hi :) there" the smiley sits at indices 3 and 4, so exactly one ImageSpan from 3 to
        // 5 must replace it.
        Spanned text = (Spanned) ((TextView) theirs.findViewById(R.id.textView)).getText();
        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(1, spans.length);
        assertEquals(3, text.getSpanStart(spans[0]));
        assertEquals(5, text.getSpanEnd(spans[0]));
        // Messages whose sender id is the user's own get the out bubble on the right; others get
        // the in bubble on the left.
        View mine = list.getChildAt(1);
        assertEquals("fine", ((TextView) mine.findViewById(R.id.textView)).getText().toString());
        assertBubble(mine, R.drawable.shape_out, Gravity.RIGHT);
    }

    @Test
    public void job7_send() {
        signIn();
        String me = UserWelcome.userId;
        ChatActivity chat = openChatWithBob().get();
        click(chat, R.id.btnSend);
        // With an empty box nothing may be written, not even the "000" entry.
        assertNull(read(chat.chatUid));

        // The emoji panel is opened first so the send can be checked to close it.
        click(chat, R.id.btnEmoji);
        type(chat, R.id.editText, "hello :)");
        long sent = System.currentTimeMillis() / 1000;
        chat.findViewById(R.id.btnSend).performClick();
        // Runs posted work without the one-second advance of idle(), so the test does not space
        // the second send a second later; key sent+1 is still expected for it.
        shadowOf(Looper.getMainLooper()).idle();
        type(chat, R.id.editText, "again");
        click(chat, R.id.btnSend);
        // Three children: "000", now "1_" plus the user's id, and the two messages.
        Map<?, ?> written = (Map<?, ?>) read(chat.chatUid);
        assertEquals(3, written.size());
        assertEquals("1_" + me, written.get("000"));
        assertEquals(me + "|:|hello :)", written.get(String.valueOf(sent)));
        assertEquals(me + "|:|again", written.get(String.valueOf(sent + 1)));
        assertEquals("", text(chat, R.id.editText));
        assertEquals(View.GONE, chat.findViewById(R.id.emojiPopup).getVisibility());
    }

    /**
     * There are twenty emoji cells, the third drawn from e3. Each tap inserts its text at the
     * cursor or over the selection.
     */
    @Test
    public void job8_emoji() {
        signIn();
        ChatActivity chat = openChatWithBob().get();
        View panel = chat.findViewById(R.id.emojiPopup);
        click(chat, R.id.btnEmoji);
        assertEquals(View.VISIBLE, panel.getVisibility());
        GridView grid = (GridView) chat.findViewById(R.id.gridView);
        assertEquals(20, grid.getAdapter().getCount());
        assertEquals(R.drawable.e3, shadowOf(((ImageView) grid.getChildAt(2)).getDrawable()).getCreatedFromResId());

        EditText box = (EditText) chat.findViewById(R.id.editText);
        box.setText("a b");
        box.setSelection(1);
        // With the cursor at 1 in "a b", ":D" goes in after "a", giving "a:D b".
        grid.performItemClick(grid.getChildAt(2), 2, 0);
        assertEquals("a:D b", box.getText().toString());
        // A selection given backwards, 3 to 1, still covers ":D", which cell 0's ":)" replaces.
        box.setSelection(3, 1);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals("a:) b", box.getText().toString());

        click(chat, R.id.btnEmoji);
        assertEquals(View.GONE, panel.getVisibility());
    }

    /**
     * Back must leave "000" as it is when it names the user, but reset it to "0" when it names
     * uidBob.
     */
    @Test
    public void job9_leaveChat() {
        signIn();
        String me = UserWelcome.userId;
        ChatActivity chat = openChatWithBob().get();
        set(chat.chatUid + "/000", "1_" + me);
        chat.onBackPressed();
        idle();
        assertTrue(chat.isFinishing());
        assertEquals("1_" + me, read(chat.chatUid + "/000"));

        ActivityController<ChatActivity> controller = openChatWithBob();
        chat = controller.get();
        set(chat.chatUid + "/000", "1_uidBob");
        chat.onBackPressed();
        idle();
        assertTrue(chat.isFinishing());
        assertEquals("0", read(chat.chatUid + "/000"));

        // Once destroyed, the chat must stop listening, so a new message must not replace the
        // list's adapter.
        controller.pause().stop().destroy();
        ListView list = (ListView) chat.findViewById(R.id.listView);
        Object shown = list.getAdapter();
        set(chat.chatUid + "/1700000000", "uidBob|:|hi");
        assertSame(shown, list.getAdapter());
    }

    /**
     * Changing "000" to "1_uidBob" while UserWelcome is shown must log once, mark the row and post
     * one notification that reopens the chat with uidBob.
     */
    @Test
    public void job10_newMessageAlert() {
        ActivityController<UserWelcome> controller = signIn();
        UserWelcome welcome = controller.get();
        // This chat is only created, never resumed, so it is not the set-up chat that silences the
        // notification at the end; only its chatUid is needed.
        String chatUid = Robolectric.buildActivity(ChatActivity.class, chatIntent()).create().get().chatUid;
        NotificationManager notifications = (NotificationManager) welcome.getSystemService(Context.NOTIFICATION_SERVICE);
        controller.pause().resume();
        idle();
        ShadowLog.clear();
        set(chatUid + "/000", "1_uidBob");
        assertEquals(1, ShadowLog.getLogsForTag("unread message").size());
        assertEquals(View.VISIBLE, row(welcome, 1).findViewById(R.id.imageView4).getVisibility());
        assertEquals(1, shadowOf(notifications).size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("New Message From bob", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ChatActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("uidBob", opens.getStringExtra("userid"));

        // a list scrolled down to bob marks his row; scrolled away, he is still told of, and his
        // row is marked when scrolled back to
        set(chatUid + "/000", "0");
        // Twenty more users make the list scroll, so rows are recycled and row() takes the
        // position minus the first visible one.
        for (int i = 0; i < 20; i++) {
            set("connected_users/uid" + i, "user" + i + "___0___");
        }
        ListView list = (ListView) welcome.findViewById(R.id.listView);
        list.setSelection(21);
        idle();
        set(chatUid + "/000", "1_uidBob");
        assertEquals(View.VISIBLE, row(welcome, 21 - list.getFirstVisiblePosition()).findViewById(R.id.imageView4).getVisibility());
        notifications.cancelAll();
        list.setSelection(0);
        idle();
        set(chatUid + "/000", "0");
        set(chatUid + "/000", "1_uidBob");
        // Setting "0" and then "1_uidBob" makes a fresh change. With the row scrolled out of view,
        // a notification must still be posted.
        assertEquals(1, shadowOf(notifications).size());
        list.setSelection(21);
        idle();
        // Scrolling back binds the row again, and it must show the mark without a new change.
        assertEquals(View.VISIBLE, row(welcome, 21 - list.getFirstVisiblePosition()).findViewById(R.id.imageView4).getVisibility());

        notifications.cancelAll();
        // A set-up ChatActivity is now on screen, so the same change must post nothing.
        Robolectric.buildActivity(ChatActivity.class, chatIntent()).setup();
        set(chatUid + "/000", "0");
        set(chatUid + "/000", "1_uidBob");
        assertEquals(0, shadowOf(notifications).size());
    }

    /**
     * Back from UserWelcome is refused with a toast. Destroying it writes flag 0 and a fresh
     * launch writes 1 again. The logout button writes 0, signs out and reopens MainActivity, which
     * stays open since nobody is signed in.
     */
    @Test
    public void job11_logOut() {
        ActivityController<UserWelcome> controller = signIn();
        UserWelcome welcome = controller.get();
        String me = UserWelcome.userId;
        welcome.onBackPressed();
        assertEquals("Tap the Logout icon to logout", ShadowToast.getTextOfLatestToast());
        assertFalse(welcome.isFinishing());
        controller.pause().stop().destroy();
        idle();
        assertEquals("alice___0___", read("connected_users/" + me));

        // This is the same process, so the user is still signed in and MainActivity goes straight
        // on.
        Robolectric.buildActivity(MainActivity.class).setup();
        welcome = next(UserWelcome.class).get();
        assertEquals("alice___1___", read("connected_users/" + me));
        click(welcome, R.id.btnLogout);
        assertEquals("alice___0___", read("connected_users/" + me));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(welcome.isFinishing());
        MainActivity main = next(MainActivity.class).get();
        assertFalse(main.isFinishing());
    }

    /**
     * The account screen saves a new name and avatar, and UserWelcome must show both after it
     * resumes.
     */
    @Test
    public void job12_editAccount() {
        ActivityController<UserWelcome> controller = signIn();
        String me = UserWelcome.userId;
        set("user_avatars/" + me, PHOTO);
        click(controller.get(), R.id.btnAccount);
        // UserWelcome is paused by hand while AccountActivity is in front, so the resume below
        // replays the return to UserWelcome.
        controller.pause();
        AccountActivity account = next(AccountActivity.class).get();
        assertEquals("alice", text(account, R.id.editTextName));
        type(account, R.id.editTextName, "Alicia");
        type(account, R.id.editTextPhoto, "http://alice.invalid/me.png");
        click(account, R.id.btnSave);
        assertTrue(account.isFinishing());
        controller.resume();
        idle();
        assertEquals("Hello Alicia!", text(controller.get(), R.id.txtWelcome));
        assertEquals("Alicia___1___", read("connected_users/" + me));
        assertEquals("http://alice.invalid/me.png", read("user_avatars/" + me));
    }

    /**
     * The interstitial must be loaded after sign-in, and again after a tap opens a chat, whose
     * "username" extra carries the row's name.
     */
    @Test
    public void job13_ads() {
        UserWelcome welcome = signIn().get();
        assertTrue(welcome.findViewById(R.id.adView) instanceof AdView);
        assertTrue(welcome.mInterstitialAd.isLoaded());
        tap(welcome, 2);
        assertEquals("carol", next(ChatActivity.class).get().getIntent().getStringExtra("username"));
        assertTrue(welcome.mInterstitialAd.isLoaded());
    }

    /**
     * The chat id must depend only on the pair of ids, not on which side opens the chat.
     */
    @Test
    public void chatIdIsTheSameFromBothSides() {
        UserWelcome.userId = "uidAlice";
        String mine = Robolectric.buildActivity(ChatActivity.class, chatIntent()).create().get().chatUid;
        UserWelcome.userId = "uidBob";
        Intent theirs = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("userid", "uidAlice");
        assertEquals(mine, Robolectric.buildActivity(ChatActivity.class, theirs).create().get().chatUid);
    }

    /** Waits for Picasso to draw PHOTO, which it loads on its own threads. */
    private static void assertShowsPhoto(View view) throws InterruptedException {
        ImageView image = (ImageView) view;
        // Polls up to 100 times at 100 ms, about ten seconds, idling each time so Picasso's
        // delivery on the main thread can run.
        for (int i = 0; i < 100 && !(image.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(100);
            idle();
        }
        // A drawable made from a resource id, such as a default icon, has an id other than -1 and
        // fails here.
        assertEquals(-1, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    /**
     * Idles after the write so the listeners it fires have run before the caller's next line.
     */
    private static void set(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        idle();
    }

    private static Object read(String path) {
        // A one-element array lets the anonymous listener hand back the value. It stays null if
        // the path holds nothing or the read is cancelled.
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return value[0];
    }

    /**
     * getChildAt counts on-screen children, so the position is counted from the first visible row,
     * not the adapter position.
     */
    private static View row(UserWelcome welcome, int position) {
        return ((ListView) welcome.findViewById(R.id.listView)).getChildAt(position);
    }

    private static void tap(UserWelcome welcome, int position) {
        ListView list = (ListView) welcome.findViewById(R.id.listView);
        // Passes the row position and id 0 straight to the item click listener, as a touch would.
        list.performItemClick(list.getChildAt(position), position, 0);
        idle();
    }

    private static void longPress(UserWelcome welcome, int position) {
        row(welcome, position).performLongClick();
        idle();
    }

    private static Intent chatIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("username", "bob").putExtra("userid", "uidBob");
    }

    private static ActivityController<ChatActivity> openChatWithBob() {
        // setup() runs create, start and resume, so the chat is fully on screen before its
        // listeners are idled.
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, chatIntent()).setup();
        idle();
        return controller;
    }

    private static void assertBubble(View row, int shape, int gravity) {
        assertEquals(shape, shadowOf(row.findViewById(R.id.msgLayout).getBackground()).getCreatedFromResId());
        // The mask drops the vertical bits, so only left or right is compared.
        assertEquals(gravity, ((RelativeLayout) row.findViewById(R.id.msgWrapper)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
    }

    private static void assertRow(View row, String name, int statusIcon) {
        assertEquals(name, ((TextView) row.findViewById(R.id.textView)).getText().toString());
        assertEquals(statusIcon, shadowOf(((ImageView) row.findViewById(R.id.imageView3)).getDrawable()).getCreatedFromResId());
    }

    /** Lets a second pass on the main thread: posted events, then the next frame's layout. */
    private static void idle() {
        // Advances looper time by a second, so delayed posts due within it run too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Starts the activity that the app asked for last, as the system would. */
    private static <T extends Activity> ActivityController<T> next(Class<T> type) {
        // Takes the next started intent off the queue; the assertion fails if it names a different
        // activity.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    private static ActivityController<UserWelcome> signIn() {
        // The same email always gives the same uid, so UserWelcome.userId is alike across tests.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        type(main, R.id.editTextEmail, "alice@example.com");
        type(main, R.id.editTextPassword, "secret");
        click(main, R.id.btnSignIn);
        return next(UserWelcome.class);
    }
}
