/*
 * Checks Cate.filter against one parsed cate. Each given condition must match, while an empty
 * keyword or an id of zero or less drops that condition.
 */
package com.evlanix.shaiwei.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;

import org.junit.Test;

/** Cate.filter, which the main page's lists and the map narrow by: keyword, city id, category */
public class CateFilterTest {
    /**
     * fastjson accepts the unquoted keys and single quotes used here.
     */
    private final Cate noodles = JSON.parseObject("{id:1,name:'成都面馆',city_id:510100,category:1}", Cate.class);

    @Test
    public void everyGivenConditionMustMatch() {
        assertTrue(noodles.filter("面馆", "510100", "1"));
        assertFalse(noodles.filter("甜品", "510100", "1"));
        assertFalse(noodles.filter("面馆", "110100", "1"));
        assertFalse(noodles.filter("面馆", "510100", "2"));
    }

    @Test
    public void emptyKeywordsAndIdsOfZeroOrBelowMatchAnything() {
        assertTrue(noodles.filter());
        assertTrue(noodles.filter(""));
        assertTrue(noodles.filter("", "-1", "-1"));
        assertTrue(noodles.filter("", "0", "0"));
        // A keyword matches any part of the name, here its first two characters.
        assertTrue(noodles.filter("成都"));
    }
}
