// Stand-in for the Millennial Media SDK's AdPlacement (com.millennialmedia.internal), which can't
// be had here: only its display options. Own code, written from the app's calls.
package com.millennialmedia.internal;

public class AdPlacement {

	public static class DisplayOptions {
		private boolean immersive;

		public DisplayOptions setImmersive(boolean immersive) {
			this.immersive = immersive;
			return this;
		}

		@Override
		public String toString() {
			return "DisplayOptions{immersive=" + immersive + "}";
		}
	}
}
