// Stand-in for the Facebook Android SDK 3.x (not served): a graph request, answered by the stand-in
// graph service (GraphService) from the session's access token. executeAndWait answers on the
// calling thread; executeAsync answers and calls back on the main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {
	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	private Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod) {
		this(session, graphPath, parameters, httpMethod, null);
	}

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters == null ? new Bundle() : new Bundle(parameters);
		this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
		this.callback = callback;
	}

	/**
	 * Asks for "me" (id and name); the callback gets the user, or null with the response's error.
	 */
	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", null, HttpMethod.GET, new Callback() {
			public void onCompleted(Response response) {
				if (callback != null) {
					callback.onCompleted((GraphUser) response.getGraphObject(), response);
				}
			}
		});
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public Response executeAndWait() {
		Response response = GraphService.answer(session, graphPath, parameters, httpMethod);
		if (callback != null) {
			callback.onCompleted(response);
		}
		return response;
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				executeAndWait();
			}
		});
	}
}
