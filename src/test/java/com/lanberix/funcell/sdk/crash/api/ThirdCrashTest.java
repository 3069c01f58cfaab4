/*
 * Robolectric tests checking that activity.crash hands its work to Bugly. startGame builds a fresh
 * GameActivity for each test, and its setup runs init. Each test then reads Bugly's own state
 * back: the CrashReport getters, Bugly's database, or the log lines that ShadowLog captured.
 * switchedOffBuglyIsNotStarted puts back the switches it flips in a finally block.
 */
package com.lanberix.funcell.sdk.crash.api;

import static org.junit.Assert.assertEquals;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lanberix123.GameActivity;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ThirdCrashTest {
    private GameActivity activity;

    @Before
    public void startGame() {
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    @Test
    public void initGivesBuglyTheConfiguredAppIdAndChannel() {
        // init already ran during setup in startGame, so nothing is called here and only the
        // values it passed are read.
        assertEquals("crash-app-id", CrashReport.getAppID());
        assertEquals("googleplay", CrashReport.getAppChannel());
    }

    /** Bugly keeps each caught exception as a row of t_cr in its open database, written on its own thread. */
    @Test
    public void caughtExceptionIsKeptByBugly() throws Exception {
        // Called through reflection because the method is not public. It lists the databases open
        // in this process.
        List<SQLiteDatabase> open = ReflectionHelpers.callStaticMethod(SQLiteDatabase.class, "getActiveDatabases");
        // get throws if Bugly has not opened its database, which fails the test at this point.
        SQLiteDatabase bugly = open.stream().filter(db -> db.getPath().endsWith("/bugly_db_")).findFirst().get();
        // Counting before and after keeps rows left by earlier reports from affecting the result.
        long before = DatabaseUtils.queryNumEntries(bugly, "t_cr");
        activity.crash.reportCatchedException("LuaError", "attempt to index a nil value");
        // Polls every 50 ms for up to 10 s because Bugly writes on its own thread. If no row
        // appears, the final assert fails with the old count.
        long deadline = System.currentTimeMillis() + 10000;
        while (DatabaseUtils.queryNumEntries(bugly, "t_cr") == before && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertEquals(before + 1, DatabaseUtils.queryNumEntries(bugly, "t_cr"));
    }

    @Test
    public void userIdAndSceneTagReachBugly() {
        activity.crash.setCrashUserId("player-42");
        activity.crash.setCrashSceneTag(7);
        assertEquals("player-42", CrashReport.getUserId());
        // The scene tag is read back through the context passed in, which is the activity here.
        assertEquals(7, CrashReport.getUserSceneTagId(activity));
    }

    @Test
    public void switchedOffBuglyIsNotStarted() {
        // Saved so the finally block can restore it for later tests.
        boolean buglyLogs = com.tencent.bugly.proguard.al.c;
        com.tencent.bugly.proguard.al.c = true; // Bugly's own log switch: a repeated start then logs a warning
        ShadowLog.clear();
        // The enable flag is static, so finally sets it back to true even if init throws.
        ThirdCrash.setBuglyEnable(false);
        try {
            activity.crash.init(activity);
        } finally {
            ThirdCrash.setBuglyEnable(true);
            com.tencent.bugly.proguard.al.c = buglyLogs;
        }
        // An empty log under Bugly's tag shows that init skipped starting Bugly: with logging on,
        // a second start would have logged a warning.
        assertEquals(List.of(), ShadowLog.getLogsForTag(com.tencent.bugly.proguard.al.b));
    }

    @Test
    public void logLevelFollowsTypeIgnoringCaseAndDefaultsToError() {
        com.tencent.bugly.proguard.p.c = true; // Bugly's debug switch: BuglyLog then echoes to logcat
        ShadowLog.clear();
        // Mixed case checks that matching ignores case. fatal matches no level, so it must fall
        // back to ERROR.
        String[] types = {"V", "d", "I", "w", "fatal"};
        for (String type : types) {
            activity.crash.log("Game", type, type);
        }
        List<Integer> levels = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Game")) {
            levels.add(item.type);
        }
        // ShadowLog keeps lines in the order they were logged, so the levels match the input
        // order.
        assertEquals(List.of(Log.VERBOSE, Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR), levels);
    }
}
