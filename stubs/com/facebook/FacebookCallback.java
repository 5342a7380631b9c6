/*
 * Stand-in for the Facebook SDK's FacebookCallback, written from its callers (the login, bind,
 * share-bind and friend-invite controllers): how a sign-in or share dialog reports its outcome.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
