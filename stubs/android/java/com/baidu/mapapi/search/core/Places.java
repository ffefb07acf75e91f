// Part of the stand-in for the Baidu search SDK: the places it knows, and how it answers.
package com.baidu.mapapi.search.core;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The small list of places that the stand-in GeoCoder and PoiSearch search (bd09ll degrees).
 */
public class Places {

	private static final List<PoiInfo> ALL = Arrays.asList(
			place("成都市", "天府广场", "成都市青羊区人民南路一段86号", 30.663, 104.072),
			place("成都市", "天府软件园", "成都市高新区天府大道中段1268号", 30.546, 104.069),
			place("成都市", "双流国际机场", "成都市双流区机场东路", 30.579, 103.963),
			place("北京市", "天安门", "北京市东城区东长安街", 39.915, 116.404),
			place("北京市", "中关村", "北京市海淀区中关村大街", 39.984, 116.316),
			place("上海市", "外滩", "上海市黄浦区中山东一路", 31.240, 121.497));

	// the farthest a point may lie from a known place to get its address
	private static final double NEAR_METRES = 20000;

	private static PoiInfo place(String city, String name, String address, double lat, double lng) {
		PoiInfo info = new PoiInfo();
		info.city = city;
		info.name = name;
		info.address = address;
		info.location = new LatLng(lat, lng);
		return info;
	}

	/**
	 * The places in the city (the short name "成都" matches "成都市"; null means any city) that
	 * the words name: their name, address or city contains the words, or the words contain their
	 * name.
	 */
	public static List<PoiInfo> find(String city, String words) {
		String w = words == null ? "" : words;
		List<PoiInfo> found = new ArrayList<PoiInfo>();
		for (PoiInfo info : ALL) {
			boolean inCity = city == null || info.city.contains(city) || city.contains(info.city);
			if (inCity && (info.name.contains(w) || info.address.contains(w)
					|| info.city.contains(w) || w.contains(info.name)))
				found.add(info);
		}
		return found;
	}

	/**
	 * The known place nearest the point, or null when none lies within 20 km.
	 */
	public static PoiInfo nearest(LatLng point) {
		PoiInfo nearest = null;
		double best = NEAR_METRES;
		for (PoiInfo info : ALL) {
			double d = metres(point, info.location);
			if (d <= best) {
				best = d;
				nearest = info;
			}
		}
		return nearest;
	}

	private static double metres(LatLng a, LatLng b) {
		double lat1 = Math.toRadians(a.latitude);
		double lat2 = Math.toRadians(b.latitude);
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(b.longitude - a.longitude);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	/**
	 * Hands an answer to the app later on the main looper, as a search service would.
	 */
	public static void answer(Runnable answer) {
		new Handler(Looper.getMainLooper()).post(answer);
	}
}
