// Stand-in for the Facebook Android SDK 3.x (not served): the "me" answer as a user.
package com.facebook.model;

public interface GraphUser extends GraphObject {
	String getId();
}
