package com.sonyericsson.home.layer.market;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.Locale;

import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Class that asks the marketing server whether the Google Market is available for the current
 * network operator. A network operator string of at least three characters is required; its first
 * three characters are the MCC (mobile country code).
 */
public final class MarketAvailabilityChecker {

    protected final Context context;

    private final String locale;
    private final String mobileCountryCode;
    private final String operatorName;
    private final AbstractHttpClient httpClient;
    private final String serverUrl;

    /**
     * Creates a new market-checker instance.
     * @param ctx the context
     */
    public MarketAvailabilityChecker(final Context ctx) { //NO_UCD
        context = ctx;
        // Locale.toString form, e.g. "en_US"; it is read once, when the checker is constructed.
        locale = Locale.getDefault().toString();
        // The network operator string is MCC followed by MNC, e.g. "310260" gives MCC "310". A
        // string shorter than three characters is treated as no operator.
        final String opName = ((TelephonyManager) context.getSystemService
                (Context.TELEPHONY_SERVICE)).getNetworkOperator();
        if (opName != null && opName.length() >= 3) {
            operatorName = opName;
        } else {
            operatorName = null;
        }
        final String networkOperator = operatorName;
        // Non-null only when operatorName passed the length check, so substring(0, 3) cannot
        // throw.
        mobileCountryCode = networkOperator != null ? networkOperator.substring(0, 3) : null;
        // One client per checker, reused for every request.
        httpClient = new DefaultHttpClient();
        // The server's base URL is the setting marketServer; by default the code's own.
        serverUrl = context.getSharedPreferences("com.sonyericsson.xhome_preferences",
                Context.MODE_PRIVATE).getString("marketServer", ServerRequest.baseUrl);
    }

    /**
     * Checks whether or not the Google Market is available for this operator.
     * @param packageName the package name to check for
     * @return true if Market is available
     * @throws ServerRequestException if no connection could be made succesfully
     */
    public boolean isMarketAvailable(final String packageName) throws ServerRequestException {
        // A missing operator is reported as a ServerRequestException, so callers handle it like a
        // failed request.
        if (operatorName == null || operatorName.length() == 0 || mobileCountryCode == null
                || mobileCountryCode.length() == 0) {
            throw new ServerRequestException(new Exception(
                    "The network operator string mustn't be an empty string (or null)"));
        }

        // Build.VERSION.SDK is the API level as a string. The cast holds because
        // AvailabilityRequest.parseResponse returns a boxed boolean.
        return (Boolean) new AvailabilityRequest(httpClient, serverUrl, packageName,
                locale, operatorName, Build.VERSION.SDK, Build.DEVICE).execute();
    }
}
