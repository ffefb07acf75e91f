/*
 * Shows a city list for the user to pick from. The CityChooseView calls back onCitySelected, which
 * stores the chosen city and returns to the previous page, and getCurrentCity then hands that
 * choice out.
 */
package com.evlanix.shaiwei.gui.page;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.district.CityItem;
import com.evlanix.shaiwei.R;
import com.evlanix.shaiwei.view.CityChooseView;

/**
 * 城市列表
 */
public class CityChooserPage extends ActionBarPage implements CityChooseView.OnCitySelectedListener {

    CityChooseView mCityChooseView;
    /**
     * Stays null until a city is selected; when set, it is used to preselect that city in the
     * list.
     */
    CityItem mCurrentCity = null;

    @Override
    public View onCreatePageView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_city_choose_page, null);
        mCityChooseView = (CityChooseView) view.findViewById(R.id.cityChooseView);
        mCityChooseView.setCitySelectedListener(this);
        // Marks the earlier choice when the view is rebuilt.
        if (mCurrentCity != null) {
            mCityChooseView.setCurrentCity(mCurrentCity.getName());
        }
        return view;
    }

    @Override
    public void onResumePage() {
        // Repeated on resume so a page shown again marks the latest choice.
        if (mCurrentCity != null) {
            mCityChooseView.setCurrentCity(mCurrentCity.getName());
        }
        super.onResumePage();
    }

    @Override
    public void onCitySelected(CityItem city) {
        // Stored before leaving so getCurrentCity returns it after the page closes.
        mCurrentCity = city;
        getPageActivity().goPreviousPage();
    }

    @SuppressLint("InflateParams")
    @Override
    public void onSetupActionBar(ActionBar actionBar) {
        getActivity().setTitle(R.string.add_cate_sel_city_title);
        super.onSetupActionBar(actionBar);
    }

    public CityItem getCurrentCity() {
        return mCurrentCity;
    }
}
