// Stand-in for the Facebook Android SDK 3.x (not served): a graph answer as its JSON object.
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {
	JSONObject getInnerJSONObject();
}
