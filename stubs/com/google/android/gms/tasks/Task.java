// Stand-in for Google Play services' Task (com.google.android.gms.tasks), which can't be had here.
// The stand-ins in stubs/ do their work on the spot, so a Task is made done, with its result;
// listeners hear of it on the main thread, as from the real library. Own code, written from the
// app's calls.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {
	private final TResult result;

	public Task(TResult result) {
		this.result = result;
	}

	public boolean isSuccessful() {
		return true;
	}

	public TResult getResult() {
		return result;
	}

	public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
		new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
		return this;
	}
}
