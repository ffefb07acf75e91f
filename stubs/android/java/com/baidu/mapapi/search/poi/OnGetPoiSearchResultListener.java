// Stand-in for the Baidu search SDK's OnGetPoiSearchResultListener, written from its implementer
// (LocationChooserPage).
package com.baidu.mapapi.search.poi;

public interface OnGetPoiSearchResultListener {

	void onGetPoiResult(PoiResult result);

	void onGetPoiDetailResult(PoiDetailResult result);
}
