package com.evlanix.android.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.evlanix.android.R;
import com.evlanix.model.grouplist.PinyinGroupFactory;
import com.evlanix.model.grouplist.TextGroupModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of items sorted by pinyin group, one row each from mLayoutResId, with the group's letter
 * over the first row of each group and one selected item. Its sections are its groups.
 */
public class PinyinListAdapter<T extends PinyinGroupFactory.PinyinGroupItemModel> extends BaseAdapter implements SectionIndexer {
	public interface OnItemSelectedListener<T> {
		void onItemSelected(T item);
	}

	protected Context mContext;
	/** Null until the first setList(). */
	protected List<T> mOriginList;
	protected List<T> mCurrentList = new ArrayList<T>();
	protected List<TextGroupModel> mGroups = new ArrayList<TextGroupModel>();
	protected int mLayoutResId = R.layout.pinyin_list_item;
	private int mSelected = -1;
	private OnItemSelectedListener<T> mListener;
	private PinyinListSideBar mSideBar;
	private TextView mOverlay;

	public PinyinListAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Shows list, grouped by groups in that order; nothing is selected.
	 */
	public void setList(List<T> list, List<TextGroupModel> groups) {
		mOriginList = list;
		mCurrentList = list;
		mGroups = groups;
		mSelected = -1;
		notifyDataSetChanged();
	}

	public void setOnItemSelectedListener(OnItemSelectedListener<T> listener) {
		mListener = listener;
	}

	public void selectByIndex(int index) {
		mSelected = index;
		notifyDataSetChanged();
	}

	/**
	 * Selects the first item whose text is text; when there is none, defaultIndex if
	 * orDefault is set.
	 */
	public void selectByText(String text, int defaultIndex, boolean orDefault) {
		for (int i = 0; i < mCurrentList.size(); i++) {
			if (mCurrentList.get(i).getText().equals(text)) {
				selectByIndex(i);
				return;
			}
		}
		if (orDefault) {
			selectByIndex(defaultIndex);
		}
	}

	public T getSelected() {
		return mSelected >= 0 && mSelected < mCurrentList.size() ? mCurrentList.get(mSelected) : null;
	}

	/**
	 * Shows this adapter in list, with sideBar (and its overlay) jumping to the groups; a click
	 * on a row selects its item and tells the listener.
	 */
	void attach(final ListView list, PinyinListSideBar sideBar, TextView overlay) {
		mSideBar = sideBar;
		mOverlay = overlay;
		list.setAdapter(this);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectByIndex(position);
				if (mListener != null) {
					mListener.onItemSelected(getItem(position));
				}
			}
		});
		sideBar.setOnTouchingLetterChangedListener(new PinyinListSideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(int position) {
				list.setSelection(getPositionForSection(position));
			}
		});
		sideBar.init(overlay, mGroups);
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if (mSideBar != null) {
			mSideBar.init(mOverlay, mGroups);
		}
	}

	@Override
	public int getCount() {
		return mCurrentList.size();
	}

	@Override
	public T getItem(int position) {
		return mCurrentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A row from mLayoutResId whose pinyin_list_item_catalog shows the group's letter on the
	 * group's first row only.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : LayoutInflater.from(mContext).inflate(mLayoutResId, parent, false);
		TextView catalog = (TextView) view.findViewById(R.id.pinyin_list_item_catalog);
		int section = getSectionForPosition(position);
		catalog.setVisibility(getPositionForSection(section) == position ? View.VISIBLE : View.GONE);
		catalog.setText(mGroups.get(section).getText());
		return view;
	}

	@Override
	public Object[] getSections() {
		String[] sections = new String[mGroups.size()];
		for (int i = 0; i < sections.length; i++) {
			sections[i] = mGroups.get(i).getText();
		}
		return sections;
	}

	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < mCurrentList.size(); i++) {
			if (mCurrentList.get(i).getGroup() == mGroups.get(section)) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		return Math.max(mGroups.indexOf(mCurrentList.get(position).getGroup()), 0);
	}
}
