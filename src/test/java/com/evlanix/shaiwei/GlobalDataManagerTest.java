/*
 * Checks in plain JUnit how GlobalDataManager derives the main page's tab lists from the cate list
 * it is given. Each cate is built from JSON with only id, name, rating sum and favorited set, and
 * each test compares the resulting id orders.
 */
package com.evlanix.shaiwei;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.evlanix.shaiwei.model.Cate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** how GlobalDataManager orders and splits the cate list for the main page's tabs */
public class GlobalDataManagerTest {
    private static Cate cate(int id, int sumRate, int favorited) {
        // fastjson's parser accepts the unquoted keys and the single-quoted name.
        return JSON.parseObject("{id:" + id + ",name:'c" + id + "',sum_rate:" + sumRate + ",favorited:" + favorited + "}", Cate.class);
    }

    private static List<Integer> ids(List<Cate> cates) {
        List<Integer> ids = new ArrayList<>();
        for (Cate cate : cates) {
            ids.add(cate.getId());
        }
        return ids;
    }

    @Test
    public void bestListIsSortedByRatingSumAndLeavesTheListAsItWas() {
        GlobalDataManager.setCateList(Arrays.asList(cate(1, 0, 0), cate(2, 5, 1), cate(3, -2, 0), cate(4, 5, 0)));
        // The list sorts descending by sum_rate. The two 5s keep their input order, 2 then 4, and
        // -2 sorts last. The second assert shows the stored list keeps its own order.
        assertEquals(Arrays.asList(2, 4, 1, 3), ids(GlobalDataManager.getBestCateList()));
        assertEquals(Arrays.asList(1, 2, 3, 4), ids(GlobalDataManager.getCateList()));
    }

    @Test
    public void latestAndCollectedListsSplitTheCatesByFavoritedKeepingTheirOrder() {
        GlobalDataManager.setCateList(Arrays.asList(cate(1, 0, 1), cate(2, 0, 0), cate(3, 0, 2), cate(4, 0, -1)));
        // Favorited 0 and -1 both land in latest, while 1 and 2 land in collected; each list keeps
        // the input order.
        assertEquals(Arrays.asList(2, 4), ids(GlobalDataManager.getLatestCateList()));
        assertEquals(Arrays.asList(1, 3), ids(GlobalDataManager.getCollectedCateList()));
    }
}
