/*
 * Runs the main screen, which shows WhatsApp's status and version, hosts three tabbed pages, and
 * puts a download behind an interstitial ad and the storage permission. onCreate wires the tabs,
 * ads and buttons. onResume redraws the version text and starts FindUpdateService unless it is
 * already running. startRefreshing and onDataRefreshed come in through OnDataRefreshedListener:
 * they show or hide the progress bar and redraw the text. The download button's interstitial ends
 * either in an "up to date" toast or in requestStoragePermission. The selected tab is saved in
 * onPause and restored in onStart.
 */
package com.obvotec.ontime;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ShareEvent;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.sybefen.ads.AdManager;
import com.sybefen.generics.moreapps.MoreAppsFragmentBase;
import com.obvotec.ontime.fragments.FAQFragment;
import com.obvotec.ontime.fragments.HomeFragment;
import com.obvotec.ontime.fragments.MoreAppFragment;
import com.obvotec.ontime.preferences.HandleSharePref;
import com.obvotec.ontime.preferences.SystemConfiguration;
import com.obvotec.ontime.services.FindUpdateService;
import com.obvotec.ontime.utils.HapticTouchListener;
import com.obvotec.ontime.utils.Utils;

import timber.log.Timber;

public class MainActivity extends AppCompatActivity
        implements OnDataRefreshedListener, FAQFragment.OnFaqClickedListener, HomeFragment.OnInfoItemListener {

    @SuppressWarnings("unused")
    private final String logTag = "MainActivity";

    private ImageView downloadButton;
    private TextView versionText;
    private TextView statusText;
    /**
     * The three fragment fields are created lazily by SectionsPagerAdapter.getItem, so each page
     * reuses one instance while this activity lives.
     */
    private HomeFragment homeFragment;
    private FAQFragment faqFragment;
    private MoreAppsFragmentBase moreAppFragment;
    private ProgressBar versionProgressBar;
    private TabLayout tabLayout;

    /**
     * Supplies the point values passed to displayInterstitial: secondary for info clicks, tertiary
     * for FAQ and up-to-date clicks, critical for downloads.
     */
    private FirebaseRemoteConfig remoteConfig;

    /**
     * Holds the update-available flag that refreshVersionInfo writes and the download click
     * handler reads.
     */
    protected SystemConfiguration conf;

    private AdManager adManager;

    /**
     * Downloads at once when write access is already granted. Otherwise it asks with request code
     * 5, and the download then starts only from onRequestPermissionsResult, on a grant.
     */
    private void requestStoragePermission() {

        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                // The app name is formatted into the explanation text shown before asking again.
                String explainer = getString(R.string.txt_permission_write_external_storage, getString(R.string.app_name));
                // Show an explanation to the user, then request the permission again.
                Toast.makeText(this, explainer, Toast.LENGTH_SHORT).show();
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 5);
            } else {

                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 5);
            }
        } else {
            Utils.downloadVersion(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 5 is the storage permission that requestStoragePermission asks for.
        if (requestCode == 5 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Utils.downloadVersion(this);
        }
    }

    /**
     * The alarm is scheduled only while the first-launch flag is still set, and clearing the flag
     * keeps later launches from scheduling it again. The version lookup at the end runs on every
     * launch.
     */
    private void initFirstLaunch() {

        // Se ejecuta sólo la primera vez que se instala la aplicación.
        if (HandleSharePref.getFirstTimeLaunched(this)) {

            // Programa la alarma de chequeo de nueva versión
            Utils.scheduleAlarm(this);

            // Marcar que ya no es el primer arranque
            HandleSharePref.saveFirstTimeLaunched(this, false);
        }

        //Necesario para settear version en las Shared Preferences
        Utils.getWhatsAppVersionName(this);
    }

    /**
     * Matches running services by FindUpdateService's class name, so onResume does not start a
     * second check while one is running. It returns false when no match is found.
     */
    private boolean isUpdateServiceRunning() {

        boolean update = false;

        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        // Integer.MAX_VALUE puts no cap on how many running services are listed.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (FindUpdateService.class.getName().equals(service.service.getClassName())) {
                Timber.d("UpdateService is running...");
                update = true;
                break;
            }
        }
        return update;
    }

    /**
     * Saves the update flag and fills both status views. When WhatsApp is missing it shows the
     * download label and the beta version; otherwise the shown version comes from comparing the
     * local version with the store and beta versions.
     */
    private void refreshVersionInfo() {

        // Comprobar si hay una actualizacion disponible.
        boolean updated = Utils.updateStatus(this);
        Timber.d("Update available ? %b", updated);

        // Guardar el estado en la configuración
        conf.setUpdateAvailable(updated);

        // Verificar si whatsapp está instalada en el dispositivo. Si no lo está
        // mostrar el texto de descarga
        if (!Utils.isWhatsappInstalled("com.whatsapp", getApplicationContext())) {

            statusText.setText(getString(R.string.download));
            versionText.setText(HandleSharePref.getWhatsAppBetaVersion(this));
        } else // WhatsApp está instalada
        {
            // The status label follows the same flag that was just saved to conf.
            statusText.setText(updated ? R.string.txt_whatsapp_available : R.string.txt_updated);
            String localVersion = HandleSharePref.getWhatsAppLocalVersion(this);
            String gpVersion = HandleSharePref.getWhatsAppGooglePlayVersion(this);
            String betaVersion = HandleSharePref.getWhatsAppBetaVersion(this);

            boolean local = Utils.compareVersions(localVersion, gpVersion);
            boolean beta = Utils.compareVersions(localVersion, betaVersion);

            // local and beta hold compareVersions(localVersion, store) and
            // compareVersions(localVersion, beta). If only one is true, that other version is
            // shown, e.g. local=true, beta=false shows the store version. If both are true, a
            // third comparison picks between store and beta. If both are false, the local version
            // stays.
            if (local && !beta)
                versionText.setText(HandleSharePref.getWhatsAppGooglePlayVersion(this));
            else if (beta && !local)
                versionText.setText(HandleSharePref.getWhatsAppBetaVersion(this));
            else if (local) {
                if (Utils.compareVersions(gpVersion, betaVersion))
                    versionText.setText(betaVersion);
                else
                    versionText.setText(gpVersion);
            }
            else versionText.setText(localVersion);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDataRefreshed() {
        // Hides the indicator that startRefreshing showed, then redraws with the freshly stored
        // versions.
        versionProgressBar.setVisibility(View.INVISIBLE);
        refreshVersionInfo();
    }

    @Override
    public void startRefreshing() {
        versionProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Sets up interstitial and native units, the native one placed in R.id.native_container.
     * onCreate calls this after setContentView.
     */
    private void initAds(){

        adManager = new AdManager.AdManagerBuilder(this)
                .enableInterstitialsWithUnitId(R.string.id_add_interstitial)
                .enableNativeOnView(R.id.native_container, R.string.NATIVE_SMALL_UNIT_ID)
                .build();

        // Lanza la inicialización de los anuncios
        adManager.initializeAds();
    }

    @Override
    public void onInfoViewClick(AdManager.InterstitialAction action) {
        // The remote point value weights this interstitial, and the given action is passed along
        // with it.
        adManager.displayInterstitial(remoteConfig.getDouble("ads_secondary_action_points"), action);
    }

    @Override
    public void onFaqClick(AdManager.InterstitialAction action) {
        adManager.displayInterstitial(remoteConfig.getDouble("ads_tertiary_action_points"), action);
    }

    /**
     * A {@link FragmentStatePagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        private Context appContext;
        private int fragmentCount;

        /**
         * fragmentCount is the tab count from onCreate, three, so positions 0 to 2 map to the FAQ,
         * home and more-apps pages.
         */
        public SectionsPagerAdapter(FragmentManager fm, int fragmentCount, Context context) {
            super(fm);
            this.fragmentCount = fragmentCount;
            // Only the application context is kept, for title lookups.
            appContext = context.getApplicationContext();
        }

        /**
         * Positions 0 and 1 give FAQ and home. Any other position gets the more-apps page. The
         * instance is stored on the activity, so repeated calls return the same fragment.
         */
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            Fragment fragment;
            switch (position) {
                case 0:
                    if (faqFragment == null) {
                        faqFragment = new FAQFragment();
                    }
                    fragment = faqFragment;
                    break;
                case 1:
                    if (homeFragment == null) {
                        homeFragment = new HomeFragment();
                    }
                    fragment = homeFragment;
                    break;
                default:
                    if (moreAppFragment == null) {
                        moreAppFragment = new MoreAppFragment();
                    }
                    fragment = moreAppFragment;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return fragmentCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Stays null for any position outside 0 to 2.
            String title = null;
            switch (position) {
                case 0:
                    title = appContext.getString(R.string.title_section_faq);
                    break;
                case 1:
                    title = appContext.getString(R.string.title_section_home);
                    break;
                case 2:
                    title = appContext.getString(R.string.title_section_complements);
                    break;
            }
            return title;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Sets a one-time tag with the class's simple name.
        Timber.tag(this.getClass().getSimpleName());
        setContentView(R.layout.activity_main);

        // Inicializar la configuracion de la aplicación
        conf = SystemConfiguration.getInstance(this);

        //Set Language
        conf.changeApplicationLanguage();

        //Remote database singleton
        remoteConfig = FirebaseRemoteConfig.getInstance();

        // Inicialización de anuncios
        initAds();

        // Set up the tabs and the ViewPager with the sections adapter.
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // Tabs are added in the adapter's position order, so a tab's index equals its page index.
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.title_section_faq)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.title_section_home)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.title_section_complements)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        final ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        final SectionsPagerAdapter adapter = new SectionsPagerAdapter
                (getSupportFragmentManager(), tabLayout.getTabCount(), this);
        viewPager.setAdapter(adapter);

        // Moves the tab strip when pages are swiped; the listener below does the reverse for tab
        // taps.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // These views must be bound here, because onResume calls refreshVersionInfo, which writes
        // to them.
        versionProgressBar = (ProgressBar) findViewById(R.id.pb_version_checking_indicator);
        statusText = (TextView) findViewById(R.id.txt_main_whatsapp_download_status);
        versionText = (TextView) findViewById(R.id.txt_main_whatsapp_download_version);

        //Primera vez que se instala la Aplicación
        initFirstLaunch();

        // Muestra la descripción del botón al mantenerlo pulsado.
        View.OnLongClickListener longPressListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                Toast.makeText(MainActivity.this, v.getContentDescription(), Toast.LENGTH_SHORT).show();
                return true;
            }
        };

        // Settings button code
        ImageButton settingsButton = (ImageButton) findViewById(R.id.btn_main_settings);
        settingsButton.setHapticFeedbackEnabled(true);
        // Each button plays a keyboard-tap haptic on touch.
        settingsButton.setOnTouchListener(new HapticTouchListener(HapticFeedbackConstants.KEYBOARD_TAP));
        settingsButton.setOnLongClickListener(longPressListener);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, EditPreferences.class));
            }
        });

        // Share button code
        ImageButton shareButton = (ImageButton) findViewById(R.id.btn_main_share);
        shareButton.setHapticFeedbackEnabled(true);
        shareButton.setOnTouchListener(new HapticTouchListener(HapticFeedbackConstants.KEYBOARD_TAP));
        shareButton.setOnLongClickListener(longPressListener);
        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Shares the store link as plain text through a chooser, with the share subject as
                // EXTRA_SUBJECT.
                String url = SystemConfiguration.getInstance(MainActivity.this).getMarketLink();

                String message = MainActivity.this.getString(R.string.txt_share_subject);

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, url);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, message);
                startActivity(Intent.createChooser(shareIntent, MainActivity.this.getString(R.string.txt_share_with_title)));

                // Records the share with method and content type labels.
                Answers.getInstance().logShare(new ShareEvent()
                        .putMethod("Menu-Share")
                        .putContentType("google-play-url"));
            }
        });

        // Download button code
        downloadButton = (ImageView) findViewById(R.id.btn_main_download);
        downloadButton.setHapticFeedbackEnabled(true);
        downloadButton.setOnTouchListener(new HapticTouchListener(HapticFeedbackConstants.KEYBOARD_TAP));
        downloadButton.setOnLongClickListener(longPressListener);
        downloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Counts as up to date only when WhatsApp is installed and the saved flag shows no
                // update. A missing app or a pending update takes the download path, weighted by
                // the critical points.
                if (Utils.isWhatsappInstalled("com.whatsapp", MainActivity.this.getApplicationContext()) && !conf.isUpdateAvailable()) {

                    AdManager.InterstitialAction actionUpToDate = new AdManager.InterstitialAction() {
                        @Override
                        public void doAfterInterstitialAction() {
                            Toast.makeText(MainActivity.this, R.string.error_up_to_date, Toast.LENGTH_LONG).show();
                        }
                    };

                    // Display interstitial, then tell the user it is up to date
                    adManager.displayInterstitial(remoteConfig.getDouble("ads_tertiary_action_points"), actionUpToDate);
                } else {

                    AdManager.InterstitialAction actionRequestDownload = new AdManager.InterstitialAction() {
                        @Override
                        public void doAfterInterstitialAction() {
                            requestStoragePermission();
                        }
                    };

                    // Display interstitial, then start the download
                    adManager.displayInterstitial(remoteConfig.getDouble("ads_critical_action_points"), actionRequestDownload);
                }
            }
        });
    }

    /**
     * The tab index saved in onPause is restored here, and selecting it moves the pager through
     * the tab listener. It must lie in 0 to 2, since getTabAt returns null outside that range.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Restore the last selected tab.
        tabLayout.getTabAt(HandleSharePref.getLastSelectedTab(this)).select();
    }

    /**
     * Redraws the status first, then starts the update check only when isUpdateServiceRunning
     * finds no running instance.
     */
    @Override
    protected void onResume() {

        //Refrescar el estado de actualización
        refreshVersionInfo();

        if (!isUpdateServiceRunning()){
            // Chequear si existe una nueva versión Google Play
            Intent updateCheck = new Intent(getApplicationContext(), FindUpdateService.class);
            getApplicationContext().startService(updateCheck);
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        // Stores the current tab before pausing, for onStart to restore.
        HandleSharePref.saveLastSelectedTab(this, tabLayout.getSelectedTabPosition());
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
