// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (com.google.firebase.messaging), which
// can't be had here (no Firebase service on this machine). The token is made locally, once per
// process; topic subscriptions complete at once and are remembered (isSubscribed reads them).
// Own code, written from the app's calls.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class FirebaseMessaging {
	private static FirebaseMessaging instance;

	private final String token = UUID.randomUUID().toString();
	private final Set<String> topics = new HashSet<>();

	public static synchronized FirebaseMessaging getInstance() {
		if (instance == null) {
			instance = new FirebaseMessaging();
		}
		return instance;
	}

	public Task<String> getToken() {
		return new Task<>(token);
	}

	public Task<Void> subscribeToTopic(String topic) {
		synchronized (topics) {
			topics.add(topic);
		}
		return new Task<>(null);
	}

	public Task<Void> unsubscribeFromTopic(String topic) {
		synchronized (topics) {
			topics.remove(topic);
		}
		return new Task<>(null);
	}

	public boolean isSubscribed(String topic) {
		synchronized (topics) {
			return topics.contains(topic);
		}
	}
}
