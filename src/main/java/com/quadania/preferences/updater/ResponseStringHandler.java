/*
 * Turns an HTTP response into a String for the update check by reading the whole entity into
 * memory at once.
 */
package com.quadania.preferences.updater;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

final class ResponseStringHandler implements ResponseHandler {
    final UpdateChecker updater;

    ResponseStringHandler(UpdateChecker updater) {
        this.updater = updater;
    }

	@Override
	public final Object handleResponse(HttpResponse response) throws IOException {
		final HttpEntity entity = response.getEntity();
		final StringBuffer responseBuffer = new StringBuffer();
		final byte[] inBytes = EntityUtils.toByteArray(entity);
		// The bytes are decoded with the platform default charset; any charset the response
		// declares is not consulted.
		return responseBuffer.append(new String(inBytes, 0, inBytes.length)).toString();
	}
}
