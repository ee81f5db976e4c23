package com.sonyericsson.home.layer.market;

import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.AbstractHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Root class for wrapping all main requests to the marketing-server.
 */
abstract class ServerRequest {

    /**
     * Uri.parse(...).toString() returns the same string. Subclasses append their paths to it.
     */
    protected static final String baseUrl = Uri.parse("https://api.server.example/v1")
            .toString();

    private final AbstractHttpClient httpClient;

    /**
     * Creates a new request instance.
     * @param client the {@link AbstractHttpClient} to perform the request on
     */
    protected ServerRequest(final AbstractHttpClient client) {
        super();
        httpClient = client;
    }

    /**
     * Should be implemented to return an object representing a valid request using the specified
     * http-client.
     * @return the {@link HttpUriRequest}
     */
    protected abstract HttpUriRequest buildRequest();

    /**
     * Parses the given {@link JSONObject} and builds an object representing the complete response.
     * @param json the json response
     * @return the object for the response
     * @throws JSONException on json parse errors
     */
    protected abstract Object parseResponse(final JSONObject json) throws JSONException;

    /**
     * Reads the whole body as UTF-8. readLine drops the line breaks, which separate JSON tokens
     * only as whitespace.
     */
    private static JSONObject parseStream(final InputStream stream)
            throws ServerStatusException, IOException, JSONException {
        final BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        StringBuilder jsonString = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            jsonString.append(line);
        }

        JSONObject json = new JSONObject(jsonString.toString());
        // Every response must carry statusCode, or getInt throws JSONException. Any non-zero code
        // becomes a ServerStatusException, which also needs a "message" key.
        final int statusCode = json.getInt("statusCode");
        if (statusCode != 0) {
            throw new ServerStatusException(statusCode, json.getString("message"));
        }

        return json;
    }

    /**
     * Perform the server-request.
     * @throws ServerRequestException when the request fails or the server returns any kind of
     *         error-status.
     */
    public final Object execute() throws ServerRequestException {

        InputStream stream = null;

        try {
            // Every step below sits inside a single catch-all. Any failure, including a server
            // status or a subclass parse error, reaches the caller wrapped in
            // ServerRequestException.
            final HttpUriRequest request = buildRequest();
            final HttpResponse httpResponse = httpClient.execute(request);

            final StatusLine statusLine = httpResponse.getStatusLine();
            // Only 200 is accepted; any other code, including other 2xx codes, is treated as a
            // failure.
            if (statusLine.getStatusCode() != HttpStatus.SC_OK) {
                throw new HttpException("HttpRequest failed - status line: "
                        + statusLine.toString());
            }

            final HttpEntity entity = httpResponse.getEntity();
            if (entity == null) {
                throw new HttpException("Failed to get response - entity was null");
            }

            stream = entity.getContent();
            if (stream == null) {
                throw new Exception("Failed to open stream");
            }

            final JSONObject json = parseStream(stream);
            if (json == null) {
                throw new Exception("Failed to parse the response");
            }

            return parseResponse(json);
        } catch (Exception e) {
            throw new ServerRequestException(e);
        } finally {
            // Closing is best effort. A close failure is swallowed so it cannot replace the
            // returned value or the exception already thrown.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
