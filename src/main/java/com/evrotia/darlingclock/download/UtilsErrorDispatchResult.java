/*
 * Carries two flags, retry and dismiss, across processes, each written as an int 1 or 0 with retry
 * first; the Parcel constructor and readFromParcel read them back in that order.
 */
package com.evrotia.darlingclock.download;

import android.os.Parcel;
import android.os.Parcelable;

public class UtilsErrorDispatchResult implements Parcelable{
	
	public boolean retry = false;
	public boolean dismiss = false;
	
	public static final Creator<UtilsErrorDispatchResult> CREATOR = new android.os.Parcelable.Creator<UtilsErrorDispatchResult>() {

		@Override
		public UtilsErrorDispatchResult[] newArray(int size) {
			return new UtilsErrorDispatchResult[size];
		}

		@Override
		public UtilsErrorDispatchResult createFromParcel(Parcel source) {
			return new UtilsErrorDispatchResult(source);
		}
	};
	public UtilsErrorDispatchResult(){
		
	}
	
	public UtilsErrorDispatchResult(Parcel source){
		retry = (source.readInt() == 1)?true:false;
		dismiss = (source.readInt() == 1)?true:false;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(retry ? 1 : 0);
		dest.writeInt(dismiss ? 1 : 0);
	}
	
	/**
	 * Refills an existing instance instead of creating one, reading the same two ints in the order
	 * writeToParcel wrote them.
	 */
	public void readFromParcel(Parcel source){
		retry = (source.readInt() == 1)?true:false;
		dismiss = (source.readInt() == 1)?true:false;
	}

}
