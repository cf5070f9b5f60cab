/*
 * Drives MainActivity's FAQ tab against pages written into the test web folder. faqPage writes one
 * page per language, and showFaq moves the selection off the FAQ tab and back, then idles so the
 * load finishes before the list is read. The tests change the network, the stored cache time and
 * the folder itself to reach the cached, expired, failing and offline cases, and they follow the
 * progress dialog across loads.
 */
package com.obvotec.ontime;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obvotec.ontime.utils.FaqItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: the FAQ tab, its cache and its progress dialog. */
public class FaqTest extends AppHarness {

    private void faqPage(String language, String... titles) throws Exception {
        // The first link sits under /general/; since no expected list contains "Not for Android",
        // only /android/ links may be listed.
        StringBuilder html = new StringBuilder("<a href=/faq/" + language + "/general/1>Not for Android</a>");
        for (int i = 0; i < titles.length; i++)
            html.append("<a href=/faq/").append(language).append("/android/").append(100 + i).append(">").append(titles[i]).append("</a>");
        // The language goes into the l parameter, so each language gets its own page file.
        page("http://www.whatsapp.com/faq/?forum=android&l=" + language, html.toString());
    }

    /** Shows the FAQ tab (after the Home tab) and returns its list once the load has finished. */
    private ListView showFaq(MainActivity main) {
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout);
        // Selecting Home first means the FAQ tab goes through a real selection change on every
        // call, even when it was already selected.
        tabs.getTabAt(1).select();
        tabs.getTabAt(0).select();
        idle();
        return (ListView) main.findViewById(android.R.id.list);
    }

    private static String titles(ListView list) {
        ListAdapter adapter = list.getAdapter();
        StringBuilder titles = new StringBuilder();
        // A null adapter counts as an empty list and gives "".
        for (int i = 0; adapter != null && i < adapter.getCount(); i++)
            titles.append(((FaqItem) adapter.getItem(i)).getTitle()).append(";");
        return titles.toString();
    }

    @Test
    public void listsTheLinksForTheLanguageSetting() throws Exception {
        faqPage("en", "Backups", "Changing number");
        faqPage("es", "Copias");
        MainActivity main = startMain();
        ListView list = showFaq(main);
        assertEquals("Backups;Changing number;", titles(list));
        // Builds row 1 to check that the adapter puts the title into the row layout, not only into
        // the item.
        TextView row = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.txt_list_item_faq_title);
        assertEquals("Changing number", row.getText().toString());

        // The new language takes effect only at the next showFaq, which loads the "es" page.
        prefs().edit().putString("faq_language", "es").apply();
        assertEquals("Copias;", titles(showFaq(main)));
    }

    @Test
    public void tappingAnItemOpensItsLink() throws Exception {
        faqPage("en", "Backups");
        ListView list = showFaq(startMain());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://www.whatsapp.com/faq/en/android/100", opened.getDataString());
    }

    @Test
    public void cacheServesFifteenDaysThenTheSiteAgain() throws Exception {
        faqPage("en", "Backups");
        MainActivity main = startMain();
        showFaq(main);
        // The page changes, but the list must keep "Backups", because the first load is cached.
        faqPage("en", "Newer");
        assertEquals("Backups;", titles(showFaq(main)));

        // A cache time fifteen days old counts as expired, so the next load fetches "Newer".
        long fifteenDaysAgo = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(15);
        prefs().edit().putLong("beta.updates.whatsapp.FAQ_CACHE_TIME", fifteenDaysAgo).apply();
        assertEquals("Newer;", titles(showFaq(main)));
    }

    @Test
    public void failedFetchKeepsTheExpiredCache() throws Exception {
        faqPage("en", "Backups");
        MainActivity main = startMain();
        showFaq(main);
        // With the folder gone the fetch fails, and the cache time of 1 ms after the epoch is long
        // expired.
        web.delete();
        prefs().edit().putLong("beta.updates.whatsapp.FAQ_CACHE_TIME", 1).apply();
        assertEquals("Backups;", titles(showFaq(main)));
        // With a stale cache to fall back on, the failure shows no toast.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void offlineWithoutCacheShowsAnEmptyListAndTheNetworkToast() throws Exception {
        faqPage("en", "Backups");
        // Removes the active network, so nothing may be fetched even though a page exists.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("", titles(showFaq(startMain())));
        assertEquals("Network error, please check your connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void progressDialogShowsOnTheFirstLoadOnly() throws Exception {
        faqPage("en", "Backups");
        MainActivity main = startMain();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout);
        // The first load starts here, and its ProgressDialog is showing until idle() finishes the
        // task.
        tabs.getTabAt(0).select();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        idle();
        assertFalse(progress.isShowing());

        tabs.getTabAt(1).select();
        tabs.getTabAt(0).select();
        // The second load shows no new dialog, so the latest dialog is still the first one.
        assertSame(progress, ShadowDialog.getLatestDialog());
        idle();
    }
}
