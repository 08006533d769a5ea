// Stand-in for Firebase's FirebaseInstallations (com.google.firebase.installations), which can't
// be had here (no Firebase service on this machine): the installation id is made locally, once
// per process. Own code, written from the app's calls.
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseInstallations {
	private static FirebaseInstallations instance;

	private final String id = UUID.randomUUID().toString();

	public static synchronized FirebaseInstallations getInstance() {
		if (instance == null) {
			instance = new FirebaseInstallations();
		}
		return instance;
	}

	public Task<String> getId() {
		return new Task<>(id);
	}
}
