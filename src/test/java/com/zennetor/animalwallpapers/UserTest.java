/*
 * Tests User's server-backed account calls against the stub server. They cover registering,
 * logging in by password or token, loading users with a cache fallback, changing name and
 * password, logging out, and the login screen. The User calls need an activity for dialogs and for
 * starting screens, so setUp opens the wallpaper screen first. Listeners record their results in
 * fields that idleUntil polls while the main looper runs, and the server's error texts are read
 * back from the latest MaterialDialog.
 */
package com.zennetor.animalwallpapers;

import static com.zennetor.animalwallpapers.StubServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UserTest {
    @Rule
    public StubServer server = new StubServer();

    FragmentActivity activity;
    String loginEmail;
    int loginId;
    User user;
    /**
     * Boxed so that null means no callback yet, true means success, and false means error.
     */
    Boolean done;

    /**
     * The loaded wallpaper screen for id 1 is opened only to obtain a live activity.
     */
    @Before
    public void setUp() throws Exception {
        activity = StubServer.openLoaded(1).getActivity();
    }

    /**
     * Clears loginEmail so the next wait ends only on a new login; loginId is overwritten along
     * with it.
     */
    private User.onLoginListener onLogin() {
        loginEmail = null;
        return (email, id) -> {
            loginEmail = email;
            loginId = id;
        };
    }

    /**
     * Clears done so each wait ends only on the callback of the call that follows.
     */
    private User.onDoneListener onDone() {
        done = null;
        return new User.onDoneListener() {
            @Override
            public void onDone() {
                done = true;
            }

            @Override
            public void onError() {
                done = false;
            }
        };
    }

    /**
     * Content text of the latest dialog, or null before any dialog has been shown.
     */
    private String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : ((MaterialDialog) dialog).getContentView().getText().toString();
    }

    /**
     * Takes the next started activity's class name, or null if none was started. Each call
     * consumes one started activity.
     */
    private String startedActivity() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * Anna's email is already registered on the stub server, so the first registration must show
     * the server's error text. A new email must register as user 3, store its email, password and
     * id as the current user, and load back the username as given.
     */
    @Test
    public void registerSavesTheNewUserElseShowsTheServersError() throws Exception {
        User.register(activity, "anna2", "secret3", "anna@example.com", onLogin());
        idleUntil(() -> alert() != null);
        assertEquals("This email is already registered", alert());
        User.register(activity, "carl lee", "secret3", "carl@example.com", onLogin());
        idleUntil(() -> loginEmail != null);
        assertEquals(3, loginId);
        assertEquals("carl@example.com", User.getCurrentUserEmail(activity));
        assertEquals("secret3", User.getCurrentUserPassword(activity));
        assertEquals(3, User.getCurrentUserId(activity));
        User.getCurrentUser(activity, found -> user = found);
        idleUntil(() -> user != null);
        assertEquals("carl lee", user.username);
    }

    /**
     * A wrong password must show the server's error and leave nobody logged in. The password
     * containing & and + checks that form encoding carries those characters intact. The login
     * taking only a token must resolve to ben, user 2.
     */
    @Test
    public void loginByPasswordOrTokenSavesTheUserElseShowsTheServersError() throws Exception {
        User.login(activity, "anna@example.com", "wrong", onLogin());
        idleUntil(() -> alert() != null);
        assertEquals("Wrong email or password", alert());
        assertFalse(User.isUserLoggedIn(activity));
        User.login(activity, "anna@example.com", "secret&1+", onLogin());
        idleUntil(() -> loginEmail != null);
        assertEquals("secret&1+", User.getCurrentUserPassword(activity));
        assertEquals(1, User.getCurrentUserId(activity));
        // loginEmail is not cleared here, so this wait ends at once. The checks that follow hold
        // only because the token login has already stored ben by then.
        User.login(activity, "token-ben", onLogin());
        idleUntil(() -> loginEmail != null);
        assertEquals("ben@example.com", User.getCurrentUserEmail(activity));
        assertEquals(2, User.getCurrentUserId(activity));
    }

    /**
     * Round 0 reads anna and ben from the server, then the server stops. Round 1 must return the
     * same names from the cache, so anything read while the server was up has to be kept locally.
     */
    @Test
    public void usersComeFromTheServerElseFromTheCache() throws Exception {
        User.setCurrentUserCredentials(activity, "anna@example.com", "secret&1+", 1);
        for (int round = 0; round < 2; round++) {
            user = null;
            User.getCurrentUser(activity, found -> user = found);
            idleUntil(() -> user != null);
            assertEquals("anna", user.username);
            user = null;
            User.getUserById(activity, 2, found -> user = found);
            idleUntil(() -> user != null);
            assertEquals("ben", user.username);
            server.stop();
        }
    }

    /**
     * An empty name with mismatching passwords must fail with the server's message and call
     * onError. A matching pair must succeed, and logging in with the new password must then load
     * the new name.
     */
    @Test
    public void setCurrentUserChangesNameAndPasswordElseShowsTheServersError() throws Exception {
        User.setCurrentUserCredentials(activity, "anna@example.com", "secret&1+", 1);
        User.setCurrentUser(activity, "", "new1", "new2", onDone());
        idleUntil(() -> done != null);
        assertFalse(done);
        assertEquals("The passwords do not match", alert());
        User.setCurrentUser(activity, "annie lee", "secret9", "secret9", onDone());
        idleUntil(() -> done != null);
        assertTrue(done);
        User.login(activity, "anna@example.com", "secret9", onLogin());
        idleUntil(() -> loginEmail != null);
        User.getCurrentUser(activity, found -> user = found);
        idleUntil(() -> user != null);
        assertEquals("annie lee", user.username);
    }

    /**
     * Without stored credentials, isUserLoggedInElseTry must return false and open the login
     * screen. Once credentials are set, it must return true and open nothing. logout must clear
     * them and open the login screen again.
     */
    @Test
    public void withoutCredentialsAndOnLogoutTheLogInScreenOpens() {
        assertFalse(User.isUserLoggedInElseTry(activity));
        assertEquals(SplashScreenActivity.class.getName(), startedActivity());
        User.setCurrentUserCredentials(activity, "anna@example.com", "secret&1+", 1);
        assertTrue(User.isUserLoggedInElseTry(activity));
        assertNull(startedActivity());
        User.logout(activity);
        assertFalse(User.isUserLoggedIn(activity));
        assertEquals(SplashScreenActivity.class.getName(), startedActivity());
    }

    /**
     * A wrong password must show an alert and keep the login screen open. The right one must
     * finish the screen and store ben's email as the current user.
     */
    @Test
    public void logInScreenLogsInAndClosesElseShowsTheServersError() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        ((EditText) splash.findViewById(R.id.email)).setText("ben@example.com");
        ((EditText) splash.findViewById(R.id.password)).setText("wrong");
        splash.findViewById(R.id.login).performClick();
        idleUntil(() -> alert() != null);
        assertFalse(splash.isFinishing());
        ((EditText) splash.findViewById(R.id.password)).setText("secret2");
        splash.findViewById(R.id.login).performClick();
        idleUntil(splash::isFinishing);
        assertEquals("ben@example.com", User.getCurrentUserEmail(splash));
    }
}
