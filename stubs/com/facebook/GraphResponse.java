// Stand-in for the Facebook SDK (see README).
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
	final JSONObject jsonObject;
	final FacebookRequestError error;

	GraphResponse(JSONObject jsonObject, String error) {
		this.jsonObject = jsonObject;
		this.error = error == null ? null : new FacebookRequestError(error);
	}

	public JSONObject getJSONObject() { return jsonObject; }

	public FacebookRequestError getError() { return error; }
}
