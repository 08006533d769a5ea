// Stand-in for the Adnuntius SDK's CompletionHandler (com.adnuntius.android.sdk), which can't be
// had here: told how an ad request ended. Own code, written from the app's calls.
package com.adnuntius.android.sdk;

public interface CompletionHandler {
	void onComplete(int adCount);

	void onFailure(String reason);
}
