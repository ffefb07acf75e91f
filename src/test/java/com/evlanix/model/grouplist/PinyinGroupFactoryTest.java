/*
 * Checks PinyinGroupFactory.group: each item goes to the group of its initial, with Chinese names
 * by pinyin and Latin names by letter, regardless of case. Groups A–Z come in order and "#" for
 * the rest, such as digits and empty names, comes last. The item list is sorted in place by group,
 * stable within a group, and items of one initial share one group object. PinyinGroupModel
 * instances of order 0 sort before the letter groups and differ from each other by their text.
 */
package com.evlanix.model.grouplist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.evlanix.android.phone.ContactInfoManager.ContactInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PinyinGroupFactoryTest {

    @Test
    public void itemsGoToTheGroupOfTheirInitialAZThenOthers() {
        List<ContactInfo> items = new ArrayList<>();
        // The mix covers Chinese, lowercase and uppercase Latin, digits and an empty name.
        for (String name : new String[] {"张三", "123", "bob", "李四", "阿明", "", "Zoe", "白"})
            items.add(new ContactInfo(name, "1"));

        List<TextGroupModel> groups = new PinyinGroupFactory<ContactInfo>().group(items);

        List<String> groupTexts = new ArrayList<>();
        for (TextGroupModel group : groups)
            groupTexts.add(group.getText());
        // "#" holds "123" and the empty name, after all the letters.
        assertEquals(Arrays.asList("A", "B", "L", "Z", "#"), groupTexts);
        // the list itself is sorted by group, keeping its order inside a group
        List<String> names = new ArrayList<>();
        for (ContactInfo item : items)
            names.add(item.getName());
        // Inside B, "bob" stays before "白" and inside Z, "张三" before "Zoe", keeping the input
        // order; the empty name stays after "123".
        assertEquals(Arrays.asList("阿明", "bob", "白", "李四", "张三", "Zoe", "123", ""), names);
        // one group object per initial, as the adapters compare groups by identity
        assertSame(items.get(1).getGroup(), items.get(2).getGroup());
        assertSame(groups.get(1), items.get(1).getTextGroup());
        // Position 4 is "张三"; its group compares equal to the Z group, the fourth in the list.
        assertEquals(0, items.get(4).getGroup().compareTo(groups.get(3)));
    }

    @Test
    public void placeholdersOfOrderZeroComeFirstAndDifferByText() {
        PinyinGroupFactory<ContactInfo> factory = new PinyinGroupFactory<>();
        List<TextGroupModel> groups = factory.group(new ArrayList<>(Arrays.asList(new ContactInfo("阿明", "1"))));
        // PinyinGroupModel is an inner class, so it is created through a factory instance.
        TextGroupModel oneSpace = factory.new PinyinGroupModel(" ", 0);
        TextGroupModel twoSpaces = factory.new PinyinGroupModel("  ", 0);

        // A group of order 0 sorts before "A", the first letter group.
        assertTrue(oneSpace.compareTo(groups.get(0)) < 0);
        // Same order but different text must not compare as equal.
        assertTrue(oneSpace.compareTo(twoSpaces) != 0);
    }
}
