/*
 * Checks how `CateListAdapter` picks a row type for each cate and how filtering by name keeps and
 * restores rows. Cates are built from JSON, with the photo and video ids as the only fields that
 * vary between rows. The adapter is created without a context or a list view, so only its data
 * side is exercised.
 */
package com.evlanix.shaiwei.adapter;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.evlanix.shaiwei.model.Cate;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** the rows of the latest and my-cates lists, and their filtering */
@RunWith(RobolectricTestRunner.class)
public class CateListAdapterTest {
    /**
     * Fastjson is given lenient JSON with unquoted keys and single quotes. Category is fixed at 1,
     * and a photo or video id of 0 means there is none.
     */
    private static Cate cate(int id, String name, int photo, int video) {
        return JSON.parseObject("{id:" + id + ",name:'" + name + "',category:1,photo_id:" + photo + ",video_id:" + video + "}", Cate.class);
    }

    @Test
    public void aVideoRowWinsOverAPhotoRowWhichWinsOverAPlainOne() {
        CateListAdapter adapter = new CateListAdapter();
        // Rows are expected to get type 0 with no media, type 1 with only a photo, and type 2
        // whenever a video id is set, with or without a photo.
        adapter.refreshWith(Arrays.asList(cate(1, "a", 0, 0), cate(2, "b", 3, 0), cate(3, "c", 3, 4), cate(4, "d", 0, 4)));
        assertEquals(0, adapter.getItemViewType(0));
        assertEquals(1, adapter.getItemViewType(1));
        assertEquals(2, adapter.getItemViewType(2));
        assertEquals(2, adapter.getItemViewType(3));
    }

    @Test
    public void stoppingTheFilterBringsBackEveryRowInItsOrder() {
        CateListAdapter adapter = new CateListAdapter();
        adapter.refreshWith(Arrays.asList(cate(1, "面馆", 0, 0), cate(2, "甜品", 0, 0), cate(3, "面馆二", 0, 0)));
        // Both names that contain `面馆` survive the filter, in order, so filtered position 1 is id
        // 3. The two `"-1"` arguments are the same in every call here.
        adapter.startFilter("面馆", "-1", "-1");
        assertEquals(2, adapter.getItemCount());
        assertEquals(3, adapter.getItem(1).getId());
        adapter.stopFilter();
        assertEquals(3, adapter.getItemCount());
        // Stopping the filter brings back all three rows in their original order, so position 1 is
        // id 2 again.
        assertEquals(2, adapter.getItem(1).getId());
    }

    @Test
    public void rowsAddedOrRemovedAfterARefreshStaySoThroughTheFilter() {
        CateListAdapter adapter = new CateListAdapter();
        Cate removed = cate(1, "面馆", 0, 0);
        adapter.refreshWith(Arrays.asList(removed, cate(2, "甜品", 0, 0)));
        adapter.addItems(Arrays.asList(cate(3, "面馆二", 0, 0)));
        // The add and remove happen before filtering. The filter must see id 3 and not the removed
        // id 1, and stopping it must give two rows, not the three from the refresh.
        adapter.removeItem(removed);
        adapter.startFilter("面馆", "-1", "-1");
        assertEquals(1, adapter.getItemCount());
        assertEquals(3, adapter.getItem(0).getId());
        adapter.stopFilter();
        assertEquals(2, adapter.getItemCount());
    }
}
