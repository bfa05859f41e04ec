/*
 * Holds back the launch of a target activity until the Play Asset Delivery packs listed in a
 * bundled XML file are downloaded. On create it builds the pack list and an AssetPackManager. On
 * each start it asks for pack states, then either launches the activity named by the
 * TARGET_ACTIVITY meta-data or shows a progress screen and calls fetch, tracking progress through
 * a registered listener. Play callbacks and timer ticks are moved to the UI thread and checked
 * against version counters, so results from replaced requests are dropped. Shared flags such as
 * allComplete, allPaused, allPrepared and needAskWifi are recomputed from the latest states and
 * drive both the views and the single action button.
 */
package com.fennolor.paddownloader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.AssetPackStates;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.RuntimeExecutionException;
import com.google.android.play.core.tasks.Task;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MainActivity extends Activity implements View.OnClickListener
{
    private final String TAG = "FennolorPadDownloader";
    /**
     * 1024 << 10 is 1,048,576, so a byte count divided by this gives whole mebibytes; for example,
     * 5,242,880 bytes shows as 5MB.
     */
    private final long MBConvert = 1024 << 10;
    /**
     * Delay in milliseconds before validateAssetPacksLater checks pack locations again.
     */
    private final long ValidateInterval = 1000L;

    /**
     * Static, so it outlives this activity instance while the process lives. initViews clears it,
     * and after that a fully prepared state shows the screen with a start button instead of
     * launching at once.
     */
    private static boolean isFirst = true;

    /**
     * Counts getPackStates and fetch requests. Each task completion callback captures the value
     * current when it was created and is ignored if a newer request has been issued since.
     */
    private static long g_version;
    /**
     * Counts state-update listeners in the same way, so updates still queued from a replaced
     * listener are discarded in assetPackStateOnStateUpdate.
     */
    private static long g_fetch_version;

    private AssetPackManager assetPackManager;

    /**
     * Null until initNotInstallTimeAssetPackList runs. An empty list means there is nothing to
     * track, and initAssetPackManager then goes straight to startGame.
     */
    private List<String> assetNames = null;
    /**
     * Replaced wholesale by updateState from a getPackStates result, then patched one entry at a
     * time by updateSingleState as listener updates arrive.
     */
    private Map<String, AssetPackState> assetStates = null;

    /**
     * True only after validateAssetPacks has found a pack location for every entry in assetStates.
     */
    private boolean allPrepared = false;
    private boolean allComplete = false;
    private boolean allPaused = false;

    /**
     * Both totals are recomputed by updateStateInternal as sums over every pack in assetStates.
     */
    private long totalByteSize = 0;
    private long downloadByteSize = 0;

    /**
     * Set while Play's cellular confirmation prompt is pending, so a second prompt is not
     * requested on top of it.
     */
    private boolean waitForWifiConfirmationShown = false;
    private boolean needAskWifi = false;

    /**
     * Lets initViews inflate the layout only once per instance. onCreate resets it to false.
     */
    private boolean initialized = false;

    private Button btn_action;
    private ProgressBar progress_download;
    private TextView text_progress;
    private TextView text_state;

    private ImageView ivBackground;

    /**
     * Set when fetchAssetPacks registers a listener and cleared on fetch failure or in onStop.
     * onStop unregisters only while it is set.
     */
    private boolean listenerRegistered = false;

    /**
     * Checked by every callback path, so nothing updates views, shows dialogs or starts the game
     * while the activity is stopped.
     */
    private boolean isForeground = false;

    AssetPackStateUpdateListener assetPackStateUpdateListener = null;

    /**
     * One timer thread per activity. onDestroy cancels it, and any later schedule call throws
     * IllegalStateException, which validateAssetPacksLater catches.
     */
    private final Timer timer = new Timer();
    TimerTask validateTask = null;

    /**
     * Runs on the UI thread for each listener update.
     */
    private void assetPackStateOnStateUpdate(AssetPackState state, long version) {
        synchronized (this) {
            if (g_fetch_version == version) {
                if (!isForeground)
                    return;

                updateSingleState(state);

                // Validation runs before the views refresh, so updateStateView can already show
                // the start-game label when every pack location exists.
                if (allComplete)
                    validateAssetPacks();

                updateSizeView();
                updateStateView();

                // allPaused is set when any pack failed, was canceled or waits for Wi-Fi.
                // needAskWifi narrows the prompt to the Wi-Fi case, so a plain failure waits for
                // the user to press retry instead.
                if (allPaused && needAskWifi)
                    showWifiConfirmationDialog();
            } else
                Log.w(TAG, String.format("assetPackStateOnStateUpdate version mismatch version:%d g_fetch_version:%d", version, g_fetch_version));
        }
    }

    private void exitApp() {
        synchronized (this) {
            finish();
        }
    }

    /**
     * Increments the listener version first, so updates still queued from the old listener are
     * rejected. The new listener is registered before fetch is called, so it is in place when
     * fetch starts reporting.
     */
    private void fetchAssetPacks() {
        synchronized (this) {
            g_fetch_version++;
            // A listener left from an earlier fetch is removed before it is replaced.
            if (assetPackStateUpdateListener != null) {
                assetPackManager.unregisterListener(assetPackStateUpdateListener);
            }
            assetPackStateUpdateListener = new AssetPackStateUpdateListener() {
                // Captured when the listener is created and compared against g_fetch_version on
                // each update.
                final long version = g_fetch_version;
                @Override
                public void onStateUpdate(AssetPackState state) {
                    //回调可能在子线程
                    Log.i(TAG, String.format("assetPackStateUpdateListener thread %d", Thread.currentThread().getId()));
                    // Views and the shared flags are only touched on the UI thread, so the update
                    // is posted there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            assetPackStateOnStateUpdate(state, version);
                        }
                    });
                }
            };

            listenerRegistered = true;
            assetPackManager.registerListener(assetPackStateUpdateListener);
            // Also increments the task version, so a getPackStates completion still in flight no
            // longer applies.
            g_version++;
            Task<AssetPackStates> task = assetPackManager.fetch(assetNames);
            if (task != null) {
                task.addOnCompleteListener(new OnCompleteListener<AssetPackStates>() {
                    // The task version when this fetch was issued.
                    // fetchAssetPackStatesTaskOnComplete compares it with g_version.
                    final long verion = g_version;
                    @Override
                    public void onComplete(final Task<AssetPackStates> task) {
                        //回调可能在子线程
                        Log.i(TAG, String.format("fetchAssetPackStatesTaskOnCompleteListener thread %d", Thread.currentThread().getId()));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fetchAssetPackStatesTaskOnComplete(task, verion);
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Handles only the failure cases of fetch. Both a thrown error and a null result drop the
     * listener and show the retry or exit dialog. On success the method does nothing further,
     * because progress keeps arriving through the listener.
     */
    private void fetchAssetPackStatesTaskOnComplete(Task<AssetPackStates> task, long version) {
        synchronized (this) {
            if (g_version == version) {
                if (!isForeground)
                    return;

                AssetPackStates assetPackStates;
                try {
                    assetPackStates = task.getResult();
                } catch (RuntimeExecutionException e) {
                    Log.e(TAG, "fetch asset pack states task result error", e);

                    listenerRegistered = false;

                    if (assetPackStateUpdateListener != null) {
                        assetPackManager.unregisterListener(assetPackStateUpdateListener);
                        assetPackStateUpdateListener = null;
                    }

                    showAlertDialogOnInitPackStatesFailed(e.getMessage());
                    return;
                }

                if(assetPackStates == null) {
                    Log.e(TAG, "fetch asset pack states task result error");

                    listenerRegistered = false;

                    if (assetPackStateUpdateListener != null) {
                        assetPackManager.unregisterListener(assetPackStateUpdateListener);
                        assetPackStateUpdateListener = null;
                    }

                    showAlertDialogOnInitPackStatesFailed(getResources().getString(R.string.pad_downloader_alert_dialog_message));
                    return;                }

            } else
                return;
        }
    }

    /**
     * Decides what to show after getPackStates. For example, with three packs where two are
     * COMPLETED and one is PENDING, allComplete is false, so the progress screen appears and fetch
     * starts. If all are COMPLETED and located on the first run, startGame launches without
     * showing the screen. If all are COMPLETED but one location is missing, the screen shows and a
     * recheck is scheduled.
     */
    private void getAssetPackStatesTaskOnComplete(Task<AssetPackStates> task, long version) {
        synchronized (this) {
            if (g_version == version) {
                if (!isForeground)
                    return;

                AssetPackStates assetPackStates;
                try {
                    assetPackStates = task.getResult();
                } catch (RuntimeExecutionException e) {
                    Log.e(TAG, "get asset pack states task result error", e);

                    // The views are set up before the dialog because updateSizeView and
                    // updateStateView use the widgets that initViews looks up.
                    initViews();
                    updateSizeView();
                    updateStateView();
                    showAlertDialogOnInitPackStatesFailed(e.getMessage());
                    return;
                }

                if(assetPackStates == null) {
                    Log.e(TAG, "get asset pack states task result error");

                    initViews();
                    updateSizeView();
                    updateStateView();
                    showAlertDialogOnInitPackStatesFailed(getResources().getString(R.string.pad_downloader_alert_dialog_message));
                    return;
                }

                try {
                    updateState(assetPackStates);

                    if (!allComplete) {
                        Log.w(TAG, "allComplete: false");
                        initViews();
                        updateSizeView();
                        updateStateView();
                        fetchAssetPacks();
                    } else {
                        validateAssetPacks();

                        // On a later pass, after the screen has been shown, isFirst is false. The
                        // screen is then refreshed and the user starts the game with the button.
                        if (!allPrepared || !isFirst) {
                            initViews();
                            updateSizeView();
                            updateStateView();
                        } else {
                            Log.i(TAG, "allPrepared: true");
                            startGame();
                        }
                    }

                } catch (Exception e) {
                    Log.e(TAG, "asset pack states task on complete", e);
                }
            } else
                return;
        }
    }

    /**
     * Any of the three checks failing leaves assetPackManager null and goes straight to startGame.
     * onStart then skips pack queries because the manager is null. The method returns early on a
     * second call once a manager exists.
     */
    private void initAssetPackManager() {
        synchronized (this) {
            Log.i(TAG, "initAssetPackManager");
            if (assetPackManager != null)
                return;

            assetPackManager = AssetPackManagerFactory.getInstance(getApplicationContext());
            if (assetPackManager == null) {
                startGame();
                return;
            }

            // A null location for the pack named asset_main is treated as meaning asset delivery
            // is not in use.
            AssetPackLocation assetPackLocation = assetPackManager.getPackLocation("asset_main");
            if (assetPackLocation == null) {
                assetPackManager = null;
                startGame();
                return;
            }

            Log.w(TAG, "getPackLocation asset_main:" + assetPackLocation.assetsPath() + "," + assetPackLocation.path() + "," + assetPackLocation.packStorageMethod());

            // Relies on initNotInstallTimeAssetPackList having run first. A null or empty list
            // means nothing needs downloading.
            if ((assetNames == null) || assetNames.isEmpty()) {
                assetPackManager = null;
                startGame();
                return;
            }
        }
    }

    /**
     * Runs only once per instance. Any parse or read failure becomes an empty list, which
     * initAssetPackManager treats as nothing to download.
     */
    private void initNotInstallTimeAssetPackList() {
        synchronized (this) {
            if (assetNames == null) {
                try {
                    assetNames = loadNotInstallTimeAssetPacks();
                    Log.d(TAG, "initNotInstallTimeAssetPackList: " + assetNames);
                } catch (Exception e) {
                    assetNames = new ArrayList<String>();
                    Log.e(TAG, "init not install time asset pack list error", e);
                }
            }
        }
    }

    /**
     * Replaces the initially blank window with the progress layout and wires the action button to
     * onClick.
     */
    private void initViews() {
        synchronized (this) {
            if (initialized) {
                return;
            }
            // Once the progress screen has been shown, a later fully prepared state no longer
            // auto-launches the game (see the check in getAssetPackStatesTaskOnComplete).
            isFirst = false;
            setContentView(R.layout.activity_main);
            try {
                ivBackground = findViewById(R.id.iv_background);
                // A failing background image is logged and does not stop the rest of the setup.
                ivBackground.setImageResource(R.drawable.paddownloader_background);
            } catch (Exception e) {
                Log.e(TAG, "set image resource of 'iv_background' failed", e);
            }

            progress_download = findViewById(R.id.progress_download);
            text_progress = findViewById(R.id.text_progress);
            text_state = findViewById(R.id.text_state);
            btn_action = findViewById(R.id.btn_action);
            btn_action.setOnClickListener(this);
            initialized = true;
        }
    }

    /**
     * Returns an empty list as soon as any azure_asset_pack_aab element has a flag other than "1".
     * Otherwise it collects each azure_asset_pack_info element whose asset_pack_name and
     * asset_pack_type are both present and whose type parses to a non-zero integer, prefixed with
     * "asset_". For example, name ui with type 2 gives asset_ui, while type 0 or an unparsable
     * type is skipped.
     */
    private List<String> loadNotInstallTimeAssetPacks() throws ParserConfigurationException, SAXException, IOException {
        synchronized (this) {
            List<String> result = new ArrayList<String>();
            Resources resources = getResources();
            AssetManager manager = resources.getAssets();
            InputStream inputStream = manager.open("res_base/res_base_version.xml");
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = documentBuilderFactory.newDocumentBuilder();
            Document document;
            try {
                document = builder.parse(inputStream);
            } finally {
                // The stream is closed even when parsing throws. A missing file throws IOException
                // at open, which the caller catches.
                inputStream.close();
            }
            NodeList asset_aab = document.getElementsByTagName("azure_asset_pack_aab");
            int asset_aabLen = asset_aab.getLength();
            for (int i = 0; i < asset_aabLen; ++i) {
                Node node = asset_aab.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element element = (Element) node;
                    String packInstallTimeFlag = element.getAttribute("flag");
                    if (packInstallTimeFlag.equals("1")) {
                        continue;
                    }
                    else {
                        return result;
                    }
                }
            }

            NodeList assetPackInfo = document.getElementsByTagName("azure_asset_pack_info");
            int assetPackInfoLen = assetPackInfo.getLength();

            for (int i = 0; i < assetPackInfoLen; ++i) {
                Node node = assetPackInfo.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element element = (Element) node;
                    String packName = element.getAttribute("asset_pack_name");
                    String packType = element.getAttribute("asset_pack_type");
                    if (packName.isEmpty() || packType.isEmpty()){
                        continue;
                    }
                    try {
                        int iPackType = Integer.parseInt(packType);
                        if (iPackType == 0) {
                            continue;
                        }
                    }
                    catch (Exception e) {
                        continue;
                    }
                    result.add("asset_" + packName);
                }
            }
            return result;
        }
    }

    /**
     * Retry re-runs getPackStates from the start, and Exit finishes the activity. Nothing is shown
     * while the activity is stopped or finishing, and any throwable from building the dialog is
     * logged.
     */
    private void showAlertDialogOnInitPackStatesFailed(String error) {
        synchronized (this) {
            if (!isForeground)
                return;

            if (isDestroyed() || isFinishing()) {
                return;
            }

            try {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.pad_downloader_alert_dialog_title)
                        .setMessage(getResources().getString(R.string.pad_downloader_alert_dialog_message) + "\n" + error)
                        .setNegativeButton(R.string.pad_downloader_alert_dialog_btn_retry, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showToast("RetryInitPackStates");
                                tryInitPackStates();
                            }
                        })
                        .setPositiveButton(R.string.pad_downloader_alert_dialog_btn_exit, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                exitApp();
                            }
                        })
                        .create()
                        .show();

            } catch (Throwable e) {
                Log.e(TAG, String.format("showAlertDialogOnInitPackStatesFailed %s", error), e);
            }
        }
    }

    /**
     * The pending flag is cleared before the foreground check, so the prompt can be requested
     * again later even if the result arrives while stopped.
     */
    private void showCellularDataConfirmationOnSuccess(Integer result) {
        synchronized (this) {
            waitForWifiConfirmationShown = false;

            if (!isForeground)
                return;

            // Acceptance calls fetch again so packs waiting for Wi-Fi resume. A denial only shows
            // a toast, the packs stay paused, and the action button offers the prompt again.
            if (result == Activity.RESULT_OK) {
                Log.i(TAG, "Cellular Data Confirmation dialog has been accepted.");
                if (assetPackManager != null) {
                    fetchAssetPacks();
                }
            } else if (result == Activity.RESULT_CANCELED) {
                Log.d(TAG, "Confirmation dialog has been denied by the user.");
                showToast("Please Connect to Wifi to begin app files to download");
            }
        }
    }

    private void showWifiConfirmationDialog() {
        synchronized (this) {
            if (assetPackManager == null)
                return;

            if (!isForeground)
                return;

            if (isDestroyed() || isFinishing()) {
                return;
            }

            // Prevents stacking a second Play cellular prompt while one is pending. The flag is
            // cleared when the prompt reports back or fails.
            if (!waitForWifiConfirmationShown) {
                // Play shows its own cellular-data prompt, and its result code is posted to the UI
                // thread for handling.
                assetPackManager.showCellularDataConfirmation(MainActivity.this).addOnSuccessListener(new OnSuccessListener<Integer>() {
                    @Override
                    public void onSuccess(final Integer result) {
                        //回调可能在子线程
                        Log.i(TAG, String.format("showCellularDataConfirmation thread %d", Thread.currentThread().getId()));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showCellularDataConfirmationOnSuccess(result);
                            }
                        });
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.e(TAG, "showCellularDataConfirmation failed", e);
                        waitForWifiConfirmationShown = false;
                    }
                });
                // The flag is set only after the listeners are attached, and either listener
                // clears it again.
                waitForWifiConfirmationShown = true;
            }
        }
    }

    /**
     * Asks for current states without starting any download. The completion goes to
     * getAssetPackStatesTaskOnComplete. Callers must ensure assetPackManager is non-null, as
     * onStart does before calling.
     */
    private void tryInitPackStates() {
        synchronized (this) {
            g_version++;
            Task<AssetPackStates> task = assetPackManager.getPackStates(assetNames);
            if (task != null) {
                task.addOnCompleteListener(new OnCompleteListener<AssetPackStates>() {
                    final long verion = g_version;
                    @Override
                    public void onComplete(final Task<AssetPackStates> task) {
                        //回调可能在子线程
                        Log.i(TAG, String.format("getAssetPackStatesTaskOnCompleteListener thread %d", Thread.currentThread().getId()));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.i(TAG, String.format("runOnUiThread thread %d", Thread.currentThread().getId()));
                                getAssetPackStatesTaskOnComplete(task, verion);
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Updates are ignored until a getPackStates result has created assetStates. A newer state for
     * the same pack name replaces the older one before the totals are recomputed.
     */
    private void updateSingleState(final AssetPackState state) {
        synchronized (this) {
            if ((assetStates != null) && (state != null)) {
                Log.i(TAG, String.format("asset: %s state: %d download %d/%d", state.name(), state.status(), state.bytesDownloaded(), state.totalBytesToDownload()));
                assetStates.put(state.name(), state);
                updateStateInternal();
            }
        }
    }

    /**
     * With 50 MiB downloaded of 200 MiB: 52,428,800 / 209,715,200 × 100 = 25, so the bar shows 25
     * and the text shows 50MB/200MB. The division is done in double so it does not truncate to 0,
     * and zero totals are handled before dividing.
     */
    private void updateSizeView() {
        synchronized (this) {
            if (isDestroyed() || isFinishing()) {
                return;
            }

            if ((downloadByteSize == 0) || (totalByteSize == 0))
                progress_download.setProgress(0);
            else
                progress_download.setProgress((int) ((double) downloadByteSize / totalByteSize * 100));

            text_progress.setText(String.format("%dMB/%dMB", downloadByteSize / MBConvert, totalByteSize / MBConvert));
        }
    }

    private void updateState(AssetPackStates assetPackStates) {
        synchronized (this) {
            if (assetPackStates != null) {
                assetStates = assetPackStates.packStates();
                updateStateInternal();
            }
        }
    }

    /**
     * For example, pack A FAILED and pack B WAITING_FOR_WIFI give complete false, paused true and
     * needWifi true. COMPLETED leaves the flags unchanged, and any other status clears complete
     * without pausing. An empty map yields complete true and paused false.
     */
    private void updateStateInternal() {
        synchronized (this) {
            boolean complete = true;
            boolean paused = false;
            boolean needWifi = false;
            // The previous downloaded sum is kept so the displayed total never goes down.
            long _downloadByteSize = downloadByteSize;
            totalByteSize = 0;
            downloadByteSize = 0;
            for (AssetPackState state : assetStates.values()) {
                Log.i(TAG, String.format("asset:%s state:%d", state.name(), state.status()));
                totalByteSize += state.totalBytesToDownload();
                downloadByteSize += state.bytesDownloaded();
                switch (state.status()) {
                    case AssetPackStatus.FAILED:
                    case AssetPackStatus.CANCELED:
                        paused = true;
                        complete = false;
                        break;
                    case AssetPackStatus.WAITING_FOR_WIFI:
                        paused = true;
                        needWifi = true;
                        complete = false;
                        break;
                    case AssetPackStatus.COMPLETED:
                        break;
                    default:
                        complete = false;
                        break;
                }
            }
            // If the fresh sum is smaller than the last one, the older, larger value stays, so the
            // progress bar does not move backward.
            if (_downloadByteSize > downloadByteSize)
                downloadByteSize = _downloadByteSize;
            allComplete = complete;
            allPaused = paused;
            needAskWifi = needWifi;
            Log.i(TAG, String.format("Complete:%s, Paused:%s, %d/%d", String.valueOf(allComplete), String.valueOf(allPaused), downloadByteSize, totalByteSize));
        }
    }

    /**
     * Prepared takes priority over paused, which takes priority over downloading. The button
     * labels match the branches onClick takes for the same flags.
     */
    private void updateStateView() {
        synchronized (this) {
            if (isDestroyed() || isFinishing()) {
                return;
            }

            if (allPrepared) {
                text_state.setText(R.string.pad_downloader_complete);
                btn_action.setText(R.string.pad_downloader_startgame);
            } else if (allPaused) {
                text_state.setText(R.string.pad_downloader_pause);
                btn_action.setText(R.string.pad_downloader_retry);
            } else {
                text_state.setText(R.string.pad_downloader_downloading);
                btn_action.setText(R.string.pad_downloader_wait);
            }
        }
    }

    /**
     * Uses the same priority as updateStateView. A paused state asks for Wi-Fi consent when a pack
     * waits for it, and otherwise re-runs fetch.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_action) {
            if (allPrepared) {
                showToast("StartGame");
                startGame();
            } else if (allPaused) {
                if (needAskWifi)
                    showWifiConfirmationDialog();
                else if (assetPackManager != null) {
                    showToast("Retry");
                    fetchAssetPacks();
                }
            } else {
                showToast("Downloading");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before any content is set, so it runs before
        // super.onCreate and long before initViews.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        isForeground = true;
        // The pack list must exist before initAssetPackManager checks it for emptiness.
        initNotInstallTimeAssetPackList();
        initAssetPackManager();
        initialized = false;
    }

    /**
     * Pack states are queried again each time the activity becomes visible, because onStop dropped
     * the listener and any pending recheck.
     */
    @Override
    protected void onStart() {
        super.onStart();

        isForeground = true;
        if (assetPackManager != null) {
            listenerRegistered = false;
            tryInitPackStates();
        }

        Log.i(TAG, String.format("OnStart thread %d", Thread.currentThread().getId()));
    }

    /**
     * Unregisters the listener and cancels the pending location recheck so nothing runs while the
     * activity is in the background. purge removes cancelled tasks from the timer's queue.
     */
    @Override
    protected void onStop() {
        super.onStop();

        isForeground = false;
        if (assetPackManager != null && listenerRegistered) {
            listenerRegistered = false;
            if (assetPackStateUpdateListener != null) {
                assetPackManager.unregisterListener(assetPackStateUpdateListener);
                assetPackStateUpdateListener = null;
            }
        }

        if (validateTask != null) {
            validateTask.cancel();
            validateTask = null;
        }
        timer.purge();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the timer thread. Later schedule calls throw IllegalStateException, which
        // validateAssetPacksLater catches.
        timer.cancel();
    }

    /**
     * Skipped when the activity is destroyed or finishing. Any throwable from Toast is logged
     * instead of propagated.
     */
    public void showToast(String msg) {
        synchronized (this) {
            if (isDestroyed() || isFinishing()) {
                return;
            }

            Log.i(TAG, msg);
            try {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            } catch (Throwable e) {
                Log.e(TAG, String.format("Toast %s", msg), e);
            }
        }
    }

    /**
     * Resolves the class named by this activity's TARGET_ACTIVITY meta-data, forwards the incoming
     * extras, and finishes so Back does not return here. Without meta-data nothing happens, and
     * any failure is logged while this screen stays open.
     */
    public void startGame() {
        synchronized (this) {
            if (!isForeground) {
                return;
            }

            if (isDestroyed() || isFinishing()) {
                return;
            }

            try {
                PackageManager packageManager = getPackageManager();
                ActivityInfo activityInfo = packageManager.getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
                if(activityInfo.metaData != null) {
                    String metaData = activityInfo.metaData.getString("TARGET_ACTIVITY");
                    Class clazz = Class.forName(metaData);
                    Intent intent = new Intent(this, clazz);
                    intent.putExtras(getIntent());
                    Bundle bundle = getIntent().getExtras();
                    if (bundle != null) {
                        Log.i(TAG, "use intent from activity");
                        intent.putExtras(bundle);
                    }
                    startActivity(intent);
                    finish();
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "Start Game Error", e);
                return;
            } catch (ClassNotFoundException e) {
                Log.e(TAG, "Start Game Error", e);
                return;
            } catch (Throwable e) {
                Log.e(TAG, "Start Game Error", e);
                return;
            }
        }
    }

    /**
     * A COMPLETED status alone is not accepted: every pack in assetStates must also have a
     * non-null location. The loop stops at the first missing one. An empty map counts as prepared.
     */
    public void validateAssetPacks() {
        synchronized (this) {
            if (!isForeground)
                return;

            if (assetStates == null)
                return;

            boolean prepared = true;
            for (AssetPackState state : assetStates.values()) {
                String packName = state.name();
                if (assetPackManager.getPackLocation(packName) == null) {
                    prepared = false;
                    break;
                }
            }

            allPrepared = prepared;

            if (!prepared) {
                validateAssetPacksLater();
            }
        }
    }

    /**
     * Keeps at most one pending recheck by cancelling the previous task. Each run calls
     * validateAssetPacks, which schedules another recheck while a location is still missing, so
     * checks repeat every ValidateInterval until all are found or onStop cancels them.
     */
    public void validateAssetPacksLater() {
        synchronized (this) {
            try {
                if (validateTask != null) {
                    validateTask.cancel();
                    timer.purge();
                }

                validateTask = new TimerTask() {
                    @Override
                    public void run() {
                        //Timer定时器在子线程执行
                        Log.i(TAG, String.format("TimerTask thread %d", Thread.currentThread().getId()));
                        // TimerTask runs on the timer thread, so the check and any view update are
                        // posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                validateAssetPacks();

                                // When everything is located, only the label changes to the
                                // start-game state. The game itself waits for the button.
                                if (allPrepared) {
                                    updateStateView();
                                }
                            }
                        });
                    }
                };
                timer.schedule(validateTask, ValidateInterval);
            } catch (IllegalStateException e) {
                Log.e(TAG, "schecdule timer task error", e);
            }
        }
    }
}
