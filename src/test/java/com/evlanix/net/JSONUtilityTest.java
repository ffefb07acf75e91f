/*
 * Checks JSONUtility: toIntegers reads ints until the first element that is not one.
 * filterJsonArrayByValue and findJSONObjectByValue skip elements that are not objects and match a
 * key's value after coercion. The filter returns copies, and find returns the first match.
 */
package com.evlanix.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSONUtilityTest {

    @Test
    public void integersStopAtTheFirstOtherElement() throws Exception {
        // "2" is a string, so reading stops there and 3 is never reached: the result is [1], not
        // [1, 3].
        assertEquals(Arrays.asList(1), JSONUtility.toIntegers(new JSONArray("[1,\"2\",3]")));
    }

    @Test
    public void filterAndFindCoerceTheValueAndCopySkippingWhatIsNoObject() throws Exception {
        JSONArray cates = new JSONArray("[{\"id\":\"5\",\"name\":\"a\"},7,\"x\",null,{\"id\":6},{\"id\":5,\"name\":\"b\"}]");

        // The string "5" matches the int 5, and the last object matches as well; 7, "x" and null
        // are skipped, giving two.
        JSONArray found = JSONUtility.filterJsonArrayByValue(cates, "id", 5);
        assertEquals(2, found.length());
        found.getJSONObject(0).put("name", "changed");
        // Changing a found object leaves the source array as it was, so the filter returned
        // copies.
        assertEquals("a", cates.getJSONObject(0).getString("name"));

        // Both the first and last objects match 5; the first, named "a", is returned.
        assertEquals("a", JSONUtility.findJSONObjectByValue(cates, "id", 5).getString("name"));
        // A Long 5 matches neither the "5" nor the 5 entries, so null is returned.
        assertNull(JSONUtility.findJSONObjectByValue(cates, "id", 5L));
        assertEquals(6, JSONUtility.findJSONObjectByValue(cates, "id", 6).getInt("id"));
    }
}
