/*
 * Static helpers that track the com.whatsapp package. They read the installed version from the
 * package manager, scrape the newest release from the Play Store page and from an APK mirror feed,
 * and keep every result in HandleSharePref. whatsAppBetaVersion and googlePlayVersion fill in the
 * stored remote versions. latestVersion and updateStatus then compare those with compareVersions
 * and store which source is newest and whether an update exists. downloadVersion acts on those
 * stored flags, so the fetch and compare steps must run before it. Alongside these are a repeating
 * alarm that fires MyStartServiceReceiver, a local result broadcast, and small file, network and
 * time-of-day checks.
 */
package com.obvotec.ontime.utils;

import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.obvotec.ontime.R;
import com.obvotec.ontime.dialogs.InfoDialogFragment;
import com.obvotec.ontime.preferences.HandleSharePref;
import com.obvotec.ontime.receivers.MyStartServiceReceiver;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import timber.log.Timber;

public class Utils {

    static {
        Timber.tag(Utils.class.getSimpleName());
    }

    /**
     * Schedules a repeating wake-up alarm that broadcasts to MyStartServiceReceiver, spaced by the
     * stored notification interval in days. The first trigger is counted from the last stored fire
     * time, so calling this again does not restart the countdown. With an interval of 2, both the
     * first delay and the period are 2 × 86,400,000 = 172,800,000 ms. The PendingIntent has the
     * same target and request code 0 on every call, so a new call replaces the alarm set before.
     */
    public static void scheduleAlarm(Context mContext) {
        // Construct an intent that will execute the MyStartServiceReceiver
        // Create a PendingIntent to be triggered when the alarm goes off
        AlarmManager manager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        Intent intentToFire = new Intent(mContext, MyStartServiceReceiver.class);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(mContext, 0, intentToFire, PendingIntent.FLAG_UPDATE_CURRENT);

        long timeOfLastFired = HandleSharePref.getLastNotificationTime(mContext);

        //if is the first time (install) start counting from now
        if(timeOfLastFired == -1L){
            timeOfLastFired = System.currentTimeMillis();
            HandleSharePref.setLastNotificationTime(mContext, timeOfLastFired);
        }

        //setRepeating() lets you specify a precise custom interval.
        manager.setRepeating(AlarmManager.RTC_WAKEUP,
                timeOfLastFired + (long) ((HandleSharePref.getNotificationInterval(mContext) * AlarmManager.INTERVAL_DAY)),
                (long) ((HandleSharePref.getNotificationInterval(mContext) * AlarmManager.INTERVAL_DAY)),
                alarmIntent);
    }

    /**
     * Returns the installed versionName, or "-1" when the package is absent. Only on success does
     * it also cache the name and the last update time in preferences.
     */
    public static String getWhatsAppVersionName(Context mContext){
        String whatsAppVersion = "-1";

        try {
            //Obtenir el nom de la versio
            whatsAppVersion = mContext.getPackageManager().getPackageInfo("com.whatsapp", 0).versionName;
            HandleSharePref.saveWhatsAppLocalVersion(mContext, whatsAppVersion);
            HandleSharePref.saveWhatsAppLocalUpdatedDate(mContext, mContext.getPackageManager().getPackageInfo("com.whatsapp", 0).lastUpdateTime);

        } catch (PackageManager.NameNotFoundException e) {
            Timber.e(e.toString());
        }
        return whatsAppVersion;

    }

    /**
     * Returns four strings: first install time and last update time in epoch ms, then versionName,
     * then versionCode. When the package is missing the first lookup throws, so all four slots
     * keep "-".
     */
    public static String[] getWhatsAppVersionData(Context mContext){
        String[] whatsAppVersionData = {"-","-","-","-"};
        try {
            whatsAppVersionData[0] = String.valueOf(mContext.getPackageManager().getPackageInfo("com.whatsapp", 0).firstInstallTime);
            whatsAppVersionData[1] = String.valueOf(mContext.getPackageManager().getPackageInfo("com.whatsapp", 0).lastUpdateTime);
            whatsAppVersionData[2] = mContext.getPackageManager().getPackageInfo("com.whatsapp", 0).versionName;
            whatsAppVersionData[3] = String.valueOf(mContext.getPackageManager().getPackageInfo("com.whatsapp", 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Timber.e(e.toString());
        }

        return whatsAppVersionData;
    }

    /**
     * Si la versio remota fos major retornara TRUE,
     * en canvi si es es d'igual o de menor valor retornara FALSE.
     * @param local la versio instalada al telefon
     * @param remote la versio a comprobar amb l'instalada
     * @return true si remote > local
     */
    public static boolean compareVersions(String local, String remote){
        boolean isRemoteMajor = false;
        StringBuilder stringOutLocal = new StringBuilder();
        StringBuilder stringOutRemote = new StringBuilder();


        // Both strings are reduced to digits and dots, so "2.18.99 beta" becomes "2.18.99". local
        // and remote must be non-null, because length() runs outside the try.
        for (int i = 0; i < local.length(); i++) {
            if(Character.isDigit(local.charAt(i)) || local.charAt(i) == '.'){
                stringOutLocal.append(local.charAt(i));
            }
        }

        for (int i = 0; i < remote.length(); i++) {
            if(Character.isDigit(remote.charAt(i)) || remote.charAt(i) == '.'){
                stringOutRemote.append(remote.charAt(i));
            }
        }

        // Compare part by part, as numbers; a missing or empty part counts as 0
        String[] partsLocal = stringOutLocal.toString().split("\\.");
        String[] partsRemote = stringOutRemote.toString().split("\\.");
        Timber.d("INSTALLED VERSION " + stringOutLocal.toString());
        Timber.d("REMOTE VERSION " + stringOutRemote.toString());
        try {
            for (int i = 0; i < Math.max(partsLocal.length, partsRemote.length); i++) {
                // Prefixing "0" makes a missing or empty part parse as 0 and leaves other parts
                // unchanged, e.g. "018" is 18. The first unequal part decides: local 2.18.100
                // against remote 2.18.99 stops at index 2 with 99 < 100 and gives false. 2.18
                // against 2.18.0 never differs, so it also gives false.
                long partLocal = Long.parseLong("0" + (i < partsLocal.length ? partsLocal[i] : ""));
                long partRemote = Long.parseLong("0" + (i < partsRemote.length ? partsRemote[i] : ""));
                if(partRemote != partLocal){
                    isRemoteMajor = partRemote > partLocal;
                    break;
                }
            }
        }catch (Exception ex){
            // A part too long for a long throws NumberFormatException. That point is only reached
            // while all earlier parts were equal, so the result stays false.
            Timber.e(ex.toString());
        }
        return isRemoteMajor;
    }

    //Comprobar quina es l'ultima versio
    public static void latestVersion(Context mContext){
        // Picks the newer of the two stored remote versions and stores its digits-and-dots form,
        // plus which source won. compareVersions(beta, play) is true only when Play is strictly
        // newer, so a tie goes to beta: beta 2.18.100 and Play 2.18.100 store "2.18.100" with the
        // flag false. downloadVersion and downloadWhatsAppBeta read these two values.
        String whatsAppBeta = HandleSharePref.getWhatsAppBetaVersion(mContext);
        String whatsAppGooglePlay = HandleSharePref.getWhatsAppGooglePlayVersion(mContext);
        StringBuilder outOnlyNumbers = new StringBuilder();

        //Si la versio de Google Play es mes recent que la beta
        if(compareVersions(whatsAppBeta, whatsAppGooglePlay)){
            // Extreiem els numeros i punts de la cadena
            for (int i = 0; i < whatsAppGooglePlay.length(); i++) {
                char tmpChar = whatsAppGooglePlay.charAt(i);
                if(Character.isDigit(tmpChar) || tmpChar == '.') outOnlyNumbers.append(tmpChar);
            }
            HandleSharePref.saveGooglePlayIsLatest(mContext, true);

        }else{
            // Extreiem els numeros i punts de la cadena
            for (int i = 0; i < whatsAppBeta.length(); i++) {
                char tmpChar = whatsAppBeta.charAt(i);
                if(Character.isDigit(tmpChar) || tmpChar == '.') outOnlyNumbers.append(tmpChar);
            }
            HandleSharePref.saveGooglePlayIsLatest(mContext, false);
        }
        HandleSharePref.saveLatestVersionAvailable(mContext, outOnlyNumbers.toString());
    }

    /**
     * Compares the cached installed version with each stored remote version, saves both results,
     * and returns true when either remote source is strictly newer. It only reads preferences, so
     * getWhatsAppVersionName and the two fetch methods must have stored their values first.
     */
    public static boolean updateStatus(Context mContext){
        String installedVersion = HandleSharePref.getWhatsAppLocalVersion(mContext);
        String whatsAppGooglePlay = HandleSharePref.getWhatsAppGooglePlayVersion(mContext);
        String whatsAppBeta = HandleSharePref.getWhatsAppBetaVersion(mContext);

        boolean resultLocalVsGooglePlay = compareVersions(installedVersion, whatsAppGooglePlay);
        boolean resultLocalVsBeta = compareVersions(installedVersion, whatsAppBeta);

        HandleSharePref.saveLocalVsGooglePlay(mContext, resultLocalVsGooglePlay);
        HandleSharePref.saveLocalVsWhatsAppCom(mContext, resultLocalVsBeta);

        return resultLocalVsGooglePlay || resultLocalVsBeta;
    }

    //Descarregar la ultima versio
    public static void downloadVersion(final FragmentActivity ctx) {

        // The flag saved by latestVersion picks the route. When Play holds the newest version the
        // store opens; otherwise a warning dialog appears, and accepting it starts the mirror
        // download.
        if(HandleSharePref.getGooglePlayIsLatest(ctx)){
            Utils.launchGooglePlay(ctx);
        }else{

            final InfoDialogFragment infoDialog = new InfoDialogFragment();
            infoDialog.setOnAcceptDialogListener(new InfoDialogFragment.OnAcceptDialogListener() {
                @Override
                public void onAccept() {

                    Utils.downloadWhatsAppBeta(ctx);
                    Toast.makeText(ctx, R.string.txt_download_info, Toast.LENGTH_SHORT).show();
                }
            });
            infoDialog.setTitle(ctx.getString(R.string.txt_warning_title));
            infoDialog.setText(ctx.getString(R.string.txt_warning_text));

            // commitAllowingStateLoss lets the dialog be added even after the activity saved its
            // state; a dialog added then may be lost when the activity is recreated.
            ctx.getSupportFragmentManager().beginTransaction().add(infoDialog, InfoDialogFragment.class.getName()).commitAllowingStateLoss();


        }
    }

    private static void downloadWhatsAppBeta(Context mContext){

        // The id was saved by whatsAppBetaVersion from the feed item's guid. It is URL-encoded
        // before being appended to the download endpoint.
        String downloadId = HandleSharePref.getWhatsAppBetaDownloadUrl(mContext);

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse("https://www.apkmirror.com/wp-content/themes/APKMirror/download.php?id=" + Uri.encode(downloadId)));

        Timber.d("WhatsApp %s", HandleSharePref.getLatestVersionAvailable(mContext));

        // The file is named after the version saved by latestVersion and placed in a subfolder of
        // the public Downloads directory.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "WhatsNewsApp" + File.separator + "WhatsApp " + HandleSharePref.getLatestVersionAvailable(mContext));

        if(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).exists()){
            //check if folder exists, if not exists, create one

            File customFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "WhatsNewsApp");
            // Direct children of an existing folder are deleted first, so only the newest download
            // is kept there.
            if(customFolder.exists()){
                Timber.d("Folder exists, so delete its content before download a new file");
                deleteFolderFiles(customFolder);
            }else{
                Timber.d("The folder does not exists, so we should create it.");
                customFolder.mkdir();
            }

            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);

            downloadManager.enqueue(request);

        }else{
            // When the public Downloads directory is missing, nothing is enqueued and the caller
            // gets no signal beyond this log.
            Timber.w("Public Download Directory does not exists");
        }
    }

    // Deletes the file, or the folder with all its content.
    public static boolean deleteFolder(File target) {
        // Children are removed depth first, so each directory is already empty when its own delete
        // runs. The returned value reflects only the top-level delete.
        if (target.isDirectory()) {
            File[] children = target.listFiles();
            for (File aChildren : children) {
                deleteFolder(aChildren);
            }
        }
        return target.delete();
    }

    /**
     * Deletes only the direct children of a directory and ignores each delete's result, so a
     * non-empty subdirectory stays. Returns true whenever target is a directory, and false
     * otherwise, including when it does not exist.
     */
    public static boolean deleteFolderFiles(File target) {
        boolean result = false;
        if (target.isDirectory()) {
            File[] children = target.listFiles();
            for (File aChildren : children) {
                aChildren.delete();
            }
            result = true;
        }

        return result;
    }

    public static void launchGooglePlay(Context context){
        try {
            // The market: scheme opens the store app. If no activity handles it, the same details
            // page is opened through its web address instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.whatsapp")));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp")));
        }
    }

    /**
     * Retrieves the current WhatsApp version available at apkmirror.com.
     * @return the version name, or an empty string on failure
     */
    public static String whatsAppBetaVersion(Context mContext){
        // This is a blocking network call with a 30 s timeout, so it must run off the main thread.
        // Only the first feed item is read. All four values are saved after every lookup and the
        // date parse have succeeded, so any failure leaves the previously stored values as they
        // were.
        Timber.d("Updating WhatsAppWebVersion");
        String whatsAppWebVersionString = "";
        Date versionDate = null;
        try {
            Document doc =  Jsoup.connect("https://www.apkmirror.com/apk/whatsapp-inc/whatsapp/variant-%7B%22arches_slug%22%3A%5B%22armeabi%22%2C%22armeabi-v7a%22%2C%22mips%22%2C%22x86%22%5D%7D/feed/")
                    .timeout(30000)
                    .get();

            Elements links = doc.select("item");
            String versionNameWebWhatsApp = links.get(0).select("title").get(0).ownText();
            // pubDate uses the RFC 822 layout. Locale.ENGLISH keeps day and month names parseable
            // on devices set to other languages.
            SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);

            String dateString = links.get(0).select("pubDate").get(0).ownText().trim();

            // split takes a regex in which ? makes the slash optional, so the text is cut at the
            // first "p=" and [1] is what follows it. A guid without "p=" throws here and lands in
            // the catch.
            String downloadUrl = links.get(0).select("guid").get(0).ownText().split("/?p=")[1];

            Timber.d("Download url = %s", downloadUrl);

            // Removes the literal prefix and any parenthesized text, matching greedily up to the
            // last ')'. A title "WhatsApp Messenger 2.18.100 (arm)" leaves "2.18.100 ";
            // compareVersions ignores the trailing space.
            whatsAppWebVersionString = versionNameWebWhatsApp.replaceAll("WhatsApp Messenger |\\(.*\\)", "");

            Timber.d("String date : %s", dateString);

            versionDate = sdf.parse(dateString);

            Timber.d("Getting WhatsappWebVersion : %s", whatsAppWebVersionString);

            //Guardar els resultats
            HandleSharePref.saveWhatsAppBetaVersion(mContext, whatsAppWebVersionString);
            HandleSharePref.saveWhatsAppBetaVersionDate(mContext, versionDate.getTime());
            HandleSharePref.saveWhatsAppBetaDownloadUrl(mContext, downloadUrl);
            HandleSharePref.saveWhatsAppLastCheck(mContext, System.currentTimeMillis());
        }catch (Exception e){
            Timber.e(e.toString());
            // Any failure, from the network to a missing element or an unparseable date, makes the
            // method return an empty string.
            whatsAppWebVersionString = "";
        }
        return whatsAppWebVersionString;
    }

    /**
     * Retrieves the current WhatsApp version available at GooglePlay
     * @return the actual Currentversion
     */
    public static String googlePlayVersion(Context mContext) {
        String currentVersionString = "";
        try {
            // Fetches the store page in the device language, synchronously with a 30 s timeout, so
            // this must also run off the main thread.
            Document doc = Jsoup.connect("https://play.google.com/store/apps/details?id=com.whatsapp&hl=" + Locale.getDefault().getLanguage())
                    .timeout(30000)
                    .get();
            // first() gives null when the selector matches nothing. A changed page layout
            // therefore throws here, and the catch returns an empty string without saving or
            // broadcasting.
            currentVersionString = doc.select("div[itemprop=softwareVersion]").first().ownText();

            String gPlayCurrentVersionDate = doc.select("div[itemprop=datePublished]").first().ownText();
            // Each recent-change block becomes one string in a JSON array, which is stored in its
            // text form; when there are no blocks, "[]" is stored.
            Elements releaseNotes = doc.select("div[class=recent-change]");

            JSONArray whatsNewArray = new JSONArray();
            for (Element releaseNote : releaseNotes) {
                whatsNewArray.put(releaseNote.text());
            }

            Timber.d(currentVersionString);
            //Guardar el resultat
            HandleSharePref.saveWhatsAppGooglePlayWhatsNew(mContext, whatsNewArray.toString());
            HandleSharePref.saveWhatsAppGooglePlayVersion(mContext, currentVersionString);
            // The publish date is stored as the page shows it, unparsed, unlike the feed date,
            // which is kept in epoch ms.
            HandleSharePref.saveWhatsAppGooglePlayUpdatedDate(mContext, gPlayCurrentVersionDate);
            // The broadcast is sent only after all the saves, so listeners can read the new values
            // at once.
            sendResult(mContext, "WHATS_APP_GOOGLE_PLAY_VERS");
        } catch (Exception e) {
            Timber.d(e.getMessage());
            currentVersionString = "";
        }
        return currentVersionString;
    }

    //Envia un resultat de request (if it's a service)
    public static void sendResult(Context mContext, String message) {
        // The intent goes through LocalBroadcastManager, so only receivers registered in this
        // process for this action see it. The "extra" key is left out when the message is null.
        Intent intent = new Intent("com.whatsapp.update.service.REQUEST_PROCESSED");
        if(message != null){
            intent.putExtra("extra", message);
        }
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Works for any package name passed in: true when the package manager knows the package, false
     * on NameNotFoundException.
     */
    public static boolean isWhatsappInstalled(String packagename, Context context) {

        PackageManager pm = context.getPackageManager();
        boolean isInstalled;
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            isInstalled = true;

        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }
        return isInstalled;
    }

    public static boolean isNetworkAvailable(Context mContext) {

        ConnectivityManager connectivityManager
                = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network means there is no connection at all.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Returns true when the timestamp's hour, in the default time zone, is at or after startHour
     * or before endHour, which is a window that wraps past midnight. With 22 and 7, 23:00 and
     * 03:00 are inside and 12:00 is outside.
     */
    public static boolean isInTheRange(long currentTimeMillis, int startHour, int endHour){

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(currentTimeMillis);
        int mHour = cal.get(Calendar.HOUR_OF_DAY);

        boolean result = mHour >= startHour || (mHour >= 0 && mHour < endHour);
        Timber.d("Is between %d and %d ? %b", startHour, endHour, result);
        return result;
    }
}
