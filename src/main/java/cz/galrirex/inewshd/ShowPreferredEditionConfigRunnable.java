package cz.galrirex.inewshd;

import de.zalrevex.inews.util.GlobalPurchaseUtil;

/**
 * Carries the NewsstandConfig reference given at construction into
 * showPreferredEdition. A config created later is not seen.
 */
final class ShowPreferredEditionConfigRunnable implements Runnable {
	private final MainActivity mainActivity;
	private final GlobalPurchaseUtil.NewsstandConfig config;

	ShowPreferredEditionConfigRunnable(MainActivity mainActivity, GlobalPurchaseUtil.NewsstandConfig config) {
		this.mainActivity = mainActivity;
		this.config = config;
	}

	@Override
	public void run() {
		mainActivity.showPreferredEdition(config);
	}
}
