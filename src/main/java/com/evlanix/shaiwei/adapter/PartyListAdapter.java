/*
 * Feeds a RecyclerView with parties sorted by status and split into two labelled sections: waiting
 * (status 0) and dealt (every other status). items holds the real parties plus two divider
 * objects. Every change runs sortParty, which takes the dividers out and sorts, and then reInit,
 * which counts status-0 parties and puts each divider back ahead of its section. getItemViewType
 * tells dividers from parties by class, and realPartyCount tracks only the real parties.
 */
package com.evlanix.shaiwei.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.evlanix.shaiwei.R;
import com.evlanix.shaiwei.base.BaseListAdapter;
import com.evlanix.shaiwei.model.DealtPartyDivider;
import com.evlanix.shaiwei.model.Party;
import com.evlanix.shaiwei.model.WaitingPartyDivider;
import com.evlanix.shaiwei.utils.ContextUtil;
import com.evlanix.shaiwei.utils.Util;
import com.evlanix.shaiwei.view.DateListItemView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PartyListAdapter extends BaseListAdapter<Party> {
    /**
     * View types returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private final int TYPE_WAITING_HEADER = 0;
    private final int TYPE_DEALT_HEADER = 1;
    private final int TYPE_PARTY = 2;
    /**
     * -1 marks a count as not yet computed; refreshWaitingCount recounts only while either count
     * is negative.
     */
    private int waitingPartyCount = -1;
    private int dealtPartyCount = -1;
    /**
     * Number of real parties, with the dividers left out.
     */
    private int realPartyCount;
    /**
     * The same two divider instances are reused, so sortParty can find and remove them before each
     * sort.
     */
    private WaitingPartyDivider waitingPartyDivider;
    private DealtPartyDivider dealtPartyDivider;

    public PartyListAdapter() {
        this.waitingPartyDivider = new WaitingPartyDivider();
        this.dealtPartyDivider = new DealtPartyDivider();
    }

    @Override
    public void addItems(List<Party> items) {
        if (items != null) {
            // Grows by the size of the batch; the incoming parties are not checked against those
            // already present.
            this.realPartyCount += items.size();
            // New parties join the current list, dividers included; sortParty takes the dividers
            // out before sorting.
            this.items.addAll(items);
            sortParty();
            reInit();
        }
    }

    @Override
    public void refreshWith(List<Party> items) {
        // Counts only the parties passed in, without dividers; addItems adds its own.
        this.realPartyCount = Util.getCollectSize(items);
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        sortParty();
        reInit();
    }

    @Override
    public int getItemViewType(int position) {
        Party party = getItem(position);
        // Dividers are Party subclasses, so checking their class picks the two header types.
        return party instanceof WaitingPartyDivider ? TYPE_WAITING_HEADER : party instanceof DealtPartyDivider ? TYPE_DEALT_HEADER : TYPE_PARTY;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_WAITING_HEADER:
                return new WaitingPartyDividerViewHolder(getDividerTextView());
            case TYPE_DEALT_HEADER:
                return new DealtPartyDividerViewHolder(getDividerTextView());
            case TYPE_PARTY:
                // Party rows are built with the application context rather than the parent's.
                return new PartyViewHolder(new DateListItemView(ContextUtil.getAppContext()));
            default:
                // Any other view type yields a null holder.
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PartyViewHolder) {
            ((DateListItemView) ((PartyViewHolder) holder).itemView).setDateInfo(getItem(position));
        } else if (holder instanceof WaitingPartyDividerViewHolder) {
            ((TextView) holder.itemView).setText(R.string.date_list_header);
        } else if (holder instanceof DealtPartyDividerViewHolder) {
            ((TextView) holder.itemView).setText(R.string.date_list_middle);
        }
    }

    public int getRealPartyCount() {
        return this.realPartyCount;
    }

    private TextView getDividerTextView() {
        TextView tv = new TextView(ContextUtil.getAppContext());
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(layoutParams);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.GRAY);
        // Pixels, matching getDimension's pixel result so the size is not scaled twice.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ContextUtil.getAppContext().getResources().getDimension(R.dimen.tiny_text_size));
        return tv;
    }

    private void refreshWaitingCount() {
        // reInit calls this after sortParty has taken the dividers out and before putting them
        // back, so only real parties are counted.
        if (this.waitingPartyCount < 0 || this.dealtPartyCount < 0) {
            int waitCount = 0;
            for (int i = 0; i < this.items.size(); i++) {
                Party party = getItem(i);
                // Status 0 counts as waiting; every other status counts as dealt.
                if (party.getStatus() == 0) {
                    waitCount++;
                }
            }
            this.waitingPartyCount = waitCount;
            this.dealtPartyCount = this.items.size() - this.waitingPartyCount;
        }
    }

    private void sortParty() {
        // Dividers are removed first so they are neither sorted nor counted.
        this.items.remove(this.waitingPartyDivider);
        this.items.remove(this.dealtPartyDivider);
        // Status 2 sorts ahead of status 1; otherwise ascending by status.
        Collections.sort(this.items, new Comparator<Party>() {
            @Override
            public int compare(Party lhs, Party rhs) {
                int ret = 1;
                int l = lhs.getStatus();
                int r = rhs.getStatus();
                if (l == r) {
                    ret = 0;
                } else {
                    // Example: statuses [1, 0, 2] sort to [0, 2, 1]; status 0 comes before both 1
                    // and 2, so waiting parties lead the list.
                    if (l != 2 || r != 1) {
                        if (l != 1 || r != 2) {
                            ret = l - r;
                        } else {
                            ret = 1;
                        }
                    } else {
                        ret = -1;
                    }
                }
                return ret;
            }
        });
    }

    private void reInit() {
        this.waitingPartyCount = -1;
        this.dealtPartyCount = -1;
        refreshWaitingCount();
        // Example: 2 waiting and 3 dealt parties give [W, p, p, D, p, p, p]. W goes in at index 0,
        // making the size 6, and D goes at 6 - 3 = 3, just before the dealt block. A section with
        // no parties gets no divider.
        if (this.waitingPartyCount > 0) {
            this.items.add(0, this.waitingPartyDivider);
        }
        if (this.dealtPartyCount > 0) {
            this.items.add(this.items.size() - this.dealtPartyCount, this.dealtPartyDivider);
        }
        // Signals a whole-list change, with no per-item change events.
        notifyDataSetChanged();
    }

    class WaitingPartyDividerViewHolder extends RecyclerView.ViewHolder {
        public WaitingPartyDividerViewHolder(View itemView) {
            super(itemView);
        }
    }

    class DealtPartyDividerViewHolder extends RecyclerView.ViewHolder {
        public DealtPartyDividerViewHolder(View itemView) {
            super(itemView);
        }
    }

    class PartyViewHolder extends RecyclerView.ViewHolder {
        public PartyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
