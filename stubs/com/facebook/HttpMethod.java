/*
 * Stand-in for the Facebook SDK's HttpMethod, written from its callers (Share,
 * FacebookFriendInviteController): the method of a Graph request.
 */
package com.facebook;

public enum HttpMethod {
	GET, POST, DELETE
}
