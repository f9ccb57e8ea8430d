/*
 * Wraps a JSON object so it can pass through an Android Parcel: writeToParcel flattens it to its
 * string form, and CREATOR rebuilds it by parsing that string back.
 */
package com.obsatro.navui.api;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiMessage implements Parcelable {
	private JSONObject mJSONObject;
	
	public static final Parcelable.Creator<ApiMessage> CREATOR = new Parcelable.Creator<ApiMessage>() {
        public ApiMessage createFromParcel(Parcel in) {
            return new ApiMessage(in.readString());
        }
        
        public ApiMessage[] newArray(int size) {
            return new ApiMessage[size];
        }
    };

	public ApiMessage() {
		this.mJSONObject = new JSONObject();
	}
	
	public ApiMessage(String jsonObject) {
		try {
			// On malformed input the exception is only printed, which leaves mJSONObject null, so
			// getObject then returns null.
			this.mJSONObject = new JSONObject(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public JSONObject getObject() {
		return mJSONObject;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(String.valueOf(mJSONObject));
	}


}
