/*
 * Checks that H5LocationChild builds its map URL from the third, fourth and fifth arguments and
 * the last two, percent-encoding the time (a space becomes %20 and a colon %3A). It also checks
 * that the URL is "" when the latitude is empty or the longitude is null.
 */
package com.fenvotia.boerlbs.wxapi;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class H5LocationChildTest {
    @Test
    public void mapUrlCarriesTheLocationAndIsEmptyWithoutCoordinates() {
        assertEquals("http://d.lbs-api.example/h5mapNew.php?lat=39.9&lon=116.4&uptime=2026-12-01%2008%3A00&bd=1&tag=0",
                new H5LocationChild("7", "3", "39.9", "116.4", "2026-12-01 08:00", "0", "1").getMapURL());
        assertEquals("", new H5LocationChild("7", "3", "", "116.4", "2026-12-01 08:00", "0", "1").getMapURL());
        assertEquals("", new H5LocationChild("7", "3", "39.9", null, "2026-12-01 08:00", "0", "1").getMapURL());
    }
}
