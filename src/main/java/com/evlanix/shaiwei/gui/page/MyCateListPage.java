/*
 * Shows the user's collected cates that belong to one chosen city and lets up to five of them be
 * ticked. On each resume the city comes from a CityChooserPage, or from a fallback looked up by
 * name. The global collected list is filtered to that city, and the inner adapter renders it with
 * ticks taken from its own list of cate IDs. A caller can preload the selection with
 * setSelectedCateList and read it back as Cate objects with getSelectedLists and isConfirmClicked.
 */
package com.evlanix.shaiwei.gui.page;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.district.CityItem;
import com.evlanix.district.DistrictManager;
import com.evlanix.shaiwei.GlobalDataManager;
import com.evlanix.shaiwei.R;
import com.evlanix.shaiwei.model.Cate;
import com.evlanix.shaiwei.model.CateManager;
import com.evlanix.shaiwei.utils.Util;
import com.evlanix.shaiwei.view.MyCateListItemView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyCateListPage extends ActionBarPage{
    
    /**
     * Set only by the confirm button, so a caller can tell a confirmed exit from leaving by back.
     */
    private boolean isConfirmClicked;
    
    /**
     * Created on the first resume and then reused, so the city chosen there survives later visits;
     * doOpenCityList shows this same instance.
     */
    CityChooserPage mCityChooserPage;

    private ListView     mMyCateListView;
    private TextView     mNoCollectedCateTextView;
    private Button       mCitySelectButton;
    CityItem mSelectedCityItem = DistrictManager.sTheOne.getCurrentCity();
    List<Cate> mMyCateLists = new ArrayList<Cate>();
    CateListPageAdapter mAdapter = null;
    List<Cate> mSelectedCateList = new ArrayList<Cate>();
    
    @SuppressLint("InflateParams")
    @Override
    public View onCreatePageView(LayoutInflater inflater, ViewGroup container,
            Bundle b) {
        View rootView = inflater.inflate(R.layout.fragment_my_cate_list, null);
        mCitySelectButton = (Button)rootView.findViewById(R.id.citySelectButton);
        mCitySelectButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                doOpenCityList();
            }
        });
        
        mMyCateListView = (ListView) rootView.findViewById(R.id.myCateList);
        Button confirmButton = (Button)rootView.findViewById(R.id.confirmButton);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isConfirmClicked = true;
                doConfirmed();
            }
        });
        
        mNoCollectedCateTextView = (TextView) rootView.findViewById(R.id.noCollectedCateTv);
        return rootView;
    }

    protected void doConfirmed() {
        PageActivity.goPreviousPage();
    }
    
    protected void doOpenCityList() {
        PageActivity.setPage(mCityChooserPage, true);
    }
    
    @SuppressLint("InflateParams")
    @Override
    public void onSetupActionBar(ActionBar actionBar) {
        getActivity().setTitle(R.string.add_date_food);
        super.onSetupActionBar(actionBar);
    }

    @Override
    public void onResumePage() {
        super.onResumePage();
        
        if(mCityChooserPage == null){
            mCityChooserPage = new CityChooserPage();
        }
        // The chooser's current city wins; when it has none, a city looked up by a fixed name is
        // used instead for the button text and the ID filter below.
        mSelectedCityItem = mCityChooserPage.getCurrentCity();
        mSelectedCityItem = (mSelectedCityItem == null)
                    ? DistrictManager.sTheOne.getCityByName("成都市")
                    : mSelectedCityItem;
        mCitySelectButton.setText(mSelectedCityItem.getName());
        setupListViewAdapter();
    }

    /**
     * Rebuilds mMyCateLists from the global collected list, keeping cates whose filter matches an
     * empty keyword and the selected city's ID. It then switches between the list and the
     * empty-state text and reapplies any preloaded selection.
     */
    private void setupListViewAdapter() {
        // The shared CateManager filter is switched to the selected city only for the loop below
        // and is then restored from this saved copy, so other users of CateManager keep their
        // keyword, city and type. A missing key restores as an empty keyword, city -1 or type 0.
        JSONObject lastFilter = CateManager.theOne.getFilter();

        CateManager.theOne.updateFilter("", mSelectedCityItem.getId(), -1);
        // The global list keeps no filter: the cates of the selected city are picked here.
        mMyCateLists = new ArrayList<Cate>();
        for (Cate cate : GlobalDataManager.getCollectedCateList()) {
            if (cate.filter("", "" + mSelectedCityItem.getId())) {
                mMyCateLists.add(cate);
            }
        }
        CateManager.theOne.updateFilter(lastFilter.optString("keyword", ""), lastFilter.optInt("city_id",
                -1), lastFilter.optInt("cate_type"));

        if (Util.getCollectSize(mMyCateLists) > 0) {
            mMyCateListView.setVisibility(View.VISIBLE);
            mNoCollectedCateTextView.setVisibility(View.GONE);
       } else {
            mMyCateListView.setVisibility(View.GONE);
            mNoCollectedCateTextView.setVisibility(View.VISIBLE);
        }
        
        if (mAdapter == null) {
            mAdapter = new CateListPageAdapter();
        }
        // A preloaded selection replaces the adapter's IDs; when mSelectedCateList is empty, the
        // adapter's earlier ticks are kept as they are.
        if (mSelectedCateList.size() > 0) {
            updateSelectedList();
        }

        mMyCateListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    private void updateSelectedList() {
        mAdapter.clear();
        for (Cate cate : mSelectedCateList) {
            mAdapter.addSelected(cate.getId());
        }
    }

    /**
     * Rebuilds mSelectedCateList in place from the adapter's ticked IDs, looking each one up with
     * GlobalDataManager.getCateByID and dropping IDs with no match. After setSelectedCateList, the
     * list cleared and refilled here is the very list that was passed in.
     */
    public List<Cate> getSelectedLists() {
        mSelectedCateList.clear();
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getSelectedList().size(); i++) {
                Cate cateInfo = GlobalDataManager.getCateByID(mAdapter.getSelectedList().get(i));
                if (cateInfo != null) {
                    mSelectedCateList.add(cateInfo);
                }
                
            }
        }
        return mSelectedCateList;
    }
    
    public boolean isConfirmClicked() {
        return isConfirmClicked;
    }

    public void setSelectedCateList(List<Cate> selectedCateList){
        mSelectedCateList = selectedCateList;
    }
    
    
    class CateListPageAdapter extends BaseAdapter implements MyCateListItemView.OnCheckChangedListener {
        
        /**
         * IDs of ticked cates, kept free of duplicates by addSelected and capped at five by
         * onCheckChanged. IDs of cates outside the current city stay here and show as ticked again
         * when that city is chosen.
         */
        List<Integer> selectedList = new ArrayList<Integer>();

        void addSelected(int selected) {
            if (!contains(selected)) {
                selectedList.add(selected);
            }
        }

        /**
         * The index is found first because List<Integer>.remove(int) removes by position, so
         * passing the ID itself would not remove by value.
         */
        void removeSelected(int selected) {
            int index = -1;
            for (int i = 0; i < selectedList.size(); i++) {
                if (selectedList.get(i) == selected) {
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                selectedList.remove(index);
            }
        }

        boolean contains(int selected) {
            boolean has = false;
            for (int i = 0; i < selectedList.size(); i++) {
                if (selectedList.get(i) == selected) {
                    has = true;
                    break;
                }
            }
            return has;
        }
        
        public void clear(){
            selectedList.clear();
        }
        
        @Override
        public int getCount() {
            return mMyCateLists.size();
        }

        @Override
        public Object getItem(int position) {
            return mMyCateLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mMyCateLists.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled rows are reused only when they are MyCateListItemView, so the cate, the
            // listener and the tick are all set again for each position.
            MyCateListItemView listItemView = null;
            if (convertView != null && convertView instanceof MyCateListItemView) {
                listItemView = (MyCateListItemView) convertView;
            } else {
                listItemView = MyCateListItemView.create(getActivity());
            }

            listItemView.setCate(mMyCateLists.get(position));
            listItemView.setOnCheckChangedListener(this);
            if (this.contains(listItemView.getCateID())) {
                listItemView.setChecked(true);
            } else {
                listItemView.setChecked(false);
            }

            return listItemView;
        }

        @Override
        public void onCheckChanged(MyCateListItemView view, boolean isCheck) {
            if (isCheck) {
                if (!this.contains(view.getCateID())) {
                    // A sixth tick is refused. The row is unchecked with its listener detached so
                    // that this uncheck does not re-enter onCheckChanged, and then the listener is
                    // put back. Example: with IDs 1 to 5 ticked, ticking ID 6 shows the toast and
                    // the list stays at five.
                    if (selectedList.size() == 5) {
                        Toast.makeText(getActivity(), R.string.add_cate_max, Toast.LENGTH_SHORT).show();
                        view.setOnCheckChangedListener(null);
                        view.setChecked(false);
                        view.setOnCheckChangedListener(this);
                    } else {
                        this.addSelected(view.getCateID());
                    }
                }
            } else {
                this.removeSelected(view.getCateID());
            }
        }

        public List<Integer> getSelectedList() {
            return selectedList;
        }
    }
}
