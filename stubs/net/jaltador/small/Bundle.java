// Stand-in (stubs/): a bundle of the Small plugin framework replacement.
package net.jaltador.small;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

import org.json.JSONObject;

/**
 * Stand-in of a Small bundle: a package and its version, as its manifest entry gives them. The
 * patch file is the bundle's own file in app storage; the versions whose patch was taken are kept
 * in SharedPreferences "small".
 */
public class Bundle {

	final String pkg;
	int versionCode;
	private String versionName;
	private JSONObject pending;
	private final Context context;

	Bundle(Context context, JSONObject entry) throws Exception {
		this.context = context;
		this.pkg = entry.getString("pkg");
		take(entry);
	}

	static File dir(Context context) {
		File dir = new File(context.getFilesDir(), "small");
		dir.mkdirs();
		return dir;
	}

	public String getVersionName() {
		return versionName;
	}

	public File getPatchFile() {
		return new File(dir(context), pkg + ".apk");
	}

	/** Records that the patch for the manifest's newest entry is taken; the bundle takes its version. */
	public void upgrade() {
		if (pending == null) return;
		take(pending);
		prefs().edit().putInt(pkg, versionCode).commit();
	}

	/** An entry of an updated manifest: taken at once if its patch was taken before. */
	void offer(JSONObject entry) {
		pending = entry;
		if (prefs().getInt(pkg, -1) == entry.optInt("version")) take(entry);
	}

	private void take(JSONObject entry) {
		versionCode = entry.optInt("version");
		versionName = entry.optString("versionName");
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences("small", Context.MODE_PRIVATE);
	}
}
