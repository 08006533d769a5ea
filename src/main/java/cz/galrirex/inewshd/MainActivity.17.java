package cz.galrirex.inewshd;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import de.zalrevex.inews.util.AndroidUtils;
import de.zalrevex.inews.util.CommonUtils;
import de.zalrevex.inews.util.LogUtils;
import de.zalrevex.inews.util.MeteredPaywallUtil;
import de.zalrevex.inews.util.SupplementUtil;
import inews.model.AppConfig;
import inews.model.PDFTitle;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

public class MainActivity extends Activity implements IDebug, IActionDelegate, Constants {
	private static Integer orientationChangeCount = 0;
	public static MainActivity instance;

	public static boolean PHONE_LAYOUT;
	public static boolean editionEditMode = false;
	public static DataSource dataSource;
	private PDFTitle.PublicationDate publicationDateToDisplay;
	public String ipaper4SelectedEdition;
	private final Hashtable<Integer, Long> htHandledOrientationChanges = new Hashtable<>();

	ImageView ivSplashScreenAd;
	private View tickerBG1;
	private View tickerBG2;
	private View weatherBG1;
	private View weatherBG2;
	private ImageView[] weatherViews;

	MainHandler eventHandler;

	/**
	 * Sends message 2 with the text id in arg1; handleMsg handles it on the handler's thread.
	 */
	public void notifyUser(final int msgId) {
		eventHandler.sendMessage(eventHandler.obtainMessage(
				2, msgId, 0));
	}

	/**
	 * Sends message 3 with the text itself as the message object.
	 */
	public void notifyUser(final String msg) {
		eventHandler.sendMessage(eventHandler.obtainMessage(
				3, msg));
	}

	/**
	 * Holds the activity only weakly, so queued messages do not keep it alive.
	 */
	static class MainHandler extends Handler {
		WeakReference<MainActivity> reference;

		MainHandler(MainActivity mainActivity) {
			reference = new WeakReference<>(mainActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				reference.get().handleMsg(msg);
			} catch (Exception e) {
				// the activity may already be gone; the message is dropped
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:// ArticleView.class
			if (resultCode == Activity.RESULT_OK && data.getExtras() != null) {
				final String storyUrl = data.getExtras().getString("u");
				final String articleId = data.getExtras().getString("ai");
				final StringBuffer articleIds = new StringBuffer();
				final StringBuffer storyUrls = new StringBuffer();
				Helper.getNavArr(data, articleIds, storyUrls);
				new Thread(new Runnable() {
					public void run() {
						// The next article view opens half a second later, from a background
						// thread.
						CommonUtils.tryToSleep(500);
						Intent intent = new Intent();
						intent.putExtra("u", storyUrl);
						intent.putExtra("ai", articleId);
						intent.putExtra("na", articleIds.toString());
						intent.putExtra("na2", storyUrls.toString());
						// The "pc" flag is sent only when the metered paywall model is off.
						if(!MeteredPaywallUtil.meteredPaywallConfigData.metered_paywall_model)
							intent.putExtra("pc", true);
						intent.setClass(MainActivity.this,
								ArticleViewActivity.class);
						MainActivity.this.startActivity(intent);
					}
				}).start();
			}
			break;
		case 2:
			if (resultCode == Activity.RESULT_OK && data.getExtras() != null) {
				// Defaults to -1 when no date was returned.
				long time = data.getLongExtra("SELECTED_DATE", -1);
				final Date date = new Date(time);
				final int year = data.getIntExtra("SELECTED_YEAR", Calendar
						.getInstance().get(Calendar.YEAR));
				final int month = data.getIntExtra("SELECTED_MONTH", Calendar
						.getInstance().get(Calendar.MONTH));
				final int day = data.getIntExtra("SELECTED_DAY", Calendar
						.getInstance().get(Calendar.DATE));
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (AndroidUtils.isNetworkConnected(instance)) {
							try {
								dataSource.parsePDFRoot(false, year, month, day);
								boolean supplementXmlSS = dataSource.getConfig().epaperSupplementType.equals("channelObjects");
								// The date string is yyyy-MM-dd with a one-based, zero-padded
								// month and day. For example, month 0 and day 5 become "-01-05".
								new SupplementUtil().parseSupplementXml(instance, dataSource.getConfig().epaperSupplementUrl, supplementXmlSS, year + "-" + ( month + 1 < 10 ? ("0" + (month + 1)) : (month + 1)) + "-" + (day < 10 ? ("0" + day) : day));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Runs even when offline, using whatever titles are already loaded.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									ArrayList<PDFTitle> pdfTitles = dataSource.getPDFTitles();
									PDFTitle pdfTitle = pdfTitles.get(0);
									boolean epaperPreferredNotFound = true;
									for(PDFTitle.PublicationDate pd: pdfTitle.publDates){
										// Takes the first date in list order that is not later
										// than the selected time and carries the selected edition.
										if(pd.date.getTime() <= time){
											for(PDFTitle.PublicationDate.PDFEdition pdfEdition: pd.editions)
												if(pdfEdition.name.equals(ipaper4SelectedEdition)){
													publicationDateToDisplay = pd;
													updateUI(6, pd);
													epaperPreferredNotFound = false;
													break;
												}
											if(epaperPreferredNotFound == false)
												break;
										}
									}
									// Fallback: a downloaded edition whose owner date equals the
									// selected date exactly.
									if(epaperPreferredNotFound){
										ArrayList<PDFTitle.PublicationDate.PDFEdition> downloadedPDFEditions = dataSource.getDownloadedPDFEditions(-1);
										for(PDFTitle.PublicationDate.PDFEdition pdfEdition: downloadedPDFEditions){
											if(pdfEdition.getOwner().date.equals(date)){
												publicationDateToDisplay = pdfEdition.getOwner();
												updateUI(6, publicationDateToDisplay);
												break;
											}
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				}).start();


			}
		default:
			break;
		}
	}

	/**
	 * Does nothing until publication titles have been loaded.
	 */
	public void onClickIpaper4Icon(View view) {
		if (dataSource.getPDFTitles() == null)
			return;
		if (view.getId() == R.id.bt_select_edition) {
			try {
				boolean showTvEditionFullNames = (!getAppConf().showAllEditions);
				final ArrayList<PDFTitle.PublicationDate.PDFEdition> editions;
				ArrayList<PDFTitle.PublicationDate> publDates = dataSource.getPDFTitles().get(0).publDates;
				int selIdx = 0, idx = 0;
				for(PDFTitle.PublicationDate eachPublDate: publDates){
					// Finds the last date equal to the one on display. If none matches, the first
					// date is used.
					if(eachPublDate.date.equals(publicationDateToDisplay.date)){
						selIdx = idx;
					}
					idx++;
				}
				editions = publDates.get(selIdx).editions;
				idx = 0;
				int cnt = !showTvEditionFullNames ? getAppConf().editions.size() : editions.size();
				// One extra slot is reserved at the end for the edit-mode entry. The dialog treats
				// its last row as that action.
				String[] entries = new String[++cnt];
				int selEditionIdx = 0;
				if(showTvEditionFullNames){
					for(PDFTitle.PublicationDate.PDFEdition pdfEdition: editions){
						entries[idx] = dataSource.getEditionByID(pdfEdition.name).fullname;
						if(pdfEdition.name.equals(ipaper4SelectedEdition))
							selEditionIdx = idx;
						idx++;
					}
				} else {
					for (AppConfig.Edition edition : getAppConf().editions)
						if (edition.isShown) {
							entries[idx] = edition.fullname;
							if (edition.name.equals(ipaper4SelectedEdition))
								selEditionIdx = idx;
							idx++;
						} else {
							// Each hidden edition shrinks the array by one, so the length stays at
							// the number of shown editions plus one.
							entries = Arrays.copyOf(entries, entries.length - 1);
						}
				}
				final String[] items = entries;
				if(getAppConf().epaperShowEditMode)
					items[idx] = "Ausgaben l\u00f6schen";
				final String selectedEdition = items[selEditionIdx];
				DialogInterface.OnClickListener dListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Every row but the last selects an edition; the last row switches to edit
						// mode.
						if (which < items.length - 1) {
							if(showTvEditionFullNames){
								ipaper4SelectedEdition = editions.get(which).name;
								// The chosen edition is saved under "selection" in the preferences
								// file named "".
								getSharedPreferences("", MODE_PRIVATE).edit().putString("selection", ipaper4SelectedEdition).apply();
								createIPaperDatePage(editions.get(which).getOwner());
								new Thread(new Runnable() {
									@Override
									public void run() {
										// Ticker and weather are reloaded off the UI thread after
										// an edition change.
										dataSource.loadTickerAndWeather(true);
										dataSource.loadTickerAndWeatherImages(tickerBG1, tickerBG2, weatherBG1, weatherBG2, weatherViews);
										tryPresentWeatherTicker();
									}
								}).start();
							} else {
								ipaper4SelectedEdition = getAppConf().editions.get(which).name;
								getSharedPreferences("", MODE_PRIVATE).edit().putString("selection", ipaper4SelectedEdition).apply();
								new Thread(new Runnable() {
									@Override
									public void run() {
										dataSource.loadTickerAndWeather(true);
										dataSource.loadTickerAndWeatherImages(tickerBG1, tickerBG2, weatherBG1, weatherBG2, weatherViews);
										tryPresentWeatherTicker();
										// When the archive is active with an eight-character
										// minimum date, the 1 here is only a placeholder; the
										// block below replaces it with the number of days back to
										// that date. Otherwise it is the number of title
										// publications, or the general publication count if that
										// is not positive.
										int MAX_DAYS_TO_LOOK_FOR = dataSource.getConfig().epaperArchiveActive && dataSource.getConfig().epaperArchiveMinDate.length() == 8 ? 1 : dataSource.config.pdfTitlesPublicationCount > 0 ? dataSource.config.pdfTitlesPublicationCount : dataSource.config.publicationCount;
										if(dataSource.getConfig().epaperArchiveActive && dataSource.getConfig().epaperArchiveMinDate.length() == 8){
											String sMinConfigDate = dataSource.getConfig().epaperArchiveMinDate;
											Calendar nowCal = Calendar.getInstance();
											Calendar minDateCal = Calendar.getInstance();
											// The minimum date is read as yyyyMMdd: four digits of
											// year, then two of month, then two of day. The year
											// is capped at the current year.
											minDateCal.set(Calendar.YEAR, Math.min(Integer.parseInt(sMinConfigDate.substring(0, 4)), nowCal.get(Calendar.YEAR)));
											minDateCal.set(Calendar.MONTH, Math.min(Integer.parseInt(sMinConfigDate.substring(4, 6)), 12));
											minDateCal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(sMinConfigDate.substring(6, 8)));
											// Integer division drops partial days. A gap of 3.5
											// days (302,400,000 ms divided by 86,400,000) gives 3.
											MAX_DAYS_TO_LOOK_FOR = (int)((nowCal.getTimeInMillis() - minDateCal.getTimeInMillis()) / (1000 * 60 * 60 * 24));
										}
										boolean sokn = true;
										int idx = 0, i = 0;
										// Repeats until the selected edition is found or idx
										// reaches MAX_DAYS_TO_LOOK_FOR.
										while(sokn){
											ArrayList<PDFTitle.PublicationDate> publDates = dataSource.pdfTitles.get(0).publDates;
											if(publDates.size() > 0){
												for(final PDFTitle.PublicationDate pub: publDates){
													for(PDFTitle.PublicationDate.PDFEdition ed: pub.editions){
														if(ed.name.equals(ipaper4SelectedEdition)){
															Calendar cal = Calendar.getInstance();
															cal.setTime(pub.date);
															// Calendar.MONTH is zero-based, so one is added
															// before the month is passed to parsePDFRoot.
															int y = cal.get(Calendar.YEAR), m = cal.get(Calendar.MONTH) + 1,
																	d = cal.get(Calendar.DAY_OF_MONTH);
															dataSource.parsePDFRoot(true, y, m, d);
															sokn = false;
															// i counts the publication dates scanned before the
															// match. The copy is final so the UI runnable can
															// use it to pick the same position after the
															// reparse.
															final int _i = i;
															runOnUiThread(new Runnable() {
																@Override
																public void run() {
																	publicationDateToDisplay = pub;
																	// The list was just reparsed, so the index is
																	// bounds-checked before it is used.
																	if(dataSource.pdfTitles.size() > 0 && dataSource.pdfTitles.get(0).publDates.size() > 0 && dataSource.pdfTitles.get(0).publDates.size() > _i)
																		createIPaperDatePage(dataSource.pdfTitles.get(0).publDates.get(_i));
																}
															});
															break;
														}
													}
													if(!sokn)
														break;
													i++;
												}
											}
											if(++idx == MAX_DAYS_TO_LOOK_FOR)
												sokn = false;
										}
									}
								}).start();
							}
						} else {
							// last entry: switch to edition edit mode
							findViewById(R.id.bt_finish_edition_edit).setVisibility(View.VISIBLE);
							findViewById(R.id.bt_select_calendar).setVisibility(View.GONE);
							editionEditMode = true;
							createIPaperDatePage(publicationDateToDisplay);
							dataSource.loadTickerAndWeather(true);
							dataSource.loadTickerAndWeatherImages(tickerBG1, tickerBG2, weatherBG1, weatherBG2, weatherViews);
							tryPresentWeatherTicker();
						}
					}
				};
				ArrayAdapter<String> listAapter = new ArrayAdapter<String>(this, R.id.tvSimleNormal) {
					final LayoutInflater inflater = instance.getLayoutInflater();

					@Override
					public int getCount() {
						return items.length;
					}

					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						if (convertView == null) {
							convertView = inflater.inflate(R.layout.simple_text_item, null);
						}
						TextView tvSimleNormal = (TextView) convertView.findViewById(R.id.tvSimleNormal);
						// The last row is the action entry and gets a smaller, bold style.
						if (position == items.length - 1) {
							tvSimleNormal.setTextSize(PHONE_LAYOUT ? 13.0f : 16.0f);
							tvSimleNormal.setTypeface(tvSimleNormal.getTypeface(), Typeface.BOLD);
						} else {
							tvSimleNormal.setTextSize(PHONE_LAYOUT ? 15.0f : 18.0f);
							tvSimleNormal.setTypeface(tvSimleNormal.getTypeface(), Typeface.NORMAL);
							// The selected row is matched by its text, not by its position.
							if (items[position].equals(selectedEdition)) {
								tvSimleNormal.setTextColor(ContextCompat.getColor(instance, R.color.secondaryColor));
								tvSimleNormal.setTypeface(tvSimleNormal.getTypeface(), Typeface.BOLD);
							} else
							{
								tvSimleNormal.setTextColor(ContextCompat.getColor(instance, R.color.textdarkgray));
								tvSimleNormal.setTypeface(tvSimleNormal.getTypeface(), Typeface.NORMAL);
							}
						}
						tvSimleNormal.setText(items[position]);
						return convertView;
					}
				};
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setAdapter(listAapter, dListener);
				AlertDialog alertDialog = builder.create();
				alertDialog.setTitle("Ausgabe w\u00e4hlen");
				alertDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (view.getId() == R.id.bt_select_calendar){
			showCalendarActivity();
		} else if (view.getId() == R.id.bt_finish_edition_edit){
			findViewById(R.id.bt_finish_edition_edit).setVisibility(View.GONE);
			findViewById(R.id.bt_select_calendar).setVisibility(View.VISIBLE);
			editionEditMode = false;
			// Leaving edit mode returns to the first publication date.
			createIPaperDatePage(dataSource.getPDFTitles().get(0).publDates.get(0));
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (ivSplashScreenAd != null && ivSplashScreenAd.getVisibility() == View.VISIBLE) {
			ImageLoadingTask imat = new ImageLoadingTask(ivSplashScreenAd, getContextID());
			AppConfig appConfig = dataSource.getConfig();

			String url;
			if (PHONE_LAYOUT)
				url = appConfig.splashscreenSmartphoneUrl;
			else
				url = isLandscape() ? appConfig.splashscreenLandscapeUrl : appConfig.splashscreenPortraitUrl;

			// the timestamp changes every 2 hours, so the cached image is refreshed then
			String timeStamp = "" + System.currentTimeMillis() / 1000 / 60 / 60 / 2;
			// Uses '&' if the URL already has a query string, and '?' otherwise.
			url += url.contains("?") ? ("&ts=" + timeStamp) : ("?ts=" + timeStamp);
			imat.executeNowOrLater(url);
		}
		
		// On page 6 the ipaper view is hidden while the orientation changes.
		if(dataSource.getConfig() != null && dataSource.getConfig().epaperViewActive && getActivePage() == 6)
			findViewById(R.id.ipaper4inc).setVisibility(View.INVISIBLE);

		LogUtils.i("MainActivity.onConfigurationChanged called:"
				+ newConfig.orientation);
		synchronized (orientationChangeCount) {
			orientationChangeCount = new Integer(orientationChangeCount + 1);

			LogUtils.i("orientationChangeCount=" + orientationChangeCount);

			// Each orientation change is stored under its running count, together with the time it
			// happened.
			htHandledOrientationChanges.put(orientationChangeCount.intValue(),
					System.currentTimeMillis());
		}
		if (!PHONE_LAYOUT) {
			// Posting from a new thread lets doRotate run on the UI thread after this callback has
			// returned. It applies only to the tablet layout.
			new Thread(new Runnable() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							MainActivity.this.doRotate();
						}
					});
				}
			}).start();
		}
	}
}
