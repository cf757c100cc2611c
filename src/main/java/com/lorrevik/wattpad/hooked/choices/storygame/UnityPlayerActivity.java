/*
 * Hosts the Unity player as the activity's whole content view and bridges native services to the
 * Unity scene, sending results back through UnitySendMessage to the "NativeReceiver" object.
 * onCreate stores a static context and instance, captures a deep link, fetches a Firebase token
 * and asks for storage and phone-state permissions, then starts Unity, which receives screen-adapt
 * and deep-link messages. Device details are gathered once permissions are settled and sent to
 * Unity as one JSON string. Google Play purchases go through the billing helper that InitSku
 * creates: unfinished purchases are reported back as "Retry" results and held in pendingPurchases
 * until Unity asks to consume them by order number, while per-SKU order numbers are kept in the
 * activity's private preferences. Lifecycle, input and memory callbacks are forwarded to the
 * UnityPlayer.
 */
package com.lorrevik.wattpad.hooked.choices.storygame;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.Purchase;
import com.facebook.applinks.AppLinkData;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.messaging.FirebaseMessaging;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UnityPlayerActivity extends Activity
{

    /**
     * Created in startUnity. The lifecycle callbacks check it for null, but the key and motion
     * forwarders do not, so they assume onCreate has already run.
     */
    protected UnityPlayer unityPlayer;
    private Handler handler;
    /**
     * Set in onCreate. GetMacAddr and getWifiMac both read it, so they need onCreate to have run
     * first.
     */
    private static Context appContext;

    /**
     * Static reference set in onCreate; getDeviceInfo reads the window manager and package manager
     * through it.
     */
    public static UnityPlayerActivity instance;
    /**
     * Last path segment of a VIEW intent's data. startUnity replaces null with "" so that Unity
     * always receives a message.
     */
    String deepLink;
    /**
     * Filled asynchronously when the token task succeeds. It stays null until then, and
     * getFireBaseToken sends nothing while it is null.
     */
    String firebaseToken;
    /**
     * Keyed by central order number. An entry marks a purchase as already reported to Unity and
     * also holds it until consumeInventory consumes it.
     */
    private HashMap<String, Purchase> pendingPurchases = new HashMap<>();
    /**
     * Handed to GoogleBillingUtil.setSkus together with skuTypes by initBilling; both stay empty
     * until InitSku is called.
     */
    private String[] skus = {};
    private String[] skuTypes = {};
    private Map<Purchase, String> orders = new HashMap<>();
    private Activity activity = this;
    /**
     * Null until InitSku runs. checkSubscriptions and onDestroy check for null, and
     * hasUnfinishedOrder's catch turns a null helper into a true result.
     */
    private GoogleBillingUtil billingHelper;
    GoogleSignInHelper signInHelper;
    public String mDeviceId;
    ImageView imageView;
    /**
     * Relative folder appended to getSDPath(); the data.txt inside it holds the JSON object
     * written by saveData.
     */
    public String savePath = "/p17_save/";
    /**
     * Built with this activity during field initialization and passed to the billing util by
     * initBilling.
     */
    private BillingListener listener = new GooglePayReceiver(this);
    public static String logTag = "choiceLog";


    //获取设备号（IMEI，取不到时用MAC地址）
    public static String GetMacAddr() {
        System.out.println("GetMacAddr");
        String mac = "";
        try {

            // The IMEI path runs only when the telephony service exists and READ_PHONE_STATE is
            // granted; otherwise mac stays empty and the code falls through to getWifiMac.
            TelephonyManager mTelephonyManager = (TelephonyManager) appContext.getSystemService(TELEPHONY_SERVICE);
            Log.d("Dreamland", "权限=" + ContextCompat.checkSelfPermission(appContext, Manifest.permission.READ_PHONE_STATE));
            if (mTelephonyManager != null && ContextCompat.checkSelfPermission(appContext, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                Log.d("Dreamland", "imei权限许可imei1=" + mTelephonyManager.getDeviceId());
                mac = mTelephonyManager.getDeviceId();
                String imei1;
                String imei2;
                // Per-slot IMEI calls exist only from API 26 (getImei) and API 23
                // (getDeviceId(int)); older devices expose a single ID, so imei2 is null.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    imei1 = mTelephonyManager.getImei(0);
                    imei2 = mTelephonyManager.getImei(1);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    imei1 = mTelephonyManager.getDeviceId(0);
                    imei2 = mTelephonyManager.getDeviceId(1);
                } else {
                    imei1 = mTelephonyManager.getDeviceId();
                    imei2 = null;
                }
                // Picks the lexicographically smaller of the two slot IDs, so the result does not
                // depend on which SIM slot holds which ID. For example, imei1 "862" and imei2
                // "861" compare greater than zero, so mac becomes "861". An empty imei2 always
                // selects imei1, and an empty imei1 with a non-empty imei2 selects imei2.
                if (TextUtils.isEmpty(imei2) || (!TextUtils.isEmpty(imei1) && imei1.compareTo(imei2) <= 0)) {
                    mac = imei1;
                } else {
                    mac = imei2;
                }
                Log.d("Dreamland", "imei1=" + imei1);
                Log.d("Dreamland", "imei2=" + imei2);
                Log.d("Dreamland", "IMEI=" + mac);
            }
            // A null or empty result, including the case where the permission was denied, falls
            // back to the p2p0 MAC address or ANDROID_ID.
            if (mac == null || mac.equals("")) {
                mac = getWifiMac();
                Log.d("Dreamland", "WifiMac=" + mac);
            }

        } catch (Exception e) {
            // Any failure in the telephony calls, such as a SecurityException, also falls back to
            // getWifiMac.
            Log.d("Dreamland", "GetMacAddr  Exception: " + e.getMessage());
            mac = UnityPlayerActivity.getWifiMac();
        }
        Log.d("Dreamland", "最终获取设备号=" + mac);
        return mac;
    }

    /**
     * Removes the entry for the static orderNo set by the most recent GooglePay call, not for an
     * arbitrary purchase.
     */
    final void removePendingPurchase() {
        if (pendingPurchases.containsKey(orderNo))
            pendingPurchases.remove(orderNo);
    }

    /**
     * Only logs the count: 0 means no active subscription, -1 means the query failed, and any
     * other value means at least one active subscription. Nothing is sent to Unity.
     */
    final void checkSubscriptions() {
        if (null == billingHelper) {
            Log.e("Dreamland", "checkSubs: googleBillingUtil is null");
            return;
        }
        int cnt = billingHelper.querySubscriptionCount(this);
        if (0 == cnt) Log.d("Dreamland", "有效订阅数:" + cnt + "(无有效订阅)");
        else if (-1 == cnt) Log.d("Dreamland", "有效订阅数:" + cnt + "(查询失败)");
        else
            Log.d("Dreamland", "有效订阅数:" + cnt + "(具备有效订阅)");


    }

    /**
     * Returns the Base64 form of the "SHA" digest of the first signing certificate. Later
     * signatures are digested but discarded, and an empty signature array yields null. On any
     * exception it returns the exception message instead, so a caller cannot tell a hash from an
     * error by its type.
     */
    private String getSigningKeyHash() {
        try {
            // Get app's package name
            String packageName = Utils.getPackageName(this);

            PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);

            String signingKeyHash = null;

            // Hash each signature; only the first one is kept
            for (Signature signature : packageInfo.signatures) {
                MessageDigest digest = MessageDigest.getInstance("SHA");
                digest.update(signature.toByteArray());

                if (null == signingKeyHash) {
                    // Return a base64 Encoded String from digest
                    signingKeyHash = Base64.encodeToString(digest.digest(), Base64.DEFAULT).trim();
                }
            }

            return signingKeyHash;
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    // Setup activity layout
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before any content is added, so it comes ahead of super.onCreate and the
        // setContentView call in startUnity.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // Both statics are set first because the static device-ID helpers and getDeviceInfo read
        // them.
        appContext = this;
        instance = this;
        // Deferred Facebook app-link data is delivered later to DeepLinkHandler. The launch
        // intent's own link is parsed right away so that startUnity can forward it.
        AppLinkData.fetchDeferredAppLinkData(this, new DeepLinkHandler(this));
        parseDeepLink(getIntent());
        handler = new RotationHandler(this);
        signInHelper = new GoogleSignInHelper();
        // The token arrives asynchronously and may come after Unity has started, so Unity gets it
        // only by calling getFireBaseToken after the task has succeeded.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                firebaseToken = task.getResult();
            }
        });

        // ANDROID_ID or the p2p0 MAC serves as an interim ID. On API 23 and above it is replaced
        // through requestPermissions or its callback. Older versions grant permissions at install
        // time, so they read the IMEI at once.
        mDeviceId = getWifiMac();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            requestPermissions(this);
        } else {

            mDeviceId = GetMacAddr();
        }

        // Unity starts after the deep link is parsed so that SetDeepLink carries it. The
        // permission request does not block startup.
        startUnity();
    }

    //深度链接
    private void parseDeepLink(Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        Uri     data   = intent.getData();

        // Only VIEW intents with data set the link; other launches leave deepLink null.
        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            deepLink = data.getLastPathSegment();
        }
    }

    /**
     * Only the new intent is stored: its deep link is not parsed and nothing is sent to Unity
     * here.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        // Keep the latest intent so getIntent() returns it
        setIntent(intent);
    }

    public int[] GetNotchHeight(){
        int[] notchSize = DeviceInfo.getNotchHeight(this);
        // Returns DeviceInfo's array unchanged. The log prints the array reference, not its
        // elements.
        Log.d("Dreamland","GetNotchHeight: " + notchSize.toString());
        return notchSize;
    }
    // Quit Unity
    @Override protected void onDestroy ()
    {
        super.onDestroy();
        if (unityPlayer != null)
            unityPlayer.destroy();
        // The billing helper is released only if InitSku has created it.
        if (billingHelper != null) {
            billingHelper.release(this);
        }
    }


    /**
     * Set by GooglePay and never cleared in this class; it is static, so other code in the package
     * shares it.
     */
    static boolean payStarted;

    /**
     * Order number from the latest GooglePay call; removePendingPurchase uses it as the
     * pendingPurchases key.
     */
    static String orderNo;

    private static String productId;
    /**
     * 初始化Google内计费
     */
    public void InitSku(String[] newSkus, String[] newSkuTypes) {


        // Copies the arrays so that later changes to the caller's arrays do not affect billing
        // setup. initBilling then rebuilds billingHelper.
        skus = Arrays.copyOf(newSkus, newSkus.length);
        skuTypes = Arrays.copyOf(newSkuTypes, newSkuTypes.length);
        initBilling();

    }

    /**
     * 拉起谷歌支付
     *
     * @param productId 充值项ID
     * @param orderNo   订单号
     */
    public void GooglePay(String productId, String orderNo) {
        Log.d("Dreamland", "谷歌充值:准备购买:" + productId + ",订单号:" + orderNo);
        UnityPlayerActivity.orderNo = orderNo;
        UnityPlayerActivity.productId = productId;
        payStarted = true;


        // The purchase starts only when hasUnfinishedOrder returns true, meaning no unfinished
        // purchase exists or the query threw. Otherwise the unfinished purchase is reported to
        // Unity and this request is dropped, although orderNo, productId and payStarted keep the
        // new values.
        if (hasUnfinishedOrder()) {
            Log.d("Dreamland", "拉起谷歌充值");
            // The order number is saved under the product ID before the purchase flow opens, so
            // getOrderRecord can later map the SKU back to it.
            saveOrderRecord(productId, orderNo);
            billingHelper.startPurchase(this, productId, orderNo);
        }
    }

    /**
     * 查是否有未关闭订单
     */
    public void QueryOrder() {
        Log.d("Dreamland", "谷歌充值:查有无未关闭订单");
        // The boolean result is ignored; the call is made only to report unfinished purchases to
        // Unity.
        hasUnfinishedOrder();
    }


    public void choosePhoto(String option) {
        logInfo("选择图片");

        PhotoPicker.startPhotoPick(option);
    }

    /**
     * Consumes only a purchase that sendPayResult stored under this order number; unknown numbers
     * do nothing. The map entry is not removed here.
     */
    public void consumeInventory(String centerOrderNo) {
        try {

            Purchase purchase = pendingPurchases.get(centerOrderNo);

            if (null != purchase) {
                Log.d("Dreamland", "purchaseSku =" + purchase.getSku() + " ,order =" + centerOrderNo);
                billingHelper.consume(this, purchase, purchase.getDeveloperPayload());

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Forward multiple-key events straight to Unity
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_MULTIPLE events are routed here. Other keys go through the framework to
        // onKeyDown and onKeyUp, which also inject them into Unity.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
            return unityPlayer.injectEvent(event);
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Reads the first line of /proc/meminfo, for example "MemTotal:  3809384 kB", splits it on
     * whitespace and takes field 1 in kB: 3809384 × 1024 = 3900809216 bytes. An IOException
     * returns 0.
     */
    public long getTotalMemory() {
        String firstLine;
        String[] fields;
        long totalMemory = 0;

        try {
            BufferedReader reader = new BufferedReader(
                    new FileReader("/proc/meminfo"), 8192);
            firstLine = reader.readLine();

            fields = firstLine.split("\\s+");
            for (String field : fields) {
                Log.i(firstLine, field + "\t");
            }

            // Multiplying by 1024L makes the product a long before it can overflow int.
            totalMemory = Integer.parseInt(fields[1]) * 1024L;

            reader.close();

        } catch (IOException e) {
        }
        return totalMemory;
    }

    /**
     * Sets the static billing options before getInstance and init. Auto-connect is off, so the
     * explicit connect call provides the helper used for queries and purchases.
     */
    void initBilling() {
        GoogleBillingUtil.setDebugMode(true);
        GoogleBillingUtil.setSkus(skus, skuTypes);
        GoogleBillingUtil.setAutoConnect(false);
        GoogleBillingUtil billingUtil = GoogleBillingUtil.getInstance();
        billingUtil.init(this, listener);
        billingHelper = billingUtil.connect(this);
    }

    void startUnity() {

        Log.i("Dreamland", "开始启动Unity");
        // Called once from onCreate. The Unity view becomes the whole content view and takes
        // focus.
        unityPlayer = new UnityPlayer(this);

        // Set and show the layout containing the Unity view
        setContentView(unityPlayer);
        unityPlayer.requestFocus();

        Log.i("Dreamland", "开始适配");
        // Sends the first element of DeviceInfo.getNotchHeight as a decimal string.
        sendUnityMessage("NativeReceiver", "ScreenAdapt", DeviceInfo.getNotchHeight(this)[0] + "");
        if (deepLink == null) {
            deepLink = "";
        }
        Log.i("Dreamland", "深度链接 = " + deepLink);
        sendUnityMessage("NativeReceiver", "SetDeepLink", deepLink);

    }

    /**
     * Builds one JSON object holding OS, screen, app version, ID, network, memory and signature
     * values, and sends it to Unity as DeviceInfo. Any exception stops the whole message from
     * being sent.
     */
    public void getDeviceInfo() {
        JSONObject deviceinfo = new JSONObject();
        try {
            deviceinfo.put("systemVersion", Build.VERSION.RELEASE);

            deviceinfo.put("model", Build.MODEL);
            deviceinfo.put("brand", Build.BRAND);

            DisplayMetrics metrics = new DisplayMetrics();
            // getRealMetrics gives the full physical display size; screenScale is always sent as
            // 1.
            instance.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);

            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;
            deviceinfo.put("screenWidth", screenWidth);
            deviceinfo.put("screenHeight", screenHeight);
            deviceinfo.put("screenScale", 1);

            //版本号
            PackageInfo packageInfo = instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0);
            String version = packageInfo.versionName;
            int versionCode = packageInfo.versionCode;

            deviceinfo.put("versionName", version);
            deviceinfo.put("versionCode", versionCode);


            // An absent ID is sent as an empty string so the uuid key is always present. isp, by
            // contrast, is left out when it is empty.
            if (mDeviceId != null && !(mDeviceId.equals(""))) {
                deviceinfo.put("uuid", mDeviceId);
            } else {
                deviceinfo.put("uuid", "");
            }
            String isp = NetworkUtils.getCarrierName(this);
            if (!Utils.isEmpty(isp)) {
                deviceinfo.put("isp", isp);
            }
            deviceinfo.put("netType", NetworkUtils.getNetworkType());
            deviceinfo.put("countryCode", NetworkUtils.getCountry(this));
            deviceinfo.put("languageCode", NetworkUtils.getLanguage());

            deviceinfo.put("freeMem", getFreeMemory());
            deviceinfo.put("totalMem", getTotalMemory());
            deviceinfo.put("keySign", getSigningKeyHash());
            Log.d("Dreamland", "安卓获取手机信息=" + deviceinfo.toString());
            sendUnityMessage("NativeReceiver", "DeviceInfo", deviceinfo.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void getFireBaseToken(){
        if (firebaseToken !=null){
            sendUnityMessage("NativeReceiver", "GetFireBaseToken", firebaseToken);
        }
    }

    /**
     * Available memory in bytes from ActivityManager, unlike getTotalMemory, which parses /proc.
     */
    public long getFreeMemory() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.availMem;
    }

    /**
     * Without write permission it uses the internal files directory; with permission it uses
     * external storage when mounted, and otherwise the literal "/sdcard". loadSaveData and
     * saveData may therefore resolve to different folders if the permission changes between calls.
     */
    public String getSDPath() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return getFilesDir().getPath();
        }
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().toString();
        }
        return "/sdcard";
    }

    public void googleLogin() {
        Log.d("Dreamland", "准备原生谷歌登陆");
        signInHelper.signIn();
    }

    public void googleLogout() {

        signInHelper.signOut();
    }

    public void launchAppDetail(String appPkg, String marketPkg) {
        try {
            if (TextUtils.isEmpty(appPkg)) return;

            Uri uri = Uri.parse("market://details?id=" + appPkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(marketPkg)) intent.setPackage(marketPkg);

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the whole JSON text written by saveData, or null when the file is missing or cannot
     * be read.
     */
    public String loadSaveData() {
        String filename = getSDPath() + savePath + "data.txt";
        File f = new File(filename);
        String data = null;
        try {
            if (f.exists()) {
                byte[] readBytes = Utils.readBytes(f);
                data = new String(readBytes, "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        logInfo("onActivityResult requestCode" + requestCode + ",resultCode =" + resultCode);


        logInfo("收到回调" + requestCode);
        // Codes 2 to 4 go to PhotoPicker, 5 is the share chooser opened by shareUrl and 300 is
        // Google sign-in. Only the sign-in branch skips the super call.
        if (requestCode == 2 || requestCode == 3 || requestCode == 4) {
            // 如果是上传头像，则执行
            PhotoPicker.handleActivityResult(requestCode, resultCode, data);

        } else if (requestCode == 5) {


            // The share result is reported as "1" whatever resultCode is.
            sendUnityMessage("NativeReceiver", "SystemShareResult", "1");
        } else if (requestCode == 300) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            signInHelper.handleSignInResult(task);
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (unityPlayer != null) unityPlayer.configurationChanged(newConfig);
    }

    // Pause Unity
    @Override protected void onPause()
    {
        // Failures in pausing are printed and swallowed.
        try {
            super.onPause();
            if (unityPlayer != null)
                unityPlayer.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("Dreamland", "requestCode=" + requestCode + ",grantResults.length=" + grantResults.length);
        // Code 1 is the one requestPermissions uses. Any answer, granted or denied, refreshes the
        // ID and sends device info, because GetMacAddr checks the phone-state permission itself.
        // An empty result array, from a cancelled request, sends nothing.
        if (requestCode == 1) {    //判断请求码

            for (int i = 0; i < grantResults.length; i++) {
                Log.d("Dreamland", "权限permissions[" + i + "]=" + grantResults[i]);
            }
            if (grantResults.length > 0) {
                mDeviceId = GetMacAddr();
                getDeviceInfo();
            }
        } else if (requestCode == 2 || requestCode == 3) {
            // Codes 2 and 3 are passed to PhotoPicker.
            PhotoPicker.handlePermissionResult(requestCode, grantResults);
        }
    }


    // Resume Unity
    @Override protected void onResume()
    {
        try {
            super.onResume();
            if (unityPlayer != null) {
                try {
                    // Failures in resuming are printed and swallowed, so lifecycle handling
                    // continues.
                    unityPlayer.resume();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Notify Unity of the focus change.
    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if (unityPlayer != null)
            unityPlayer.windowFocusChanged(hasFocus);
    }

    // Pass any events not handled by (unfocused) views straight to UnityPlayer
    @Override public boolean onKeyUp(int keyCode, KeyEvent event)     { return unityPlayer.injectEvent(event); }
    /**
     * Like onKeyUp, these handlers dereference unityPlayer without a null check and assume
     * startUnity has run.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event)   { return unityPlayer.injectEvent(event); }
    @Override public boolean onTouchEvent(MotionEvent event)          { return unityPlayer.injectEvent(event); }
    @Override public boolean onGenericMotionEvent(MotionEvent event)  { return unityPlayer.injectEvent(event); }

    @Override
    protected void onStart() {
        super.onStart();

        if (unityPlayer != null)
            unityPlayer.start();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (unityPlayer != null)
            unityPlayer.stop();
    }

    // Low Memory Unity
    @Override public void onLowMemory()
    {
        super.onLowMemory();
        if (unityPlayer != null)
            unityPlayer.lowMemory();
    }

    // Trim Memory Unity
    @Override public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);
        // Only the RUNNING_CRITICAL level is passed to Unity as low memory; other levels are
        // ignored.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL &&  unityPlayer != null)
        {
            unityPlayer.lowMemory();
        }
    }

    public void parseCDNIP(String domain) {
        // Each call starts a new thread, so the lookup stays off the UI thread; repeated calls run
        // separate threads.
        new Thread(new CdnIpFetcher(this, domain)).start();
    }

    public void requestComment() {
        try {
            ReviewManager manager = ReviewManagerFactory.create(this);
            // The review flow launches only when the ReviewInfo request succeeds. The completion
            // log fires whether or not a review dialog was actually shown.
            manager.requestReviewFlow().addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    manager.launchReviewFlow(this, task.getResult())
                            .addOnCompleteListener(flowTask -> Log.e("review", "Successful"));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void shareUrl(String text, String title, String subject) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (title != null && !TextUtils.isEmpty(title)) {
            intent.putExtra(Intent.EXTRA_TITLE, title);
        }
        if (subject != null && !TextUtils.isEmpty(subject)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        intent.putExtra(Intent.EXTRA_TITLE, title);
        // Request code 5 routes the chooser's return to onActivityResult, which sends
        // SystemShareResult.
        startActivityForResult(Intent.createChooser(intent, "Share to:"), 5);
    }



    /**
     * 已购买商品未关闭订单查询
     * return true：可以进入支付，false：抛列表重试
     */
    public boolean hasUnfinishedOrder() {
        Log.d("Dreamland", "谷歌充值:查有无未关闭订单");
        try {
            // Returns false on the first purchase found, so each call reports only one unfinished
            // purchase and sends NotifyUnfinishedOrder once, even when sendPayResult skips a
            // purchase already pending.
            List<Purchase> purchases = billingHelper.queryUnfinishedPurchases(this);
            if (null != purchases && purchases.size() > 0) {
                for (Purchase purchase : purchases) {
                    Log.d("Dreamland", "谷歌充值:purchase.getSku()=" + purchase.getSku());
                    sendPayResult(purchase, "Retry", null);
                    sendUnityMessage("NativeReceiver", "NotifyUnfinishedOrder", "");

                    return false;
                }
            }
            Log.d("Dreamland", "谷歌充值:没有未关闭订单");

            return true;
        } catch (Exception e) {
            // A failed query, including one caused by a null billingHelper, counts as having no
            // unfinished order.
            e.printStackTrace();
            return true;
        }
    }

    /**
     * 移除对应订单本地订单id记录
     *
     * @param skuName 对应道具ID
     */
    public void removeOrderRecord(String skuName) {
        Log.d("Dreamland", "谷歌充值:移除道具订单: " + skuName);
        // getPreferences uses a preferences file private to this activity class. commit writes
        // synchronously and blocks until the data is stored.
        SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
        editor.remove(skuName);
        editor.commit();
    }

    /**
     * 查到未关闭订单
     *
     * @param purchase 未关闭订单Purchase
     * @param result   结果标识
     * @param centerNo 未关闭订单ID
     */
    void sendPayResult(Purchase purchase, String result, String centerNo) {
        if (centerNo == null) {
            // A null centerNo falls back to the developer payload.
            centerNo = purchase.getDeveloperPayload();
        }
        // The duplicate check uses the payload even when an explicit centerNo is passed, but the
        // entry is stored under centerNo. When the two differ, repeated calls are not suppressed.
        if (pendingPurchases.containsKey(purchase.getDeveloperPayload())) {
            return;
        }
        Log.d("Dreamland", "谷歌充值:centerNo: " + centerNo);
        // Six fields joined with "_###_": package name, original purchase JSON, signature, order
        // number, SKU and result flag, for example "Retry" when called from hasUnfinishedOrder.
        String purchaseData = getApplication().getPackageName() + "_###_" + purchase.getOriginalJson() + "_###_" + purchase.getSignature() + "_###_" + centerNo + "_###_" + purchase.getSku() + "_###_" + result;
        pendingPurchases.put(centerNo, purchase);
        sendUnityMessage("NativeReceiver", "GooglePayResult", purchaseData);
    }

    public static void logInfo(String info) {
        Log.i(logTag, info);
    }

    /**
     * 向Unity发送消息
     *
     * @param objectName   Unity对象名
     * @param callbackType Unity方法名
     * @param unityMessage 消息内容
     */
    public void sendUnityMessage(String objectName, String callbackType, String unityMessage) {
        try {
            // Null arguments are dropped silently, so a caller must pass "" rather than null to
            // get a message through, as startUnity does for the deep link.
            if (objectName != null && callbackType != null && unityMessage != null) {
                UnityPlayer.UnitySendMessage(objectName, callbackType, unityMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送关闭订单至中心服
     *
     * @param purchase 待关闭订单Purchase
     * @param isRetry  是否再次重试
     */
    void sendCloseOrder(Purchase purchase, boolean isRetry) {
        Log.d("Dreamland", "sendCloseOrderToServer getDeveloperPayload: " + purchase.getDeveloperPayload());
        String retryFlag = "Close";
        // isRetry true sends "notClose" and false sends "Close"; the message joins payload, SKU
        // and this flag with "_###_".
        if (isRetry) {
            retryFlag = "notClose";
        }
        String purchaseData = purchase.getDeveloperPayload() + "_###_" + purchase.getSku() + "_###_" + retryFlag;
        Log.d("Dreamland", "sendCloseOrderToServer purchaseData: " + purchaseData);
        sendUnityMessage("NativeReceiver", "PayCloseOrder", purchaseData);
    }

    /**
     * 判断Unity端中心服订单号与SDK下发订单号是否一致
     *
     * @param centerOrderNumber Unity端中心服订单号
     * @param orderNumber       SDK订单号
     * @param productName       商品类型
     */
    public void verifyOrderNumber(String centerOrderNumber, String orderNumber, String productName) {
        String verifyResult;
        // centerOrderNumber must be non-null or equals throws. Only a mismatch is reported to
        // Unity, as the three values joined with "#".
        if (centerOrderNumber.equals(orderNumber)) {
            verifyResult = "CenterOrderNumber is same";
            Log.d("Dreamland", verifyResult);
        } else {
            verifyResult = "CenterOrderNumber different exception";
            Log.d("Dreamland", verifyResult);
            String upLoadOrderNumberError = centerOrderNumber + "#" + orderNumber + "#" + productName;
            sendUnityMessage("NativeReceiver", "UploadOrderNumberError", upLoadOrderNumberError);
        }
    }

    /**
     * 存储订单号
     *
     * @param skuName     道具ID
     * @param orderNumber 对应订单ID
     */
    public void saveOrderRecord(String skuName, String orderNumber) {
        Log.d("Dreamland", "谷歌充值:记录道具名: " + skuName + ",对应订单号:" + orderNumber);
        SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
        // Keyed by SKU, so a second order for the same SKU overwrites the first.
        editor.putString(skuName, orderNumber);
        editor.commit();
    }

    public void saveData(String key, String data) {
        try {
            // Reads, modifies and rewrites the whole JSON file: other keys are kept and this key
            // is overwritten. Empty or non-JSON contents are replaced by a fresh object, so the
            // old data is lost.
            String filename = getSDPath() + savePath + "data.txt";
            File f = new File(filename);
            if (!f.getParentFile().exists()) {
                f.getParentFile().mkdirs();
            }
            if (!f.exists()) {
                f.createNewFile();
            }
            byte[] readBytes = Utils.readBytes(f);
            String readStr = new String(readBytes, "UTF-8");
            JSONObject jsonObj = null;
            try {
                jsonObj = new JSONObject(readStr);
            } catch (Exception e) {
            }
            if (jsonObj == null) {
                jsonObj = new JSONObject();
            }
            jsonObj.put(key, data);
            Log.d("Dreamland", "保存到卡上=" + jsonObj.toString());

            // The file is truncated when opened, and try-with-resources closes the stream even if
            // the write fails.
            try (FileOutputStream fos = new FileOutputStream(f)) {
                fos.write(jsonObj.toString().getBytes("UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取对应订单ID
     *
     * @param skuName 道具ID
     * @return 对应订单ID
     */
    public String getOrderRecord(String skuName) {
        // Null when no order was saved for this SKU or it has since been removed.
        String orderNumber = getPreferences(MODE_PRIVATE).getString(skuName, null);
        Log.d("Dreamland", "谷歌充值:获取道具:" + skuName + "对应订单号: " + orderNumber);
        return orderNumber;
    }

    /**
     * 获取WIFI MAC地址
     *
     * @return p2p0网卡的MAC地址，取不到时返回ANDROID_ID（最多30位）
     */
    public static String getWifiMac() {
        System.out.println("GetWifiMac");
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only the interface named p2p0 is used. Each byte is printed as two uppercase hex
                // digits followed by a colon, so bytes 0x0A and 0x1B give "0A:1B:", and the
                // trailing colon is then deleted.
                if (!nif.getName().equalsIgnoreCase("p2p0")) continue;
                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    continue;
                }
                StringBuilder mac = new StringBuilder();
                for (byte b : macBytes) {
                    mac.append(String.format("%02X:", b));
                }
                // Removes the trailing colon. An empty hardware address leaves an empty string,
                // which is still returned.
                if (mac.length() > 0) {
                    mac.deleteCharAt(mac.length() - 1);
                }
                return mac.toString();
            }
        } catch (Exception e) {
            System.out.println("GetWifiMac  Exception: " + e.getMessage());
        }
        String ret = "";
        System.out.println("GetWifiMac 2 = " + ret);
        // Fallback when no p2p0 address is found or enumeration fails: ANDROID_ID, cut to at most
        // 30 characters.
        ret = Settings.Secure.getString(appContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (ret.length() > 30) {
            ret = ret.substring(0, 30);
        }
        System.out.println("GetWifiMac 3 = " + ret);
        return ret;
    }

    public void notifyPhotoUpload(boolean photo) {
        // Joins the boolean text and PhotoPicker.photoType with "_###_", for example "true_###_"
        // followed by the type.
        sendUnityMessage("NativeReceiver", "UploadPhoto", photo + "_###_" + PhotoPicker.photoType);
    }

    //获取权限
    public void requestPermissions(Activity activity) {

        Log.d("Dreamland", "准备检测所需权限");
        ArrayList<String> listPermissions = new ArrayList<String>();
        // Missing write permission requests both storage permissions, and READ_PHONE_STATE is
        // added separately, so the dialog asks for one to three permissions.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            listPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            listPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        } else {
            Log.d("Dreamland", "有SD卡读写权限");
        }

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            listPermissions.add(Manifest.permission.READ_PHONE_STATE);
        } else {
            Log.d("Dreamland", "有手机信息读取权限");
        }

        if (listPermissions.size() > 0) { //有权限没有通过，需要申请
            String[] requestPermissionArray = new String[listPermissions.size()];
            listPermissions.toArray(requestPermissionArray);
            // Request code 1 ties the answer to onRequestPermissionsResult, which then reads the
            // ID and sends device info.
            ActivityCompat.requestPermissions(activity,
                    requestPermissionArray,
                    1);
        } else {
            //说明权限都已经通过
            mDeviceId = GetMacAddr();
            // When everything is already granted, this runs from onCreate before startUnity
            // creates the player, so this DeviceInfo message is sent before the Unity view exists.
            getDeviceInfo();
        }
    }

}
