package app.device;

import org.json.JSONObject;

import http.NetCall;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

/** The device/attribution server's calls; each answers the raw JSON text of the response. */
public interface DeviceApi {

    /** Default path of the statistics reports (reportDevice, reportDeviceFull and startApp post to it). */
    String REPORT_PATH = "device/report";

    @POST("device/details")
    NetCall<String> uploadDeviceDetails(@Body JSONObject body);

    @POST
    NetCall<String> reportDevice(@Url String path, @Body JSONObject body);

    @POST
    NetCall<String> reportDeviceFull(@Url String path, @Body JSONObject body);

    @POST("device/channel")
    NetCall<String> updateChannel(@Body JSONObject body);

    @POST
    NetCall<String> startApp(@Url String path, @Body JSONObject body);

    @POST("device/register")
    NetCall<String> registerDevice(@Body JSONObject body);

    @POST("device/start_state")
    NetCall<String> startAppState(@Body JSONObject body);
}
