/*
 * Shows the table of contents as a full-size panel over the main screen. The list comes from the
 * data source held by the running MainActivity instance, and the panel fades in when it opens and
 * fades out when it closes. Typing in the optional search field rebuilds the list through
 * accumulateTOCData with the typed filter. Tapping a row finds the target page, applies
 * paid-content checks, and puts a navigation list, the story URL and the article id into a
 * RESULT_OK Intent before fading out. The Back key and taps outside the panel fade out without
 * setting a result.
 */
package cz.galrirex.inewshd;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.commonsware.cwac.merge.MergeAdapter;

import de.zalrevex.inews.util.CommonUtils;
import de.zalrevex.inews.util.LogUtils;
import de.zalrevex.inews.util.MeteredPaywallUtil;
import de.zalrevex.inews.util.MeteredPaywallUtil.DynamicContentAccess;

import inews.model.Box;
import inews.model.NewsSite;
import inews.model.Page;
import inews.model.Page.PaidConentType;
import inews.model.QueryData;

import java.util.ArrayList;
import java.util.List;

/**
 * this is table of content page activity
 */
public class TOCActivity extends Activity {
	/**
	 * Adapter currently on listview; it is replaced each time the list is rebuilt.
	 */
	MergeAdapter tocAdapter;
	/**
	 * Set from MainActivity.instance in onCreate; it supplies the app config, the access checks
	 * and the paid-content prompt.
	 */
	private MainActivity mainact;
	private DataSource dataManager;	
    ListView listview;
    private EditText searchText;
    private TextView tocHeaderText;
    /**
     * The filter the list was last built with, so edits that leave the effective filter unchanged
     * skip the rebuild.
     */
    String lastSearchText="";
    /**
     * Effective filter: the trimmed text, or empty when that is shorter than two characters.
     */
    String search_text ="";
	
	/**
	 * Fades the panel from opaque to transparent over 600 ms, starting 100 ms after the call, and
	 * finishes the activity when the fade ends, so any result set beforehand is delivered then.
	 */
	private void closeMe(){
		final View mainPanel = findViewById(R.id.toc_root);
		Animation.AnimationListener l = new Animation.AnimationListener(){
			
			@Override
			public void onAnimationEnd(Animation animation) {
				mainPanel.setAlpha(0f);
				finish();
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationStart(Animation animation) {
				mainPanel.setVisibility(View.VISIBLE);	
				
				
			}
		};
		
		
		// The panel stays invisible during the delay and is shown again by onAnimationStart as the
		// fade begins.
		mainPanel.setVisibility(View.INVISIBLE);
		mainPanel.setAlpha(1f);
		
		// Animation ...
		mainPanel.postDelayed(new Runnable(){

			public void run() {
	    		try{
	    			AlphaAnimation aa = new AlphaAnimation(1.0f,0.0f); // from opaque to transparent
	    			aa.setDuration(600);
	    			aa.setStartOffset(0);
	    			aa.setFillAfter(true);
	    			
	    			aa.setAnimationListener(l);
	    			mainPanel.startAnimation(aa);
	    		}
	    		catch(Throwable e){
	    			// A failure to start the fade is only logged, so finish is never reached
	    			// through this path.
	    			Log.e("TOCActivity::animate TOC",e.getMessage(),e);
	    		}
	    		
	        
	    	}}, 100);
		
		
		}

	public void clicked_close_toc(View v){
  		finish();
  	}

	/**
	 * Runs after every edit. Text under two characters counts as no filter, so both "a" and "" map
	 * to "" and clearing "a" causes no rebuild. Only a case-insensitive change in the effective
	 * filter rebuilds the list.
	 */
	protected void handleSearchTextChanged()
	{
		String tmpStr = searchText.getText().toString().trim();
		if (tmpStr.length()<2)
		{
			tmpStr = "";
		}
		search_text=tmpStr;
		if (!search_text.equalsIgnoreCase(lastSearchText))
		{
			String title_str = MainActivity.TOC_LABEL_STR!=null ? MainActivity.TOC_LABEL_STR : "Inhaltsverzeichnis";
			int text_col = 0xDCDCDC;
			try
			{
				// If the config or its toc section cannot be read, the exception is swallowed and
				// the default color is kept.
				text_col = mainact.getAppConf().toc.bgColor;				
			}
			catch (Exception e)
			{	
			}
			// An empty filter string is passed here, while onCreate and searchIconPressed pass
			// null for the unfiltered list.
			tocAdapter = dataManager.accumulateTOCData(this,text_col,title_str,search_text);
			listview.setAdapter(tocAdapter);
			lastSearchText = search_text;
		}
	}
	
		  
  	 boolean isEmpty(String textref)
    {
    	return textref == null || textref.length() == 0;
    }
  	 
  	 /**
  	  * Compares the display's width and height; a square display counts as portrait.
  	  */
  	 boolean isLandscape(){
  		 Display display = getWindowManager().getDefaultDisplay(); 
 		 int width = display.getWidth();
 		 int height = display.getHeight();
 		 if (width>height)
 			return true;
 		 else 	 
 			 return false;
 	}
 	

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
	/**
	 * Needs MainActivity.instance and its data source; if either is missing or any setup step
	 * throws, the activity finishes at once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (MainActivity.instance!=null){
			if (MainActivity.instance.getDataSource()!=null){
				try {
					// Phone layouts are locked to portrait.
					if(MainActivity.PHONE_LAYOUT)
					{
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
	    		
					mainact = MainActivity.instance;
					dataManager = MainActivity.instance.getDataSource();
					setContentView(R.layout.tocpanel);
					getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					// Header label: the resource string unless MainActivity.TOC_LABEL_STR
					// overrides it.
					String title_str = getString(R.string.toclabel);
					if(MainActivity.TOC_LABEL_STR!=null){
						title_str = MainActivity.TOC_LABEL_STR;
					}
					// Defaults for when the config cannot be read. If reading throws after
					// main_col is set, that value is kept together with the default divider color.
					int main_col = 0xDCDCDC;
					int div_col = 0xFFBBBBBB;
					try{
						main_col = mainact.getAppConf().toc.bgColor;	
						div_col = mainact.getAppConf().toc.divColor;	
						// A divider color of zero in the config counts as unset.
						if (div_col==0){
							div_col=0xFFBBBBBB;
						}
					}
					catch (Exception e) {
						
					}
					
					
					final View mainPanel = findViewById(R.id.toc_root);
					Animation.AnimationListener l = new Animation.AnimationListener(){
						
						@Override
						public void onAnimationEnd(Animation animation) {
							mainPanel.setAlpha(1f);
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}
						
						@Override
						public void onAnimationStart(Animation animation) {
							mainPanel.setVisibility(View.VISIBLE);	
							
							
						}
					};
					
					
					
					View toc_top = findViewById(R.id.toc_panel_top);
					toc_top.getLayoutParams();
					toc_top.setBackgroundColor(main_col);
					// The panel starts invisible. After 200 ms a 900 ms fade from nearly
					// transparent to opaque starts, and onAnimationStart makes the panel visible.
					mainPanel.setVisibility(View.INVISIBLE);
					mainPanel.setAlpha(1f);
					
					// Animation ...
					mainPanel.postDelayed(new Runnable(){

						public void run() {
				    		try{
				    			AlphaAnimation aa = new AlphaAnimation(0.01f,1.0f); // from transparent to opaque
				    			aa.setDuration(900);
				    			aa.setStartOffset(0);
				    			aa.setFillAfter(true);
				    			
				    			aa.setAnimationListener(l);
				    			mainPanel.startAnimation(aa);
				    		}
				    		catch(Throwable e){
				    			Log.e("TOCActivity::animate TOC",e.getMessage(),e);
				    		}
				    		
				        
				    	}}, 200);
					
					// ... Animation
					
		        	
		        	View r = findViewById(R.id.toc_panel);
		        	// The search field and icon are removed from the layout when search is
		        	// switched off.
		        	if (!MainActivity.tocSearch)
		        	{
		        		findViewById(R.id.searchText).setVisibility(View.GONE);
		        		findViewById(R.id.searchIcon).setVisibility(View.GONE);
		        	}
		             
	                r.setBackgroundColor(main_col);
	                ((TextView)findViewById(R.id.toc_header_text)).setText(title_str);
	                
	                // The first list is built without a filter.
	                tocAdapter = dataManager.accumulateTOCData(this,main_col,title_str,null);
	                
	                listview = (ListView) findViewById(R.id.toc_list);
	                listview.setAdapter(tocAdapter);
	                listview.setDivider(new ColorDrawable(div_col));
	                listview.setDividerHeight(1);
				        
					
					
				}
				catch (Exception e) {
					// Finishing and returning here skips the search wiring below.
					LogUtils.e("Exception in onCreate", e);
					finish();
					return;
				}
				
				// The search wiring has its own try block, so a failure here leaves the built list
				// usable.
				try
				{					
					tocHeaderText = (TextView) findViewById(R.id.toc_header_text);
					searchText = (EditText) findViewById(R.id.searchText);
 					searchText.addTextChangedListener(new TextWatcher() {
 				        public void afterTextChanged(Editable s) {
 				        	handleSearchTextChanged();
 				        }
 				        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
 				        public void onTextChanged(CharSequence s, int start, int before, int count) {}
 				    });
 					
					searchText.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {						
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							// Hides the soft keyboard when the field loses focus; errors from the
							// input manager are ignored.
							if (!hasFocus){
					            try {
									InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
								} catch (Exception e) {
								}
							}
						}
					});
				}
				catch (Exception e) {
									
				}
				
			}
			else{
				finish();
			}
		}
		else{
			finish();
		}		
	}
	
   @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back event is routed to the fade-out; repeats from a held key go to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            
        	closeMe();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
   
   /**
    * Tablet layouts follow the system auto-rotate setting: when it is not 1 (off), the current
    * orientation is locked, and otherwise the orientation is left unspecified.
    */
   @Override
   protected void onResume(){
	   super.onResume();
	   if(MainActivity.PHONE_LAYOUT)
	   {
		   setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	   }
	   else
	   {
	   
		   if (android.provider.Settings.System.getInt(
				   getContentResolver(), 
				   android.provider.Settings.System.ACCELEROMETER_ROTATION, 
				    0) != 1) {
			   
		     if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
		    	 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		     }
		     else
		    	 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		   }
		   else
			   setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	   }
   }
  
   
  //clicked on outside the panel
    public void outsideClicked(View v)
    {
    	closeMe();    	
    }    
    
	/**
	 * Rows whose tag is not a QueryData are ignored.
	 */
	public void rowClicked(View v)
	{
		if (v.getTag() instanceof QueryData)
		{
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			NewsSite site = dataManager.getSite();
			QueryData qd = (QueryData) v.getTag();
			List<Box> articles = dataManager.getLastTocSearchResult();

			Page pg = null;
			// The explicit refPage is tried first, then the data source's navigation lookup for
			// the query.
			if(CommonUtils.notEmpty(qd.refPage))
			{
				pg = site.getPage(qd.refPage, false, true);
			}
			if(pg==null){
				pg = dataManager.getNavArrFor(qd);
			}
			
			mainact.isLandscape();
			if (pg!=null){
				pg = dataManager.findCorrectOrientation(pg, false);
			}
			// For a paid page, a "no" answer shows the paid-content prompt and closes, and a
			// "register" answer just closes; both finish without setting a result.
			if (pg!=null && pg.mPaidContent !=  PaidConentType._false){
				DynamicContentAccess dca = mainact.isDynamicContentAvailable(true, qd);
				if (dca == DynamicContentAccess.no){
					mainact.askPaidContent();
					finish();
					return;
				}
				else if (dca == DynamicContentAccess.register){
					finish();
					return;
				}
			}
			
			// When the last TOC search left results and the reader has no access, paid articles
			// are dropped. Articles whose page cannot be resolved are kept.
			if (CommonUtils.notEmpty(articles)){
				DynamicContentAccess dca = mainact.isDynamicContentAvailable(true, qd);
				if (dca == DynamicContentAccess.register || dca == DynamicContentAccess.no){ // we have to filter out paid articles
					ArrayList<Box> remArticles = new ArrayList<Box>();
					for(Box article : articles){
						final Page fp = dataManager.getNavArrFor(article.boxData);
						if(fp == null || fp.mPaidContent == Page.PaidConentType._false){
							remArticles.add(article);
						}
					}
					articles = remArticles;
				}
			}
			
			Intent retData = new Intent();
			if(CommonUtils.notEmpty(articles))
			{
				final int articleMaxNumber = getResources().getInteger(R.integer.toc_search_max_numbers_to_show);
				// Caps the list at articleMaxNumber and moves the clicked article to the front.
				// With a limit of 3, articles A,B,C,D,E and D clicked, the loop adds A,B,C, then
				// inserts D at the front to give D,A,B,C. The trim then removes index 3 (C),
				// leaving D,A,B.
				if (articles.size() > articleMaxNumber){
					// need to limit the number of articles
					ArrayList<Box> remArticles = new ArrayList<Box>();
					for(Box article : articles)
					{
						// The clicked article is matched by reference, not by equals.
						if (article.boxData == qd)	// we need this article 
						{
							remArticles.add(0, article);
						}
						else if (remArticles.size()<articleMaxNumber)
						{
							remArticles.add(article);
						}
					}
					
					// trim when we push top article to the first
					if(remArticles.size() > articleMaxNumber){
						remArticles.remove(articleMaxNumber);
					}
					
					articles = remArticles;
					final String message = String.format(getResources().getString(R.string.msgArticleNumberLimited), articleMaxNumber);
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();					
				}
				Helper.setNavArr(retData, articles);
			}
			else if(pg!=null)
			{		
				List<Box> boxes = Helper.getBoxArrayForPage(dataManager,pg,MainActivity.PHONE_LAYOUT);
				Helper.setNavArr(retData,boxes);
			}
						
			// u, ai and, when the metered paywall model is off, pc=true go with the result.
			retData.putExtra("u",qd.storyURL);
			retData.putExtra("ai", qd.getArticleID());
			if (!MeteredPaywallUtil.meteredPaywallConfigData.metered_paywall_model){
				retData.putExtra("pc", true);
			}
			
			// The result is set before closeMe, so it is delivered when the fade-out finishes.
			setResult(RESULT_OK, retData);
			closeMe();
		}
	}
  	
    /**
     * Switches between the header label and the search field. Hiding the field resets both filter
     * fields and rebuilds the unfiltered list, but only when a filter of two or more characters
     * was active.
     */
    public void searchIconPressed(View v)
    {
		if(searchText.getVisibility()== View.VISIBLE){
			searchText.setVisibility(View.GONE);
			tocHeaderText.setVisibility(View.VISIBLE);
			if (search_text.length()>1)
			{
				search_text = "";
				lastSearchText = "";
				String title_str = MainActivity.TOC_LABEL_STR!=null ? MainActivity.TOC_LABEL_STR : "Inhaltsverzeichnis";
				int text_col = 0xDCDCDC;
				try
				{
					text_col = mainact.getAppConf().toc.bgColor;				
				}
				catch (Exception e)
				{	
				}
				tocAdapter = dataManager.accumulateTOCData(this,text_col,title_str,null);
				listview.setAdapter(tocAdapter);
			}
		}
		else
		{
			searchText.setVisibility(View.VISIBLE);
			tocHeaderText.setVisibility(View.GONE);				
		}
    }
    
}
