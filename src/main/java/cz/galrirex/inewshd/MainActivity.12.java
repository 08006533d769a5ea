package cz.galrirex.inewshd;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import de.zalrevex.inews.util.AndroidUtils;
import de.zalrevex.inews.util.CommonUtils;
import de.zalrevex.inews.util.GoogleAnalyticsUtils;
import de.zalrevex.inews.util.LogUtils;
import de.zalrevex.inews.util.SupplementUtil;

import inews.IBuildInfo;
import inews.model.BarInfo;
import inews.model.Box;
import inews.model.NewsSite;
import inews.model.PDFTitle;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Main screen of the app. Much of its state is static (instance, dataSource, display sizes, scale
 * offset), so dialogs and worker threads reach the activity through these fields rather than
 * through a reference they were given.
 */
public class MainActivity extends Activity implements IDebug, IActionDelegate, Constants {

	/** název a verze produktu **/
	public static IBuildInfo buildInfo;
	/** singleton instance **/
	public static MainActivity instance;
	/** jsou stránky v aktuálním režimu zoomování? **/
	public static Boolean usePageScaling = true;
	/** rozdíl scale ve výchozí scale stránky **/
	public static float jsScaleOffset = 0;
	public static File logCatFile = null;
	public static DataSource dataSource;
	private static String deviceID;
	public static int displayShorterSide;
	public static int displayLongerSide;
	public static boolean PHONE_LAYOUT = false;
	
	private boolean attachLogFile = false;
	private ToggleButton cbx_attach_log;
	
	protected boolean archiveLifeChanged;
	private ViewFlipper mainSwitcher;
	private MyGestureDetector mainGestureDetector;

	private ViewGroup tickerPanel;
	private boolean tickerShown;
	private ViewGroup weatherPanel;
	private boolean weatherShown;
	boolean isCheckingUpdate = false;
	private boolean pagesReloading = false;
	public boolean offlineMode;
	public PDFManager pdfManager;
	private PDFTitle.PublicationDate publicationDateToDisplay;
	public String ipaper4SelectedEdition;
	/** zda je zařízení Kindle Fire? **/
	public static boolean deviceIsKindle = false;

	/**
	 * voláno při kliknutí na položku lišty
	 */
	protected void clicked_bottomBarItem(final BarInfo.BarItem barItem) {
		// Every item is handled inside one try, so a failing branch is logged and the tap does
		// nothing more.
		try {
			if ( barItem.name.equals("home") ) {
				this.setContentPage(0, false);
			} else if ( barItem.name.equals("archive") ) {
				this.pressed_showArchive();
				hideTickers(3);
			} else if ( barItem.name.equals("bookmarks") ) {
				this.pressed_showFavorites();
			} else if ( barItem.name.equals("search") ) {
				this.pressed_searchArticles();
			} else if ( barItem.name.equals("info") ) {
				this.pressed_showInfoHTML();
			} else if ( barItem.name.equals("iPaper") ) {
				// With a ticker or weather panel open, iPaper first closes that panel and checks
				// for updates, instead of opening the archive.
				if (tickerShown || weatherShown) {
					if (tickerShown) {
						tickerClicked(tickerPanel);
					} else {
						weatherClicked(weatherPanel);
					}
					new Thread(new Runnable() {
						public void run() {
							checkForUpdate(false);
						}
					}).start();
				} else {
					this.pressed_showArchive();
					hideTickers(3);
				}
				
				// The PDF update check starts only when no update check is already in progress.
				if (!isCheckingUpdate)
					new Thread(new Runnable() {
						public void run() {
							checkPDFForUpdate(false);
						}
					}).start();
			} 
			else if ( barItem.name.equals("settings") ) {
				this.archiveLifeChanged = false;
				// The archive life is captured before the dialog opens, so the OK button can pass
				// both the old and the new value to updateUI(9, …).
				final int archiveLife = pdfManager.getArchiveLife();
				final Dialog settingsDialog = new Dialog(this, R.style.Dialog);
				ConstraintLayout settingsView = (ConstraintLayout)getLayoutInflater().inflate(R.layout.settings_panel, null, false);
				settingsDialog.setContentView(settingsView);
				
				if (getResources().getInteger(R.integer.show_settings_device_info) == 0)
					settingsView.findViewById(R.id.ll_information).setVisibility(View.GONE);
				
				if (!dataSource.config.globalPurchase_enabled) {
					final LinearLayout ll_settings_subscription = (LinearLayout)settingsView.findViewById(R.id.settings_subscription);
					ll_settings_subscription.setVisibility(View.GONE);
					
					final LinearLayout ll_subscription_state = (LinearLayout)settingsView.findViewById(R.id.settings_subscription_state);
					if (!dataSource.isAbonent())
						ll_subscription_state.setVisibility(View.GONE);
					else {
						final Button bt_unregister_subscription = (Button)ll_subscription_state.findViewById(R.id.bt_unregister_subscription);
						bt_unregister_subscription.setText(R.string.settings_subscription_unregister);
					}
				}
				else {
					final LinearLayout ll_settings_subscription_state = (LinearLayout)settingsView.findViewById(R.id.settings_subscription_state);
					ll_settings_subscription_state.setVisibility(View.GONE);
				}

				final LinearLayout ll_newsstand_folders = (LinearLayout)settingsView.findViewById(R.id.settings_newsstand);
				if (	dataSource.config.pushServerEnabled &&
						!deviceIsKindle) {
		        	new Thread(new Runnable() {
						public void run(){
				try{    
							getNewsstandEditionNames(new NewsstandPromise() {
								public void onSuccess(final String access_token, final String namesResult) {
									try {
										JSONObject result = new JSONObject(namesResult);
										
										// The newsstand folder row is shown only for two or more
										// editions, and is hidden on error. If "editions" is
										// missing, the exception is caught and the row keeps its
										// layout visibility.
										if (result.optJSONArray("editions").length() < 2) 
											ll_newsstand_folders.setVisibility(View.GONE);
											else ll_newsstand_folders.setVisibility(View.VISIBLE);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								
								public void onError(String errMsg) {
									ll_newsstand_folders.setVisibility(View.GONE);
								}
							});
				} catch (Exception e) {
					LogUtils.e("settings newsstand", e);
				}
						}
		        	}).start();
		        } else {
		        	// Without push, the row is looked up only on Kindle or when the resource flag
		        	// is above 0. A null or short edition list then hides it.
		        	if (deviceIsKindle || getResources().getInteger(R.integer.show_newsstand_edit_for_subscribers) > 0) {
			        	new Thread(new Runnable() {
							public void run(){	
								try {
									getSituatedNewsstandEditions();
									if (newsstandEditions == null || newsstandEditions.length() < 2) 
										ll_newsstand_folders.setVisibility(View.GONE);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
			        	}).start();
		        	} else {
		        		ll_newsstand_folders.setVisibility(View.GONE);
		        	}
		        }
				
				final LinearLayout ll_push_notify = (LinearLayout)settingsView.findViewById(R.id.settings_push_notify);
				// Push settings need push messages enabled and at least one category.
				if (	!dataSource.config.pushMessagesEnabled
						|| dataSource.getConfig().pushCategories.size() <= 0	)
					ll_push_notify.setVisibility(View.GONE);
				else
					ll_push_notify.setVisibility(View.VISIBLE);

				// Adaptivni vzhled
				final LinearLayout ll_userLayout = (LinearLayout)settingsView.findViewById(R.id.settings_user_layout);
				if (dataSource.config.userLayoutsEnabled) {
					final Button bt_config_user_layout = (Button)ll_userLayout.findViewById(R.id.bt_config_user_layout);
					boolean userLayoutEnabled = NewsSite.userLayoutEnabledByUser;
					// The layout edit button is dimmed to 0.3 and disabled while user layouts are
					// off. Switching them off also closes the settings dialog.
					bt_config_user_layout.setAlpha(userLayoutEnabled? 1.0f : 0.3f);
					bt_config_user_layout.setEnabled(userLayoutEnabled);
					final ToggleButton cbx_user_layout = (ToggleButton)ll_userLayout.findViewById(R.id.cbx_user_layout);
					cbx_user_layout.setChecked(userLayoutEnabled);
					cbx_user_layout.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							bt_config_user_layout.setAlpha(isChecked? 1.0f : 0.3f);
							bt_config_user_layout.setEnabled(isChecked);
							if (!isChecked)
								settingsDialog.dismiss();
						}
					});
					ll_userLayout.setVisibility(View.VISIBLE);
				}
				else 
					ll_userLayout.setVisibility(View.GONE);

				// In welcome-dialog mode the tracking toggles give way to the privacy row.
				if (dataSource.config.showWelcomeDialog) {
					((LinearLayout)settingsView.findViewById(R.id.settings_tracking)).setVisibility(View.GONE);
					((LinearLayout)settingsView.findViewById(R.id.settings_privacy)).setVisibility(View.VISIBLE);				
				} else {
					// Sledovani aplikace pres GA
					if (dataSource.config.confirmTracking) {		
						final ToggleButton cbx_ga_tracking = (ToggleButton)settingsView.findViewById(R.id.cbx_ga_tracking);
						cbx_ga_tracking.setChecked(dataSource.gaTrackingEnabled);
						cbx_ga_tracking.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								dataSource.gaTrackingEnabled = isChecked;
							}
						});
						
						final ToggleButton cbx_ad_tracking = (ToggleButton)settingsView.findViewById(R.id.cbx_ad_tracking);
						if (getAppConf().showWelcomeDialog) {
							// showAds defaults to true and is written with commit(), which is
							// synchronous.
							cbx_ad_tracking.setChecked(getSharedPreferences("", Context.MODE_PRIVATE).getBoolean("showAds", true));
							cbx_ad_tracking.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
								public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
									getSharedPreferences("", Context.MODE_PRIVATE).edit().putBoolean("showAds", isChecked).commit();
								}
							});
						} else {
							cbx_ad_tracking.setVisibility(View.GONE);
							((LinearLayout)settingsView.findViewById(R.id.layout_ads)).setVisibility(View.GONE);
						}
					}
					else
						settingsView.findViewById(R.id.settings_tracking).setVisibility(View.GONE);
				}
				
				final TextView tvVersion = (TextView)settingsView.findViewById(R.id.settings_version);
				final TextView tvDevID = (TextView)settingsView.findViewById(R.id.settings_devid);
				final TextView tvDays = (TextView)settingsView.findViewById(R.id.settings_days);
				final SeekBar seekBar = (SeekBar) settingsView.findViewById(R.id.settings_seekbar);
				cbx_attach_log = (ToggleButton) settingsView.findViewById(R.id.cbx_attach_log);
				final SeekBar pageScaleSelectBar = (SeekBar)settingsView.findViewById(R.id.settings_pagescaleoffset);
				final TextView page_scale_bar_value = (TextView)settingsView.findViewById(R.id.settings_scalevalue);
				
		    	SharedPreferences prefs = getSharedPreferences("", Context.MODE_PRIVATE);
		    	// The initial state needs both the stored flag (default true) and the permission
		    	// that matches the API level: ACCESS_MEDIA_LOCATION from Q onward,
		    	// READ_EXTERNAL_STORAGE below it.
		    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
		    		attachLogFile = prefs.getBoolean("attach_logfiles", true) 
	    					&& ContextCompat.checkSelfPermission(instance, android.Manifest.permission.ACCESS_MEDIA_LOCATION) == PackageManager.PERMISSION_GRANTED;
		    	else
			    	attachLogFile = prefs.getBoolean("attach_logfiles", true) 
			    					&& ContextCompat.checkSelfPermission(instance, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
		    	cbx_attach_log.setChecked(attachLogFile);
		    	cbx_attach_log.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							// The toggle accepts either permission. Without one, it is switched
							// back off and the user is asked. After granting, the user must switch
							// it on again.
							if (	ContextCompat.checkSelfPermission(instance, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
									|| (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
											&& ContextCompat.checkSelfPermission(instance, android.Manifest.permission.ACCESS_MEDIA_LOCATION) == PackageManager.PERMISSION_GRANTED) ) {
								// This change lives only in attachLogFile. Nothing here writes it
								// back to attach_logfiles.
								attachLogFile = isChecked;
								return;
							}
							buttonView.setChecked(false);
							AlertDialog.Builder builder1 = new AlertDialog.Builder(instance);
							builder1.setCancelable(true);
							builder1.setMessage(R.string.grant_permission_instruction);
							builder1.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// Both branches request the same two permissions with request
									// code 1. What is checked first depends on the API level.
									if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
										if (ContextCompat.checkSelfPermission(instance, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
											ActivityCompat.requestPermissions(instance, new String[] {android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.ACCESS_MEDIA_LOCATION}, 1);
									}
									else if (ContextCompat.checkSelfPermission(instance, android.Manifest.permission.ACCESS_MEDIA_LOCATION) != PackageManager.PERMISSION_GRANTED)
										ActivityCompat.requestPermissions(instance, new String[] {android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.ACCESS_MEDIA_LOCATION}, 1);
								}
							});
							builder1.setNegativeButton(android.R.string.cancel, null);
							builder1.show();
					}
		    	});
		    	
				tvVersion.setText(buildInfo.getString(this, "7"));
				tvDevID.setText(deviceID);
				tvDays.setText(String.valueOf(pdfManager.getArchiveLife()));
				// The archive bar is offset by one day. Progress 0..max-1 stands for
				// 1..maxDaysRemoveArchive days, so the minimum is one day. With 14 days, max is 13
				// and progress 13 means 14 days.
				seekBar.setMax(dataSource.getConfig().maxDaysRemoveArchive - 1);
				seekBar.setProgress(pdfManager.getArchiveLife() - 1);
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						archiveLifeChanged = true;
						// The new archive life is stored only when the drag ends, while tvDays
						// follows every user move. Any change here must keep the +1 offset used in
						// onProgressChanged.
						pdfManager.setArchiveLife(seekBar.getProgress()+1);	
						GoogleAnalyticsUtils.setProperty(instance, 
								"ReorgCache", 
								String.valueOf(seekBar.getProgress()+1));
					}
					
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {}
					
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						if (fromUser)
							tvDays.setText(String.valueOf(progress+1));

					}
				});
				
				if (getResources().getInteger(R.integer.show_settings_archive) == 0) {
					seekBar.setVisibility(View.GONE);
					tvDays.setVisibility(View.GONE);
					settingsView.findViewById(R.id.archive_content).setVisibility(View.GONE);
					settingsView.findViewById(R.id.archive_title).setVisibility(View.GONE);
				}

				// The page scale bar has 21 steps (0..20), which getConvertedPageScaleValue turns
				// into jsScaleOffset. getConvertedPageIntScaleValue converts the offset back to a
				// step.
				pageScaleSelectBar.setMax(20);
				pageScaleSelectBar.setProgress(getConvertedPageIntScaleValue(jsScaleOffset));
				page_scale_bar_value.setText("" + String.format(Locale.getDefault(), "%.1f", jsScaleOffset));
				pageScaleSelectBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						Log.i("MainActivty", "jsScaleOffset: " + roundFloat(jsScaleOffset, 1));
						// page_scale goes to getPreferences, the activity's own file, not to the
						// getSharedPreferences("") file used for showAds and attach_logfiles.
						// Readers must use the same file.
						getPreferences(Context.MODE_PRIVATE).edit().putInt("page_scale", getConvertedPageIntScaleValue(jsScaleOffset)).commit();	
					}
					
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {}
					
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						if (fromUser) {
							// The offset is rounded to one decimal, the precision shown by the
							// "%.1f" label.
							jsScaleOffset = roundFloat(getConvertedPageScaleValue(progress), 1);
							page_scale_bar_value.setText("" + String.format(Locale.getDefault(), "%.1f", jsScaleOffset));
						}
					}
				});

				if (!MainActivity.usePageScaling || 
						getResources().getInteger(R.integer.show_settings_pdf_resizing) == 0) {
					settingsView.findViewById(R.id.settings_scale_tv).setVisibility(View.GONE);
					settingsView.findViewById(R.id.settings_scale_ll).setVisibility(View.GONE);
					settingsView.findViewById(R.id.settings_pagescaleoffset).setVisibility(View.GONE);
				}
				
				((Button)settingsView.findViewById(R.id.button_ok)).setOnClickListener(new Button.OnClickListener() {
					public void onClick(View v) {
						settingsDialog.dismiss();
						// The archive change reaches the UI only through OK. Closing the dialog
						// another way, which setCancelable allows, keeps the stored value but
						// skips updateUI.
						if (pdfManager.getArchiveLife() > 0)
							updateUI(9, (Object)new Integer[] { archiveLife, pdfManager.getArchiveLife() });
					}
				});
				
				settingsDialog.setCancelable(true);
				settingsDialog.show();
				// The dialog is sized after show(). Phones use 90% of the shorter and longer side.
				// Tablets use 45%/55% of the longer side in landscape and 70%/90% of the shorter
				// side in portrait.
				if (PHONE_LAYOUT)
					Tools.fixWidthOfView(settingsView, displayShorterSide* 0.90, displayLongerSide* 0.90);
				else
					if (isLandscape())
						Tools.fixWidthOfView(settingsView, displayLongerSide* 0.45, displayLongerSide* 0.55);
					else
						Tools.fixWidthOfView(settingsView, displayShorterSide* 0.70, displayShorterSide* 0.90);
			}
			else if ( barItem.name.equals("reload") ) {
				final int activePage = getActivePage();
				final ProgressBar pb = (ProgressBar) findViewById(R.id.initProgressBar);
				pb.setVisibility(ProgressBar.VISIBLE);
				
				// With no edition selected and no date chosen, reload parses the PDF root for
				// today's date and loads the supplement.
				if ( ipaper4SelectedEdition.equals("") && publicationDateToDisplay == null ) {
				
					this.runWorkerThread(new BgRunnable("initApp") {
						@Override
						public void doWork() {
							try {
								Calendar now = Calendar.getInstance();
								int year = now.get(Calendar.YEAR);
								// Calendar.MONTH is zero-based, so month+1 is used below. Month
								// and day are padded to two digits for a yyyy-MM-dd string. Month
								// index 2 and day 5 give "-03-05".
								int month = now.get(Calendar.MONTH) ;
								int day = now.get(Calendar.DAY_OF_MONTH);				
								Log.d("MainActivity", "BgRunnable initApp");
								dataSource.parsePDFRoot(true, year, month, day);
								final boolean channelObjects = dataSource.getConfig().epaperSupplementType.equals("channelObjects");
								final SupplementUtil supplUtil = new SupplementUtil();
								supplUtil.parseSupplementXml(instance, dataSource.getConfig().epaperSupplementUrl, channelObjects, 
										"" + year + "-" + ((month+1) < 10 ? "0"+(month+1) : (month+1)) + "-" + (day < 10? ("0" + day) : day));
								MainActivity.this.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Shows the first date of the first title, so both lists
										// must be non-empty after parsing.
										updateUI(6, dataSource.pdfTitles.get(0).publDates.get(0));
										// 4 is View.INVISIBLE.
										pb.setVisibility(4);
									}
								});
								
							} catch (Exception ex) {
								LogUtils.e("reloadAll failed", ex);
							}
						}
					}, 0);
					
				} else {
					// Page 3 only redraws. Page 6 downloads dates again, but only when a date is
					// being shown. Pages 0–2 reload fully, unless offline or the site is not
					// parsed.
					if (activePage == 3) {
						this.updateUI(3);
						pb.setVisibility(4);
					}
					else {
						if (activePage == 6) {
							if (publicationDateToDisplay != null) {
								new Thread(new Runnable() {
									public void run(){	
										DataSource.downloadPublicationDates();
										MainActivity.this.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												if (dataSource.pdfTitles != null && dataSource.pdfTitles.size() > 0)
													publicationDateToDisplay = dataSource.pdfTitles.get(0).publDates.get(0);
												updateUI(6, publicationDateToDisplay);
												pb.setVisibility(4);
										
											}
										});
									}
								}).start();
								
							}
						}
						if (this.offlineMode || !dataSource.isSiteParsed()) {
							pb.setVisibility(4);
						} else {
							if (activePage == 0 || activePage == 1 || activePage == 2)
								reloadAll();
						}
					}
				}
				
			} else if ( barItem.url != null && barItem.url.length() > 0 ) {
				if (barItem.internView) {
					// Below API 19 even internal links open externally.
					if (AndroidUtils.getAndroidVersion() < 19)
						openExternalWebView( barItem.url );
					else
						openInternalWebViewx( barItem.url, barItem.navigation );
				} else
					openExternalWebView( barItem.url );
			}
		} catch (Exception ex) {
			LogUtils.e("clicked_bottomBarItem error", ex);
		}
	}

	public void clicked_newsstand_edit(View b) {
		showNewsstandEdit();
	}
	
	public void clicked_privacy_edit(View b) {
		showPrivacySettings(false);
	}	
	
	public void clicked_pushnotify_edit(View b) {
	}

	public void clicked_sendFeedback(View emailBtn) {
		String body = this.getAppConf().feedbackEmailPrefix + getString(R.string.feedback_body);
		try {
			try {
				// Each placeholder is replaced in its own try, so one failing lookup leaves its
				// token in the body and the rest still get filled in.
				body = body.replace("$V", buildInfo.getString(this, "7") + " / "+buildInfo.getString(this, "8"));
			} catch (Exception e) {
				LogUtils.i( "error getting device info version" );
			}
			try {
				body = body.replace("$BT", CommonUtils.getApplBuildTimeAsString(this));
			} catch (Exception e) {
				LogUtils.i( "error getting device info buildtime" );
			}
			try {
				body = body.replace("$DID", deviceID);
			} catch (Exception e) {
				LogUtils.i( "error getting device info device id" );
			}
			try {
				body = body.replace("$DN", AndroidUtils.getDevice() );
			} catch (Exception e) {
				LogUtils.i( "error getting device info device name" );
			}
			try {
				body = body.replace("$LDN", AndroidUtils.getModel() );
			} catch (Exception e) {
				LogUtils.i( "error getting device info model" );
			}

			try {
				body = body.replace("$H", AndroidUtils.getHardware() );
			} catch (Exception e) {
				LogUtils.i( "error getting device info hardware" );
			}

			try {
				body = body.replace("$M", AndroidUtils.getManufacturer() );
			} catch (Exception e) {
				LogUtils.i( "error getting device info manufacture" );
			}
			try {
				body = body.replace("$AV", AndroidUtils.getAndroidVersion()+"" );
			} catch (Exception e) {
				LogUtils.i( "error getting device info android" );
			}
			try {
				body = body.replace("$LAV", AndroidUtils.getAndroidVersionString());
			} catch (Exception e) {
				LogUtils.i( "error getting device info android version" );
			}
			
			try {
				
					
						body = body.replace("$CPU", AndroidUtils.getCpuInfo().toString());
					
					
			} catch (Exception e) {
			}
			
			try {
				body = body.replace( "$DO", AndroidUtils.isDevelopmentSettingsEnabled( this ) ? getString(R.string.lblOptionOn) : getString(R.string.lblOptionOff) );
			} catch (Exception e) {
				LogUtils.i( "error getting device info development" );
			}				
			LogUtils.i( body );
		} catch (Exception e) {
			LogUtils.e("Error while generate device info", e);
		}
		
		try {
			getGrantedPermissions(getApplicationContext().getPackageName());
		} 
		catch (Exception e) {
			
		}
		
		try {
			LogUtils.i( "getAvailableBlockSize(): " + getAvailableStorage() + " Blocks (Filesystem)");
			LogUtils.i( "getAvailableBlockSizeInMB(): " + getAvailableInternalMemorySize() + " MB (Filesystem)");
		
		} catch (Exception e) {

		}
		try {
			
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			activityManager.getMemoryInfo(mi);
			// availMem / 1048576L is integer division before widening, so only whole megabytes
			// survive. For example, 1,610,612,736 bytes gives 1536.0, and a remainder below 1 MB
			// is dropped.
			double availableMegs = mi.availMem / 1048576L;
			// This one divides as double, so the percentage keeps its fraction.
			double percentAvail = (mi.availMem / (double) mi.totalMem) * 100.0;
			LogUtils.i( "availableMegs: " + availableMegs + " MB ram free");
			LogUtils.i( "percentAvail: " + percentAvail + " % ram free");
			
		} catch (Exception e) {

		}
		
		
		try {
			
			Calendar c = Calendar.getInstance();
			SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
			String formattedDate = df.format(c.getTime());
			LogUtils.i( "Android CurrentDate: " + formattedDate);
			
		} catch (Exception e) {

		}
		
		try {
			PackageManager m = getPackageManager();
			String s = getPackageName();
			try {
			    PackageInfo p = m.getPackageInfo(s, 0);
			    s = p.applicationInfo.dataDir;
			    LogUtils.i( "Current AppDir: " + s);
			} 
			catch (PackageManager.NameNotFoundException e) {
			    Log.w("MainActivity", "Error Package name not found ", e);
			}
			
		} catch (Exception e) {

		}
		
		String[] logChunks = null;
		// logChunks stays null when attaching is off or reading fails, and that null is what is
		// handed to Tools.invokeEmail.
		if (attachLogFile) {
			try {
				int maxSizeOfChunk = 1024 * 1000;
				String logs = LogUtils.readLogFile(MainActivity.logCatFile);
				String logcat = AndroidUtils.readLogCat();
				// Splits the log file into chunks of 1,024,000 characters, plus one extra slot
				// when logcat text is non-empty. For example, 2,500,000 characters gives arrSize
				// 3: 0–1,024,000, 1,024,000–2,048,000 and 2,048,000–2,500,000. An empty log, or a
				// length that is an exact multiple of the chunk size, leaves an empty last chunk.
				int arrSize = logs.length() / maxSizeOfChunk + 1;
				logChunks = new String[logcat.length() > 0? arrSize+1 : arrSize];
				for (int i = 0; i < arrSize; i++) {
					logChunks[i] = logs.substring(i * maxSizeOfChunk, 
                            (i+1) * maxSizeOfChunk < logs.length() ? 
                                   (i+1) * maxSizeOfChunk : logs.length());
				}
				if (logcat.length() > 0)
					logChunks[arrSize] = logcat;
				
			} catch (Exception e) {

			}
		}
		
		String feedbackSubj = this.getAppConf().feedbackEmailSubject;
		// An empty configured subject falls back to feedback_subj. Otherwise %BUNDLENAME% and %OS%
		// are filled in.
		if (feedbackSubj.length() > 0)
			feedbackSubj = feedbackSubj.replace("%BUNDLENAME%", 
									this.getString(R.string.app_name)).replace("%OS%", "Android");
		else
			feedbackSubj = this.getString(R.string.feedback_subj);
		
		Tools.invokeEmail(feedbackSubj, 
				body, 
				instance, true, dataSource.config.feedbackEmail, logChunks);
	}

	public void clicked_settingsDeviceID(View v) {
	}

	public void clicked_subscription_edit(View btn) {
		showGlobalPurchaseLogin(this, false);
	}

	public void clicked_subscription_unregister(final View btn) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);        
        builder.setTitle(R.string.settings_subscription_ask_unregister);
        // Confirming unregistration opens the same subscription login as the edit button.
        builder.setPositiveButton(R.string.yes, (dialog, whichButton) -> {
			dialog.dismiss();
			clicked_subscription_edit(btn);
		});
        builder.setNegativeButton(R.string.no, null);
        builder.show();
	}

	public void clicked_toc(View v) {
		// The table of contents is blocked while pages reload. Result request code 1.
		if (pagesReloading) {
			Toast.makeText(this, R.string.msgTocIsLoading, Toast.LENGTH_LONG).show();
			return;
		}
		Intent i = new Intent(this, TOCActivity.class);
		startActivityForResult(i, 1);
	}

	public void clicked_user_layout_edit(View btn) {
		showUserLayoutEdit();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int mainSwitcherChild = mainSwitcher.getDisplayedChild();
		// Swipe gestures reach mainGestureDetector only on switcher children 0–2, and only after
		// more than 1000 ms since Box.lastGalleryTouch. The event is always passed on to super.
		if (mainSwitcherChild >= 0 && mainSwitcherChild <= 2 &&
				System.currentTimeMillis() - Box.lastGalleryTouch > 1000) {
			mainGestureDetector.onTouch(null, event);
		}
		return super.dispatchTouchEvent(event);
	}

}
