/*
 * Drives MeteredPaywallUtil with two metered categories and a run of article reads, checking the
 * access each read returns. News allows one free article and one more after registration. Sport
 * allows two and none after registration. Registration is switched on midway, so the later reads
 * check the second limit against counts carried over from the earlier ones.
 */
package de.zalrevex.inews.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import de.zalrevex.inews.util.MeteredPaywallUtil.DynamicContentAccess;

import inews.model.QueryData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Hashtable;

/**
 * The metered paywall counts the paid articles read per category: the free ones, then (for a
 * registered reader) the ones until purchase, then none; an article read before stays readable.
 */
@RunWith(RobolectricTestRunner.class)
public class MeteredPaywallUtilTest {

    /**
     * The free argument is the count before registration is asked for; registered is the count
     * after it, before purchase is asked for.
     */
    private static MeteredPaywallUtil.MeteredPaywallSection section(String name, int free, int registered) {
        MeteredPaywallUtil.MeteredPaywallSection s = new MeteredPaywallUtil.MeteredPaywallSection();
        s.name = name;
        s.free_articles_until_registration = free;
        s.free_articles_until_purchase = registered;
        s.trial_period = "1m";
        return s;
    }

    /**
     * An article is identified by nodeXmlId; repeated reads of one id are recognised by it.
     */
    private static QueryData article(String id, String category) {
        QueryData qd = new QueryData();
        qd.nodeXmlId = id;
        qd.storyCategory = category;
        return qd;
    }

    @Test
    public void countedPerCategoryAndLockedPastTheLimit() {
        Context context = RuntimeEnvironment.getApplication();
        MeteredPaywallUtil.MeteredPaywallConfigData config = new MeteredPaywallUtil.MeteredPaywallConfigData();
        config.metered_paywall_model = true;
        config.meteredPaywallSections = new Hashtable<>();
        config.meteredPaywallSections.put("news", section("news", 1, 1));
        config.meteredPaywallSections.put("sport", section("sport", 2, 0));
        // init takes the config before any consumeArticle call; the sections are keyed by category
        // name.
        MeteredPaywallUtil.init(context, config);

        assertEquals(DynamicContentAccess.yes, MeteredPaywallUtil.consumeArticle(context, article("n1", "news")));
        // Reading n1 again gives yes without using up a second slot.
        assertEquals(DynamicContentAccess.yes, MeteredPaywallUtil.consumeArticle(context, article("n1", "news")));
        // A "news/lokal" article counts against the news limit of 1, which n1 used, so
        // registration is asked for.
        assertEquals(DynamicContentAccess.register, MeteredPaywallUtil.consumeArticle(context, article("n2", "news/lokal")));
        // sport has its own count
        assertEquals(DynamicContentAccess.yes, MeteredPaywallUtil.consumeArticle(context, article("s1", "sport")));
        assertEquals(DynamicContentAccess.yes, MeteredPaywallUtil.consumeArticle(context, article("s2", "sport")));
        // Sport's after-registration limit is 0, so the third sport read gives no rather than
        // register.
        assertEquals(DynamicContentAccess.no, MeteredPaywallUtil.consumeArticle(context, article("s3", "sport")));

        MeteredPaywallUtil.setRegistered(context, true);
        // n2, refused before, now takes news's one slot after registration.
        assertEquals(DynamicContentAccess.yes, MeteredPaywallUtil.consumeArticle(context, article("n2", "news/lokal")));
        // That slot is used, so n3 gives no.
        assertEquals(DynamicContentAccess.no, MeteredPaywallUtil.consumeArticle(context, article("n3", "news")));
        // an article of no metered category is free
        assertEquals(DynamicContentAccess.yes, MeteredPaywallUtil.consumeArticle(context, article("k1", "kultur")));
    }
}
