/*
 * Covers the Firebase push token and game-event recording. onTokenRefresh always sets the Firebase
 * user property Token, but the script gets pushToken only after initSDK. recordGameEvent logs an
 * event to Firebase or AppsFlyer only when that tracker's loaded list names it. logsStarting
 * filters a tag's log messages by prefix, oldest first.
 */
package com.pridetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The Firebase token, and the game events that Firebase and AppsFlyer record.
 */
public class EventsTest extends AppTestBase {

    private static List<String> logsStarting(String tag, String prefix) {
        List<String> found = new ArrayList<>();
        for (String message : logs(tag)) {
            if (message.startsWith(prefix)) {
                found.add(message);
            }
        }
        return found;
    }

    @Test
    public void refreshedTokenIsAUserPropertyAndReachesTheScriptAfterInitSDK() {
        cmd("onTokenRefresh", "\"t1\"");
        assertTrue(logs("FirebaseAnalytics").contains("setUserProperty Token=t1"));
        // No ww3logic script has been sent yet, because before initSDK the token is not handed to
        // the script.
        assertTrue(logsStarting("Cocos2dxJavascriptJavaBridge", "ww3logic").isEmpty());

        cmd("initSDK", "{\"strSessionId\":\"s1\",\"strServerId\":\"7\"}");
        cmd("onTokenRefresh", "\"t2\"");
        // Only t2 appears, which shows that t1, refreshed before initSDK, is not replayed
        // afterwards.
        assertEquals(Arrays.asList("ww3logic.config.pushToken(\"t2\");"),
                logsStarting("Cocos2dxJavascriptJavaBridge", "ww3logic"));
    }

    @Test
    public void gameEventsAreRecordedOnlyWhereListed() {
        // a list without vEvent lists nothing, and the next list still loads
        cmd("initFireBaseEvent", "{}");
        cmd("initAppFlyerEvent", "{}");
        cmd("initFireBaseEvent", "{\"vEvent\":[\"level_up\"]}");
        cmd("initAppFlyerEvent", "{\"vEvent\":[\"purchase\"]}");
        // the first list stands
        cmd("initFireBaseEvent", "{\"vEvent\":[\"purchase\"]}");

        // level_up goes only to Firebase and purchase only to AppsFlyer. Each event gets
        // VersionCode and VersionName ahead of its own parameters.
        cmd("recordGameEvent", "{\"strEventName\":\"level_up\",\"mapParam\":{\"level\":5}}");
        cmd("recordGameEvent", "{\"strEventName\":\"purchase\",\"mapParam\":{\"amount\":1.5}}");
        // An empty event name is in neither list, so neither tracker logs anything for it.
        cmd("recordGameEvent", "{\"strEventName\":\"\",\"mapParam\":{}}");
        // an event without mapParam goes with the version alone
        cmd("recordGameEvent", "{\"strEventName\":\"level_up\"}");
        cmd("recordGameEvent", "{\"strEventName\":\"purchase\"}");

        // Firebase has exactly two entries, both level_up, because the later purchase list was not
        // added to its list.
        assertEquals(Arrays.asList("logEvent level_up {VersionCode=1, VersionName=1.0, level=5}",
                "logEvent level_up {VersionCode=1, VersionName=1.0}"),
                logsStarting("FirebaseAnalytics", "logEvent"));
        assertEquals(Arrays.asList("trackEvent purchase {VersionCode=1, VersionName=1.0, amount=1.5}",
                "trackEvent purchase {VersionCode=1, VersionName=1.0}"),
                logsStarting("AppsFlyer", "trackEvent"));
    }
}
