// Stand-in for the Facebook Android SDK 3.x (not served): the answer to one graph request, either
// a JSON graph object or an error.
package com.facebook;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONObject;

public class Response {
	private final GraphObject graphObject;
	private final FacebookRequestError error;

	Response(final JSONObject json, FacebookRequestError error) {
		this.error = error;
		this.graphObject = json == null ? null : new GraphUser() {
			public JSONObject getInnerJSONObject() {
				return json;
			}

			public String getId() {
				return json.optString("id", null);
			}
		};
	}

	/**
	 * A user (GraphUser) whenever the answer is an object.
	 */
	public GraphObject getGraphObject() {
		return graphObject;
	}

	public FacebookRequestError getError() {
		return error;
	}

	@Override
	public String toString() {
		return "{Response: graphObject: " + (graphObject == null ? null : graphObject.getInnerJSONObject()) + ", error: " + error + "}";
	}
}
