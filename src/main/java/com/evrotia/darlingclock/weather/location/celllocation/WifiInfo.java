/*
 * Holds a WiFi SSID and lets it travel in a Parcel. writeToParcel and the private Parcel
 * constructor must write and read fields in the same order; today that is the single ssid string.
 */
package com.evrotia.darlingclock.weather.location.celllocation;

import android.os.Parcel;
import android.os.Parcelable;

public class WifiInfo implements Parcelable {
    
    String ssid;
    
    public WifiInfo(){
        
    }

    @Override
    public int describeContents() {
     
        // Returns 0 because nothing written is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        
        dest.writeString(ssid);
    }
    
    private WifiInfo(Parcel p){
        ssid = p.readString();  
    }
    
    /**
     * Android finds this static field by the name CREATOR to rebuild instances, and both overrides
     * delegate to the typed helper methods above them.
     */
    public static final Parcelable.Creator<WifiInfo> CREATOR = new Creator() {
        
        public WifiInfo[] newWifiInfoArray(int size){
            return new WifiInfo[size];
        }
        
        public WifiInfo createWifiInfo(Parcel p) {
            return new WifiInfo(p);
        }

        @Override
        public WifiInfo createFromParcel(Parcel source) {
            return createWifiInfo(source);
        }

        @Override
        public WifiInfo[] newArray(int size) {         
            return newWifiInfoArray(size);
        }
    };

}
