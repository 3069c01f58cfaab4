/*
 * Robolectric tests for the static ThirdStats calls. TalkingData here writes each call it receives
 * as a line under the tag TalkingData. Each test starts GameActivity, whose setup initialises
 * TalkingData, clears the captured log where needed, calls ThirdStats, and compares the recorded
 * lines exactly and in order. ThirdStats keeps static state across tests: the current account and
 * an enable flag. enableAgain turns the flag back on after every test, so a failed disable test
 * cannot silence the tests that follow.
 */
package com.lanberix.funcell.sdk.takingdata.api;

import static org.junit.Assert.assertEquals;

import com.lanberix123.GameActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ThirdStatsTest {
    private ActivityController<GameActivity> game;

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(GameActivity.class).setup();
    }

    @After
    public void enableAgain() {
        ThirdStats.setTalkingDataEnable(true);
    }

    /** What the TalkingData replacement recorded since the last clear. */
    private static List<String> recorded() {
        // Keeps only the message text, so tests compare plain strings and ignore log levels.
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TalkingData")) {
            lines.add(item.msg);
        }
        return lines;
    }

    @Test
    public void initHandsTalkingDataAppIdAndPlatformIdAsPartner() {
        // The init line must come first: setup in startGame logs it, and nothing clears the log
        // before this read.
        assertEquals("init appId=talkingdata-app-id partnerId=11 package=com.lanberix123", recorded().get(0));
    }

    @Test
    public void resumeAndPauseReachTalkingDataWithTheActivity() {
        ShadowLog.clear();
        // Pause then resume gives onPause before onResume, and each line carries the activity's
        // class name.
        game.pause().resume();
        assertEquals(List.of("onPause com.lanberix123.GameActivity", "onResume com.lanberix123.GameActivity"),
                recorded());
    }

    @Test
    public void accountProfileReachesTheAccount() {
        ShadowLog.clear();
        // setAccount comes first because every later profile call goes to the account it set, and
        // each recorded line names that account.
        ThirdStats.tdgaSetAccount("player-7");
        ThirdStats.tdgaSetAccountType(3);
        ThirdStats.tdgaSetAccountName("Hero");
        ThirdStats.tdgaSetLevel(12);
        ThirdStats.tdgaSetGender(2);
        ThirdStats.tdgaSetAge(30);
        ThirdStats.tdgaSetGameServer("S1");
        // Numeric codes turn into enum names: account type 3 becomes QQ and gender 2 becomes
        // FEMALE.
        assertEquals(List.of("setAccount player-7", "account player-7 setAccountType QQ",
                "account player-7 setAccountName Hero", "account player-7 setLevel 12",
                "account player-7 setGender FEMALE", "account player-7 setAge 30",
                "account player-7 setGameServer S1"), recorded());
    }

    @Test
    public void unknownAccountCodeIsType10AndUnknownGenderIsUnknow() {
        ThirdStats.tdgaSetAccount("player-7");
        ShadowLog.clear();
        // 15 and 99 both give TYPE10, while 6 still maps to a named type, TYPE1.
        ThirdStats.tdgaSetAccountType(15);
        ThirdStats.tdgaSetAccountType(99);
        ThirdStats.tdgaSetAccountType(6);
        // Gender 9 has no match and gives UNKNOW, exactly as the constant is spelled.
        ThirdStats.tdgaSetGender(9);
        assertEquals(List.of("account player-7 setAccountType TYPE10", "account player-7 setAccountType TYPE10",
                "account player-7 setAccountType TYPE1", "account player-7 setGender UNKNOW"), recorded());
    }

    @Test
    public void nothingReachesTheAccountBeforeSetAccount() throws Exception {
        // Resets the static account through reflection to recreate the state before any setAccount
        // call, since earlier tests may have set it.
        Field account = ThirdStats.class.getDeclaredField("tdgaAccount");
        account.setAccessible(true);
        account.set(null, null);
        ShadowLog.clear();
        ThirdStats.tdgaSetAccountType(0);
        ThirdStats.tdgaSetAccountName("Hero");
        ThirdStats.tdgaSetLevel(3);
        ThirdStats.tdgaSetGender(1);
        ThirdStats.tdgaSetAge(20);
        ThirdStats.tdgaSetGameServer("S1");
        assertEquals(List.of(), recorded());
        // Each of the six setters logs this warning once under TAKINGDATALOG instead of reaching
        // TalkingData.
        assertEquals(6, ShadowLog.getLogsForTag("TAKINGDATALOG").stream()
                .filter(item -> item.msg.equals("please call tdgaSetAccount function first")).count());
    }

    @Test
    public void chargeAndRewardReachVirtualCurrency() {
        ShadowLog.clear();
        // The virtual amount 60 is recorded as 60.0, so it reaches TalkingData as a double.
        ThirdStats.tdgaOnChargeRequest("order-1", "gem_60", 0.99, "USD", 60, "GooglePlay");
        ThirdStats.tdgaOnChargeSuccess("order-1");
        // The reward count 5 is also recorded as 5.0.
        ThirdStats.tdgaOnReward(5, "daily");
        assertEquals(List.of("onChargeRequest order=order-1 iap=gem_60 amount=0.99 USD virtual=60.0 payment=GooglePlay",
                "onChargeSuccess order=order-1", "onReward 5.0 reason daily"), recorded());
    }

    @Test
    public void itemPurchaseAndUseReachItems() {
        ShadowLog.clear();
        // Quantity stays an integer (x2), while price 150 is recorded as 150.0.
        ThirdStats.tdgaOnPurchase("sword", 2, 150);
        ThirdStats.tdgaOnUse("potion", 3);
        assertEquals(List.of("onPurchase sword x2 price 150.0", "onUse potion x3"), recorded());
    }

    @Test
    public void missionBeginCompletedAndFailedReachMissions() {
        ShadowLog.clear();
        ThirdStats.tdgaOnBegin("m1");
        ThirdStats.tdgaOnCompleted("m1");
        ThirdStats.tdgaOnFailed("m2", "timeout");
        assertEquals(List.of("mission onBegin m1", "mission onCompleted m1", "mission onFailed m2 cause timeout"),
                recorded());
    }

    @Test
    public void customEventCarriesTheJsonAsAMapAndBadJsonAsNull() {
        // Numbers in the JSON come back as Integer, which is why the result equals Map.of with 3.
        Map<String, Object> map = ThirdStats.getMapForJson("{\"stage\":3,\"boss\":\"dragon\"}");
        assertEquals(Map.of("stage", 3, "boss", "dragon"), map);
        ShadowLog.clear();
        ThirdStats.tdgaOnEvent("boss_fight", "{\"stage\":3}");
        // Unparsable JSON still sends the event, with a null map, instead of throwing.
        ThirdStats.tdgaOnEvent("boss_fight", "{broken");
        assertEquals(List.of("onEvent boss_fight {stage=3}", "onEvent boss_fight null"), recorded());
    }

    @Test
    public void disablingStopsEveryCallAndEnablingBringsThemBack() {
        // Disabling stops lifecycle forwarding too, not just the tdga calls.
        ThirdStats.setTalkingDataEnable(false);
        ShadowLog.clear();
        game.pause().resume();
        ThirdStats.tdgaSetAccount("player-7");
        ThirdStats.tdgaOnChargeSuccess("order-1");
        ThirdStats.tdgaOnPurchase("sword", 1, 10);
        ThirdStats.tdgaOnBegin("m1");
        ThirdStats.tdgaOnEvent("e", "{}");
        assertEquals(List.of(), recorded());
        ThirdStats.setTalkingDataEnable(true);
        // Re-enabling takes effect at once, and calls made while disabled are not replayed.
        ThirdStats.tdgaOnBegin("m1");
        assertEquals(List.of("mission onBegin m1"), recorded());
    }
}
