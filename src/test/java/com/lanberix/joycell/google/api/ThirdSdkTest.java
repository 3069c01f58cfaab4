/*
 * Robolectric tests for ThirdSdk, reached through GameActivity's platform field and
 * PlatformInterface. They check what reaches each service from the log lines that services and
 * Facebook write. startGame switches on Facebook's debug app-event logging before the activity
 * starts, so each app event Facebook creates shows up in the captured log. The static helpers
 * logs, awaitLog and facebookEvents read those lines, and ThirdSdkPayTest shares them. awaitLog
 * idles the main looper because callbacks posted there run only when it is idled.
 */
package com.lanberix.joycell.google.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.os.Looper;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.lanberix.joycell.sdk.apiinterface.FunCellPlatformSdkApi;
import com.lanberix123.GameActivity;
import com.lanberix123.PlatformInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ThirdSdkTest {
    private ActivityController<GameActivity> game;
    private GameActivity activity;

    @Before
    public void startGame() {
        // facebookEvents depends on these two settings, and they must be in place before setup
        // starts Facebook.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        game = Robolectric.buildActivity(GameActivity.class).setup();
        activity = game.get();
    }

    static List<String> logs(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    /** Waits, running the main looper, until tag has logged a line starting with prefix. */
    static String awaitLog(String tag, String prefix) throws InterruptedException {
        // Gives up after 10 s and fails with every line the tag logged, showing what arrived
        // instead.
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            // Idling runs main-looper work, and the sleep gives other threads, such as an HTTP
            // call, time to progress between checks.
            shadowOf(Looper.getMainLooper()).idle();
            // Returns the first matching line, so an older match from before the awaited action
            // wins unless the log was cleared first.
            for (String line : logs(tag)) {
                if (line.startsWith(prefix)) {
                    return line;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError(tag + " never logged " + prefix + ": " + logs(tag));
    }

    static List<String> facebookEvents() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Facebook's debug line for a created event starts with this text and includes the
            // event's parameters, such as _eventName.
            if (item.msg.startsWith("Created app event")) {
                events.add(item.msg);
            }
        }
        return events;
    }

    @Test
    public void startReadsTheChannelAndStartsEveryService() {
        // Exact list and order: init, the guest-login and window-mode settings, logout callback
        // registration, then onResume from the activity's resume.
        assertEquals(List.of("init appId=channel-app-id appKey=channel-app-key", "setAllowGuestLogin true",
                "setWindowMode true", "logout callback registered", "onResume"), logs("FunCellPlatform"));
        // totalFailure is static and keyed by product id, so its keys show which product ids the
        // constructor was given.
        assertEquals(Set.of("gem_60", "gem_300"), ThirdSdk.totalFailure.keySet());
        assertEquals("init advertiserId=tune-advertiser-id conversionKey=tune-conversion-key", logs("Tune").get(0));
        assertTrue(logs("AppsFlyer").contains("init devKey=appsflyer-dev-key"));
        assertEquals("init Facebook appId=100000000000001", logs("FuncellShareSdk").get(0));
        // Billing is set up and the inventory queried at start, and owned=0 means no purchase was
        // left over.
        assertEquals(List.of("setup", "queryInventory owned=0"), logs("IabHelper"));
    }

    @Test
    public void productIdsGivenToTheConstructorAreSetUp() {
        new ThirdSdk(activity, "app", "key", "play-key", "funcell-key", new String[] {"coin_1", "coin_2"},
                "advertiser", "conversion", "devkey");
        // A new ThirdSdk replaces the static map's keys with its own product ids.
        assertEquals(Set.of("coin_1", "coin_2"), ThirdSdk.totalFailure.keySet());
    }

    @Test
    public void guestLoginReachesTheGame() throws Exception {
        activity.platform.doLogin();
        String login = awaitLog("PlatformInterface", "LoginSuccess");
        // The guest fid is cut from the last FunCellPlatform line, which must be the guest login
        // line.
        String fid = logs("FunCellPlatform").get(logs("FunCellPlatform").size() - 1).substring("guest login fid=".length());
        // \1 refers back to the token, so extra must equal the token. uid and name both equal the
        // fid, and session is empty.
        assertTrue(login, login.matches("LoginSuccess token=(\\S+) uid=" + fid + " name=" + fid + " session= extra=\\1"));
    }

    @Test
    public void cancelledLoginTellsTheGameCancelled() {
        FunCellPlatformSdkApi.getInstance().setAllowGuestLogin(false);
        activity.platform.doLogin();
        // setDomainHost 11 is logged at start, before the login result.
        assertEquals(List.of("setDomainHost 11", "LoginCancelNormal 1"), logs("PlatformInterface"));
    }

    @Test
    public void logoutInThePlatformWindowReachesTheGame() {
        // Calls the platform SDK's logout directly, as its window would, which triggers the
        // callback registered at start.
        FunCellPlatformSdkApi.getInstance().logoutFromWindow();
        assertEquals(List.of("setDomainHost 11", "PlatformToGameLogoutNormal"), logs("PlatformInterface"));
    }

    @Test
    public void facebookShareGetsTitleUrlAndDescription() {
        activity.platform.doFacebookShare("Win", "sub", "I won", "http://img", "http://game/share");
        // Only the title, content url and description reach the share: the subtitle and image url
        // are dropped.
        assertTrue(logs("FuncellShareSdk").contains("FacebookShare title=Win url=http://game/share description=I won"));
    }

    @Test
    public void levelChangeAndRegistrationAreSentAfterLogin() throws Exception {
        activity.platform.doLogin();
        awaitLog("PlatformInterface", "LoginSuccess");
        // The stored level 12 appears both in the platform's level-up line and in Facebook's level
        // event.
        PlatformInterface.SetLevel(12);
        activity.platform.doLevelChange();
        activity.platform.doSdkNotifyZone();
        assertTrue(logs("FunCellPlatform").contains("SubmitAtsLevelUp 12"));
        String events = facebookEvents().toString();
        assertTrue(events, events.contains("\"_eventName\":\"fb_mobile_level_achieved\""));
        assertTrue(events, events.contains("\"fb_level\":\"12\""));
        // doSdkNotifyZone is what produces Facebook's complete-registration event.
        assertTrue(events, events.contains("\"_eventName\":\"fb_mobile_complete_registration\""));
    }

    @Test
    public void lifecycleReachesThePlatformFacebookAndTune() {
        ShadowLog.clear();
        game.pause().resume();
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        game.configurationChange(landscape);
        // The stop sends nothing to the platform: its list has no entry between the second onPause
        // and onDestroy.
        game.pause().stop().destroy();
        List<String> platform = logs("FunCellPlatform");
        assertEquals(List.of("onPause", "onResume", "onConfigurationChanged", "onPause", "onDestroy"),
                platform.stream().map(line -> line.split(" ")[0]).collect(Collectors.toList()));
        // The whole pause, resume, configuration change and teardown sequence yields just these
        // two Tune lines, one setReferralSources and one measureSession.
        assertEquals(List.of("setReferralSources com.lanberix123.GameActivity", "measureSession"), logs("Tune"));
        // Facebook deactivates on each pause and activates on the resume: two pauses and one
        // resume.
        assertEquals(List.of("deactivateApp", "activateApp", "deactivateApp"),
                logs("com.facebook.appevents.AppEventsLogger").stream().map(line -> line.split(" ")[0])
                        .collect(Collectors.toList()));
    }
}
