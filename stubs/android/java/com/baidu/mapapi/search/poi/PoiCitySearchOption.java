// Stand-in for the Baidu search SDK's PoiCitySearchOption, written from its callers
// (LocationChooserPage).
package com.baidu.mapapi.search.poi;

public class PoiCitySearchOption {

	String mCity;
	String mKeyword;

	public PoiCitySearchOption city(String city) {
		mCity = city;
		return this;
	}

	public PoiCitySearchOption keyword(String keyword) {
		mKeyword = keyword;
		return this;
	}

	/**
	 * The stand-in's places all fit in one page, so every page number gets all that match.
	 */
	public PoiCitySearchOption pageNum(int pageNum) {
		return this;
	}
}
