/*
 * Feeds JSON parsers three replies, a blank result, an error result and an ok result with no data,
 * and checks what parse gives back. The list parsers answer null to all three, while the
 * reply-list parser and the send-result parser have answers of their own.
 */
package com.android.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.android.entity.PinglunListEntity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The parsers' answers to a blank or "error" result and to a missing key. */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {
    /**
     * Each string holds result inside info. NO_KEYS has an ok result but none of the data keys a
     * parser looks for.
     */
    private static final String BLANK = "{\"info\":{\"result\":\"\"}}", ERROR = "{\"info\":{\"result\":\"Error\"}}",
            NO_KEYS = "{\"info\":{\"result\":\"ok\"}}";

    @Test
    public void listParsersGiveNull() throws Exception {
        Class<?>[] parsers = {JsonNewsParserImpl.class, JsonBbsParserImpl.class, JsonSYBusParserImpl.class,
                JsonPushMessageParserImpl.class, JsonStationNameListParserImpl.class, JsonStationBusLineParserImpl.class};
        for (Class<?> parser : parsers) {
            for (String json : new String[] {BLANK, ERROR, NO_KEYS}) {
                assertNull(parser.getSimpleName() + " " + json, parse(parser, json));
            }
        }
    }

    @Test
    public void replyListGivesEmptyAndSendResultFalse() throws Exception {
        // For the reply list, a refused or blank result still gives an entity with an empty mlist,
        // while missing keys give null.
        assertEquals(0, ((PinglunListEntity) parse(JsonHuiFuParserImpl.class, ERROR)).mlist.size());
        assertEquals(0, ((PinglunListEntity) parse(JsonHuiFuParserImpl.class, BLANK)).mlist.size());
        assertNull(parse(JsonHuiFuParserImpl.class, NO_KEYS));
        assertEquals(false, parse(JsonBbsResultParserImpl.class, ERROR));
        assertEquals(false, parse(JsonBbsResultParserImpl.class, BLANK));
        // The send-result parser is true for anything but a blank or error result.
        assertEquals(true, parse(JsonBbsResultParserImpl.class, NO_KEYS));
        assertEquals(true, parse(JsonBbsResultParserImpl.class, "{}")); // no "info": not a refusal
    }

    /** Splash and local news read "result" at the top level, not inside "info". */
    @Test
    public void topLevelResultParsersGiveNull() throws Exception {
        for (Class<?> parser : new Class<?>[] {JsonSplashParserImpl.class, JsonLocNewsParserImpl.class,
                JsonLocNewsInfoParserImpl.class}) {
            // Lowercase error is tried here too, and so is NO_KEYS, which has result only inside
            // info.
            for (String json : new String[] {"{\"result\":\"\",\"info\":{}}", "{\"result\":\"error\",\"info\":{}}",
                    "{\"result\":\"ok\",\"info\":{}}", NO_KEYS}) {
                assertNull(parser.getSimpleName() + " " + json, parse(parser, json));
            }
        }
    }

    private static Object parse(Class<?> parser, String json) throws Exception {
        // Each parser needs a public no-argument constructor and gets setJson before parse. An
        // exception thrown inside comes out wrapped by invoke and fails the test.
        Object p = parser.getConstructor().newInstance();
        parser.getMethod("setJson", String.class).invoke(p, json);
        return parser.getMethod("parse").invoke(p);
    }
}
