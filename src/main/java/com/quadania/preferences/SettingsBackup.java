/*
 * Copies the launcher settings between the private preferences file and the external files folder.
 * backup turns every stored value into JSON grouped under its type name and copies the custom dock
 * images. restore replaces the stored values and images with those in the folder, and reset
 * deletes both. restore and reset then open the restart screen and finish the activity, and every
 * outcome is reported with a toast.
 */
package com.quadania.preferences;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.quadania.app.AppHelper;
import com.sonyericsson.xhome.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;

/**
 * Backup, restore and reset of the launcher settings (page 7 of the settings screen). A backup is
 * the preferences file com.sonyericsson.xhome_preferences, written as JSON grouped by value type,
 * plus the custom dock images, in the app's external files folder. Restore and reset change
 * settings that are read only at start, so both end with a restart of the launcher.
 */
public final class SettingsBackup {
	static final String PREFS_NAME = "com.sonyericsson.xhome_preferences";
	static final String BACKUP_FILE = "settings_backup.json";
	/**
	 * Private files that travel with the settings; when one is missing on one side, it is deleted
	 * on the other, so both sides match.
	 */
	private static final String[] IMAGE_FILES = { "customDockBg_port.png", "customDockBg_land.png" };

	private SettingsBackup() {
	}

	public static void backup(Activity activity) {
		boolean done = false;
		File dir = activity.getExternalFilesDir(null);
		// getExternalFilesDir returns null when external storage is not available, and the backup
		// then only shows the failure toast.
		if (dir != null) {
			try {
				Map<String, ?> all = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getAll();
				JSONObject json = new JSONObject();
				for (Map.Entry<String, ?> entry : all.entrySet()) {
					Object value = entry.getValue();
					String type = typeOf(value);
					// Values of other types, such as string sets, are left out of the backup.
					if (type == null) {
						continue;
					}
					if (!json.has(type)) {
						json.put(type, new JSONObject());
					}
					// The file ends up like {"int":{"numDesktopRows_int":5},"boolean":{...}}, with
					// one object for each type that occurs.
					json.getJSONObject(type).put(entry.getKey(), value);
				}
				FileOutputStream out = new FileOutputStream(new File(dir, BACKUP_FILE));
				try {
					out.write(json.toString().getBytes("UTF-8"));
				} finally {
					out.close();
				}
				for (String name : IMAGE_FILES) {
					File image = activity.getFileStreamPath(name);
					File copy = new File(dir, name);
					if (image.exists()) {
						copy(new FileInputStream(image), new FileOutputStream(copy));
					} else {
						copy.delete();
					}
				}
				done = true;
			} catch (IOException e) {
				done = false;
			} catch (JSONException e) {
				done = false;
			}
		}
		Toast.makeText(activity, done ? R.string.preferences_text_t5_backup_done : R.string.preferences_text_t5_backup_failed, Toast.LENGTH_LONG).show();
	}

	public static void restore(Activity activity) {
		File dir = activity.getExternalFilesDir(null);
		File file = dir == null ? null : new File(dir, BACKUP_FILE);
		if (file == null || !file.exists()) {
			Toast.makeText(activity, R.string.preferences_text_t5_restore_failed, Toast.LENGTH_LONG).show();
			return;
		}
		try {
			// The whole file is read into one array sized by its length before parsing.
			byte[] bytes = new byte[(int) file.length()];
			FileInputStream in = new FileInputStream(file);
			try {
				int read = 0;
				while (read < bytes.length) {
					int n = in.read(bytes, read, bytes.length - read);
					if (n < 0) {
						break;
					}
					read += n;
				}
			} finally {
				in.close();
			}
			JSONObject json = new JSONObject(new String(bytes, "UTF-8"));
			SharedPreferences.Editor editor = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
			// Clearing in the same edit drops keys absent from the backup; the editor applies the
			// clear before the puts, whatever the order of the calls.
			editor.clear();
			for (Iterator<String> types = json.keys(); types.hasNext();) {
				String type = types.next();
				JSONObject values = json.getJSONObject(type);
				for (Iterator<String> keys = values.keys(); keys.hasNext();) {
					String key = keys.next();
					// Type names other than the five written by typeOf are skipped.
					if (type.equals("string")) {
						editor.putString(key, values.getString(key));
					} else if (type.equals("int")) {
						editor.putInt(key, values.getInt(key));
					} else if (type.equals("long")) {
						editor.putLong(key, values.getLong(key));
					} else if (type.equals("float")) {
						// JSON has no float type, so the value is read as a double and narrowed.
						editor.putFloat(key, (float) values.getDouble(key));
					} else if (type.equals("boolean")) {
						editor.putBoolean(key, values.getBoolean(key));
					}
				}
			}
			editor.commit();
			for (String name : IMAGE_FILES) {
				File copy = new File(dir, name);
				if (copy.exists()) {
					copy(new FileInputStream(copy), activity.openFileOutput(name, Context.MODE_PRIVATE));
				} else {
					activity.deleteFile(name);
				}
			}
		} catch (IOException e) {
			Toast.makeText(activity, R.string.preferences_text_t5_restore_failed, Toast.LENGTH_LONG).show();
			return;
		} catch (JSONException e) {
			Toast.makeText(activity, R.string.preferences_text_t5_restore_failed, Toast.LENGTH_LONG).show();
			return;
		}
		// Reached only when parsing, the commit and all image copies succeeded.
		AppHelper.restartLauncher(activity, activity.getString(R.string.preferences_text_t5_restore_done));
		activity.finish();
	}

	public static void reset(Activity activity) {
		// commit empties the file on disk before the restart is asked for.
		activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().commit();
		for (String name : IMAGE_FILES) {
			activity.deleteFile(name);
		}
		AppHelper.restartLauncher(activity, activity.getString(R.string.preferences_text_t5_reset_done));
		activity.finish();
	}

	private static String typeOf(Object value) {
		if (value instanceof String) {
			return "string";
		} else if (value instanceof Integer) {
			return "int";
		} else if (value instanceof Long) {
			return "long";
		} else if (value instanceof Float) {
			return "float";
		} else if (value instanceof Boolean) {
			return "boolean";
		}
		return null;
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int n;
			// Stops on a read of 0 or at end of stream; both streams are closed in finally, even
			// when a read or a write fails.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
