/*
 * Downloads a FAQ index page for a given language code with Jsoup and turns the matching links
 * into FaqItem entries of absolute URL and trimmed text. The loader keeps no state. readData
 * blocks on the network and passes IOException to the caller, so it has to run off the main
 * thread.
 */
package com.obvotec.ontime.remote;

import com.obvotec.ontime.utils.FaqItem;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import timber.log.Timber;

public class FAQDataLoader {
    private static FAQDataLoader instance;

    private FAQDataLoader() {
    }

    public static FAQDataLoader getInstance() {
        if (instance == null)
            instance = new FAQDataLoader();
        return instance;
    }

    public ArrayList<FaqItem> readData(String language) throws IOException {
        ArrayList<FaqItem> items = new ArrayList<>();

        String fullUrl = "http://www.whatsapp.com/faq/?forum=android&l=" + language;
        Timber.d("Url: %s", fullUrl);
        // Waits at most 30 seconds, given as 30 * 1000 milliseconds.
        Document doc = Jsoup.connect(fullUrl).timeout(30 * 1000).get();
        Elements links = doc.select("a[href]");
        Timber.d("Language : %s", language);
        for (Element link : links) {
            // abs:href resolves relative links against the page URL. Only absolute links matching
            // the host, /faq/, an optional word segment, android and a numeric id are kept, in
            // page order, with duplicates left in.
            if (link.attr("abs:href").matches("https?:\\/\\/www\\.whatsapp\\.com\\/faq\\/\\w*\\/?android\\/\\d*")) {
                FaqItem item = new FaqItem(link.attr("abs:href"), link.text().trim());
                items.add(item);
            }
        }
        return items;
    }

}
