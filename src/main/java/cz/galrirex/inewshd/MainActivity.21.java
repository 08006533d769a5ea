package cz.galrirex.inewshd;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import androidx.constraintlayout.widget.ConstraintLayout;

import de.zalrevex.inews.util.AndroidUtils;
import de.zalrevex.inews.util.GlobalPurchaseUtil;
import de.zalrevex.inews.util.LogUtils;
import inews.model.AppConfig;
import inews.model.PDFTitle;
import inews.model.tickers.TickerEntry;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class MainActivity extends Activity implements IDebug, IActionDelegate, Constants
{
	public static MainActivity		instance;
	public static DataSource		dataSource;
	public static boolean PHONE_LAYOUT;
	public static boolean XLARGE_SCR;

	static volatile boolean newsStandDownloading = false;
	public static boolean editionEditMode = false;

    private static String		deviceID;

    public enum ABuild 
    {
    	BNN,
    	HST,
    	STS,
    	BOY,
    	IEC,
    	CNG,
    	BING,
    	DMWN,
    	DMOZ,
    	NSTA,
    	HEXC,
    	HOLT,
    	CNWS,
    	ELAD,
    	TMST,
    	WNWS,
    	MBZ,
    	MBZRS,
    	MBZWZ,
    	RNZ,
    	RNZLIVE,
    	TTT,
    	CUX,
    	DUMMY
    }

	// pdf edition download management
	public static HashMap<String, Integer> pageNumberDownloadIndication = new HashMap<String, Integer>();
	public PDFManager			pdfManager;

	public PDFTitle.PublicationDate.PDFEdition		firstDownloadedEdition;

	public boolean offlineMode;

	public String showPreferedEdition(final PDFTitle.PublicationDate.PDFEdition edition)
	{
		// Proceeds only when no download is running; while one is, an edition already being
		// fetched opens in the reader once at least two of its pages are in, counted either on the
		// edition or in pageNumberDownloadIndication.
		if(newsStandDownloading || isEditionDownloading(edition.id)) {
			if(edition.downloading || isEditionDownloading(edition.id)){
				Integer integer = MainActivity.pageNumberDownloadIndication.get(edition.id);
				if (edition.downloadedPages >=2 || (integer!=null && integer >=2))
				{
					displayPDFReaderForEdition(edition, false);
					return "";
				}
			}
			LogUtils.i("newsstand download in progress, stop this task");
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Toast.makeText(instance, R.string.ns_msg_in_progress, Toast.LENGTH_LONG).show();
				}
			});
			return "";
		}

		// Set before the download and page fetch start and cleared by the worker only after the
		// page boxes are loaded, so a second request in between gets the in-progress toast.
		newsStandDownloading = true;

		pdfManager.startEditionDownload(edition, false, null, null, false);

		new Thread(new Runnable() {
			public void run()
			{

				dataSource.fetchAllPages(edition);
				dataSource.loadPageBoxes(edition);

				newsStandDownloading = false;
			}
		}).start();

		return "";
	}


    private static boolean messagesShown	= false;
    void showUserMessagePopup()
    {
    	if ( ! AndroidUtils.isNetworkConnected(instance))
    		return;

    	messagesShown = true;

    	SharedPreferences sharedPreferences = instance.getSharedPreferences("", 0);
        String lastIdTxt = sharedPreferences.getString("LAST_SHOWN", "0");
    	
        final ArrayList<AppConfig.UserMessage> myUserMessages = new ArrayList<AppConfig.UserMessage>();
        
        for (AppConfig.UserMessage message: dataSource.getConfig().userMessages) {
        	// Unsuppressed messages always show; suppressed ones only when their number is above
        	// the stored LAST_SHOWN value, which defaults to "0". A non-numeric stored value makes
        	// parseInt throw.
        	if (!message.suppress || message.no > Integer.parseInt(lastIdTxt))
        		myUserMessages.add(message);
		}

    	DialogInterface.OnDismissListener dialogDismissListener = new DialogInterface.OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface dialog) {
		        // Each dismissal removes and shows the head of the list, then returns before the
		        // iterator advances again, so removing during the loop is never followed by
		        // another step. The listener passes itself on to the next dialog until the list is
		        // empty.
		        for (AppConfig.UserMessage message: myUserMessages) 
		        {
					myUserMessages.remove(0);
					Dialog dialog2 = showMessageDialog(message);
					dialog2.setOnDismissListener(this);
					return;
				}
			}
    	};
    	
    	// Shows only the first message; the rest are chained through the dismiss listener. An
    	// empty list shows nothing.
    	for (AppConfig.UserMessage message: myUserMessages) 
        {
			myUserMessages.remove(0);
			Dialog dialog2 = showMessageDialog(message);
			dialog2.setOnDismissListener(dialogDismissListener);
			break;
		}
	}
    
	static class MainHandler extends Handler
	{
		WeakReference<MainActivity> usedBy;

		MainHandler(MainActivity mainActivity)
		{
			usedBy = new WeakReference<MainActivity>(mainActivity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				// The weak reference does not keep the activity alive. Once it is collected, get()
				// returns null and the exception is swallowed, so the message is dropped.
				MainActivity activity = usedBy.get();
				activity.handleMsg(msg);
			}
			catch(Exception e)
			{
			}
		}
	}

    private final List<WorkerThread> 	backgroundTasks;

    public abstract class WorkerThread extends Thread
    {
	    private boolean canceled;
        private final int contextId;
		public Object userFlag;

	    public boolean isCanceled() {
			return canceled;
		}
	    
	    public void cancel() {
			this.canceled = true;
		}

        public WorkerThread(int contextId)
		{
	        this.contextId	= contextId;
		}
		
		protected void onFinished()
		{
		}

		protected abstract void doWork();

		/**
		 * The thread is listed in backgroundTasks only while run() executes. Throwables from
		 * doWork are caught, so onFinished and removal still happen. A thread cancelled before it
		 * starts skips doWork but still calls onFinished.
		 */
		@Override
		public final void run()
		{
			synchronized (backgroundTasks)
			{
				backgroundTasks.add(this);
			}

			try
			{
				if (! isCanceled())
					doWork();
			}
			catch (Throwable e)
			{
				LogUtils.e("WorkerThread: ", e);
			}
			onFinished();

			synchronized (backgroundTasks)
			{
				backgroundTasks.remove(this);
			}
    	}
    }

	public interface NotifyTaskFinished
    {
    	public void finished();
    }

	public interface ArchiveEditionRemover
	{
		boolean removeEditionFromArchive(View view);
	}

	void showWorkIndicator()
    {
    	Tools.setVisibilityFromBG(this, workIndicator, View.VISIBLE);
    }

    // main UI navigation
    private final ArrayList<Integer> screenHistory = new ArrayList<Integer>();
    // toolbars
    private View 				workIndicator;

    // ticker
	List<TickerEntry> tickerData;
	private List<TickerEntry> reloadedTickerData;
	int tickerIndex = 0;
	private TextView		tickerText;
    int tickerTime = 3000;	//ms

    private boolean 		tickerShown;
    private boolean 		tickerInAmination;
    private ViewGroup 		tickerPanel;
    private Thread 			tickerWorker	= null;
    
    // weather ticker
    private boolean 		weatherShown;
    private boolean 		weatherInAmination;
    private ViewGroup 		weatherPanel;
    private LinearLayout 	weatherContentPanel;

    public static enum PUBL_DATE_STATE
    {
    	empty,
    	available,
    	download,
    	readable
    }

    private ViewFlipper 			mainSwitcher;

    final ArrayList<String> duplicityControl;

	public static class ACTIVITY_REQUEST_CODE {

        public static final int notUsed = 0;
		public static final int tocActivity = 1;
		public static final int calendarActivity = 2;
		public static final int googleBillingApi3 = 3;
	}

	public static class MyGestureDetector implements View.OnTouchListener
	{
		private final IGestureListener listener;

		public MyGestureDetector(IGestureListener listener)
		{
			this.listener = listener;
		}

		static final int SWIPE_MIN_DISTANCE = 100;
		static final int DOUBLE_TAP_DURATION = 250;
		private float downX, downY;
		private float upX, upY;
		private long touchStartTime;
		boolean doubleClicked = false;
		
		@Override
		public boolean onTouch(View v, MotionEvent e)
		{
			switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX 			= 	upX 				= e.getX();
				downY 			= 	upY 				= e.getY();
				doubleClicked	= false;
				touchStartTime 	= System.currentTimeMillis();
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// A second pointer lifting marks the gesture as multi-touch, and no swipe is
				// reported for it.
				doubleClicked	= true;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				upX = e.getX();
				upY = e.getY();
				float deltaX = downX - upX;
				float deltaY = downY - upY;
				long touchTime = System.currentTimeMillis() - touchStartTime;
				if (!doubleClicked) {
				// A swipe must travel over SWIPE_MIN_DISTANCE along its dominant axis within 500
				// ms. Example: down x=300, up x=150 after 300 ms with a y change of 20 gives
				// deltaX=150, so swypeRight is called. A finger moving right makes deltaX negative
				// and calls swypeLeft.
				if (Math.abs(deltaX) > SWIPE_MIN_DISTANCE && Math.abs(deltaX) > Math.abs(deltaY) && touchTime<500) {
					// left or right
					if (deltaX < 0) {
						listener.swypeLeft((int)upY);
						return false;
					}

					listener.swypeRight((int)upY);
					return false;
				}
				if (Math.abs(deltaY) > SWIPE_MIN_DISTANCE && Math.abs(deltaY) > Math.abs(deltaX) && touchTime<500) {
					// up or down
					if (deltaY < 0) {
						listener.swypeDown();
						return false;
					}

					listener.swypeUp();
					return false;
				}
				}
				break;
			}

			// Always false, so the touch is never consumed and the view keeps handling it.
			return false;
		}
	}
	
	public static class IGestureListener
	{
		void swypeLeft(int y) { };
		void swypeRight(int y) { }; 
		void swypeUp() { };
		void swypeDown() { };
	}

	public void showPushedArticle()
	{
		Log.i("MainActivity", "showPushedArticle");
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			final String articleId = extras.getString("id");
			final String articleTitle = extras.getString("title");
			Thread workerThread = new Thread(new Runnable(){
				@Override
				public void run(){
					showPushedArticle(articleId, articleTitle);
				}
				
			});
			workerThread.start();
			
			// Replacing the intent drops the extras, so the same push is not opened again on a
			// later call.
			setIntent(new Intent());
		}
	}
	
	public void showPushedArticle(String articleId, String articleTitle)
	{
		if (articleTitle != null)
    	{
            Toast toast = Toast.makeText(this, articleTitle, Toast.LENGTH_LONG);
            toast.show();
    	}
    	JSONArray	articleIds		= new JSONArray();
		JSONArray	articleUrls		= new JSONArray();
		
		String articleUrl = dataSource.getBaseURL() + DataSource.DATA_SRC_CHANNELOBJECTS_PDF + articleId;
		try {
			// A non-empty ecmsChannelContent replaces the default path; if reading the config
			// throws, the default URL stays.
			if (getAppConf().ecmsChannelContent.length() > 0) {
				articleUrl = dataSource.getBaseURL() + getAppConf().ecmsChannelContent + articleId;
				Log.i("MainActivity", "showPushedArticle articleUrl: " + articleUrl);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
    	
    	articleIds.put(articleId);
    	articleUrls.put(articleUrl);
    	
    	Intent pdfArticleViewIntent = new Intent();    
        pdfArticleViewIntent.putExtra("u",        articleUrl);
        pdfArticleViewIntent.putExtra("ai",    articleId);
        pdfArticleViewIntent.putExtra("sc", true);
        pdfArticleViewIntent.putExtra("f", false);
                    
        pdfArticleViewIntent.setClass(this, ArticleViewActivity.class);

        if (MainActivity.instance == null)
        	MainActivity.instance = this;

        try {
			// The article opens only when global purchase is enabled and the user check passes;
			// otherwise the paid-content prompt is shown.
			if(dataSource.config.globalPurchase_enabled && GlobalPurchaseUtil.checkUser()) {
			startActivity(pdfArticleViewIntent);
			} else {
				askPaidContent();
			}
		} catch(NullPointerException ex) {
        	ex.printStackTrace();
        }
	}
	
	protected void showSubscriberLogin(Context ctx) {
		if(dataSource.config.globalPurchase_enabled) {
			showGlobalPurchaseLogin(ctx, false);
		} else if (!PHONE_LAYOUT)
		{
			String url = dataSource.getBaseURL() + dataSource.getCheckRedirect(deviceID);
	        Intent intent = new Intent(url);
	        intent.setClass(this, WebViewPopupActivity.class);
	        
	        intent.putExtra("directLoad", true);
	        intent.putExtra("PURCHASE", true);
			
	        if (XLARGE_SCR)
	        	intent.putExtra("m", 20);
	        startActivity(intent);
		}
		else
		{
			String url = dataSource.getBaseURL() + dataSource.getCheckRedirect(deviceID);
	        Intent intent = new Intent(url);
	        intent.setClass(this, WebViewActivity.class);
	        
	        intent.putExtra("directLoad", true);
	        intent.putExtra("fs", true);
	        intent.putExtra("PURCHASE",		true);
	        intent.putExtra("sf", true);
	        
	        startActivity(intent);
		}
	}

	public void slideBackwardToPage(int screenId) 
	{
		mainSwitcher.setInAnimation(this, R.anim.push_right_in);
		mainSwitcher.setOutAnimation(this, R.anim.push_right_out);
		mainSwitcher.setDisplayedChild(screenId);
    	// History is cleared only on reaching the root screen; other backward moves keep it.
    	if (screenId == getRootScreen())
			screenHistory.clear();
		updateToolbars(screenId);
	}

	public void slideForwardToPage(int screenId) 
	{
    	// The current child is pushed before switching, so the history holds the screen being
    	// left.
    	screenHistory.add(mainSwitcher.getDisplayedChild());
		mainSwitcher.setInAnimation(this, R.anim.push_left_in);
		mainSwitcher.setOutAnimation(this, R.anim.push_left_out);
		mainSwitcher.setDisplayedChild(screenId);
		updateToolbars(screenId);
	}

	
	public void switchToPage(int screenId, boolean forward, int in, int out) 
	{
		if (forward) 
			screenHistory.add(mainSwitcher.getDisplayedChild());
		
		mainSwitcher.setInAnimation(this, in);
		mainSwitcher.setOutAnimation(this, out);
		mainSwitcher.setDisplayedChild(screenId);
		updateToolbars(screenId);
	}
	
	protected void startSilentEditionDownload(final PDFTitle.PublicationDate.PDFEdition ed) 
	{
		// Skipped entirely when offline or when storage is not writable.
		if ( offlineMode || ! Tools.isSDCardWritable() ) return ;
		
		runWorkerThread(new BgRunnable(ed.getOwner().name + "->" + ed.name, false, false, true) 
		{
			boolean success;
			
			@Override
			public void doWork() throws Throwable 
			{
				// The edition id stays in duplicityControl while this task runs and is removed on
				// both the success and failure paths.
				duplicityControl.add(ed.id);
				
				Thread.sleep(1250);
				
				if (ed.pages.size() == 0)
				{
					LogUtils.e("ipap_ed_down: SERVER page fetch needed, should not happen!!!");
					dataSource.fetchAllPages(ed);
					dataSource.loadPageBoxes(ed);
				}
				
				// Success needs at least one page, fetched here if the edition had none.
				success = ed.pages.size() > 0;
			}

			@Override
			public void runPostUI() 
			{
				duplicityControl.remove(ed.id);
				if (success)
				{
					pdfManager.startEditionDownload(ed, false, null, null, true);
					// Keeps only the first edition downloaded this way.
					if (firstDownloadedEdition==null)
						firstDownloadedEdition = ed;
				}
				else
					LogUtils.e("NO silent download, pages count = " + ed.pages.size());
			}

			@Override
			public void runPostUIOnFail(Throwable e)
			{
				duplicityControl.remove(ed.id);
				super.runPostUIOnFail(e);
			}
			
		}, 0);
	}
	
	protected void startStopTickerUpdateThread(boolean start) 
	{
		// With fewer than two entries there is nothing to rotate, so both start and stop do
		// nothing.
		if (tickerData == null || tickerData.size() < 2) return ;
		
		if (start)	// start worker
		{
			reloadedTickerData.clear();
			// Brings an old index back into range. Example: index 7 with 5 entries becomes 2.
			tickerIndex %= tickerData.size();
			TickerEntry te = tickerData.get(tickerIndex);
			tickerText.setText(te.title.trim());
			tickerText.setTag(te);
			
			runTask(new Runnable() 
			{	
				@Override
				public void run() 
				{
					try
					{
						tickerData	= dataSource.getTickerData();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}, true);
			
			tickerWorker = new Thread()
			{
				@Override
				public void run() 
				{
					try
					{
						// Advances once every tickerTime ms (3000) while the ticker is shown.
						// interrupt() cuts the sleep short, and the flag is checked again before
						// any update.
						while (tickerShown)
						{
							try {sleep(tickerTime);} catch (Exception e)	{}
							if (!tickerShown) return ;
							if (reloadedTickerData.size() > 0)
							{
								// A non-empty reloaded list replaces the current one under the
								// same lock the UI update takes, and a fresh list replaces it for
								// the next reload.
								synchronized (reloadedTickerData)
								{
									tickerIndex %= tickerData.size();
									
									 tickerData = reloadedTickerData;  
									 reloadedTickerData = new ArrayList<TickerEntry>();
								}
							}
							tickerIndex++;
							tickerIndex %= tickerData.size();
							
							// The text is set through post() so that it changes on the view's
							// thread.
							tickerText.post(new Runnable() 
							{
								@Override
								public void run() 
								{
									updateTickerText();
								}
							});
						}
					} 
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}

				void updateTickerText()
				{
					synchronized (reloadedTickerData)
					{
						TickerEntry te = tickerData.get(tickerIndex);
						tickerText.setText(te.title.trim());
						tickerText.setTag(te);
					}
				}
			};
			// As a daemon thread, the worker does not keep the process alive.
			tickerWorker.setDaemon(true);
			tickerWorker.start();
		}
		else	// stop worker
		{
			try	{	tickerWorker.interrupt();	} catch (Exception e) {}
			tickerWorker = null;
		}
	}
	
    public void tickerClicked(View v) 
    {
    	// Clicks during a running slide are ignored, so the panel cannot be moved twice by one
    	// state.
    	if (tickerInAmination) return;
    	
    	float delta = tickerText.getHeight();
    	ViewPropertyAnimator tickerAnimator = tickerPanel.animate();
    	
    	// The panel slides by the text height: down when it is shown, up when it is hidden.
    	if (tickerShown)	tickerAnimator.translationYBy(delta).setDuration(400);
    	else				tickerAnimator.translationYBy(-delta).setDuration(400);
    	
    	tickerAnimator.setListener(new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{
				tickerInAmination = true;
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {}
			
			@Override
			public void onAnimationEnd(Animator animation)
			{
				// The state flips only when the animation ends, and the worker is started or
				// stopped to match.
				tickerShown	= !tickerShown;
				tickerInAmination = false;
				
				if (tickerShown)
					hideTickers(2);
        		else
        			if (weatherPanel != null)
        				weatherPanel.setVisibility(View.VISIBLE);
				
				startStopTickerUpdateThread(tickerShown);
        	}
			
			@Override
			public void onAnimationCancel(Animator animation) {}
		});
    }

    public void tickerTextClicked(View v) 
    {
    	if (!(v.getTag() instanceof TickerEntry)) return ;
    	
    	TickerEntry te = (TickerEntry) v.getTag();
    	String link;
    	// Adds the parameter with "&" when the link already has a query. Example: "a?x=1" plus
    	// "p=2" gives "a?x=1&p=2".
    	if (te.link.contains("?"))
    		link = te.link + "&" + te.parameter;
    	else
    		link = te.link + "?" + te.parameter;
    			
		openExternalWebView(link);
    }
    
    public void updateEPaperHeader(int todayVersionFlag2) 
	{
		try
		{
			// Flags 0, 1 and 2 hide all three header buttons.
			if (todayVersionFlag2 == 0 || todayVersionFlag2 == 1 || todayVersionFlag2 == 2)
			{
				findViewById(R.id.bt_select_calendar).setVisibility(View.INVISIBLE);
		        findViewById(R.id.bt_finish_edition_edit).setVisibility(View.INVISIBLE);
		        findViewById(R.id.bt_select_edition).setVisibility(View.INVISIBLE);
		    } else
		    {
				findViewById(R.id.bt_select_calendar).setVisibility(View.VISIBLE);
				if (getAppConf().epaperViewActive)
				{
					findViewById(R.id.bt_select_edition).setVisibility(View.VISIBLE);
				    // The edition selector shows only with more than one edition, at least one of
				    // which isShown.
				    if (getAppConf().editions.size() > 1)
				    {
						int count = 0;
						for (AppConfig.Edition edition : getAppConf().editions) 
						{
							if (edition.isShown) 
								count++;
						}
						if (count > 0)
							findViewById(R.id.bt_select_edition).setVisibility(View.VISIBLE);
						else
					        findViewById(R.id.bt_select_edition).setVisibility(View.INVISIBLE);
				    } else
				    	findViewById(R.id.bt_select_edition).setVisibility(View.INVISIBLE);
				
			        
			        // In edit mode the finish button takes the calendar button's place.
			        if (MainActivity.editionEditMode)
			        {
				        findViewById(R.id.bt_select_calendar).setVisibility(View.INVISIBLE);
				        findViewById(R.id.bt_finish_edition_edit).setVisibility(View.VISIBLE);
			        } else
			        {
			        	findViewById(R.id.bt_select_calendar).setVisibility(View.VISIBLE);
			        	findViewById(R.id.bt_finish_edition_edit).setVisibility(View.INVISIBLE);
			        }
			        
			    } 
		    }
	    } catch (NullPointerException e)
	    {
	    	e.printStackTrace();
	    }
	}
    
    public void weatherClicked(View v) 
    {
    	if (weatherInAmination) return;
    	
    	// The slide distance adds the weather_ticker_anim_correction dimension to the content
    	// height.
    	float delta =  weatherContentPanel.getHeight() + getResources().getDimensionPixelSize(R.dimen.weather_ticker_anim_correction);
    	ViewPropertyAnimator weatherAnimator = weatherPanel.animate();
    	
    	if (weatherShown)
    	{
    		weatherAnimator.translationYBy(delta).setDuration(400);
    	}
    	else
    	{
        	ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)weatherPanel.getLayoutParams();
    		weatherAnimator.translationYBy(-delta).setDuration(400);
    	}
    	
    	weatherAnimator.setListener(new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {}
			
			@Override
			public void onAnimationEnd(Animator animation)
			{
				weatherShown	= !weatherShown;
        	}
			
			@Override
			public void onAnimationCancel(Animator animation) {}
		});
    }    
}
