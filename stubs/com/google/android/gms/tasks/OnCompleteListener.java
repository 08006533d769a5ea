// Stand-in for Google Play services' OnCompleteListener (com.google.android.gms.tasks), which can't
// be had here: told when a Task is done. Own code, written from the app's calls.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
	void onComplete(Task<TResult> task);
}
