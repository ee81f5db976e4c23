/*
 * Checks a server for a newer launcher version. onPreExecute builds the URL from the stored server
 * setting and shows the progress dialog. doInBackground fetches the version file with a bounded
 * wait and returns its first non-empty line or null. onPostExecute dismisses the dialog and
 * compares that line with the installed version name through compareVersions. Every failure, from
 * a non-200 status to an exception, reaches onPostExecute as null and shows the same failure
 * message.
 */
package com.quadania.preferences.updater;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.widget.Toast;

import com.sonyericsson.xhome.R;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

import java.io.IOException;

/**
 * Checks for a newer launcher. Shows the "checking" dialog, fetches the version file from the
 * update server (its first non-empty line is the latest version name) and compares it with the
 * installed version name. If the server has a newer one, a dialog offers the download
 * (DownloadClickListener); otherwise a short message says the launcher is up to date.
 * The server is the setting updateServer in the launcher's preferences (default
 * http://downloads.example); the version file is SERVER/launcher.version and the package
 * SERVER/launcher.apk.
 */
public final class UpdateChecker extends AsyncTask<Void, Void, String> {
	static final String PREFS_NAME = "com.sonyericsson.xhome_preferences";
	static final String SERVER_KEY = "updateServer";
	static final String DEFAULT_SERVER = "http://downloads.example";
	static final int TIMEOUT_MS = 20000;

	final Context context;
	String latestVersion;
	private String versionUrl;
	private UpdateCheckerDialog progressDialog;

	public UpdateChecker(Context context) {
		this.context = context;
	}

	static String getServer(Context context) {
		String server = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(SERVER_KEY, DEFAULT_SERVER);
		// Drops one trailing slash so appending /launcher.version never doubles it: a setting of
		// server/ becomes server.
		return server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
	}

	@Override
	protected void onPreExecute() {
		// Read on the main thread before the background work starts, so a changed setting applies
		// from the next check on.
		versionUrl = getServer(context) + "/launcher.version";
		progressDialog = new UpdateCheckerDialog(context);
		progressDialog.show();
	}

	@Override
	protected String doInBackground(Void... params) {
		DefaultHttpClient client = new DefaultHttpClient();
		// A server that does not answer ends the check with the error message, not a wait forever.
		HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT_MS);
		HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUT_MS);
		try {
			HttpResponse response = client.execute(new HttpGet(versionUrl));
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return null;
			}
			String body = (String) new ResponseStringHandler(this).handleResponse(response);
			// Leading blank lines are skipped, and the line is trimmed: a blank line followed by "
			// 2.1 " yields 2.1. A body of blanks only yields null.
			for (String line : body.split("\n")) {
				if (line.trim().length() > 0) {
					return line.trim();
				}
			}
			return null;
		} catch (IOException e) {
			return null;
		} catch (RuntimeException e) {
			return null;
		} finally {
			// Runs on every path, success or failure, so no connection stays open after the check.
			client.getConnectionManager().shutdown();
		}
	}

	@Override
	protected void onPostExecute(String latest) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (latest == null) {
			Toast.makeText(context, R.string.preferences_text_t5_update_failed, Toast.LENGTH_LONG).show();
			return;
		}
		// Kept on the checker before the dialog is built; DownloadClickListener is given this
		// checker.
		latestVersion = latest;
		// Stays empty if the package cannot be found; a server version such as 1.0 then compares
		// as newer, since its part 1 is text-compared with an empty part and is greater.
		String installed = "";
		try {
			installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (compareVersions(latest, installed) > 0) {
			new AlertDialog.Builder(context)
				.setTitle(R.string.preferences_text_t5_update_available_title)
				.setMessage(context.getString(R.string.preferences_text_t5_update_available_msg, latest))
				.setPositiveButton(R.string.preferences_text_t5_update_download, new DownloadClickListener(this))
				.setNegativeButton(android.R.string.cancel, null)
				.show();
		} else {
			Toast.makeText(context, R.string.preferences_text_t5_update_none, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Compares version names part by part, numerically where both parts are numbers ("1.10" is
	 * newer than "1.9"), else as text. A missing part counts as lower ("1.2.1" is newer than
	 * "1.2").
	 */
	static int compareVersions(String a, String b) {
		// Splits on dots, hyphens, underscores and spaces, so 1.2-beta gives the parts 1, 2 and
		// beta; a null name gives no parts.
		String[] pa = a == null ? new String[0] : a.trim().split("[.\\-_ ]");
		String[] pb = b == null ? new String[0] : b.trim().split("[.\\-_ ]");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			// The name that runs out of parts first counts as lower: 1.2 against 1.2.1 reaches i =
			// 2 with pa exhausted and returns -1.
			if (i >= pa.length) {
				return -1;
			}
			if (i >= pb.length) {
				return 1;
			}
			int result;
			if (pa[i].matches("\\d+") && pb[i].matches("\\d+")) {
				// BigInteger keeps long digit runs from overflowing; 10 against 9 gives 1, so 1.10
				// is newer than 1.9.
				result = new java.math.BigInteger(pa[i]).compareTo(new java.math.BigInteger(pb[i]));
			} else {
				// Text order, so beta is lower than rc. The result can have any magnitude, so
				// callers must test only its sign.
				result = pa[i].compareTo(pb[i]);
			}
			if (result != 0) {
				return result;
			}
		}
		return 0;
	}
}
