// Stand-in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase.messaging), which
// can't be had here: one push message. It carries what its creator gives to the Builder: the
// sender, a message id, data entries and a notification part (title and body). Own code, written
// from the app's calls.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
	private final String from;
	private final String messageId;
	private final Map<String, String> data;
	private final Notification notification;

	private RemoteMessage(String from, String messageId, Map<String, String> data, Notification notification) {
		this.from = from;
		this.messageId = messageId;
		this.data = data;
		this.notification = notification;
	}

	public String getFrom() {
		return from;
	}

	public String getMessageId() {
		return messageId;
	}

	public Map<String, String> getData() {
		return data;
	}

	public Notification getNotification() {
		return notification;
	}

	public static class Notification {
		private final String title;
		private final String body;

		Notification(String title, String body) {
			this.title = title;
			this.body = body;
		}

		public String getTitle() {
			return title;
		}

		public String getBody() {
			return body;
		}
	}

	public static class Builder {
		private final String from;
		private String messageId;
		private final Map<String, String> data = new HashMap<>();
		private Notification notification;

		public Builder(String from) {
			this.from = from;
		}

		public Builder setMessageId(String messageId) {
			this.messageId = messageId;
			return this;
		}

		public Builder addData(String key, String value) {
			data.put(key, value);
			return this;
		}

		public Builder setNotification(String title, String body) {
			notification = new Notification(title, body);
			return this;
		}

		public RemoteMessage build() {
			return new RemoteMessage(from, messageId, new HashMap<>(data), notification);
		}
	}
}
