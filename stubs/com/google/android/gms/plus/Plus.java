/*
 * Stand-in for Google Play services' Plus (Google+) API, written from the Google+ login and bind
 * controllers (Plus.API, SCOPE_PLUS_LOGIN, SCOPE_PLUS_PROFILE for the client builder, and
 * Plus.PeopleApi.getCurrentPerson(client)). The current person is the profile of the account the
 * stand-in GoogleApiClient signed in, made from that account; there is none while the client is
 * not connected.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {

	public static final Api API = new Api("plus");
	public static final Scope SCOPE_PLUS_LOGIN = new Scope("plus.login");
	public static final Scope SCOPE_PLUS_PROFILE = new Scope("plus.profile");
	/**
	 * Google's Plus also has AccountApi, and its People offers more than getCurrentPerson.
	 */
	public static final People PeopleApi = new People();

	private Plus() {
	}

	public static final class People {

		private People() {
		}

		public Person getCurrentPerson(GoogleApiClient client) {
			String account = client.getAccountName();
			if (!client.isConnected() || account == null) {
				return null;
			}
			long hash = 0;
			for (char c : account.toCharArray()) {
				hash = hash * 31 + c;
			}
			String id = "1" + String.format("%018d", Math.floorMod(hash, 1000000000000000000L));
			String local = account.substring(0, account.indexOf('@'));
			return new Person(id, "Google User " + local.substring(Math.max(0, local.length() - 4)));
		}
	}
}
