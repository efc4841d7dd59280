package app.device;

/** What DeviceRepository.init needs: the app's id and channel, the two base URLs, the report path and the sign key. */
public class InitConfig {
    public String appId = "";
    public String appChannel = "";
    public String deviceBaseUrl = "";
    public String reportBaseUrl = "";
    public String reportPath = DeviceApi.REPORT_PATH;
    public String secretKey = "";

    public InitConfig() {
    }

    public InitConfig(String appId, String appChannel, String deviceBaseUrl, String reportBaseUrl, String reportPath, String secretKey) {
        this.appId = appId;
        this.appChannel = appChannel;
        this.deviceBaseUrl = deviceBaseUrl;
        this.reportBaseUrl = reportBaseUrl;
        this.reportPath = reportPath;
        this.secretKey = secretKey;
    }
}
