// Stand-in for the Facebook SDK (see README).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** Answers "/{user id}/picture" with redirect false from the sign-in's data; anything else fails. */
public class GraphRequest {
	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	/** User id -> profile picture URL, as the sign-in service gave them. */
	public static final Map<String, String> pictures = new HashMap<String, String>();

	final AccessToken accessToken;
	final String graphPath;
	final Bundle parameters;
	final Callback callback;

	public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.accessToken = accessToken;
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.callback = callback;
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(execute()));
	}

	GraphResponse execute() {
		if (accessToken == null || accessToken.isExpired()) return new GraphResponse(null, "An active access token is required");
		String[] parts = graphPath.split("/");
		String url = parts.length == 3 && parts[2].equals("picture") ? pictures.get(parts[1]) : null;
		if (url == null || parameters.getBoolean("redirect", true)) return new GraphResponse(null, "Unsupported request " + graphPath);
		try {
			return new GraphResponse(new JSONObject().put("data", new JSONObject().put("url", url)), null);
		} catch (JSONException e) {
			return new GraphResponse(null, e.toString());
		}
	}
}
