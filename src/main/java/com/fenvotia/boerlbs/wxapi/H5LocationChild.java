/*
 * Holds one location record with every value kept as a string, and turns it into a map page link.
 * getMapURL returns an empty string when either coordinate is null or empty. Otherwise it puts
 * latitude, longitude and BD into the query unchanged and encodes only added_on and tag.
 */
package com.fenvotia.boerlbs.wxapi;

import android.net.Uri;

public class H5LocationChild {
    public String ID;
    public String hID;
    public String latitude;
    public String longitude;
    public String added_on;
    public String tag;
    public String BD;

    /**
     * lat and lng are stored as latitude and longitude; nothing is checked or converted here.
     */
    public H5LocationChild(String ID, String hID, String lat, String lng, String added_on, String tag, String BD) {
        this.ID = ID;
        this.hID = hID;
        this.latitude = lat;
        this.longitude = lng;
        this.added_on = added_on;
        this.tag = tag;
        this.BD = BD;

    }

    // Map page URL for this location, empty when coordinates are missing
    public String getMapURL() {
        if (latitude == null || longitude == null || latitude.equals("") || longitude.equals("")) {
            return "";
        }
        // For example, lat "30.5" and lng "114.3" give a query that starts lat=30.5&lon=114.3.
        return "http://d.lbs-api.example/h5mapNew.php?lat=" + latitude + "&lon=" + longitude
                + "&uptime=" + Uri.encode(added_on) + "&bd=" + BD + "&tag=" + Uri.encode(tag);
    }

}
