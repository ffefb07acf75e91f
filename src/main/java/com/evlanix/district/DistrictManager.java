package com.evlanix.district;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.evlanix.app.Application;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The city table (cities.csv beside this class: id, name, pinyin initial), looked up by id and
 * by name.
 */
public class DistrictManager {
	/** the city used while no location fix names one */
	public static final String DEFAULT_CITY_NAME = "成都市";
	private static final String[] CITY_SUFFIXES = {"特别行政区", "市"};

	public static DistrictManager sTheOne = new DistrictManager();

	private final List<CityItem> mCities = new ArrayList<>();

	private DistrictManager() {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				DistrictManager.class.getResourceAsStream("cities.csv"), StandardCharsets.UTF_8))) {
			reader.readLine(); // header
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				String[] fields = line.split(",");
				if (fields.length == 3)
					mCities.add(new CityItem(Integer.parseInt(fields[0]), fields[1], fields[2].charAt(0)));
			}
		} catch (IOException e) {
			throw new IllegalStateException("cities.csv", e);
		}
	}

	List<CityItem> getCities() {
		return Collections.unmodifiableList(mCities);
	}

	/** "成都市" and "成都" both find 成都市; null when the table has no such city */
	public CityItem getCityByName(String name) {
		String shortName = removeCitySuffix(name);
		for (CityItem city : mCities)
			if (removeCitySuffix(city.getName()).equals(shortName))
				return city;
		return null;
	}

	private CityItem getCityById(int id) {
		for (CityItem city : mCities)
			if (city.getId() == id)
				return city;
		return null;
	}

	/** null for an id the table does not hold */
	public String getCityNameById(int id) {
		CityItem city = getCityById(id);
		return city == null ? null : city.getName();
	}

	/** the name without its suffix: "成都" for 成都市 */
	public String getShortCityNameById(int id) {
		String name = getCityNameById(id);
		return name == null ? null : removeCitySuffix(name);
	}

	/**
	 * The city of the last fix of the LocationClient the app registers as "LocationClient", if
	 * the table holds it; else DEFAULT_CITY_NAME.
	 */
	public CityItem getCurrentCity() {
		Application app = Application.getApplication();
		LocationClient client = app == null ? null : (LocationClient) app.getResource("LocationClient");
		BDLocation fix = client == null ? null : client.getLastKnownLocation();
		CityItem city = fix == null || fix.getCity() == null ? null : getCityByName(fix.getCity());
		return city != null ? city : getCityByName(DEFAULT_CITY_NAME);
	}

	/** "成都市" gives "成都"; a name that is only a suffix stays as it is */
	public static String removeCitySuffix(String name) {
		for (String suffix : CITY_SUFFIXES)
			if (name.endsWith(suffix) && name.length() > suffix.length())
				return name.substring(0, name.length() - suffix.length());
		return name;
	}
}
