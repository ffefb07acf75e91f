/*
 * Tests the DistrictManager singleton: city lookup by id and by name with or without the "市"
 * suffix, short names, and the current city, which is the default until a location fix arrives and
 * then the fix's city. It also checks the pinyin initial groups that CityPinyinGroupFactory
 * assigns. TestApp stands in as the Application and hands out a LocationClient whose fix, in this
 * setup, comes from a system property.
 */
package com.evlanix.district;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.evlanix.app.Application;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DistrictManagerTest {

    /**
     * sTheOne is one shared instance, so state set by one test, such as the current city, can be
     * seen by the next.
     */
    private final DistrictManager districts = DistrictManager.sTheOne;

    @After
    public void tearDown() {
        // Clearing the location property stops a fix set in one test from reaching later ones.
        System.clearProperty(LocationClient.LOCATION_PROPERTY);
    }

    @Test
    public void citiesAreFoundByIdAndByNameWithOrWithoutSuffix() {
        assertEquals(510100, districts.getCityByName("成都市").getId());
        assertEquals(510100, districts.getCityByName("成都").getId());
        assertEquals("广州市", districts.getCityNameById(440100));
        assertEquals("香港", districts.getShortCityNameById(810000));
        assertNull(districts.getCityNameById(0));
        assertNull(districts.getCityByName("不存在市"));
        // A name that is only the suffix stays unchanged rather than becoming empty.
        assertEquals("市", DistrictManager.removeCitySuffix("市"));
    }

    @Test
    public void currentCityIsTheLastFixsCityElseTheDefault() {
        LocationClient client = new LocationClient(RuntimeEnvironment.getApplication());
        // Makes the application hand out this client, so DistrictManager can get it through
        // getResource("LocationClient").
        TestApp.install(client);
        // No fix has been delivered yet, so the default city is returned.
        assertEquals("成都市", districts.getCurrentCity().getName());

        // The fix is given as "latitude,longitude,city name"; here it names Beijing.
        System.setProperty(LocationClient.LOCATION_PROPERTY, "39.9,116.4,北京市");
        LocationClientOption option = new LocationClientOption();
        // The address is asked for so the fix carries a city name that can be matched.
        option.setIsNeedAddress(true);
        client.setLocOption(option);
        client.start();
        // The location result is delivered on the main looper and only handled once it is idled.
        shadowOf(Looper.getMainLooper()).idle();
        // 110100 is the id that belongs to "北京市".
        assertEquals(110100, districts.getCurrentCity().getId());
    }

    @Test
    public void cityListGroupsByTheTablesInitialNotTheFirstReading() {
        List<CityItem> cities = CityPinyinGroupFactory.instance().getCityItems();
        CityItem chongqing = null;
        for (CityItem city : cities)
            if (city.getId() == 500100)
                chongqing = city;
        // Chongqing's id 500100 falls in group "C".
        assertEquals("C", chongqing.getTextGroup().getText());
        // The sorted list starts with the "A" group.
        assertEquals("A", cities.get(0).getTextGroup().getText());
    }

    /**
     * Test Application whose only resource is the LocationClient given to install.
     */
    static class TestApp extends Application {
        private final Object mLocationClient;

        private TestApp(Object locationClient) {
            mLocationClient = locationClient;
        }

        static void install(Object locationClient) {
            // sApplication is reset before the new TestApp is built, so the instance from earlier
            // setup does not stay in place.
            sApplication = null;
            new TestApp(locationClient);
        }

        @Override
        public Object getResource(String key) {
            // Any other key gets null.
            return "LocationClient".equals(key) ? mLocationClient : null;
        }

        @Override
        public int getVersionCode() {
            return 0;
        }
    }
}
