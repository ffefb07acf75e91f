/*
 * Checks JSONResultObject: isOk is true only for CODE_OK, and the recursive getters look a key up
 * at any depth in objects and arrays. When the value is missing, null or unparseable, the getters
 * return the given default, or 0 for ints when no default is given.
 */
package com.evlanix.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSONResultObjectTest {

    @Test
    public void okOnlyForCodeZero() throws Exception {
        assertTrue(new JSONResultObject(JSONResultObject.CODE_OK, "", new JSONObject()).isOk());
        assertFalse(new JSONResultObject(JSONResultObject.CODE_NOT_LOGIN, "login", null).isOk());
        assertTrue(JSONResultObject.OK.isOk());
    }

    @Test
    public void recursiveLookupsFindNestedValuesOrDefaults() throws Exception {
        JSONObject ret = new JSONObject("{\"result\":{\"cates\":[{\"id\":7,\"rec_time\":\"2016-03-04 05:06:07\"}],"
                + "\"name\":null,\"rate\":\"x\"}}");

        // "id" sits inside result, then inside the cates array, and is still found.
        assertEquals(7, JSONResultObject.getIntRecursive(ret, "id"));
        // With no default given, a missing int key gives 0.
        assertEquals(0, JSONResultObject.getIntRecursive(ret, "missing"));
        // "rate" holds "x", which is not a number, so the default 5 is returned.
        assertEquals(5, JSONResultObject.getIntRecursive(ret, "rate", 5));
        // A JSON null counts as missing and yields the default.
        assertEquals("dflt", JSONResultObject.getStringRecursive(ret, "name", "dflt"));

        Calendar time = JSONResultObject.getTimeRecursive(ret, "rec_time", null);
        // The server's "yyyy-MM-dd HH:mm:ss" text parses to a Calendar that formats back to the
        // same string.
        assertEquals("2016-03-04 05:06:07", Utility.formatTimeAsServerFormat(time));
        Calendar fallback = Calendar.getInstance();
        // "x" cannot be parsed as a time, so the very fallback passed in is returned.
        assertEquals(fallback, JSONResultObject.getTimeRecursive(ret, "rate", fallback));
    }
}
