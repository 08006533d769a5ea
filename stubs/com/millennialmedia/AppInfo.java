// Stand-in for the Millennial Media SDK's AppInfo (com.millennialmedia), which can't be had here:
// the app's site id. Own code, written from the app's calls.
package com.millennialmedia;

public class AppInfo {
	private String siteId;

	public AppInfo setSiteId(String siteId) {
		this.siteId = siteId;
		return this;
	}

	@Override
	public String toString() {
		return "AppInfo{siteId=" + siteId + "}";
	}
}
