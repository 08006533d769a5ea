package cz.galrirex.inewshd;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.gridlayout.widget.GridLayout;
import de.zalrevex.inews.util.LogUtils;
import inews.model.AppConfig;
import inews.model.BarInfo;
import inews.model.NewsSite;
import inews.model.Page;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The main GUI Activity. It deals with the UI layout, the model data
 * is held by the {@code DataSource} instance.
 */
public class MainActivity extends Activity
	implements IDebug, IActionDelegate, Constants
{
	public static boolean PHONE_LAYOUT;
	public static MainActivity instance;
	/** Cleared when the bottom bar has its own search item */
	public static boolean tocSearch = true;

	/** All current model data: configuration, user data, ... */
	public static DataSource dataSource;
	
	private static Page displayedPage;
	private LinearLayout mainViewPanel;
	public boolean offlineMode;
	/**
	 * BottomBar management stuff
	 */
	ArrayList<ViewGroup>		barItems = new ArrayList<ViewGroup>();
	View.OnClickListener onClickListener = null;
	private View barExpansionItem;
	private final Object TAG_BOTTOMBAR_EXPANSION;

	/**
	 * Cancels the running or queued download of the given edition.
	 * @param editionID
	 * @return true if a matching download was found
	 */
	public static boolean cancelEditionDownload(String editionID)
	{
		// Running downloads are searched before queued ones, and each list is locked only while it
		// is searched. Only the first match is cancelled. Requires that instance is already set.
		synchronized(instance.downloadTasks)
		{
			for (DownloadWorker pckg : instance.downloadTasks)
			{
				if (pckg.editionID.equals(editionID))
				{
					pckg.cancel(false);
					pckg.userCancelled = true;
					return true;
				}
			}
		}
		synchronized(instance.downloadTasksQueue)
		{
			for (DownloadWorker pckg : instance.downloadTasksQueue)
			{
				if (pckg.editionID.equals(editionID))
				{
					pckg.cancel(false);
					pckg.userCancelled = true;
					return true;
				}
			}
		}
		return false;
	}
	
	private void checkMainScreenLayout()
	{
		// The relayout happens only online, after the site is parsed, and while the first page is
		// active.
		if (offlineMode)
			return;
		
		if (!dataSource.isSiteParsed())
    		return;
		
		if (getActivePage() != 0)
			return;

		// Only an orientation mismatch between the device and the displayed page triggers a
		// rebuild.
		if (isLandscape() != isLandscapePageDisplayed())
		{
			if (MainActivity.displayedPage == null)
				return;
			// This fetches the variant of the displayed page that matches the current orientation.
			final Page page = dataSource.getSite().getPage(displayedPage.name, isLandscape(), true);
			mainViewPanel.post(new Runnable()
			{
				@Override
				public void run()
				{
					mainViewPanel.removeAllViews();
				}
			});
			// Both runnables go through the panel's message queue, so the views are removed before
			// the new page is filled 200 ms later.
			mainViewPanel.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						fillAndShowPage(page);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}, 200);
		}
	}

	private void cleanUpViews()
	{
		GridLayout gl = (GridLayout) findViewById(R.id.ipaper4_older);
		if (gl != null)
			gl.removeAllViews();
		
		View v = findViewById(R.id.left);
		// Supplements are cleared only when both the left and middle panels exist.
		if (v == null)
			return;
		v = findViewById(R.id.middle);
		if (v == null)
			return;
		
		GridView gv = (GridView) v.findViewById(R.id.gvSupplementsMid);
		if (gv != null) 
			gv.setAdapter(null);
		
		v = findViewById(R.id.left);
		LinearLayout ll = (LinearLayout) v.findViewById(R.id.llSupplementsLeft);
		if (ll != null) 
			ll.removeAllViews();
	}

	/**
	 * Frees the data of every landscape and portrait variant of the displayed page's siblings,
	 * except the displayed page itself. Follow pages are freed without that check.
	 */
	private void clearInvisiblePages()
	{
		NewsSite site = dataSource.getSite();
		for (Page page : displayedPage.mParent.pages)
		{
			Page first, follow;
			
			// landscape (not on phones) and portrait variants of the page
			
			if (!PHONE_LAYOUT)
			{
				first = site.getPage(page.name, true, true);
				if (first != displayedPage)
					dataSource.clearPageData(first);
			}
			
			first = site.getPage(page.name, false, true);
			if (first != displayedPage)
				dataSource.clearPageData(first);

			// following pages in landscape (not on phones) and portrait
			
			if (!PHONE_LAYOUT)
			{
				for (int i = 0; i < site.getFollowPagesCount(page.name, true); i++)
				{
					follow = site.getFollowPage(page.name, true, i);
					// The first missing follow page ends the loop, even if the count is higher.
					if (follow == null)
						break;
					
					dataSource.clearPageData(follow);
				}
			}

			for (int i = 0; i < site.getFollowPagesCount(page.name, false); i++)
			{
				follow = site.getFollowPage(page.name, false, i);
				if (follow == null)
					break;
				
				dataSource.clearPageData(follow);
			}
		}
	}

	///////////
	private void createBottomBar()
	{
		barItems.clear();
		onClickListener = (view) ->
		{
			// Bar items are recognised by the type of their tag, the expansion item by tag
			// identity.
			if (view.getTag() instanceof BarInfo.BarItem)
			{
				BarInfo.BarItem item = (BarInfo.BarItem) view.getTag();
				showPage(item, false);
			}
			else if (view.getTag() == TAG_BOTTOMBAR_EXPANSION)
			{
				view.setPadding(0, 0, 0, 0);
				llSettingsButton1.onAnyEvent();
			}
		};
		
		LayoutInflater li = getLayoutInflater();
		LinearLayout ll = (LinearLayout) findViewById(R.id.bottom_panel);
		ll.removeAllViews();
		
		try
		{
			AppConfig cfg = dataSource.getConfig();
			if (cfg == null)
				return;
			BarInfo bi = cfg.getBarInfo(PHONE_LAYOUT);
			if (bi == null)
				return;
			
			// Black is the default. A bright background keeps black and a dark one switches to
			// white.
			int textColor = Color.BLACK;
			
			// Background
			try
			{
				if (bi.useBgColor)
				{
					ll.setBackgroundColor(bi.bgColor);
					if (Tools.isBrightColor(bi.bgColor))
						textColor = Color.BLACK;
					else
						textColor = Color.WHITE;
				}
			}
			catch (Exception e)
			{
			}

			// overriding the default text color
			try
			{
				int c = getResources().getInteger(R.integer.bottom_bar_text_color);
				// A resource value of 0 means no override, so fully transparent black cannot be
				// chosen as the text color.
				if (c != 0)
					textColor = c;
			}
			catch (Exception e)
			{}
			
			// Background image
			try
			{
				if (bi.useBgImage)
				{
					Bitmap bitmap;
					// RELOAD_UI skips the cached "_barbg" image and forces a new download.
					if (DataSource.RELOAD_UI)
						bitmap = null;
					else
						bitmap = MainActivity.getCachedImage("_barbg");
					if (bitmap != null)
					{
						Drawable drawable = new BitmapDrawable(getResources(), bitmap);
						ll.setBackground(drawable);
					}
					else
					{
						ImageLoadingTask task = new ImageLoadingTask(null, false, 0);
						task.saveImageName = "_barbg";
						task.onResultCall = new ImageLoadingTask.ResultCall2()
						{
							@Override
							public void imageDownloaded(Bitmap bitmap, byte[] bytes, boolean hasCachedImage)
							{
								// The downloaded background is applied only when the task reports
								// a cached image.
								if (hasCachedImage)
								{
									Drawable drawable = new BitmapDrawable(getResources(), bitmap);
									ll.setBackground(drawable);
								}
							}
						};
						task.onPostResultCall = task.onResultCall;
						// paths starting with "/" are relative to the base URL, others to the default URL
						task.executeNowOrLater((bi.bgImageURL.startsWith("/") ? cfg.baseURL : cfg.defaultURL) + bi.bgImageURL);
					}
				}
			}
			catch (Exception e)
			{
			}
			
			//////
			// bottom bar "Expansion" item
			
			barExpansionItem = li.inflate(R.layout.bar_exp_item, (ViewGroup)ll, false);
			barExpansionItem.setTag(TAG_BOTTOMBAR_EXPANSION);
			barExpansionItem.setOnClickListener(onClickListener);
			((TextView)barExpansionItem.findViewById(R.id.barItemLabel)).setTextColor(textColor);

			//////

			final int padding = getResources().getDimensionPixelSize(R.dimen.bbarimage_pad);

			int i = 0;
			LinearLayout newBarItem;
			ImageView iv;
			TextView tv;
			
			for (BarInfo.BarItem item : bi.items)
			{
				if (!item.show)
					continue;
				
				if (item.name.equals("search"))
					tocSearch = false;
				
				newBarItem = (LinearLayout) li.inflate(R.layout.bar_item, (ViewGroup)ll, false);
				iv = (ImageView) newBarItem.findViewById(R.id.barItemImage);
				tv = (TextView) newBarItem.findViewById(R.id.barItemLabel);
				
				newBarItem.setContentDescription("bottomBarItem_"+item.name);
				
				if (item.imageLoaded != null)
					iv.setImageBitmap(item.imageLoaded);
				else
					item.ensureImage(cfg, true, iv);
				if (item.label == null || item.label.length() == 0)	
					tv.setVisibility(View.GONE);
				else
				{
					tv.setText(item.label);
					tv.setVisibility(View.VISIBLE);
				}
				tv.setTextColor(textColor);
				
				i++;		// number of visible items
				
				barItems.add(newBarItem);
				// Only items without a label get the extra image padding.
				if ((item.label == null ? 0 : item.label.length()) == 0 && padding > 0)
					iv.setPadding(padding, padding, padding, padding);
				ll.addView(newBarItem);
				newBarItem.setTag(item);
				newBarItem.setOnClickListener(onClickListener);
			}
			// The weight sum counts only the shown bar items. The expansion item is not included.
			ll.setWeightSum(i);

			ll.post(()->
			{
				/* re-add the expansion item after layout, so that it is
				 * always placed last and its visibility matches the bar width
				 */
				ll.removeView(barExpansionItem);
				ll.addView(barExpansionItem);
				
				// The expansion item is shown only when the bar is at least 270 dp (6 × 45) wide.
				if (ll.getMeasuredWidth() >= getDpPixels(6 * 45))
				{
					barExpansionItem.setVisibility(View.VISIBLE);
				}
				else barExpansionItem.setVisibility(View.GONE);
			});
		}
		catch (Exception e)
		{
			// Any failure is only logged, so the bar may be left partly built.
			LogUtils.e(e);
		}
	}

	///////////////

}
