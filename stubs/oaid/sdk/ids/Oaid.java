/*
 * Stand-in for the vendor OAID SDK wrapper (sdk.ids.Oaid). The real one asks the phone maker's identifier
 * service for the advertising id; no such service exists here, so it answers "" (no OAID).
 */
package sdk.ids;

import android.content.Context;

public class Oaid {
    public static String get(Context context) {
        return "";
    }
}
