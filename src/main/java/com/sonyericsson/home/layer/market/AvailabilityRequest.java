package com.sonyericsson.home.layer.market;

import android.net.Uri;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.AbstractHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request to verify whether a particular package is available on the Google market for the
 * given locale, operator, android version and phone.
 */
final class AvailabilityRequest extends ServerRequest {

    /**
     * {pkgName} is a placeholder that buildRequest fills in with a plain string replace. The path
     * follows the server's base URL.
     */
    private static final String availabilityUrlFormat = "/apps/google/{pkgName}/availability";

    private final String serverUrl;

    private final String packageName;
    private final String locale;
    private final String operatorCode;
    private final String androidVersion;
    private final String phoneName;

    /**
     * Creates the request.
     * @param httpClient the {@link AbstractHttpClient} object to use when performing the request
     * @param server the server's base URL (the code's own is {@link ServerRequest#baseUrl})
     * @param pkgName the package name
     * @param loc the locale string
     * @param opCode the operator code string
     * @param androidV the android version string
     * @param phoneN the phone name string
     */
    AvailabilityRequest(final AbstractHttpClient httpClient, final String server, //NO_UCD
            final String pkgName, final String loc, final String opCode, final String androidV,
            final String phoneN) {
        super(httpClient);
        serverUrl = server;
        packageName = pkgName;
        locale = loc;
        operatorCode = opCode;
        androidVersion = androidV;
        phoneName = phoneN;
    }

    @Override
    protected Object parseResponse(final JSONObject json) throws JSONException {
        // getBoolean throws JSONException when the key is missing or not a boolean. The result is
        // boxed, and MarketAvailabilityChecker casts it to Boolean.
        return json.getBoolean("available");
    }

    @Override
    protected HttpUriRequest buildRequest() {
        // packageName must be non-null, or the toString() call throws NullPointerException.
        final String urlString =
                serverUrl + availabilityUrlFormat.replace("{pkgName}", packageName.toString());

        final Uri.Builder builder = Uri.parse(urlString).buildUpon();
        // Each value is encoded as a query parameter, and parameters appear in this order, e.g.
        // ?locale=en_US&operatorCode=....
        builder.appendQueryParameter("locale", locale);
        builder.appendQueryParameter("operatorCode", operatorCode);
        builder.appendQueryParameter("androidVersion", androidVersion);
        builder.appendQueryParameter("phoneName", phoneName);

        return new HttpGet(builder.build().toString());
    }
}
