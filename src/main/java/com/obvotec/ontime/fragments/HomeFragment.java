/*
 * Shows three version rows (the locally installed app, the store release and the beta release),
 * each with a version and a date read from shared preferences, and opens an info dialog when a row
 * is tapped. On every resume a RefreshTask runs the version lookups off the main thread, tells the
 * host activity when it starts and ends, and then rereads all three rows. The host activity must
 * implement OnInfoItemListener, and the task also casts it to OnDataRefreshedListener. Taps on a
 * row layout go through the host's interstitial callback before the dialog opens, while taps on
 * the image buttons open it at once. Dialog types 0, 1 and 2 stand for the installed, store and
 * beta rows.
 */
package com.obvotec.ontime.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sybefen.ads.AdManager;
import com.obvotec.ontime.OnDataRefreshedListener;
import com.obvotec.ontime.R;
import com.obvotec.ontime.dialogs.InfoDialogFragment;
import com.obvotec.ontime.preferences.HandleSharePref;
import com.obvotec.ontime.utils.BaseCustomLoaderTask;
import com.obvotec.ontime.utils.HapticTouchListener;
import com.obvotec.ontime.utils.Utils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

import timber.log.Timber;

public class HomeFragment extends Fragment {
    /*
     * Log tag for class
     */
    private final String logTag = "OnTimeFragment";

    /**
     * Version labels for the installed, store and beta rows. They stay null until onCreateView
     * runs, so the update methods must not run before then.
     */
    private TextView installedVersionText, playStoreVersionText, betaVersionText;
    /**
     * Date labels matching the version labels above, in the same installed, store and beta order.
     */
    private TextView installedDateText, playStoreDateText, betaDateText;
    /**
     * Holds only the task started by the most recent onResume, which is the one onDestroy cancels.
     */
    private RefreshTask loadTask;
    /**
     * Host activity, taken in onAttach. Row-layout clicks depend on it to run the interstitial and
     * then call back.
     */
    private OnInfoItemListener infoItemListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast is checked here so that a host missing the interface fails as soon as it
        // attaches, not later on the first row click.
        if (context instanceof OnInfoItemListener) {
            infoItemListener = (OnInfoItemListener) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement HomeFragment.OnInfoItemListener");
        }

    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Rereads the stored values each time the page becomes visible. The activity check skips
        // calls made before attach or after detach, because the preference reads need a Context.
        if (getActivity() != null && isVisibleToUser) {
            updateInstalledView();
            updatePlayStoreView();
            updateBetaView();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        installedVersionText = (TextView) rootView.findViewById(R.id.txt_on_time_version_installed);
        playStoreVersionText = (TextView) rootView.findViewById(R.id.txt_on_time_version_play_store);
        betaVersionText = (TextView) rootView.findViewById(R.id.txt_on_time_version_whatsapp);

        installedDateText = (TextView) rootView.findViewById(R.id.txt_on_time_date_installed);
        playStoreDateText = (TextView) rootView.findViewById(R.id.txt_on_time_date_play_store);
        betaDateText = (TextView) rootView.findViewById(R.id.txt_on_time_date_whatsapp);

        View installedLayout = rootView.findViewById(R.id.layout_on_time_version_installed);
        installedLayout.setHapticFeedbackEnabled(true);
        installedLayout.setOnTouchListener(new HapticTouchListener(HapticFeedbackConstants.KEYBOARD_TAP));
        // The dialog opens only if the host calls doAfterInterstitialAction. The delayed post lets
        // the interstitial finish before the dialog shows, and isAdded() stops showInfoDialog from
        // running on a fragment that has been detached in the meantime.
        installedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                infoItemListener.onInfoViewClick(new AdManager.InterstitialAction() {
                    @Override
                    public void doAfterInterstitialAction() {
                        // A Handler built with no arguments uses the looper of the calling thread,
                        // so the Runnable runs on the main thread where the click was delivered.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) showInfoDialog(0);
                            }
                        }, 200);
                    }
                });

            }
        });


        View playStoreLayout = rootView.findViewById(R.id.layout_on_time_version_play_store);
        playStoreLayout.setHapticFeedbackEnabled(true);
        playStoreLayout.setOnTouchListener(new HapticTouchListener(HapticFeedbackConstants.KEYBOARD_TAP));
        playStoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                infoItemListener.onInfoViewClick(new AdManager.InterstitialAction() {
                    @Override
                    public void doAfterInterstitialAction() {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) showInfoDialog(1);
                            }
                        }, 200);
                    }
                });
            }
        });

        View whatsAppLayout = rootView.findViewById(R.id.layout_on_time_version_whatsapp);
        whatsAppLayout.setHapticFeedbackEnabled(true);
        whatsAppLayout.setOnTouchListener(new HapticTouchListener(HapticFeedbackConstants.KEYBOARD_TAP));
        whatsAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                infoItemListener.onInfoViewClick(new AdManager.InterstitialAction() {
                    @Override
                    public void doAfterInterstitialAction() {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) showInfoDialog(2);
                            }
                        }, 200);
                    }
                });
            }
        });

        // The image buttons skip the interstitial path and open the same dialog types at once,
        // while a long press shows the button's content description as a toast.
        ImageButton btnInstalled = (ImageButton) rootView.findViewById(R.id.btn_on_time_version_installed);
        btnInstalled.setHapticFeedbackEnabled(true);
        btnInstalled.setOnTouchListener(new HapticTouchListener(HapticFeedbackConstants.KEYBOARD_TAP));
        // Returning true consumes the long press, so the click does not also fire on release.
        btnInstalled.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showDescriptionToast(view);
                return true;
            }
        });
        btnInstalled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInfoDialog(0);
            }
        });


        ImageButton btnGooglePlay = (ImageButton) rootView.findViewById(R.id.btn_on_time_version_play_store);
        btnGooglePlay.setHapticFeedbackEnabled(true);
        btnGooglePlay.setOnTouchListener(new HapticTouchListener(HapticFeedbackConstants.KEYBOARD_TAP));
        btnGooglePlay.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showDescriptionToast(view);
                return true;
            }
        });
        btnGooglePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInfoDialog(1);
            }
        });


        ImageButton btnBeta = (ImageButton) rootView.findViewById(R.id.btn_on_time_version_whatsapp);
        btnBeta.setHapticFeedbackEnabled(true);
        btnBeta.setOnTouchListener(new HapticTouchListener(HapticFeedbackConstants.KEYBOARD_TAP));
        btnBeta.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showDescriptionToast(view);
                return true;
            }
        });
        btnBeta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInfoDialog(2);
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fills the rows from whatever preferences hold now, before the background refresh started
        // in onResume has finished.
        refreshAllViews();
    }

    private void showDescriptionToast(View view) {
        Toast.makeText(getActivity(), view.getContentDescription(), Toast.LENGTH_SHORT).show();
    }

    /**
     * If the app is not installed, the row shows the "not installed" string and a dash. Otherwise
     * the stored local version and date are shown, with the date formatted as the full month name,
     * a two-digit day and a four-digit year.
     */
    private void updateInstalledView() {
        if (getActivity() != null) {
            String packageName = "com.whatsapp";
            if (Utils.isWhatsappInstalled(packageName, getActivity())) {
                String installedVersionName = HandleSharePref.getWhatsAppLocalVersion(getActivity());
                installedVersionText.setText(installedVersionName);
                long localDate = HandleSharePref.getWhatsAppLocalUpdatedDate(getActivity());
                installedDateText.setText(DateFormat.format("MMMM dd, yyyy", localDate));
            } else {
                installedVersionText.setText(R.string.notinstalled);
                installedDateText.setText("-");
            }
        }
    }

    /**
     * A stored version of "-1" or an empty stored date each becomes the "unavailable" string, and
     * each field is checked on its own. The date is shown exactly as stored, with no reformatting.
     */
    public void updatePlayStoreView() {
        if (getActivity() != null) {
            String playStoreVersion = HandleSharePref.getWhatsAppGooglePlayVersion(getActivity());
            if (playStoreVersion.equals("-1"))
                playStoreVersion = getString(R.string.txt_unavailable);
            Timber.d("PlayStore version : %s", playStoreVersion);
            String playStoreDate = HandleSharePref.getWhatsAppGooglePlayUpdatedDate(getActivity());
            if (playStoreDate.equals("")) {
                playStoreDate = getString(R.string.txt_unavailable);
            }

            playStoreVersionText.setText(playStoreVersion);
            playStoreDateText.setText(playStoreDate);
        }
    }

    /**
     * "-1" marks a missing beta version and 0 marks a missing date, and each case shows
     * "unavailable" on its own. A non-zero value is taken as epoch milliseconds and formatted like
     * the installed date.
     */
    public void updateBetaView() {
        if (getActivity() != null) {
            String betaVersion = HandleSharePref.getWhatsAppBetaVersion(getActivity());
            if (!betaVersion.equals("-1")) {
                betaVersionText.setText(betaVersion);
            } else {
                betaVersionText.setText(R.string.txt_unavailable);
            }
            long updatedAt = HandleSharePref.getWhatsAppBetaVersionDate(getActivity());
            String lastUpdateTimeString = updatedAt != 0 ? DateFormat.format("MMMM dd, yyyy", updatedAt).toString() : getString(R.string.txt_unavailable);
            betaDateText.setText(lastUpdateTimeString);
        }
    }

    /**
     * Builds the title and body for the given type and adds an InfoDialogFragment. Any type other
     * than 0, 1 or 2 gives "unavailable" for both title and body.
     */
    private void showInfoDialog(int dialogType) {
        String dialogTitle;
        String dialogText = "";
        switch (dialogType) {
            case 0: // installed
                dialogTitle = getString(R.string.txt_version_installed);
                // Only indices 0 to 3 are read: the install time, the update time (both epoch
                // milliseconds as strings), the version name and the version code.
                String[] data = Utils.getWhatsAppVersionData(getActivity());
                // If a time fails to parse, only that one line is left out. Indices 2 and 3 are
                // always appended as they are, even when the times fail.
                try {
                    long installTime = Long.parseLong(data[0]);
                    Date installDate = new Date(installTime);
                    dialogText += "-" + getResources().getString(R.string.install_date) + " " + installDate.toLocaleString() + "\n";
                } catch (Exception e) {
                    // do not show date when we cannot read it.
                }
                try {
                    long updateTime = Long.parseLong(data[1]);
                    Date updateDate = new Date(updateTime);
                    dialogText += "-" + getResources().getString(R.string.last_update_date) + " " + updateDate.toLocaleString() + "\n";
                } catch (Exception e) {
                    // do not show date when we cannot read it
                }
                dialogText += "-" + getResources().getString(R.string.version_name) + " " + data[2] + "\n";
                dialogText += "-" + getResources().getString(R.string.version_code) + " " + data[3] + "\n";

                break;
            case 1: // playstore
                dialogTitle = getString(R.string.txt_version_play_store);
                try {
                    // The stored value must be a JSON array whose items are listed one per line
                    // under the heading. If parsing fails, the whole body is replaced by
                    // "unavailable", heading included.
                    JSONArray whatsNewArray = new JSONArray(HandleSharePref.getGooglePlayWhatsNew(getActivity()));
                    dialogText += getResources().getString(R.string.whats_new) + "\n";
                    for (int i = 0; i < whatsNewArray.length(); i++) {
                        dialogText += " -" + whatsNewArray.get(i).toString() + "\n";
                    }

                } catch (JSONException e) {
                    Log.e(logTag, e.toString());
                    dialogText = getString(R.string.txt_unavailable);
                }
                break;
            case 2: // website
                long lastCheck = HandleSharePref.getWhatsAppLastCheck(getActivity());
                dialogTitle = getString(R.string.txt_version_whatsapp);
                // 0 means no check has been recorded yet, so the body is just "unavailable".
                if (lastCheck != 0) {
                    try {
                        Date lastCheckDate = new Date(lastCheck);
                        String version = HandleSharePref.getWhatsAppBetaVersion(getActivity());
                        StringBuilder strippedVersion = new StringBuilder();
                        // Keeps only digits and dots from the stored beta version, so a value like
                        // "v1.2.3-b" shows as "1.2.3".
                        for (int i = 0; i < version.length(); i++) {
                            char c = version.charAt(i);
                            if (Character.isDigit(c) || c == '.')
                                strippedVersion.append(c);
                        }
                        dialogText += getResources().getString(R.string.version) + " " + strippedVersion.toString() + "\n";
                        dialogText += getResources().getString(R.string.last_check) + " " + lastCheckDate.toLocaleString();
                    } catch (Exception e) {
                        Log.e(logTag, e.toString());
                        dialogText = getString(R.string.txt_unavailable);
                    }
                } else {
                    dialogText = getString(R.string.txt_unavailable);
                }
                break;
            default:
                dialogTitle = getString(R.string.txt_unavailable);
                dialogText = getString(R.string.txt_unavailable);
        }

        InfoDialogFragment dialog = new InfoDialogFragment();
        dialog.setAcceptOnly(true);
        dialog.setTitle(dialogTitle);
        dialog.setText(dialogText);
        // commitAllowingStateLoss does not throw when the activity has already saved its state,
        // which can happen because this method runs from delayed posts and click callbacks.
        getFragmentManager().beginTransaction().add(dialog,
                InfoDialogFragment.class.getName()).commitAllowingStateLoss();
    }

    // refresh views with main ui thread, called after information fetched
    private void refreshAllViews() {
        // Runs on the main thread, both from onActivityCreated and from the task's onPostExecute
        // after the background lookups have finished.
        updateInstalledView();
        updatePlayStoreView();
        updateBetaView();
    }



    /**
     * The fragment framework needs a public no-argument constructor to recreate the fragment.
     */
    public HomeFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Setup timber logging element
        Timber.tag(getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        Timber.d("onResume");
        // A new task starts on every resume, with the loader dialog turned off.
        loadTask = new RefreshTask(getActivity());
        loadTask.setShowDialog(false);
        loadTask.execute(new Void[]{null});
    }

    @Override
    public void onDestroy() {
        // cancel(true) also asks for the background thread to be interrupted, and only the most
        // recently started task is cancelled.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        super.onDestroy();
    }

    private class RefreshTask extends BaseCustomLoaderTask {
        private OnDataRefreshedListener refreshListener;

        public RefreshTask(Context context) {
            super(context);
            // Takes the host activity when the task is built. It must implement
            // OnDataRefreshedListener or this cast throws.
            refreshListener = (OnDataRefreshedListener) HomeFragment.this.getActivity();
        }

        @Override
        protected void onPreExecute() {

            refreshListener.startRefreshing();
        }

        @Override
        protected void onPostExecute(Object result) {
            onRefreshFinished((Void) result);
        }

        /**
         * The host is told the data has been refreshed first, then the rows reread the stored
         * values, and only after that does the base class finish its own post-execute work.
         */
        protected void onRefreshFinished(Void result) {
            refreshListener.onDataRefreshed();
            refreshAllViews();
            super.onPostExecute(result);
        }

        @Override
        protected Object doInBackgroundCustom(Object[] params) throws Exception {
            return fetchVersionInfo((Void[]) params);
        }

        /**
         * Always reads the local version. The remote beta and store lookups run only once at least
         * a whole hour has passed since the last stored check, because toHours truncates: 90
         * minutes gives 1 and the lookups run, while 59 minutes gives 0 and they are skipped. A
         * last check of 0 gives a very large number of hours, so the lookups run.
         */
        protected Void fetchVersionInfo(Void... voids) throws Exception {
            Utils.getWhatsAppVersionName(context);
            long lastCheck = HandleSharePref.getWhatsAppLastCheck(context);
            long currentTime = System.currentTimeMillis();
            long hoursSinceLastCheck = TimeUnit.MILLISECONDS.toHours(currentTime - lastCheck);
            if (hoursSinceLastCheck >= 1) {
                Utils.whatsAppBetaVersion(context);
                Utils.googlePlayVersion(context);
            }
            return null;
        }


    }

    /**
     * Container Activity must implement this interface
     */
    public interface OnInfoItemListener {
        /**
         * Row-layout dialogs open only when the host calls doAfterInterstitialAction on the action
         * passed here.
         */
        public void onInfoViewClick(AdManager.InterstitialAction interstitialAction);

    }
}
