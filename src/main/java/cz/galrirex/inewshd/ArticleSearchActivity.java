/*
 * Provides a search screen over articles in two modes. When the config has a search status and the
 * network is connected, a button or Enter sends a remote query fetched page by page on worker
 * threads; otherwise every text change filters the local article store. Both modes feed a
 * SearchedArticlesAdapter whose rows highlight each search word and load thumbnails from the
 * shared image cache or in the background. The remote mode keeps a queue of unstarted threads and
 * a generation counter, so pages arrive one after another and results of an older query are
 * dropped. Tapping a row checks paid access through the metered paywall before opening
 * ArticleViewActivity.
 */
package cz.galrirex.inewshd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import de.zalrevex.inews.util.AndroidUtils;
import de.zalrevex.inews.util.CommonUtils;
import de.zalrevex.inews.util.ImageUtils;
import de.zalrevex.inews.util.LogUtils;
import de.zalrevex.inews.util.MeteredPaywallUtil;
import de.zalrevex.inews.util.NetUtil;

import inews.model.AppConfig;
import inews.model.NewsSite;
import inews.model.Page;
import inews.model.QueryData;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.PatternSyntaxException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/** search amongst articles */
public class ArticleSearchActivity extends Activity {

	TextView resultTextView;
	TextView emptyResult;
	ListView articleListView;
	private DataSource  dataSource;
	private SearchedArticlesAdapter searchedArticlesAdapter;
	private MainActivity              mainActivity;
	private String                    search_text = "";
	private String                    lastSearchText = "";
	/**
	 * Words of the current query, split on single spaces; the adapter marks each of them in titles
	 * and summaries.
	 */
	private String[]                  searchItems = new String[]{};
	/**
	 * Loaded from resources in onCreate and passed to the QueryData title and summary lookups.
	 */
	private int                       replace_bookmark_title = 0;
	/**
	 * Static, so the placeholder bitmap is decoded once and shared across instances.
	 */
	private static android.graphics.Bitmap     bmNoArticleImage;
	/**
	 * Decided once in onCreate; selects remote search and turns off the text-change search.
	 */
	private boolean                   ecmsSearch = false;
	private TextView		              periodTextView;
	private SeekBar                   periodSeekBar;
	private TextView                  searchTextInput;
	
	// ECMS-Suche
	final List<QueryData> ecmsArticles = new ArrayList<>();
	/**
	 * Worker threads that are built but not yet started; each finished page starts the next one,
	 * so within one query the pages are fetched one after another.
	 */
	List<Thread> searchThreads = new ArrayList<>();
	/**
	 * Incremented for each remote query; callbacks that carry an older value are ignored.
	 */
	private int searchGeneration = 0;
	
	/**
	 * Appends one page of remote results, refreshes the hit count and the list, then starts the
	 * next queued thread; it is reached through runOnUiThread from the worker callbacks. An empty
	 * page clears the queue, so paging stops at the first empty page.
	 */
	private void addEcmsArticlesToList(List<QueryData> _qdData) {
		try {
			synchronized (ecmsArticles) {
				if (_qdData.size() == 0 && searchThreads.size() > 0) {
					searchThreads.clear();
				}
				ecmsArticles.addAll(_qdData);
				// The adapter wraps ecmsArticles itself, so notifyDataSetChanged shows the
				// appended entries without copying them.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						resultTextView.setText(String.valueOf(ecmsArticles.size()));
						if (ecmsArticles.size() == 0) {
							articleListView.setVisibility(View.GONE);
							// The message is hidden first and fades in after 350 ms over 500 ms,
							// instead of appearing at once.
							emptyResult.setVisibility(View.GONE);
							if (search_text.length() < 2)
								emptyResult.setText(getResources().getString(R.string.search_needs_2_chars));
							else
								emptyResult.setText(getResources().getString(R.string.no_search_result,search_text));
							emptyResult.postDelayed(new Runnable(){
								public void run() {
									emptyResult.setVisibility(View.VISIBLE);
									AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
									anim.setDuration(500);
									emptyResult.startAnimation(anim);
							    }
							}, 350);
						} else {
							articleListView.setVisibility(View.VISIBLE);
							emptyResult.setVisibility(View.GONE);
							searchedArticlesAdapter.notifyDataSetChanged();
						}
					}
				});
				// The next page starts only after this page's list update is posted; after the
				// queue is cleared above, nothing further runs.
				if (searchThreads.size() > 0) {
					Thread t = searchThreads.remove(0);
					t.start();
				}
			}
		} catch (Exception x) {
			LogUtils.e(x);
		}
	}
	/**
	 * Runs a remote query when the input has at least two characters and differs
	 * case-insensitively from the previous query. It fills the configured URL template, builds one
	 * thread per page and starts only the first; the rest start from addEcmsArticlesToList or from
	 * the failure callback.
	 */
	private void ecmsSearch() {
		// A fixed text in the input switches MainActivity.jsDebug on and clears the field instead
		// of searching.
		if (searchTextInput.getText().toString().contains("rzjupp")) {
			MainActivity.jsDebug = true;
			Log.i("ArticleSearchActivity", "jsDebug: " + MainActivity.jsDebug);
			searchTextInput.setText("");
			return;
		}
		search_text = searchTextInput.getText().toString().trim();
		// Shorter input counts as empty and triggers no query.
		if (search_text.length() < 2) search_text = "";

		if (search_text.length() >= 2 && !search_text.equalsIgnoreCase(lastSearchText)) {

			lastSearchText = search_text;
			searchItems = search_text.split(" ");

			ecmsArticles.clear();
			// resultTextView and emptyResult are not looked up in onCreate; the first remote query
			// assigns them here together with the adapter.
			if (searchedArticlesAdapter==null) {
				searchedArticlesAdapter = new SearchedArticlesAdapter(ArticleSearchActivity.this, ecmsArticles);

				articleListView.setAdapter(searchedArticlesAdapter);
				resultTextView = (TextView)findViewById(R.id.tvHits);
				emptyResult = (TextView)findViewById(R.id.tvNoSearchResult);
			} else {
				searchedArticlesAdapter.clear();
				searchedArticlesAdapter.notifyDataSetChanged();
			}
			// "?" shows the hit count as unknown until the first page arrives.
			resultTextView.setText("?");
			emptyResult.setVisibility(View.VISIBLE);
			emptyResult.setText(R.string.search_searching);

			// These defaults apply when the config values are missing or not numbers; with 100 and
			// 10, ten page threads are built.
			int max_size = 100;
			int package_size = 10;
			AppConfig appConf = dataSource.getConfig();
			try {
				max_size = Integer.parseInt(appConf.ecms_search_max_size);
				package_size = Integer.parseInt(appConf.ecms_search_package_size);
			} catch (Exception x) {
				LogUtils.e(x);
			}
			// The template is baseURL plus the configured query path, or the string resource when
			// the config has none.
			String query_url = appConf.baseURL;
			if (CommonUtils.notEmpty(appConf.ecms_search_query))
				query_url += appConf.ecms_search_query;
			else 
				query_url += getResources().getString(R.string.ecms_search_query);

			Log.d("ArticleSearchActivity", "query Url: " + query_url);

			// URLEncoder turns spaces into "+", so the following replacement only has an effect
			// when encoding fails and the raw text is kept.
			String query_text = search_text;
			try {
				query_text = URLEncoder.encode(search_text, "UTF-8");
			} catch (UnsupportedEncodingException e2) {
				e2.printStackTrace();
			}
			query_text = query_text.replace(" ", "%20");
			query_url = query_url.replace("%%CHANNEL%%", appConf.ecmsChannel)
								 .replace("%%STATUS%%",  appConf.ecms_search_status)
								 .replace("%%QUERY%%",   query_text);
			if (appConf.ecms_search_locale!=null && appConf.ecms_search_locale.length()>0)
				query_url = query_url.replace("%%LOCALE%%", appConf.ecms_search_locale);
			else
				query_url = query_url.replace("%%LOCALE%%", Locale.getDefault().toString());
			// A period of 0 leaves the placeholder empty.
			if (periodSeekBar.getProgress()>0)
				query_url = query_url.replace("%%PERIOD%%", ""+periodSeekBar.getProgress());
			else
				query_url = query_url.replace("%%PERIOD%%", "");
			
			if (appConf.ecms_search_section.length()>0)
				query_url = query_url.replace("%%SECTION%%", appConf.ecms_search_section);
			else
				query_url = query_url.replace("%%SECTION%%", "");

			// The edition is filled from the stored "selection" preference only when a section is
			// configured; this placeholder is matched with single percent signs.
			if (appConf.ecms_search_section.length()>0) {
				String edition = "";
				SharedPreferences sharedPref = getSharedPreferences("", Context.MODE_PRIVATE);
				String selection = sharedPref.getString("selection", "");
				edition = (selection==null) ? "" : selection;
				query_url = query_url.replace("%EDITION%", edition);
			} else
				query_url = query_url.replace("%EDITION%", "");
			
			Log.d("ArticleSearchActivity", "query Url: " + query_url);

			// Drops the queued threads of the previous query; a thread already running still
			// finishes, but its callback fails the generation check.
			searchThreads.clear();
			searchGeneration++;
			final int generation = searchGeneration;

			// Start indices are 1-based: with package size 10 and max 100, pages begin at 1, 11,
			// ..., 91. %%COUNT%% receives the configured string unparsed.
			for(int start=0;start<max_size;start+=package_size) {
				final String queryUrl = query_url.replace("%%START%%", ""+(start+1)).replace("%%COUNT%%", appConf.ecms_search_package_size);
				Runnable searchThread = new Runnable() {
					@Override
					public void run() {
						// The network fetch and XML parsing run off the UI thread, and the parsed
						// list is handed back through runOnUiThread.
						try {
							byte[] queryData = NetUtil.getUrlData(queryUrl);
							ByteArrayInputStream bais = new ByteArrayInputStream(queryData);
							DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
						    DocumentBuilder db = dbf.newDocumentBuilder();
							Document doc = db.parse(bais);
							List<QueryData> qdList = dataSource.parseSearchedQueryData(doc);					
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Pages of a superseded query are skipped, and no next thread
									// is started for them.
									if (generation == searchGeneration)
										addEcmsArticlesToList(qdList);
								}
							});
						} catch (IOException | ParserConfigurationException | SAXException e) {
							e.printStackTrace();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// A failed page is skipped: the next queued thread starts, or,
									// when none remain, an empty page is added so that the final
									// state is shown.
									if (generation != searchGeneration) return;
									if (searchThreads.size() > 0)
										searchThreads.remove(0).start();
									else
										addEcmsArticlesToList(new ArrayList<QueryData>());
								}
							});
						}
					}
				};
				Thread search = new Thread(searchThread, "ecmsSearch"+start);
				// MAX_PRIORITY / 2 gives priority 5.
				search.setPriority(Thread.MAX_PRIORITY / 2);
				searchThreads.add(search);
			}

			// Only the first page starts here; the others follow one by one from the callbacks.
			Thread t = searchThreads.remove(0);
			t.start();
		
		}
		
	}
	
	/**
	 * Shows the local search result by updating the hit count, then either the fading no-result
	 * message or a new adapter over the given list; each call with results replaces the adapter.
	 */
	private void fillFavoriteArticlesList(List<QueryData> favArticleHeaders) {
		try {
			ListView articleListView = (ListView)findViewById(R.id.favoritesListView);
			final TextView noResultTextView = (TextView)findViewById(R.id.tvNoSearchResult);
			((TextView)findViewById(R.id.tvHits)).setText(String.valueOf(favArticleHeaders.size()));
			if (favArticleHeaders.size() == 0) {
				articleListView.setVisibility(View.GONE);
				noResultTextView.setVisibility(View.GONE);
				if (search_text.length() < 2)
					noResultTextView.setText(getResources().getString(R.string.search_needs_2_chars));
				else
					noResultTextView.setText(getResources().getString(R.string.no_search_result,search_text));
				noResultTextView.postDelayed(new Runnable(){
					public void run() {
						noResultTextView.setVisibility(View.VISIBLE);
						AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
						anim.setDuration(500);
						noResultTextView.startAnimation(anim);
				    }
				}, 350);
			} else {
				articleListView.setVisibility(View.VISIBLE);
				noResultTextView.setVisibility(View.GONE);
				searchedArticlesAdapter = new SearchedArticlesAdapter(ArticleSearchActivity.this, favArticleHeaders);
				articleListView.setAdapter(searchedArticlesAdapter);
			}
		} catch (Exception x) {
			LogUtils.e(x);
		}
	}

	private void hideKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(searchTextInput.getWindowToken(), 0);
	}

	/**
	 * Wraps each case-insensitive occurrence of searchString in text with the markers, using one
	 * character class per character: "ab" becomes ([aA][bB]), so "xAbx" becomes
	 * "x<i><u>Ab</u></i>x". If the pattern does not compile, the text is returned unchanged.
	 */
	private String markSearchedString(String text, String searchString, String startMarker, String endMarker) {
		StringBuilder s = new StringBuilder();
		for (int i=0; i<searchString.length(); i++) {
			s.append("[");
			s.append(Character.toLowerCase( searchString.charAt(i) ));
			s.append(Character.toUpperCase( searchString.charAt(i) ));
			s.append("]");
		}
		s.insert(0,"(");
		s.append(")");
		try {
			text = text.replaceAll(s.toString(), startMarker+"$1"+endMarker);
			
		} catch (PatternSyntaxException x) {
			x.printStackTrace();
		}
		return text;
	}

	/**
	 * Local search, run on each text change outside remote mode. It loads matching articles from
	 * the data source, marks paid access, sorts the results newest first and shows them; it reruns
	 * only when the trimmed text differs case-insensitively from the last one.
	 */
	protected void handleSearchTextChanged() {
		if (ecmsSearch) return;
		search_text = searchTextInput.getText().toString().trim();

		if (search_text.length()<2) search_text = "";

		if (!search_text.equalsIgnoreCase(lastSearchText)) {

			// Empty text gives no words, so nothing is marked in the rows.
			searchItems = search_text.length() > 0 ? search_text.split(" ") : new String[]{};
			List<QueryData> favArticles = new ArrayList<>(dataSource.searchArticles(this, search_text));

			// mark articles, which are paid
			NewsSite site = dataSource.getSite();

			for (Iterator<QueryData> i=favArticles.iterator(); i.hasNext(); ) {
				QueryData currentQueryData = i.next();

				// The page is looked up in this order: the referenced page of the site, else the
				// navigation entry for the article, then the variant for the current orientation.
				Page currentArticlePage = null;
				if (CommonUtils.notEmpty(currentQueryData.refPage))
					currentArticlePage = site.getPage(currentQueryData.refPage, false, true);

				if (currentArticlePage==null)
					currentArticlePage = dataSource.getNavArrFor(currentQueryData);
				if (currentArticlePage!= null)
					currentArticlePage = dataSource.findCorrectOrientation(currentArticlePage,false);
				// Free pages and articles with no page found are readable; paid ones are readable
				// only for subscribers and keep their previous freeOfCharge value.
				currentQueryData.readable = true;
				if (currentArticlePage!=null && currentArticlePage.mPaidContent!=Page.PaidConentType._false) {
					currentQueryData.readable = mainActivity.isSubscriber();
					continue; // paid article cannot further be considered for free access
				}
				currentQueryData.freeOfCharge = true;

			}
			
			// sort articles by date
			Collections.sort(favArticles, new Comparator<QueryData>() {
			    @Override
			    public int compare(QueryData o1, QueryData o2) {
			    	// Articles without a date go last: o1 null and o2 set gives 1 - 0 = 1.
			    	if (o1.publicationDate == null || o2.publicationDate == null)
			    		return (o1.publicationDate == null ? 1 : 0) - (o2.publicationDate == null ? 1 : 0);
			    	// The difference is in whole hours, newer first: if o2 is three hours newer
			    	// the result is 3, which places o1 after o2; dates less than an hour apart
			    	// compare equal.
			    	int delta = (int)( ( o2.publicationDate.getTime() - o1.publicationDate.getTime() ) /1000L/60L/60L );
			    	return delta;
			    }
			});

			fillFavoriteArticlesList(favArticles);

			// Stored after the list is shown, so the same text doesn't search again.
			lastSearchText = search_text;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Data comes from the running MainActivity; without it the screen closes at once.
		if (MainActivity.instance==null || MainActivity.instance.getDataSource()==null) {
			finish();
			return;
		}

		try {
		if (MainActivity.PHONE_LAYOUT)
			this.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} catch (RuntimeException x) {
			x.printStackTrace();
		}

		if (bmNoArticleImage == null)
			bmNoArticleImage = BitmapFactory.decodeResource(getResources(), R.drawable.bookmark_no_image_icon);
		
		replace_bookmark_title = getResources().getInteger(R.integer.replace_bookmark_title);

		mainActivity = MainActivity.instance;
		// Registers this screen with MainActivity; onDestroy clears the reference again.
		mainActivity.contentActivity = this;

		dataSource = MainActivity.instance.getDataSource();
		
		// Remote mode needs a configured search status and a network connection at creation time.
		ecmsSearch = CommonUtils.notEmpty(dataSource.getConfig().ecms_search_status) && AndroidUtils.isNetworkConnected(this);
		
		setContentView(R.layout.activity_article_search);
		this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		// modify the left-top and right-top corner of the menu
		MainActivity.buildInfo.applyCorners(mainActivity,this.findViewById(R.id.imageView00));

		// Cleared here and again in onDestroy.
		mainActivity.favoritesAdapter = null;
		final Button btSearch = (Button)findViewById(R.id.btSearch);
		final TextView searchTextView = (TextView)findViewById(R.id.lblSearch);
		// Remote mode shows a search button instead of the label; local mode searches on each
		// keystroke.
		if (ecmsSearch) {
			btSearch.setVisibility(View.VISIBLE);
			searchTextView.setVisibility(View.GONE);
			btSearch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i("ArticleSearchActivity", "suche: " + searchTextView.getText());
					ecmsSearch();
					hideKeyboard();
				}
			});
		} else {
			searchTextView.setVisibility(View.VISIBLE);
			btSearch.setVisibility(View.GONE);
		}
		
		try {
			
			searchTextInput = ((EditText)findViewById(R.id.searchText));
			searchTextInput.addTextChangedListener(new TextWatcher() {

				@Override
				public void afterTextChanged(Editable s) {
					LogUtils.i(s.toString());
					// The same check is repeated inside handleSearchTextChanged.
					if (ecmsSearch) return;
					handleSearchTextChanged();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					LogUtils.i(s.toString());
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					LogUtils.i(s.toString());
				}
			});
			
			searchTextInput.setOnKeyListener(new View.OnKeyListener() {
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Enter starts the remote search and is consumed in both modes, so the field
					// never receives it.
					if (keyCode==KeyEvent.KEYCODE_ENTER) {
						if (ecmsSearch) ecmsSearch();
						hideKeyboard();
						return true;
					}
					return false;
				}
			});
			
			articleListView = (ListView)findViewById(R.id.favoritesListView);
			// Any change of scroll state hides the keyboard.
			articleListView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					hideKeyboard();					
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
				}
			});		

			periodSeekBar = (SeekBar) findViewById(R.id.sbPeriod);
			periodTextView = (TextView) findViewById(R.id.etPeriod);

			// The period panel is hidden when remote mode is off or no maximum is configured; a
			// maximum of 0 keeps the progress at 0, so the period placeholder in the URL stays
			// empty.
			if (CommonUtils.isEmpty(dataSource.getConfig().ecms_search_max_period) || !ecmsSearch) {
				dataSource.getConfig().ecms_search_max_period = "";
				findViewById(R.id.toc_panel_period).setVisibility(View.GONE);
				periodSeekBar.setMax(0);
			} else {
				periodSeekBar.setMax(Integer.parseInt(dataSource.getConfig().ecms_search_max_period));
				// The progress starts at the number shown in the period text view.
				periodSeekBar.setProgress(Integer.parseInt(periodTextView.getText().toString()));
			}
			
			periodSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					periodTextView.setText(String.valueOf(seekBar.getProgress())); 
					// Clearing the last text lets the same query run again with the new period.
					lastSearchText = ""; // Suche soll erneut ausgefuehrt werden!
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					// kein Handling noetig
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// kein Handling noetig					
				}
				
			});
		} catch (Exception x) {}

	}

	@Override
	protected void onDestroy() {
		try {
			mainActivity.favoritesAdapter = null;
			mainActivity.contentActivity = null;
		} catch (Exception x) {
			LogUtils.e("Exception in BookmarksActivity::onDestroy", x);
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Phone layout is locked to portrait. Otherwise, with auto-rotation off (setting not
			// 1) the current orientation is locked, and with it on the sensor decides.
			if (MainActivity.PHONE_LAYOUT)
				this.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			else {
				int accelerometer_rotation = android.provider.Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
				if (accelerometer_rotation != 1) {
					if (this.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT)
						this.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					else
						this.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				else {
					// automatic - according to accelerometer
					this.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				}
			}
		} catch (RuntimeException x) {
			x.printStackTrace();
		}
	}

	public void pressed_btCross(View v) {
		finish();
	}
	/**
	 * Opens the tapped article. The QueryData is taken from the tag of the view or, for a child
	 * view, from the tag of its parent row.
	 */
	public void pressed_favoriteArticleRow(View v) {
		
		QueryData indexIdString = (QueryData) v.getTag();
		if (indexIdString==null) {
			try {
				indexIdString = (QueryData)( (View)(v.getParent()) ).getTag();
			} catch (Exception x) {}
		}
		if (indexIdString!=null) {
			// check for locked articles:
			NewsSite site = dataSource.getSite();

			Page currentArticlePage = null;
			if (CommonUtils.notEmpty(indexIdString.refPage))
				currentArticlePage = site.getPage(indexIdString.refPage, false, true);

			if (currentArticlePage==null)
				currentArticlePage = dataSource.getNavArrFor(indexIdString);
			if (currentArticlePage!= null)
				currentArticlePage = dataSource.findCorrectOrientation(currentArticlePage,false);

			// prüfe auf paid Artikel
			if (currentArticlePage!=null && currentArticlePage.mPaidContent==Page.PaidConentType._false) {}
			else {
				// Only pages that are found and marked free skip this check; an article with no
				// page found goes through it too. "no" asks for paid content and "register" stops;
				// other answers open the article.
				MeteredPaywallUtil.DynamicContentAccess dta = mainActivity.isDynamicContentAvailable(this, true, indexIdString);
				if (dta==MeteredPaywallUtil.DynamicContentAccess.no) {
					mainActivity.askPaidContent(this);
					return;
				} else if (dta==MeteredPaywallUtil.DynamicContentAccess.register) return;
			}

			Intent intent = new Intent();
			intent.putExtra("u", indexIdString.storyURL);
			intent.putExtra("ai",indexIdString.getArticleID());
			// "pc" is added only when the metered paywall model is off.
			if (!MeteredPaywallUtil.meteredPaywallConfigData.metered_paywall_model) intent.putExtra("pc", true);
			intent.setClass(this, ArticleViewActivity.class);
			startActivity(intent);
		}

	}
		
	/**
	 * Holds the list it is given; for remote search that is ecmsArticles itself, so appended
	 * entries appear after notifyDataSetChanged.
	 */
	class SearchedArticlesAdapter extends ArrayAdapter<QueryData> {
		
		public List<QueryData> objs;
		
		public SearchedArticlesAdapter(Context context, List<QueryData> objects) {
			super(context, R.layout.row_fav_article, 0, objects);
			objs = objects;
		}

		/**
		 * Reuses the recycled row when one is passed in.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view==null)
				view = getLayoutInflater().inflate(R.layout.row_fav_article, parent, false);
			
			QueryData qdata = objs.get(position);
			
			// set publication date
			TextView row_pubdate = (TextView)view.findViewById(R.id.row_pubdate);
			
			// The date is shown only when both a date format is configured and the article has a
			// date.
			if ( mainActivity.getAppConf().sdf_publication_date!=null && qdata.publicationDate!=null ) {
				row_pubdate.setText( mainActivity.getAppConf().sdf_publication_date.format( qdata.publicationDate ));
				row_pubdate.setVisibility(View.VISIBLE);
			} else row_pubdate.setVisibility(View.GONE);

			
			String title = QueryData.getArticleTitle(qdata, replace_bookmark_title); 
			String text  = QueryData.getArticleSummary(qdata, replace_bookmark_title);
			boolean mark_title = false;
			boolean mark_text  = false;
			// Every search word found case-insensitively is wrapped in italic and underline
			// markup; later words are matched in the already marked text.
			for (String value : searchItems) {
                if (title.toUpperCase().contains(value.toUpperCase())) {
	                title = markSearchedString(title.trim(), value, "<i><u>", "</u></i>");
					mark_title = true;
                }
                if (text.toUpperCase().contains(value.toUpperCase())) {
	                text  = markSearchedString(text.trim(),  value, "<i><u>", "</u></i>");
					mark_text = true;
                }
				
			}
			
			title = title.replaceAll("<br/>", "");
			text  = text.replaceAll("<br/>", "");
			EllipsizingTextView row_title = (EllipsizingTextView)view.findViewById(R.id.row_title);
			// Marked text is parsed as HTML; unmarked titles are shown as plain text.
			if (mark_title)
				row_title.setText(Html.fromHtml(title));
			else 
				row_title.setText(title.trim());
			view.setTag(qdata);
			// The summary is parsed as HTML in both cases, with "&amp;" turned into "&" first;
			// unmarked summaries are then shown as plain strings.
			if (mark_text)
				((EllipsizingTextView)view.findViewById(R.id.row_perex)).setText(Html.fromHtml(text.replaceAll("&amp;", "&")), TextView.BufferType.SPANNABLE);
			else
				((TextView)view.findViewById(R.id.row_perex)).setText(Html.fromHtml(text.replaceAll("&amp;", "&")).toString());
			
			// set image
			ImageView IVquerybitmap = (ImageView)view.findViewById(R.id.row_image);
			// A cached thumbnail is shown directly; otherwise it loads in the background, and any
			// cached large version of the image is passed along as fakeLoadedBM.
			if (qdata.imageURL!=null && qdata.imageURL.length()>0) {
				String key = Helper.getImageKey(qdata,true);
				Bitmap bm = null;
				if (MainActivity.imgCached(key))
					bm = MainActivity.getCachedImage(key);

				if (bm!=null)
					setImageBitmap(IVquerybitmap, bm);
				else {
					// bereits runtergeladene grosse Version des Bildes?
					Bitmap bitmap = MainActivity.getCachedImage(Helper.getImageKey(qdata,false));

					ImageLoadingTask imgtask = new ImageLoadingTask(IVquerybitmap, 0);
					imgtask.searchActivity = new WeakReference<ArticleSearchActivity>(ArticleSearchActivity.this);
					imgtask.anim_2  = false;
					imgtask.fakeLoadedBM = bitmap;
					Log.d("ArticleSearchActivity", "getView info.imageURL url: "+qdata.imageURL);
					imgtask.executeNowOrLater(qdata.imageURL, key);
				}
			} else {
				// Articles without an image URL get the shared placeholder.
				IVquerybitmap.setImageBitmap(bmNoArticleImage);
			}
			// This tag is read by pressed_favoriteArticleRow.
			view.setTag(qdata);
			return view;
		}
	}
	
	public void searchIconPressed(View v) {
	}
	  
	
	  
	/**
	 * Fits the bitmap into the view on a new thread; a null bitmap does nothing.
	 */
	public void setImageBitmap(final ImageView imageView, final Bitmap bitmap) {
		if (bitmap==null) return;
		new Thread(new Runnable() {
			public void run() {
				try {
					ImageUtils.fitImageBitmap(imageView, bitmap, ArticleSearchActivity.this);
				} catch (Exception x) { LogUtils.e(x); }
			}
		}).start();
		
	}
	
}
