/*
 * Checks how the party list adapter orders parties. Parties of status 0 come first under a waiting
 * divider, then all others under a dealt divider in the order 2, 1, 3, and a divider is left out
 * when its section is empty. Adding items merges them into their sections, refreshing replaces
 * everything, and the real party count leaves the dividers out.
 */
package com.evlanix.shaiwei.adapter;

import static org.junit.Assert.assertEquals;

import com.evlanix.shaiwei.model.DealtPartyDivider;
import com.evlanix.shaiwei.model.Party;
import com.evlanix.shaiwei.model.WaitingPartyDivider;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PartyListAdapterTest {

    private static List<Party> parties(int... statuses) {
        List<Party> parties = new ArrayList<>();
        for (int status : statuses) {
            Party party = new Party();
            party.setStatus(status);
            parties.add(party);
        }
        return parties;
    }

    /** W for the waiting divider, D for the dealt one, else the party's status. */
    private static String rows(PartyListAdapter adapter) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Party item = adapter.getItem(i);
            // Each row becomes one character, so "W0D213" reads as the waiting divider, a status 0
            // party, the dealt divider, then statuses 2, 1 and 3.
            rows.append(item instanceof WaitingPartyDivider ? "W" : item instanceof DealtPartyDivider ? "D" : "" + item.getStatus());
        }
        return rows.toString();
    }

    @Test
    public void waitingPartiesLeadThenJoinedThenRefusedEachSectionUnderItsDivider() {
        PartyListAdapter adapter = new PartyListAdapter();
        adapter.refreshWith(parties(1, 0, 3, 2));
        assertEquals("W0D213", rows(adapter));
        adapter.addItems(parties(0, 1));
        // The added 0 joins the waiting section, and the added 1 lands beside the existing 1 in
        // the dealt section.
        assertEquals("W00D2113", rows(adapter));
        adapter.refreshWith(parties(2));
        assertEquals("D2", rows(adapter));
        adapter.refreshWith(parties(0));
        assertEquals("W0", rows(adapter));
    }

    @Test
    public void eachPageAsksFromTheEndOfThePartiesHeld() {
        PartyListAdapter adapter = new PartyListAdapter();
        // An int array of 20 zeros yields 20 parties of status 0.
        adapter.refreshWith(parties(new int[20]));
        adapter.addItems(parties(new int[20]));
        // The adapter holds 40 parties and a waiting divider, yet only the 40 parties are counted.
        assertEquals(40, adapter.getRealPartyCount());
        adapter.refreshWith(parties(0, 1));
        assertEquals(2, adapter.getRealPartyCount());
    }
}
