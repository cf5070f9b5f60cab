/*
 * Shows a list of FAQ entries and opens an entry's URL when it is tapped. Each time the fragment
 * becomes visible, a background task picks the FAQ language, then either returns a cached JSON
 * list from the default shared preferences or downloads a fresh list with FAQDataLoader and caches
 * it. The result is stored in faqItems and pushed into the list adapter on the main thread. Taps
 * go through the host activity's OnFaqClickedListener, which gets an action that opens the entry's
 * URL. The task reads prefs, which is only assigned in onCreateView.
 */
package com.obvotec.ontime.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sybefen.ads.AdManager;
import com.obvotec.ontime.R;
import com.obvotec.ontime.adapters.FaqAdapter;
import com.obvotec.ontime.preferences.HandleSharePref;
import com.obvotec.ontime.remote.FAQDataLoader;
import com.obvotec.ontime.utils.BaseCustomLoaderTask;
import com.obvotec.ontime.utils.FaqItem;
import com.obvotec.ontime.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class FAQFragment extends ListFragment {
    /**
     * These three keys together form one cache record: the time it was saved, the language it was
     * fetched for, and the serialized list.
     */
    private static final String KEY_CACHE_TIME = "beta.updates.whatsapp.FAQ_CACHE_TIME";
    private static final String KEY_CACHE_LANGUAGE = "beta.updates.whatsapp.FAQ_CACHE_LANGUAGE";
    private static final String KEY_CACHE_RESULT = "beta.updates.whatsapp.FAQ_CACHE_RESULT";

    /**
     * Stays null until the first load finishes, and setUserVisibleHint checks for null to tell a
     * first load from a refresh.
     */
    private ArrayList<FaqItem> faqItems;
    /**
     * Maps the adapter's title key to the TextView that shows it in each row.
     */
    private HashMap<String, Integer> listItemIds;
    private FaqAdapter adapter;
    private FaqLoadTask loaderTask;
    private OnFaqClickedListener clickListener;
    private SharedPreferences prefs;

    public interface OnFaqClickedListener {
        public void onFaqClick(AdManager.InterstitialAction interstitialAction);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails here, at attach time, instead of at
        // the first tap.
        if (!(context instanceof OnFaqClickedListener)) {
            throw new ClassCastException(context.toString() + " must implement FAQFragment.OnFaqClickedListener");
        }
        clickListener = (OnFaqClickedListener) context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_faq, container, false);
        //Get preference
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        listItemIds = new HashMap<String, Integer>();
        listItemIds.put(FaqAdapter.KEY_TITLE, R.id.txt_list_item_faq_title);
        return layout;
    }

    public void onListItemClick(ListView l, View v, int position, long id) {
        // The tapped position is used directly as an index into faqItems, the list most recently
        // given to the adapter.
        final FaqItem item = faqItems.get(position);
        clickListener.onFaqClick(new AdManager.InterstitialAction() {
            @Override
            public void doAfterInterstitialAction() {
                // The listener may run this action later, so it checks isAdded first, because
                // startActivity on a fragment that is no longer attached would throw.
                if (isAdded()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(item.getUrl()));
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        //Load FAQ when the fragment is actually visible to the user
        if (getActivity() != null && isVisibleToUser) {
            Timber.d("FAQFragment is visible to the user");
            loaderTask = new FaqLoadTask(getActivity());
            // When items are already on screen, the refresh runs without the loader dialog.
            if (faqItems != null) {
                loaderTask.setShowDialog(false);
            }
            loaderTask.execute(new String[]{Locale.getDefault().getLanguage()});
        }
    }

    public void loadFAQ() {
        Timber.d("Load FAQs");
        // The first call creates the adapter and attaches it to the list, and later calls replace
        // its contents in place.
        if (adapter == null) {
            Timber.d("LoadFAQs - Adapter is null");
            adapter = new FaqAdapter(getActivity(), R.layout.list_item_faq, faqItems, listItemIds);
            setListAdapter(adapter);
        } else {
            Timber.d("LoadFAQs - Adapter is not null");
            adapter.clear();
            adapter.addAll(faqItems);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Timber.d("FAQFragment onResume");
    }

    private class FaqLoadTask extends BaseCustomLoaderTask {
        public FaqLoadTask(Context ctx) {
            super(ctx);
        }

        @Override
        protected Object doInBackgroundCustom(Object[] params) throws Exception {
            return fetchFaqs((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            displayFaqs((ArrayList) result);
        }

        protected void displayFaqs(ArrayList<FaqItem> faqs) {
            super.onPostExecute(faqs);
            Timber.d("FaqData Items : %d", faqs.size());
            faqItems = faqs;
            loadFAQ();
            // An empty list means the cache did not apply and the download gave nothing or failed,
            // so the user gets a connection hint.
            if (faqItems.size() == 0) {
                Toast.makeText(context, R.string.network_error_please_check_your_connection, Toast.LENGTH_SHORT).show();
            }
        }

        protected ArrayList<FaqItem> fetchFaqs(String... params) throws Exception {
            //Check the settings. Get the language
            String selectedLang = HandleSharePref.getFAQLanguage(context);
            // The stored setting "default" means the device's locale language.
            if (selectedLang.equals("default")) { //Set the default locale language
                selectedLang = Locale.getDefault().getLanguage();
            }

            //Check if the language is not the same as the language for the cache
            long cacheTime = prefs.getLong(KEY_CACHE_TIME, 0);
            String cacheLanguage = prefs.getString(KEY_CACHE_LANGUAGE, "");

            // The cache is used only if it was ever saved and was fetched for the same language,
            // so switching language forces a download.
            final boolean hasCache = cacheTime != 0 && cacheLanguage.equals(selectedLang);
            String jsonCache = hasCache ? prefs.getString(KEY_CACHE_RESULT, "") : "";
            final boolean cacheValid = hasCache && !TextUtils.isEmpty(jsonCache);
            ArrayList<FaqItem> result = null;

            if (cacheValid) {
                result = new Gson().fromJson(jsonCache, new TypeToken<ArrayList<FaqItem>>() {
                }.getType());
            }

            final boolean isNetworkAvailable = Utils.isNetworkAvailable(context);
            // Whole days are counted with truncation. A cache saved 14.9 days ago gives 14, so it
            // is still fresh, and one saved 15.2 days ago gives 15, so it has expired. A cacheTime
            // of 0 always counts as expired.
            final boolean cacheExpired = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - cacheTime) >= 15;

            // Fresh cache is returned as it is. Otherwise the code downloads if it is online. When
            // offline, a stale cache is still returned, and with no cache at all an empty list is
            // returned.
            if (result != null && !cacheExpired) {
                //Cache is kept for 15 days
                Timber.d("Returning faqs from cache");
            } else if (isNetworkAvailable) {
                //Get new items from the internet
                try {
                    result = FAQDataLoader.getInstance().readData(selectedLang);
                    Timber.d("Getting faqs from internet.");
                    //Cache these results
                    if (result != null && result.size() > 0) {
                        Gson gsonInstance = new Gson();

                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString(KEY_CACHE_RESULT, gsonInstance.toJson(result));
                        editor.putLong(KEY_CACHE_TIME, System.currentTimeMillis());
                        editor.putString(KEY_CACHE_LANGUAGE, selectedLang);
                        editor.apply();
                        Timber.d("Caching faqs for the language %s", selectedLang);
                    }
                } catch (Exception e) {
                    Timber.e(e.toString());
                    // If readData throws, result still holds any cache parsed above, so a stale
                    // list is shown in preference to an empty one.
                    if (result == null) {
                        result = new ArrayList<>();
                    }
                }
            } else if (result == null) {
                result = new ArrayList<>();
            }
            return result;
        }
    }

    public void onDestroy() {
        // Only the task started most recently is cancelled.
        if (loaderTask != null) loaderTask.cancel(true);
        super.onDestroy();
    }
}
