package cz.galrirex.inewshd;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.gridlayout.widget.GridLayout;
import de.zalrevex.inews.util.CommonUtils;
import de.zalrevex.inews.util.LogUtils;

import inews.IBuildInfo;
import inews.model.NewsSite;
import inews.model.PDFTitle;
import inews.model.PDFTitle.PublicationDate.PDFEdition;
import inews.model.Page;
import inews.model.PageSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class MainActivity extends Activity implements IDebug, IActionDelegate, Constants {

	private static final Object synchPageDraw = new Object();

	private boolean activeLayoutIsLandscape;
	public PDFManager pdfManager;
	public static MainActivity instance;
	public static IBuildInfo buildInfo;
	public static DataSource dataSource;
	public static float pixelDensity;
	public static boolean PHONE_LAYOUT = false;

	private ViewFlipper mainSwitcher;
	private LinearLayout mainViewPanel;
	private LinearLayout mainViewFollowPanel2;
	private LinearLayout mainViewFollowPanel1;
	private LinearLayout navigationBarLayout;
	private HorizontalScrollView navigationScrollView;

	private static Integer orientationChangeCount = Integer.valueOf(0);
	private static Page displayedPage;
	private Page diplayedFollowPage;
	public PDFTitle.PublicationDate.PDFEdition firstDownloadedEdition;
	private PDFTitle.PublicationDate publicationDateToDisplay;
	long lastOnConfigurationChanged;
	boolean[] pageEnsured;

	public static HashMap<String, Integer> pageNumberDownloadIndication = new HashMap<String, Integer>();
	boolean archiveLoaded;

	/**
	 * Rotations are counted elsewhere; this snapshot lets every later step see that a newer
	 * rotation has started and stop, so only the latest rotation redraws a panel.
	 */
	private void doRotate() {
		int myOrientationChangeCount = orientationChangeCount;
		final int activePage = getActivePage();
		final boolean onFirstPage = (activePage == 0);

		LogUtils.i("onConfigurationChanged step 1");

		if (onFirstPage || (activePage == 1) || (activePage == 2)) {

			LogUtils.i("onConfigurationChanged step 2");

			Page po = (onFirstPage ? displayedPage : diplayedFollowPage);

			final LinearLayout _panel = (activePage == 1) ? mainViewFollowPanel1
					: ((activePage == 2) ? mainViewFollowPanel2 : mainViewPanel);
			LogUtils.i("onConfigurationChanged check 1 " + isLandscape() + "," + isLandscapePageDisplayed() + "," + po);

			if (po != null) {

				LogUtils.i("onConfigurationChanged step 3");
				removeInterstitialAdSpaces();

				final NewsSite site = dataSource.getSite();
				// Checked again before and after the wait and on the worker thread, because a
				// second rotation can arrive while this one is still waiting.
				if (myOrientationChangeCount < orientationChangeCount) {
					LogUtils.i("onConfigurationChanged step 4");
					return;
				}
				final Page page = findPageForOrientationAndContext(onFirstPage, po, isLandscape(), site);

				if (page != null) {

					LogUtils.i("onConfigurationChanged step 5");

					final boolean front = onFirstPage;
					// Waiting for the new panel size must not block the UI thread, so it runs on a
					// plain thread. Only the view changes go back through runOnUiThread.
					Runnable runable = new Runnable() {
						public void run() {
							try {
								LogUtils.i("onConfigurationChanged step 6");

								if (myOrientationChangeCount < orientationChangeCount) {
									return;
								}

								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Hidden while it still has the old size, so the stale
										// layout is not shown during the wait.
										_panel.setVisibility(View.INVISIBLE);
									}
								});
								boolean isHorizontal = (_panel.getWidth() > _panel.getHeight());

								// wait until the panel has taken the new orientation
								while ((!isHorizontal && isLandscape()) || (isHorizontal && !isLandscape())) {
									CommonUtils.tryToSleep(500);
									isHorizontal = (_panel.getWidth() > _panel.getHeight());
									if (myOrientationChangeCount < orientationChangeCount) {
										break;
									}
								}

								LogUtils.i("onConfigurationChanged step 7");
								LogUtils.i("orientationChangeCount="
										+ String.valueOf(orientationChangeCount)
										+ ", myOrientationChangeCount"
										+ myOrientationChangeCount);

								if (myOrientationChangeCount < orientationChangeCount) {
									return;
								}

								runOnUiThread(new Runnable() {

									void drawPage(final LinearLayout _panel, final Page page, boolean front,
											final int myOrientationChangeCount) {
										try {

											// Drawing is serialized on a static lock, so
											// overlapping rotations never clear and refill panels
											// at the same time.
											synchronized (synchPageDraw) {
												_panel.removeAllViews();
												_panel.setVisibility(View.VISIBLE);
												fillNavigationBar(page.mParent);
												highlightNavbar(page);

												if (front) {
													fillAndShowPage(page);
													mainSwitcher.setDisplayedChild(0);
												} else {
													fillFollowUpPage(page, _panel, true);
													LinearLayout po = (LinearLayout) mainSwitcher.getCurrentView();
													po = (po == MainActivity.this.mainViewFollowPanel1 ? mainViewFollowPanel2
															: mainViewFollowPanel1);

													mainSwitcher
															.setDisplayedChild((po == MainActivity.this.mainViewFollowPanel1 ? 1
																	: 2));

												}
												LogUtils.i("orientationChangeCount="
														+ String.valueOf(orientationChangeCount)
														+ ", myOrientationChangeCount"
														+ myOrientationChangeCount);
												LogUtils.i("start doAfterRotation");
												doAfterRotation(myOrientationChangeCount);

											}
										} catch (Exception exx) {
											LogUtils.e(exx);
										}
									}

									@Override
									public void run() {
										drawPage(_panel, page, front, myOrientationChangeCount);
									}

								});

							} catch (Throwable exx) {
								Log.e("MainActivity", exx.getMessage(), exx);
							}
						}
					};

					new Thread(runable).start();
				} else {
					// No matching page exists for the new orientation, so the panel is emptied
					// instead of keeping the page laid out for the old one.
					_panel.post(new Runnable() {

						@Override
						public void run() {
							_panel.removeAllViews();
						}
					});
				}
			}
			addAdSpaces();
		}

		lastOnConfigurationChanged = System.currentTimeMillis();
		// Debounce: doWork stores the timestamp and sleeps 350 ms. runPostUI goes on only if no
		// later rotation has replaced lastOnConfigurationChanged, so a burst of rotations produces
		// one UI correction.
		runWorkerThread(new BgRunnable("layout", false, false, true) {

			long test;

			@Override
			public void doWork() throws Throwable {
				test = lastOnConfigurationChanged;
				Thread.sleep(350);
			}

			@Override
			public void runPostUI() {
				if (test != lastOnConfigurationChanged) {
					return;
				}

				checkBottomBarSize();

				if (isLandscape() != activeLayoutIsLandscape) {
					int activePage = getActivePage();
					// Pages 3 and 4, and page 6 with a date chosen, are rebuilt fully when the
					// orientation differs from the one their layout was built for.
					if (activePage == 3 || activePage == 4) {
						updateUI(getActivePage());
					} else if (activePage == 6 && publicationDateToDisplay != null) {
						updateUI(getActivePage(), publicationDateToDisplay);
					}
				}
				buildInfo.correctUI(instance, PHONE_LAYOUT);

			}
		}, 0);
	}

	/**
	 * Runs once per page index. Pages 3 and 6 also mark every downloaded edition with indication 2
	 * unless it already has a non-zero value, and that happens only once while archiveLoaded stays
	 * false.
	 */
	private void ensureUI(int pageIndex) {
		if (this.pageEnsured[pageIndex]) {
			return;
		}
		this.pageEnsured[pageIndex] = true;

		if (pageIndex == 3 || pageIndex == 6) {
			if (archiveLoaded) {
				return;
			}
			ArrayList<PDFEdition> editions = dataSource.getDownloadedPDFEditions(-1);
			for (PDFEdition edition : editions) {
				Integer value = pageNumberDownloadIndication.get(edition.id);
				if (value != null && value.intValue() != 0) {
					continue;
				}

				pageNumberDownloadIndication.put(edition.id, Integer.valueOf(2));
			}
			archiveLoaded = true;
		}
	}

	final ArrayList<String> duplicityControl;

	private void fillArchivePage() {
		HashMap<String, View> mapa = new HashMap<String, View>();

		GridLayout gl = (GridLayout) findViewById(R.id.ipaper_archive_panel);
		gl.removeAllViews();
		ArrayList<PDFEdition> editions = dataSource.getDownloadedPDFEditions(-1);

		if (!archiveLoaded) {
			for (PDFEdition edition : editions) {
				Integer value = pageNumberDownloadIndication.get(edition.id);
				if (value != null && value.intValue() != 0) {
					continue;
				}

				pageNumberDownloadIndication.put(edition.id, Integer.valueOf(2));
			}
			archiveLoaded = true;
		}

		View deVoid = findViewById(R.id.archive_empty_text);
		View mainEd = findViewById(R.id.ipaper_archive_main_ed);

		// With no editions, both views are hidden and the empty text appears after 350 ms.
		if (editions.size() == 0) {
			mainEd.setVisibility(View.GONE);
			deVoid.setVisibility(View.GONE);

			deVoid.postDelayed(new Runnable() {

				@Override
				public void run() {
					deVoid.setVisibility(View.VISIBLE);
				}
			}, 350);

			return;
		}

		mainEd.setVisibility(View.VISIBLE);
		deVoid.setVisibility(View.GONE);

		View rightPart = findViewById(R.id.ipaper_archive_right_part);

		if (isLandscape()) {
			mainEd.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,
					0.4F));
			rightPart.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,
					0.6F));

		} else if (PHONE_LAYOUT) {
			mainEd.setVisibility(View.GONE);
			rightPart.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT, 0.5F));

		} else {
			mainEd.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,
					0.5F));
			rightPart.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,
					0.5F));
		}

		// Outside the phone layout, the first edition is taken out of the list and shown large in
		// mainEd. The grid below shows only the rest.
		PDFEdition edition = (PHONE_LAYOUT ? null : editions.remove(0));

		final LayoutInflater inflater = getLayoutInflater();

		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PDFEdition ed = (PDFEdition) v.getTag();
				View wp = (View) v.getParent();

				boolean downloaded = pdfManager.isEditionDownloaded(ed);
				// An id in duplicityControl means a tap's background check is still running.
				// Together with the other two sources, this stops a second tap from starting a
				// second download.
				boolean downloading = duplicityControl.contains(ed.id) || ed.downloading || isEditionDownloading(ed.id);

				// The reader opens in ready mode only for a fully downloaded edition that is not
				// being downloaded again.
				boolean readerOpen = downloaded && !downloading;
				displayPDFReaderForEdition(ed, readerOpen);

				if (downloading) {
					LogUtils.i("edition is downloading, no action");
					pdfManager.updateEditionUIState_archive(wp, getDownloadingEditionOrSelf(ed));
				} else {
					LogUtils.i("edition is downloaded: " + downloaded);

					if (!downloaded) {

						runWorkerThread(new BgRunnable("arch_ed_down", false, false, true) {

							boolean success;

							@Override
							public void doWork() throws Throwable {
								// Added on the worker thread and removed in both runPostUI and
								// runPostUIOnFail, so the id never stays blocked after the task
								// ends.
								duplicityControl.add(ed.id);
								Thread.sleep(1250);

								if (ed.pages.size() == 0) {
									LogUtils.e("arch_ed_down: SERVER page fetch needed, should not happen!!!");
									dataSource.fetchAllPages(ed);
									dataSource.loadPageBoxes(ed);
								}

								// A download starts only if the edition has pages, including pages
								// fetched here.
								success = (ed.pages.size() > 0);
							}

							@Override
							public void runPostUI() {
								duplicityControl.remove(ed.id);
								if (success) {
									pdfManager.startEditionDownload(ed, false, null, null, true);

									// Holds the first edition downloaded this way. Later downloads
									// never replace it.
									if (firstDownloadedEdition == null) {
										firstDownloadedEdition = ed;
									}

									pdfManager.updateEditionUIState_archive(wp, getDownloadingEditionOrSelf(ed));
								} else {
									LogUtils.e("NO silent download, pages count = " + ed.pages.size());
								}
							}

							@Override
							public void runPostUIOnFail(Throwable exx) {
								duplicityControl.remove(ed.id);
								super.runPostUIOnFail(exx);
							}

						}, 0);
					}
				}
			}
		};

		// shared action of a long click and of the close mark on an archive item
		final View.OnLongClickListener actHandler = new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				PDFEdition ed = (PDFEdition) v.getTag();
				// Returning false for an untagged view leaves the long click unconsumed.
				if (ed == null) {
					return false;
				}

				View item = mapa.remove(ed.id);
				if (item != null) {
					gl.removeView(item);
				}
				editions.remove(ed);

				return true;
			}

		};

		View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return actHandler.onLongClick(v);
			}
		};

		View.OnClickListener closeHandler = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				actHandler.onLongClick(v);
			}
		};

		if (isLandscape()) {
			gl.setColumnCount(2);
			// Two columns need size/2 + 1 rows, e.g. 5 editions give 3 rows and 4 editions also
			// give 3.
			gl.setRowCount((editions.size() / 2) + 1);
		} else {
			gl.setColumnCount(1);
			gl.setRowCount(editions.size());
		}

		if (!PHONE_LAYOUT) {
			mainEd.setVisibility(View.VISIBLE);

			Bitmap bitmap = pdfManager.getEditionTitlePageCachedImage4Archive(edition, 1);
			View image = mainEd.findViewById(R.id.image);
			View close = findViewById(R.id.close_mark);

			image.setTag(edition);
			mainEd.setTag(edition);
			image.setOnLongClickListener(longClickListener);
			image.setOnClickListener(clickListener);
			close.setOnClickListener(closeHandler);
			close.setTag(edition);

			close.setVisibility(View.VISIBLE);
			if (bitmap != null) {
				((ImageView) image).setImageBitmap(bitmap);
			} else if (edition.hasPreview()) {
				((ImageView) image).setImageResource(R.drawable.dummypage_big);
				ImageLoadingTask ilt = new ImageLoadingTask((ImageView) image, false, 4);
				ilt.ipaperImage4archive = true;
				ilt.ipaperSize = 1;
				ilt.ipaperEdition = edition;
				ilt.executeNowOrLater(dataSource
						.getBaseURL() + edition.getPreviewMedium());
			} else {
				((ImageView) image).setImageResource(R.drawable.dummypage_big);
			}
			pdfManager.updateEditionUIState_archive(mainEd, getDownloadingEditionOrSelf(edition));
		}

		TextView prev = null;
		int idx = 0;
		for (PDFEdition ed : editions) {
			idx++;
			final View wp = inflater.inflate(R.layout.ipaper_item, gl, false);
			GridLayout.LayoutParams gllp = new GridLayout.LayoutParams();
			gllp.setGravity(Gravity.LEFT);

			gl.addView(wp, gllp);

			mapa.put(ed.id, wp);

			wp.setTag(ed);
			Bitmap bitmap = pdfManager.getEditionTitlePageCachedImage4Archive(ed, 2);

			View image = wp.findViewById(R.id.image);

			View close = wp.findViewById(R.id.close_mark);
			image.setOnClickListener(clickListener);
			image.setOnLongClickListener(longClickListener);
			image.setTag(ed);
			close.setOnClickListener(closeHandler);
			close.setTag(ed);

			close.setVisibility(View.VISIBLE);

			if (bitmap != null) {
				((ImageView) image).setImageBitmap(bitmap);
			} else if (ed.hasPreview()) {
				ImageLoadingTask ilt = new ImageLoadingTask((ImageView) image, false, 4);
				ilt.ipaperImage4archive = true;
				ilt.ipaperImageCutHalf = true;
				ilt.ipaperSize = 2;
				ilt.ipaperEdition = ed;
				ilt.executeNowOrLater(dataSource
						.getBaseURL() + ed.getPreviewMedium());
			}

			pdfManager.updateEditionUIState_archive(wp, getDownloadingEditionOrSelf(ed));

			TextView dateV = (TextView) wp.findViewById(R.id.date);
			// idx starts at 1, so an even idx is the right-hand item of a row in the two-column
			// grid. That item's date view gets its left neighbour's date view as its tag.
			if (((idx % 2) == 0) && (gl.getColumnCount() == 2)) {
				dateV.setTag(prev);
			}
			prev = dateV;

			Tools.fixHeightSize(dateV);
		}
	}

	private void fillNavigationBar(PageSet pset) {
		// The arrows are only ever made visible here. One page leaves them as they were.
		if (pset.pages.size() > 1) {
			findViewById(R.id.ressort_nav_arrow_right).setVisibility(View.VISIBLE);
			findViewById(R.id.ressort_nav_arrow_left).setVisibility(View.VISIBLE);
		}

		navigationBarLayout = (LinearLayout) findViewById(R.id.navbar);

		navigationBarLayout.removeAllViews();

		navigationScrollView = (HorizontalScrollView) findViewById(R.id.navbarsc);

		int idx = 0;
		for (final Page page : pset.pages) {
			final TextView child = new TextView(this);

			LinearLayout.LayoutParams lp = Tools.getLinearLayoutParams("wrap", "fill");
			// Margins go only between items, not at the outer ends. For example, density 2.0 gives
			// 20 px on each inner side.
			if (idx != 0) {
				lp.leftMargin = (int) (pixelDensity * 10);
			}
			if (idx != (pset.pages.size() - 1)) {
				lp.rightMargin = (int) (pixelDensity * 10);
			}
			idx++;
			navigationBarLayout.addView(child, lp);

			child.setTextSize(TypedValue.COMPLEX_UNIT_PX, buildInfo.getNavbarTextSize());

			if (getResources().getString(R.string.navbar_typeface_style).equals("BOLD")) {
				child.setTypeface(child.getTypeface(), Typeface.BOLD);
			} else {
				child.setTypeface(child.getTypeface(), Typeface.NORMAL);
			}

			child.setGravity(Gravity.CENTER_VERTICAL);
			child.setTextColor(buildInfo.getColor("c_navtext"));

			// Only the first page gets the second colour, and bold only if the typeface is not
			// already bold.
			if (page == pset.pages
					.get(0)) {
				child.setTextColor(buildInfo.getColor("c_navtext2"));

				if ((getResources().getInteger(R.integer.ressort_bold_text) == 1)
						&& !getResources().getString(R.string.navbar_typeface_style).equals("BOLD")) {
					child.setTypeface(child.getTypeface(), Typeface.BOLD);
				}
			}

			child.setText(page.name);
			child.setContentDescription("Gehe zu " + page.name);

			child.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					fillAndShowPage(page);

					mainSwitcher.setDisplayedChild(0);

					LogUtils.i("MainActivity l=" + navigationBarLayout.getWidth() + "/" + navigationBarLayout.getHeight());
					LogUtils.i("MainActivity l=" + navigationScrollView.getWidth() + "/"
							+ navigationScrollView.getHeight());
				}
			});
		}

		if (displayedPage != null) {
			highlightNavbar(displayedPage);
		}
	}

	/**
	 * Fallback order: exact page for the new orientation, then follow page with the same index,
	 * then the follow page for the same position, its first follow page, its front page, and last
	 * the page at index or the first page. Returns null only when the layout is missing or has no
	 * pages.
	 */
	private Page findPageForOrientationAndContext(boolean frontPage, Page currentPage, boolean isLandscape, NewsSite site) {

		PageSet pset = (isLandscape ? site
				.getLandscapeLayout()
				: site
						.getPortraitLayout());

		if (pset == null) {
			Log.e("findPageForOri...", "PageSet:pset=" + pset);
			return null;
		}
		int index = 0;
		try {

			index = site.indexOf(currentPage, frontPage);

			// An unknown current page falls back to position 0.
			if (index < 0) {
				index = 0;
			}

			if (frontPage) {
				Page search = site.getPage(currentPage.name, isLandscape, true);
				if (search != null) {
					return search;
				}

				return pset.pages
						.get(index);
			} else {
				Page search = site.getFollowPage(currentPage.name, isLandscape,
						currentPage.followPageIndex);
				if (search != null) {
					return search;
				}

				Page base = site.followPageByIndexForOrientation(index, isLandscape);

				search = site.getFollowPage(base.name, isLandscape, currentPage.followPageIndex);
				if (search != null) {
					return search;
				}
				search = site.getFollowPage(base.name, isLandscape, 0);
				if (search != null) {
					return search;
				}
				search = site.getPage(base.name, isLandscape, true);
				if (search != null) {
					return search;
				}
			}
		} catch (Exception exx) {
			exx.printStackTrace();
		}

		if (index < pset.pages.size()) {
			return pset.pages.get(index);
		}
		if (!pset.pages.isEmpty()) {
			return pset.pages.get(0);
		}

		return null;
	}

	private static final Hashtable<String, Long> htClicks = new Hashtable<String, Long>();

	/**
	 * Per-key throttle. The first call for a key returns true. A call within delay of the last
	 * accepted one returns false and does not reset the time. With delay 1000, calls at 0, 400 and
	 * 1100 ms return true, false and true.
	 */
	public static boolean generateSingleClicks(String key, long delay) {
		synchronized (htClicks) {
			if (htClicks.get(key) == null) {
				htClicks.put(key, Long.valueOf(System.currentTimeMillis()));
				return true;
			}
			if ((System.currentTimeMillis() - htClicks.get(key).longValue()) < delay) {
				return false;
			}
			htClicks.put(key, new Long(System.currentTimeMillis()));
			return true;
		}
	}

	/**
	 * Result in MiB, computed as long. For example, 262144 free blocks of 4096 bytes give 1024.
	 */
	public static long getAvailableInternalMemorySize() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize / 1024 / 1024;
	}

	/**
	 * Result in bytes. It is 0 when StatFs throws, such as for a path that is not available.
	 */
	public static long getAvailableStorage() {
		long available = 0;
		try {
			StatFs stat = new StatFs(Environment
					.getExternalStorageDirectory().toString());
			available = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
		} catch (RuntimeException e) {
			return 0L;
		}
		return available;
	}

}
