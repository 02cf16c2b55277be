// Stand-in for com.facebook.model.GraphUser (Facebook Android SDK 3.x): a Graph user as Request reads it.
package com.facebook.model;

/**
 * The SDK's GraphUser has more fields, such as first and last name.
 */
public interface GraphUser {

	String getId();

	String getName();
}
