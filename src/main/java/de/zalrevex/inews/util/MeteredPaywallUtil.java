/*
 * Meters paywalled articles per category, using static config data and static user data that every
 * method reads and writes. init must run first: it loads the user data from shared preferences,
 * lines it up with the configured sections, drops categories no longer configured, and saves the
 * result. isArticleReadable only answers whether an article may be read, while consumeArticle also
 * counts the read, starts the trial period and persists the category. Preferences hold
 * "isRegistered", "consumedCategories", "DATA:<category>" as "name;count;start;end", and
 * "ID:<category>" as ";id1;id2;".
 */
package de.zalrevex.inews.util;

import android.content.Context;
import android.content.SharedPreferences;

import inews.model.QueryData;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

/**
 * Keeps track of the articles read per category for the metered paywall and
 * stores this data in the shared preferences.
 */
public class MeteredPaywallUtil {

    /**
     * Used only to format the trial period dates in the log message in consumeArticle.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

    private static final String PREF_NAME = "MeteredPaywallUserData";

    /**
     * Replaced by init when it gets non-null config; consumeArticle and isArticleReadable read its
     * sections directly.
     */
    public static  MeteredPaywallConfigData meteredPaywallConfigData = new MeteredPaywallConfigData();
    /**
     * Replaced with a fresh object on each init, which reads it back from preferences.
     */
    public static  MeteredPaywallUserData meteredPaywallUserData = new MeteredPaywallUserData();
	
	public static class MeteredPaywallConfigData {
		/**
		 * Keyed by category name; consumeArticle looks up the section of the matched category
		 * here.
		 */
		public Hashtable<String, MeteredPaywallSection> meteredPaywallSections;
		public boolean metered_paywall_model = false;
		public Hashtable<String, MeteredPaywallRight> meteredPaywallRights;
		public String registrationform = "";
		public String checkUrl = ".*[?].*status=ok.*";
		public String checkurl_login = ".*main[?]params=.*mac=.*";
	}

	public static class MeteredPaywallUserData {
		/**
		 * The ids of every counted article across all categories. An id in this set is readable
		 * again without being counted a second time.
		 */
		public HashSet<String> consumedArticleIds= new HashSet<String>();
		public HashSet<String> consumedCategories= new HashSet<String>();
		public Hashtable<String, CategoryUserData> categoryData = new Hashtable<String,CategoryUserData>();
		public boolean isRegistered;
	}
	
	public static class MeteredPaywallSection {
		public String name = "";
		/**
		 * With 3 here and 5 for purchase, reads 0 to 2 get yes and reads 3 to 7 need registration.
		 * From the 8th counted read on, the answer is no.
		 */
		public int free_articles_until_registration;
		public int free_articles_until_purchase;
		/**
		 * Parsed by getTrialPeriodEndTime: "m", or a number followed by m, w, d or s, as in "2w".
		 */
		public String trial_period;
	}

	public static class CategoryUserData {
		public String categoryName;
		public long noOfReadArticles = 0;
		/**
		 * -1 means no trial period has started; consumeArticle sets the start at the first counted
		 * read.
		 */
		public long startOfTrialPeriod = -1;
		public long endOfTrialPeriod = -1;
		public String trialPeriodDuration;
		/**
		 * Starts with ";" and gets each id plus ";" appended, as in ";a1;b2;". Splitting it yields
		 * a leading empty string.
		 */
		public String articleIds = ";";

		/**
		 * val needs at least four ';'-separated fields, the last three numeric. Fewer fields throw
		 * ArrayIndexOutOfBoundsException, and non-numbers throw NumberFormatException.
		 * trialPeriodDuration and articleIds are not read from val.
		 */
		public void fromString(String val) {
			String[] parts = val.split(";");
			this.categoryName = parts[0];
			this.noOfReadArticles = Long.parseLong(parts[1]);
			this.startOfTrialPeriod = Long.parseLong(parts[2]);
			this.endOfTrialPeriod = Long.parseLong(parts[3]);
		}
		
		@Override
		public String toString() {
			// Produces the "DATA:" value that fromString reads back, for example "sport;2;-1;-1".
			return this.categoryName + ";" + this.noOfReadArticles + ";" + this.startOfTrialPeriod + ";" + this.endOfTrialPeriod;
		}
	}

	public static class MeteredPaywallRight {
		public enum RightType{
			free, metered, purchase
		};
		public RightType type;
		public String name;
		public String iconUrl;
	}
	
	/**
	 * register means the article may be read only after the user registers.
	 */
	public enum DynamicContentAccess {
		yes, no, register
	}

	/**
	 * Checks run in a fixed order: free queries, then the right type, then articles already
	 * counted, then unknown categories. Only after that does the counter decide. A yes result is
	 * saved right away with commit, but register and no change nothing.
	 */
	public static DynamicContentAccess consumeArticle(Context context, QueryData queryData) {
		if (queryData.freeOfCharge) {
			return DynamicContentAccess.yes;
		}
		if (queryData.rightType == MeteredPaywallRight.RightType.free) {
			return DynamicContentAccess.yes;
		}
		if (queryData.rightType == MeteredPaywallRight.RightType.purchase) {
			return DynamicContentAccess.no;
		}
		if (meteredPaywallUserData.consumedArticleIds.contains(queryData.nodeXmlId)) {
			// repeated calls on the same articles are always readable!
			return DynamicContentAccess.yes;
		}

		CategoryUserData categoryUserData = getBestCategoryUserData(queryData);
		
		if (categoryUserData == null) {
			// category unknown returns yes
			return DynamicContentAccess.yes;
		}
		
		DynamicContentAccess accessMode = DynamicContentAccess.no;

		// The matched category comes from categoryData, which init fills from these sections, so
		// the lookup uses the same name.
		MeteredPaywallSection section = meteredPaywallConfigData.meteredPaywallSections.get(categoryUserData.categoryName);

		// Also true when no trial has started, because the end is then -1, so the counters go back
		// to their initial values.
		if (categoryUserData.endOfTrialPeriod < System.currentTimeMillis()) {
			// delete List in case of Timeout
			categoryUserData.endOfTrialPeriod = -1;
			categoryUserData.startOfTrialPeriod = -1;
			categoryUserData.noOfReadArticles = 0;
			// Splitting ";a;b;" gives "", "a", "b"; removing these ids lets the articles be
			// counted again in the new period.
			String[] articleIds = categoryUserData.articleIds.split(";");
			meteredPaywallUserData.consumedArticleIds.removeAll(Arrays.asList(articleIds));
			categoryUserData.articleIds = ";";
		}
		
		if (categoryUserData.noOfReadArticles < section.free_articles_until_registration) {
			categoryUserData.noOfReadArticles++;
			accessMode = DynamicContentAccess.yes;
		}
		else if (categoryUserData.noOfReadArticles < section.free_articles_until_registration + section.free_articles_until_purchase) {
			if (meteredPaywallUserData.isRegistered) {
				categoryUserData.noOfReadArticles++;
				accessMode = DynamicContentAccess.yes;
			} else {
				return DynamicContentAccess.register;
			}
		} 

		if(accessMode != DynamicContentAccess.no) {
			// The trial starts with the first counted article, and its end follows from the
			// section's trial_period.
			if ((categoryUserData.startOfTrialPeriod < 0)) {
				categoryUserData.startOfTrialPeriod = System.currentTimeMillis();
				categoryUserData.endOfTrialPeriod = getTrialPeriodEndTime(categoryUserData.startOfTrialPeriod, section.trial_period);
				LogUtils.i("Set trial period for category " + categoryUserData.categoryName + " to " +
                        sdf.format(new Date(categoryUserData.startOfTrialPeriod))
                        + " - " + sdf.format(new Date(categoryUserData.endOfTrialPeriod)));
			}
			meteredPaywallUserData.consumedArticleIds.add(queryData.nodeXmlId);
			categoryUserData.articleIds += queryData.nodeXmlId + ";";
			// Writes only this category's DATA and ID entries; commit writes them before the
			// method returns.
			SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			String dataEntry = categoryUserData.toString();
			editor.putString("DATA:" + categoryUserData.categoryName, dataEntry);
			editor.putString("ID:" + categoryUserData.categoryName, categoryUserData.articleIds);
			editor.commit();
		}
		
		return accessMode;
	}
	
	/**
	 * Picks the category whose name is the longest prefix of storyCategory. For "sport/football"
	 * with categories "sport" and "sport/football", the second wins. Two distinct prefixes of one
	 * string cannot have the same length, so no ties arise. It returns null when none match.
	 */
	private static CategoryUserData getBestCategoryUserData(QueryData queryData) {
		// get best suitable category
		CategoryUserData categoryUserData = null;
		for (CategoryUserData catData : meteredPaywallUserData.categoryData.values()) {
			if (!queryData.storyCategory.startsWith(catData.categoryName)) {
				continue;
			}
			if (categoryUserData == null) {
				categoryUserData = catData;
			} else {
				if (categoryUserData.categoryName.length() < catData.categoryName.length()) {
					categoryUserData = catData;
				}
			}
		}
		return categoryUserData;
	}

	/**
	 * dtype must not be null and is lowercased first. All forms except "s" count from midnight of
	 * the reference day and end one second early: "m" ends at 23:59:59 on the month's last day,
	 * and "2w" from a date on the 10th ends at 23:59:59 on the 23rd. "<n>s" adds n seconds to the
	 * unchanged reference time. Any other suffix returns midnight of the reference day.
	 */
	private static long getTrialPeriodEndTime(long referenceTime, String dtype) {
		dtype = dtype.toLowerCase();
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(referenceTime);
		Calendar calStart;
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		if (dtype.equals("m")) {
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.add(Calendar.MONTH, 1);
			cal.add(Calendar.SECOND, -1);
		} else if (dtype.endsWith("m")) {
			int noOfElements = Integer.parseInt(dtype.substring(0, dtype.length() - 1));
			cal.add(Calendar.MONTH, noOfElements);
			cal.add(Calendar.SECOND, -1);
		} else if (dtype.endsWith("w")) {
			int noOfElements = Integer.parseInt(dtype.substring(0, dtype.length() - 1));
			int noOfDays = 7 * noOfElements;
			cal.add(Calendar.DATE, noOfDays);
			cal.add(Calendar.SECOND, -1);
		} else if (dtype.endsWith("d")) {
			int noOfDays = Integer.parseInt(dtype.substring(0, dtype.length() - 1));
			cal.add(Calendar.DATE, noOfDays);
			cal.add(Calendar.SECOND, -1);
		} else if (dtype.endsWith("s")) {
			int noOfElements = Integer.parseInt(dtype.substring(0, dtype.length() - 1));
			calStart = Calendar.getInstance();
			calStart.setTimeInMillis(referenceTime);
			cal = (Calendar) calStart.clone();
			cal.add(Calendar.SECOND, noOfElements);
		}
		return cal.getTimeInMillis();
	}

	public static void init(Context context, MeteredPaywallConfigData configData) {
		
		// A null configData keeps the current config; reset relies on this.
		if (configData != null) {
			meteredPaywallConfigData = configData;
		}

		readMeteredPaywallUserData(context);

		HashSet<String> categoryNames;
		// Starts with every stored category; each configured section is removed from it, and the
		// names that remain are purged below.
		categoryNames = new HashSet<String>(meteredPaywallUserData.consumedCategories);
		// Without sections, nothing is reconciled or saved, and the data just loaded stays in
		// memory as read.
		if ((meteredPaywallConfigData != null)
			&& (meteredPaywallConfigData.meteredPaywallSections != null)) {
			
			for (MeteredPaywallSection section : meteredPaywallConfigData.meteredPaywallSections.values()) {
				categoryNames.remove(section.name);
				CategoryUserData categoryUserData = meteredPaywallUserData.categoryData.get(section.name);
				if (categoryUserData == null) {
					categoryUserData = new CategoryUserData();
				}
				categoryUserData.categoryName = section.name;
				categoryUserData.trialPeriodDuration = section.trial_period;
				// Recomputed from the stored start and the current trial_period, so a changed
				// period takes effect on the next init.
				if (categoryUserData.startOfTrialPeriod >= 0) {
					categoryUserData.endOfTrialPeriod = getTrialPeriodEndTime(categoryUserData.startOfTrialPeriod, section.trial_period);
				}

				// The > 0 check skips categories whose trial has not started (-1).
				if ((categoryUserData.endOfTrialPeriod > 0) && (categoryUserData.endOfTrialPeriod < System.currentTimeMillis())) {
					// reset data in case of Timeout
					categoryUserData.endOfTrialPeriod = -1;
					categoryUserData.startOfTrialPeriod = -1;
					categoryUserData.noOfReadArticles = 0;
					categoryUserData.articleIds = ";";
				}
				
				meteredPaywallUserData.categoryData.put(section.name, categoryUserData);
				meteredPaywallUserData.consumedCategories.add(section.name);
			}
			
			if (categoryNames.size() > 0) {
				// saveMeteredPaywallUserData below then clears the whole preference file and
				// rewrites only the remaining categories.
				SharedPreferences pref = context.getSharedPreferences("MeteredPaywallUserData", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				for (String categoryName : categoryNames) {
					editor.remove("DATE:" + categoryName);
					editor.remove("ID:" + categoryName);
					meteredPaywallUserData.consumedCategories.remove(categoryName);
				}
				editor.putStringSet("consumedCategories", meteredPaywallUserData.consumedCategories);
				editor.commit();
			}
			saveMeteredPaywallUserData(context, meteredPaywallUserData);
		}
	}

	/**
	 * Follows consumeArticle's order of checks but changes no state and does not reset an expired
	 * trial. It answers register for the second band of reads.
	 */
	public static DynamicContentAccess isArticleReadable(QueryData queryData) {
		if (queryData.freeOfCharge) {
			return DynamicContentAccess.yes;
		}
		if (queryData.rightType == MeteredPaywallRight.RightType.free) {
			return DynamicContentAccess.yes;
		}
		if (queryData.rightType == MeteredPaywallRight.RightType.purchase) {
			return DynamicContentAccess.no;
		}
		if (meteredPaywallUserData.consumedArticleIds.contains(queryData.nodeXmlId)) {
			// repeated calls on the same articles are always readable!
			return DynamicContentAccess.yes;
		}

		// get best suitable category
		CategoryUserData categoryUserData = getBestCategoryUserData(queryData);

		if (categoryUserData == null) {
			// category unknown returns yes
			return DynamicContentAccess.yes;
		}

		MeteredPaywallSection section = meteredPaywallConfigData.meteredPaywallSections.get(categoryUserData.categoryName);
		if (categoryUserData.noOfReadArticles < section.free_articles_until_registration) {
			return DynamicContentAccess.yes;
		}
		if (categoryUserData.noOfReadArticles < section.free_articles_until_registration + section.free_articles_until_purchase) {
			return DynamicContentAccess.register;
		}

		return DynamicContentAccess.no;
	}

	private static void readMeteredPaywallUserData(Context context) {
		// Replaces the shared object, so earlier in-memory counts are dropped in favor of what was
		// last saved.
		meteredPaywallUserData = new MeteredPaywallUserData();

		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		meteredPaywallUserData.isRegistered = pref.getBoolean("isRegistered", false);
		Set<String> consumedCategories = pref.getStringSet("consumedCategories", null);

		if (consumedCategories != null) {
			meteredPaywallUserData.consumedCategories.addAll(consumedCategories);
		}

		for (String categoryName : meteredPaywallUserData.consumedCategories) {
			String dataString = pref.getString("DATA:" + categoryName, "");
			CategoryUserData categoryData = new CategoryUserData();
			if (dataString != null) {
				categoryData.fromString(dataString);
			}
			String idString = pref.getString("ID:" + categoryName, ";");
			categoryData.articleIds = idString;
			meteredPaywallUserData.categoryData.put(categoryName, categoryData);

			// ";" alone means no ids; otherwise the empty string from the leading ";" goes into
			// the set along with the ids.
			if (idString.length() > 1) {
				String[] ids = idString.split(";");
				meteredPaywallUserData.consumedArticleIds.addAll(Arrays.asList(ids));
			}

		}
	}

	/**
	 * Clears all stored data, then reloads through init with the current config, which recreates
	 * empty entries for each configured section.
	 */
	public static void reset(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		if (pref != null) {
			pref.edit().clear().commit();
		}
		init(context, null);
	}

	/**
	 * Clears the file, then rewrites the flag, the category set and both entries for each
	 * category. Every consumed category needs a categoryData entry, which init adds alongside it.
	 * apply writes in the background.
	 */
	private static void saveMeteredPaywallUserData(Context context, MeteredPaywallUserData meteredPaywallUserData) {
		SharedPreferences pref = context.getSharedPreferences("MeteredPaywallUserData", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.clear();
		editor.putBoolean("isRegistered", meteredPaywallUserData.isRegistered);
		editor.putStringSet("consumedCategories", meteredPaywallUserData.consumedCategories);
		for (String categoryName : meteredPaywallUserData.consumedCategories) {
			CategoryUserData catData = meteredPaywallUserData.categoryData.get(categoryName);
			String dataEntry = catData.toString();
			editor.putString("DATA:" + categoryName, dataEntry);
			editor.putString("ID:" + categoryName, catData.articleIds);
		}
		editor.apply();
	}

	public static void setRegistered(Context context, boolean value) {
		// Does nothing unless the metered paywall model is on; otherwise only the "isRegistered"
		// key is written.
		if (!meteredPaywallConfigData.metered_paywall_model) {
			return;
		}
		SharedPreferences pref = context.getSharedPreferences("MeteredPaywallUserData", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		meteredPaywallUserData.isRegistered = value;
		editor.putBoolean("isRegistered", meteredPaywallUserData.isRegistered);
		editor.apply();
	}

}
