package cz.seltevex.sluzby.smartfilip.ws;

import cz.seltevex.sluzby.core.ws.RestResponse;
import cz.seltevex.sluzby.core.ws.SluzbyRestClient;
import cz.seltevex.sluzby.smartfilip.model.MobileAppConfig;

/**
 * Synchronni klient firemni aplikace; vola se z vlakna MenuConfigSyncService.
 */
public class SmartFilipRestClient extends SluzbyRestClient {

    /**
     * Konfigurace aplikace z URL ridici aplikace.
     */
    public RestResponse<MobileAppConfig> getAppConfigFromUrl(String url) {
        // Blocks the calling thread until the answer arrives, so it must not run on the main
        // thread.
        return makeRequestSync(url, null, RequestType.GET, null, null, MobileAppConfig.class);
    }

    /**
     * Konfigurace aplikace firmy; timeStamp = cas posledni synchronizace v sekundach (0 = zadna).
     */
    public RestResponse<MobileAppConfig> getAppConfig(int firmId, long timeStamp) {
        // For example, firm 12 with timestamp 0 requests baseUrl +
        // "/firms/12/mobile-app/config?timestamp=0".
        return makeRequestSync(baseUrl + "/firms/" + firmId + "/mobile-app/config?timestamp=" + timeStamp, null, RequestType.GET, null, null, MobileAppConfig.class);
    }
}
