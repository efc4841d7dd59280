/*
 * Gathers device attributes and identifiers, posts them to two remote APIs, and writes the
 * server's channel, qid and state answers back through DeviceUtils and the state and device
 * models. init must run first, because it sets the context and config and builds both API clients
 * that every request method here dereferences. Registration retries until a qid is stored or the
 * retry count is spent. Channel polling reschedules itself on the main thread with delays the
 * server can change. Start-app reporting and device-detail uploads run on DeviceScheduler's
 * background thread at fixed offsets, and outcomes are also sent as stats through StatsReporter.
 */
package app.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.agile.frame.network.NetworkApi;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import frame.lib.core.net.callback.DefaultCallback;
import frame.lib.core.util.Logger;
import frame.lib.core.util.SignUtils;

import http.NetCall;
import http.NetCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import selviria.device.model.DeviceModel;
import selviria.device.model.StateModel;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import retrofit2.Response;

import sdk.ids.Oaid;
import sdk.ids.ProcessUtils;

public final class DeviceRepository {

    /**
     * The application context saved by init, read when building payloads and when saving state.
     */
    @SuppressLint("StaticFieldLeak")
    public static Context appContext;
    /**
     * Supplies the base URLs, reportPath and secretKey. It stays null until init runs, so the
     * report, start-app and signing methods fail if called earlier.
     */
    public static InitConfig initConfig;

    /**
     * Client for deviceBaseUrl: device details, channel updates, registration and app state all go
     * through it.
     */
    private static DeviceApi deviceApi;
    /**
     * Client for reportBaseUrl: device reports and start-app calls go through it.
     */
    private static DeviceApi reportApi;

    public static final String TAG="DeviceRepository";
    /**
     * Main-looper handler, so channel polls from scheduleQidRequest run on the main thread rather
     * than on DeviceScheduler's thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Counts registration retries for the whole process. It is shared by every postWithRetry call
     * and is not reset anywhere here.
     */
    private static int callCount = 0;
    /**
     * Seconds before the next channel poll during the first two minutes after class load. Each
     * successful channel response that carries first_time overwrites it.
     */
    public static long firstDelaySeconds = 10;
    /**
     * Seconds between channel polls once two minutes have passed since class load, overwritten
     * from second_time.
     */
    public static long secondDelaySeconds = 60;

    /**
     * Receives whether the saved channel changed, plus the values the server returned. It is
     * invoked from network response callbacks.
     */
    public interface QidListener {
        @WorkerThread
        void onQIDUpdate(boolean isUpdate, Map<String, String> params);
    }

    /**
     * AppHolder is initialised here as well, and AppTokenStore reads its context, so this must
     * also precede any token access.
     */
    public static void init(Context c, InitConfig config) {
        appContext = c.getApplicationContext();
        initConfig = config;
        AppHolder.init(c, config.appId, config.appChannel);
        deviceApi = NetworkApi.Companion.getInstance().getApi(DeviceApi.class, initConfig.deviceBaseUrl);
        reportApi = NetworkApi.Companion.getInstance().getApi(DeviceApi.class, initConfig.reportBaseUrl);
    }

    public static void delayQidUpdate(QidListener listener) {
        delayQidUpdateOnce(listener, true);
    }

    /**
     * Runs uploadDeviceDetails once on the DeviceScheduler thread, 30 seconds after this call.
     */
    public static void delayQidUpdateOnce(QidListener listener, boolean upload) {
        Task task = () -> uploadDeviceDetails(listener, upload);
        DeviceScheduler.postDelayed(task, 30000);
    }

    public static void scheduleQidUpdate(QidListener listener) {
        scheduleQidUpdateRepeated(listener, true);
    }

    /**
     * Schedules three independent runs at 30 s, 1 min and 2 min. All three delays are positive, so
     * none runs on the caller's thread.
     */
    public static void scheduleQidUpdateRepeated(QidListener listener, boolean upload) {
        Task task = () -> uploadDeviceDetails(listener, upload);
        DeviceScheduler.postDelayedRepeated(task, 30000, 1 * 60 * 1000, 2 * 60 * 1000);
    }

    /**
     * Formats in the device's default time zone. A new formatter is built per call because
     * SimpleDateFormat holds mutable state.
     */
    private static String formatTime(long timeMillis) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(new Date(timeMillis));
    }

    /**
     * Does nothing until a qid is stored, so it relies on registration having succeeded earlier.
     * Every value is sent as a string.
     */
    private static void uploadDeviceDetails(QidListener listener, boolean upload) {
        if (!DeviceUtils.getQid().isEmpty()) {
            Map<String, Object> jsonObject = new HashMap<>();
            jsonObject.put("model", DeviceInfo.getModel());
            jsonObject.put("ratio", DeviceUtils.getScreenWidth() + "*" + DeviceUtils.getScreenHeight());
            jsonObject.put("wifi_essid", DeviceUtils.getWifiEssid());
            jsonObject.put("per_tongzhi", String.valueOf(DeviceInfo.isNotificationEnabled(appContext)));
            // With upload false the imei key is still sent, but empty, and the other fields are
            // unaffected.
            if (upload) {
                jsonObject.put("imei", DeviceUtils.getImei());
            } else {
                jsonObject.put("imei", "");
            }
            jsonObject.put("brand", DeviceInfo.getBrand());
            jsonObject.put("isRoot", String.valueOf(DeviceUtils.isRoot()));
            jsonObject.put("isPhone", String.valueOf(DeviceUtils.isPhone()));
            jsonObject.put("cpu", DeviceUtils.getCpu());//CPU信息
            jsonObject.put("cpuCores", String.valueOf(DeviceUtils.getCpuCores()));//cpu核数
            jsonObject.put("psuedo_unique_id", DeviceUtils.getPseudoUniqueId());//伪唯一标识符
            jsonObject.put("supported_abis", DeviceUtils.getSupportedAbis());//设备支持的abi
            jsonObject.put("sim_operator", DeviceUtils.getSimOperator());//运营商
            jsonObject.put("display_version", Build.DISPLAY);//设备版本信息
            jsonObject.put("sdk_version_name", Build.VERSION.RELEASE);//SDK 版本名称
            jsonObject.put("sdk_version_code", String.valueOf(Build.VERSION.SDK_INT));//SDK 版本代码

            JSONObject parameters = new JSONObject(jsonObject); // 构建请求参数
            deviceApi.uploadDeviceDetails(parameters).enqueue(new NetCallback<String>(){
                @Override
                public void onResponse(@NotNull NetCall<String> call, @NotNull Response<String> response) {
                    String responseBody = response.body();
                    // A parse failure or a missing field lands in the catch, and then the listener
                    // is not called. Network failures are ignored and never retried.
                    try {
                    if (responseBody != null) {
                        JsonObject jsonResponse = JsonParser.parseString(responseBody).getAsJsonObject();
                            if (jsonResponse.has("data")) {
                                JsonObject dataObject = jsonResponse.getAsJsonObject("data");
                                String new_channel="";
                                if(dataObject.has("")){
                                    new_channel=dataObject.get("").getAsString();
                                }
                                boolean isChannelChanged = false;
                                // An empty channel leaves the saved channel alone and reports no
                                // change. Example: saved "a", returned "b" gives stats ["a","b"],
                                // the saved value becomes "b", and the listener gets true.
                                if (!TextUtils.isEmpty(new_channel)) {
                                    isChannelChanged = !Objects.equals(DeviceUtils.getChannel(), new_channel);
                                    if (isChannelChanged) {
                                        ArrayList<String> statsData = new ArrayList<>();
                                        statsData.add(DeviceUtils.getChannel());
                                        statsData.add(new_channel);
                                        StatsReporter.report("", "", statsData);
                                    }
                                    DeviceUtils.saveChannel(new_channel);
                                }

                                Map<String, String> result = new HashMap<>();
                                result.put("", new_channel);
                                result.put("", DeviceUtils.getQid());
                                // Reached only when the response body has a data object.
                                listener.onQIDUpdate(isChannelChanged, result);

                            }
                    }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(@NotNull NetCall<String> call, @NotNull Throwable t) {

                }
            });
        }
    }


    // 统计上报
    public static void reportDeviceInfoDefault() {
        reportDeviceInfo(true);
    }

    /**
     * Fire-and-forget: the response goes to DefaultCallback and nothing here looks at it.
     */
    public static void reportDeviceInfo(boolean upload) {
        String endpoint = initConfig.reportPath;
        Map<String, String> params = buildDeviceParams(upload);
        JSONObject jsonPayload = new JSONObject(params);
        reportApi.reportDevice(endpoint, jsonPayload).enqueue(new DefaultCallback<>());
    }

    /**
     * Sends the same payload as reportDeviceInfo(true), but through the reportDeviceFull endpoint.
     */
    public static void reportDeviceFull() {
        String endpoint = initConfig.reportPath;
        Map<String, String> params = buildDeviceParams(true);
        JSONObject payload = new JSONObject(params);
        reportApi.reportDeviceFull(endpoint, payload).enqueue(new DefaultCallback<>());
    }

    /**
     * With upload false, each hardware identifier key is still present with an empty value, so the
     * key set never changes. The oaid, idfa and is_pull keys are added in both cases.
     */
    private static Map<String, String> buildDeviceParams(boolean upload) {
        Map<String, String> params = new HashMap<>();
        if (upload) {
            // 基础设备信息
            params.put("android_id", DeviceUtils.getAndroidId());
            params.put("mac", DeviceUtils.getMac());
            params.put("imei", DeviceUtils.getImei());
            params.put("device_id", DeviceUtils.getDeviceId());
            // IMEI信息
            params.put("imei1", DeviceUtils.getImeiBySlot(0));
            params.put("imei2", DeviceUtils.getImeiBySlot(1));
        } else {
            // 隐私保护处理
            params.put("android_id", "");
            params.put("mac", "");
            params.put("imei", "");
            params.put("device_id", "");
            params.put("imei1", "");
            params.put("imei2", "");
        }
        // 广告标识符
        params.put("oaid", Oaid.get(appContext));
        params.put("idfa", "");
        // 拉起控制
        params.put("is_pull", "" + readPullMode());
        return params;
    }

    /**
     * Returns 0 when the package lookup fails, and formatTime then renders the epoch in local
     * time.
     */
    private static long getFirstInstallTime() {
        PackageInfo packageInfo = null;
        long firstInstallTime = 0;
        try {
            packageInfo = appContext.getPackageManager()
                    .getPackageInfo(appContext.getPackageName(), 0);
            firstInstallTime = packageInfo.firstInstallTime;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return firstInstallTime;
    }

    /**
     * Set by startConfigPolling or applyConfigNow. While it is null, the readers below fall back
     * to a 5000 ms interval, pull mode 1 and the stored qid as app id.
     */
    private static DeviceConfig config;

    public interface DeviceConfig {
        int getPullMode();
        String getAppId();
        long getDelayMillis();  // 延迟毫秒数
    }


    /**
     * Besides storing the config, this schedules a series of start-app uploads.
     */
    public static void setConfig(DeviceConfig config) {
        startConfigPolling(config, true);
    }

    private static long getPullIntervalMs() {
        return config == null ? 5000L : config.getDelayMillis();
    }

    private static int readPullMode() {
        return config == null ? 1 : config.getPullMode();
    }

    private static String readAppId() {
        // With no config, start-app reporting is gated on a qid already being stored.
        return config == null ? DeviceUtils.getQid() : config.getAppId();
    }

    /**
     * Elapsed time is measured from class load, not from the first request. Example: at 90 s
     * elapsed with firstDelaySeconds 10, the next poll runs 10 s later. Past 2 minutes,
     * secondDelaySeconds is used instead. Once 10 minutes have passed nothing is posted, and the
     * chain ends.
     */
    private static void scheduleQidRequest(QidListener listener, boolean upload) {
        long delaySeconds = SystemClock.elapsedRealtime() - startElapsedMillis > 2 * 60 * 1000 ? secondDelaySeconds : firstDelaySeconds;
        if (SystemClock.elapsedRealtime() - startElapsedMillis < 10 * 60 * 1000) {
            mainHandler.postDelayed(() -> requestQidUpdate(listener, upload), delaySeconds * 1000);
        }
    }

    public static void requestQid(QidListener listener) {
        requestQidUpdate(listener, true);
    }

    /**
     * When StateModel reports channel updates as off, it returns without posting or rescheduling,
     * which also stops the polling chain.
     */
    public static void requestQidUpdate(QidListener listener, boolean upload) {
        if (StateModel.isChannelUpdate(appContext)) {
            Map<String, Object> postDataParams = new HashMap<>();
            postDataParams.put("", DeviceUtils.getQid());
            if (upload) {
                postDataParams.put("ware_id", DeviceUtils.getAndroidId());
            } else {
                postDataParams.put("ware_id", "");
            }

            JSONObject jsonObject = new JSONObject(postDataParams); // 构建请求参数
            // Both the response path and the failure path call finish, so every completed request
            // schedules the next poll, subject to the ten-minute window.
            deviceApi.updateChannel(jsonObject).enqueue(new NetCallback<String>() {
                @Override
                public void onResponse(@NotNull NetCall<String> call, @NotNull Response<String> response) {
                    try {
                        String responseBody = response.body();
                        JsonObject jsonResponse = JsonParser.parseString(responseBody).getAsJsonObject();
                        if (jsonResponse.has("data")) {
                            JsonObject dataObject = jsonResponse.getAsJsonObject("data");
                            String new_channel = "";
                            String new_qid = "";
                            String new_reason = "";
                            // State defaults to 1 when the response omits it.
                            int new_state = 1;
                            if (dataObject.has("channel_no")) {
                                new_channel = dataObject.get("channel_no").getAsString();
                            }
                            if (dataObject.has("")) {
                                new_qid = dataObject.get("").getAsString();
                            }
                            if (dataObject.has("channel_desc")) {
                                new_reason = dataObject.get("channel_desc").getAsString();
                            }
                            if (dataObject.has("state")) {
                                new_state = dataObject.get("state").getAsInt();
                            }
                            Map<String, String> new_data = new HashMap<>();
                            new_data.put("", new_channel);
                            new_data.put("", new_qid);
                            new_data.put("reason", new_reason);

                            boolean isChannelChanged = false;

                            if (!TextUtils.isEmpty(new_channel)) {
                                isChannelChanged = !Objects.equals(DeviceUtils.getChannel(), new_channel);
                                if (isChannelChanged) {
                                    ArrayList<String> statsData = new ArrayList<>();
                                    statsData.add(DeviceUtils.getChannel());
                                    statsData.add(new_channel);
                                    StatsReporter.report("", "", statsData);
                                }
                                DeviceUtils.saveChannel(new_channel);
                            }
                            // An empty qid keeps the one already stored.
                            if (!TextUtils.isEmpty(new_qid)) {
                                DeviceUtils.saveQid(new_qid);
                            }

                            // The listener fires before the delay fields are read. If first_time
                            // or second_time is missing, get returns null and the resulting
                            // exception skips saveState, leaving the old delays in place.
                            listener.onQIDUpdate(isChannelChanged, new_data);
                            firstDelaySeconds = dataObject.get("first_time").getAsLong();
                            secondDelaySeconds = dataObject.get("second_time").getAsLong();
                            StateModel.saveState(appContext, new_state);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Called after the try/catch, so even a malformed response keeps polling
                    // alive.
                    finish();
                }

                private void finish() {
                    postQidUpdate(listener, upload);
                }

                @Override
                public void onFailure(@NotNull NetCall<String> call, @NotNull Throwable t) {
                    finish();
                }
            });
        }
    }

    public static void postQidUpdate(QidListener listener, boolean upload) {
        scheduleQidRequest(listener, upload);
    }

    /**
     * Runs uploadStartApp after getPullIntervalMs (5000 ms with a null config), then at 30, 60 and
     * 120 seconds. Each call adds another full set of runs. A configured delay of zero or less
     * runs the first upload immediately on the caller's thread.
     */
    public static void startConfigPolling(DeviceConfig config, boolean uploadBasicInfo) {
        DeviceRepository.config = config;
        Task task = () -> uploadStartApp(uploadBasicInfo);
        DeviceScheduler.postDelayedRepeated(task, getPullIntervalMs(), 30 * 1000, 60 * 1000, 120 * 1000);
    }

    /**
     * It skips when no app id is available and sends only while StateModel allows the start-app
     * call. It reports the pull mode first, then posts the device parameters.
     */
    private static void uploadStartApp(boolean uploadBasicInfo) {
        if (TextUtils.isEmpty(readAppId())) { //未配置APP提供的ID，则跳过
            return;
        }
        if (StateModel.isGetStartApp(appContext)) {
            ArrayList<String> statsData1 = new ArrayList<>();
            statsData1.add(readPullMode() + "");
            StatsReporter.report("", "", statsData1);
            Map<String, String> params = buildDeviceParams(uploadBasicInfo); // 基础设备参数
            JSONObject jsonPayload = new JSONObject(params);
            reportApi.startApp(initConfig.reportPath, jsonPayload).enqueue(new NetCallback<String>() {
                @Override
                public void onResponse(@NotNull NetCall<String> call, @NotNull Response<String> response) {
                    try {
                        JsonObject jsonResponse = JsonParser.parseString(response.body()).getAsJsonObject();
                        // A missing code is reported as -1 and a missing msg as an empty string.
                        int code = jsonResponse.has("code") ? jsonResponse.get("code").getAsInt() : -1;
                        String message = jsonResponse.has("msg") ? jsonResponse.get("msg").getAsString() : "";

                        ArrayList<String> statsData = new ArrayList<>();
                        statsData.add(code + "");
                        statsData.add(message);
                        statsData.add(readPullMode() + "");
                        StatsReporter.report("", "", statsData);

                    } catch (Exception e) {
                        e.printStackTrace();

                        // Parse errors are reported as -2 and network failures as -3, with
                        // messages cut to 12 characters. For example, "Unexpected end" becomes
                        // "Unexpected e".
                        ArrayList<String> statsData2 = new ArrayList<>();
                        statsData2.add("-2");
                        String errorMessage = e.getMessage() == null ? "" : e.getMessage();
                        if (errorMessage.length() > 12) {
                            statsData2.add(errorMessage.substring(0, 12));
                        } else {
                            statsData2.add(errorMessage);
                        }
                        statsData2.add(readPullMode() + "");
                        StatsReporter.report("", "", statsData2);
                    }
                }

                @Override
                public void onFailure(@NotNull NetCall<String> call, @NotNull Throwable t) {
                    ArrayList<String> statsData = new ArrayList<>();
                    statsData.add("-3");
                    String errorMessage = t.getMessage() == null ? "" : t.getMessage();
                    if (errorMessage.length() > 12) {
                        statsData.add(errorMessage.substring(0, 12));
                    } else {
                        statsData.add(errorMessage);
                    }
                    statsData.add(readPullMode() + "");
                    StatsReporter.report("", "", statsData);
                }
            });
            // Starts right after the start-app request is enqueued, without waiting for it, so the
            // two responses can arrive in either order.
            syncAppState();
        }
    }

    public static void applyConfig(DeviceConfig deviceConfig) {
        applyConfigNow(deviceConfig, true);
    }

    /**
     * Runs uploadStartApp once on the caller's thread with no scheduling, unlike
     * startConfigPolling.
     */
    public static void applyConfigNow(DeviceConfig config, boolean uploadBasicInfo) {
        DeviceRepository.config = config;
        uploadStartApp(uploadBasicInfo);
    }

    /**
     * Captured when the class initializes; both polling windows in scheduleQidRequest count from
     * here.
     */
    public final static long startElapsedMillis = SystemClock.elapsedRealtime();

    public interface RegisterCallback {
        @WorkerThread
        void onComplete();
    }

    public static int getPullMode() {
        return readPullMode();
    }

    public static int getCallCount() {
        return callCount;
    }

    /**
     * Post-increment, so it returns the count as it was before this call.
     */
    public static int incrementCallCount() {
        return callCount++;
    }

    public static void postJson(JSONObject body, RegisterCallback callback) {
        postWithRetry(body, callback);
    }

    public static void sendSignedRequest(RegisterCallback callback) {
        sendSignedRequestOptional(callback, true);
    }

    /**
     * The sign digests wareId + processName + imei + secretKey. With upload false the identifiers
     * are empty, so only the process name and key are covered. Those identifier keys are then left
     * out entirely, unlike buildDeviceParams, which sends them blank.
     */
    public static void sendSignedRequestOptional(RegisterCallback callback, boolean upload) {
        Map<String, Object> postDataParams = new HashMap<>();

        String processName = ProcessUtils.getCurrentProcessName(appContext);

        String wareId = "";
        String imei = "";
        if (upload) {
            wareId = DeviceUtils.getAndroidId();
            imei = DeviceUtils.getImei();
        }
        String signature = wareId + processName + imei;

        String secretKey = initConfig.secretKey;

        String sign = SignUtils.digest(signature + secretKey);
        Logger.INSTANCE.debug(Logger.INSTANCE.getTag(), "sign----" + sign);

        {
            if (upload) {
                postDataParams.put("ware_id", wareId);
                postDataParams.put("mac", DeviceUtils.getMac());
                postDataParams.put("imei", imei);
                postDataParams.put("device_id", DeviceUtils.getDeviceId());
            }
            postDataParams.put("oaid", Oaid.get(appContext));
            postDataParams.put("sign", sign);
            // Install time formatted as "yyyy-MM-dd HH:mm:ss" in local time.
            postDataParams.put("installDate", formatTime(getFirstInstallTime()));
            postDataParams.put("", "1");
        }

        JSONObject jsonObject = new JSONObject(postDataParams); // 构建请求参数
        postWithRetry(jsonObject, callback);
    }

    /**
     * After each attempt, it retries the same body after 2 s while fewer than two retries have
     * happened and no qid is stored. Example from callCount 0: three failed attempts lead to two
     * retries, then callback. The caller's callback runs once, at the end. Later calls in the same
     * process inherit the spent count.
     */
    private static void postWithRetry(JSONObject body, RegisterCallback callback) {
        RegisterCallback retryCallback = new RegisterCallback() {
            @Override
            public void onComplete() {
                if (getCallCount() < 2 && TextUtils.isEmpty(DeviceUtils.getQid())) {
                    if (TextUtils.isEmpty(DeviceUtils.getQid())) {
                        incrementCallCount();
                        Task retryTask = () -> postJson(body, callback);
                        DeviceScheduler.postDelayed(retryTask, 2000);
                    }
                } else {
                    callback.onComplete();
                }
            }
        };

        ArrayList<String> statsData = new ArrayList<>();
        StatsReporter.report("", "", statsData);

        deviceApi.registerDevice(body).enqueue(new NetCallback<String>() {

            @Override
            public void onResponse(@NotNull NetCall<String> call, @NotNull Response<String> response) {
                try {
                    String responseBody = response.body();
                    if (responseBody != null) {
                        // 解析JSON响应
                        JsonObject jsonResponse = JsonParser.parseString(responseBody).getAsJsonObject();
                        // A missing error_code is reported as -5. The other negative codes below
                        // mark no data (-1), an empty body (-2), an exception (-3) and a network
                        // failure (-4).
                        int errorCode = jsonResponse.has("error_code") ? jsonResponse.get("error_code").getAsInt() : -5;
                        String errorMessage = jsonResponse.has("error_message") ? jsonResponse.get("error_message").getAsString() : "";

                        if (errorCode == 0) {
                            // 成功场景
                            if (jsonResponse.has("data")) {
                                JsonObject dataObject = jsonResponse.getAsJsonObject("data");
                                String qid = dataObject.has("") ? dataObject.get("").getAsString() : "";
                                String createTime = dataObject.has("") ? dataObject.get("").getAsString() : "";

                                if (!TextUtils.isEmpty(qid)) {
                                    DeviceUtils.saveQid(qid);
                                }
                                if (!TextUtils.isEmpty(createTime)) {
                                    DeviceModel.saveCreateTime(appContext, createTime);
                                }
                                // 上报成功
                                ArrayList<String> statsData = new ArrayList<>();
                                StatsReporter.report("", "", statsData);

                            } else {
                                // 无数据场景
                                ArrayList<String> statsData = new ArrayList<>();
                                statsData.add("-1");
                                statsData.add("");
                                StatsReporter.report("", "", statsData);
                            }
                        } else {
                            // 业务错误场景
                            ArrayList<String> statsData = new ArrayList<>();
                            statsData.add(errorCode + "");
                            if (!TextUtils.isEmpty(errorMessage)) {
                                // Messages are cut to 50 characters, and an empty message adds no
                                // second element.
                                if (errorMessage.length() > 50) {
                                    statsData.add(errorMessage.substring(0, 50));
                                } else {
                                    statsData.add(errorMessage);
                                }
                            }
                            StatsReporter.report("", "", statsData);
                        }
                    } else {
                        // 空响应场景
                        ArrayList<String> statsData = new ArrayList<>();
                        statsData.add("-2");
                        statsData.add("");
                        StatsReporter.report("", "", statsData);
                    }
                } catch (Exception e) {
                    // JSON解析异常
                    ArrayList<String> statsData = new ArrayList<>();
                    statsData.add("-3");
                    if (!TextUtils.isEmpty(e.getMessage())) {
                        if (e.getMessage().length() > 50) {
                            statsData.add(e.getMessage().substring(0, 50));
                        } else {
                            statsData.add(e.getMessage());
                        }
                    }
                    StatsReporter.report("", "", statsData);
                }

                // Placed after the try/catch so every response outcome goes through the retry
                // decision.
                retryCallback.onComplete();
            }

            @Override
            public void onFailure(@NotNull NetCall<String> call, @NotNull Throwable t) {
                // 网络失败场景
                ArrayList<String> statsData = new ArrayList<>();
                statsData.add("-4");
                if (!TextUtils.isEmpty(t.getMessage())) {
                    if (t.getMessage().length() > 50) {
                        statsData.add(t.getMessage().substring(0, 50));
                    } else {
                        statsData.add(t.getMessage());
                    }
                }
                StatsReporter.report("", "", statsData);

                retryCallback.onComplete();
            }
        });
    }

    /**
     * Sends the stored qid and saves the returned state through StateModel.startAppSaveState,
     * using 1 when the data has no state. Failures are dropped.
     */
    private static void syncAppState() {
        Map<String, Object> postDataParams = new HashMap<>();
        postDataParams.put("", DeviceUtils.getQid());

        JSONObject jsonObject = new JSONObject(postDataParams); // 构建请求参数
        deviceApi.startAppState(jsonObject).enqueue(new NetCallback<String>() {

            @Override
            public void onResponse(@NotNull NetCall<String> call, @NotNull Response<String> response) {
                try {
                    JsonObject jsonResponse = JsonParser.parseString(response.body()).getAsJsonObject();
                    if (jsonResponse.has("data")) {
                        JsonObject dataObject = jsonResponse.getAsJsonObject("data");
                        int state = 1;
                        if (dataObject.has("state")) {
                            state = dataObject.get("state").getAsInt();
                        }
                        Logger.INSTANCE.debug(TAG, "调用startAppState返回值state---" + state);
                        StateModel.startAppSaveState(appContext, state);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NotNull NetCall<String> call, @NotNull Throwable t) {
            }
        });
    }
}
