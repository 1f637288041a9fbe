// Stand-in (stubs/): replacement of the Small plugin framework; no plugin code is loaded.
package net.jaltador.small;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in of the Small plugin framework: no plugin code is loaded here. It keeps a registry of
 * bundles read from a bundle manifest, {"bundles":[{"pkg":..,"version":..,"versionName":..}]}:
 * assets/bundle.json as shipped, then the manifest that updateManifest kept in app storage.
 */
public final class Small {

	public interface OnCompleteListener {
		void onComplete();
	}

	private static final String MANIFEST = "bundle.json";
	private static boolean loadFromAssets;
	private static Context context;
	private static Map<String, Bundle> bundles;

	public static void setLoadFromAssets(boolean flag) {
		loadFromAssets = flag;
	}

	public static void preSetUp(Application application) {
		setContext(application);
	}

	public static void setUp(Context ctx, OnCompleteListener listener) {
		setContext(ctx.getApplicationContext());
		registry();
		listener.onComplete();
	}

	public static Map<String, Integer> getBundleVersions() {
		Map<String, Integer> versions = new HashMap<String, Integer>();
		for (Bundle bundle : registry().values()) {
			versions.put(bundle.pkg, bundle.versionCode);
		}
		return versions;
	}

	/** @return null for a package that no manifest registers */
	public static Bundle getBundle(String pkg) {
		return registry().get(pkg);
	}

	/**
	 * Keeps the manifest in app storage. A bundle takes the version that it gives once the
	 * bundle's patch is taken (Bundle.upgrade), or at once when force is set.
	 */
	public static boolean updateManifest(JSONObject manifest, boolean force) {
		try {
			JSONArray entries = manifest.getJSONArray("bundles");
			FileOutputStream os = new FileOutputStream(new File(Bundle.dir(context), MANIFEST));
			os.write(manifest.toString().getBytes(StandardCharsets.UTF_8));
			os.close();
			offer(entries, force);
			return true;
		} catch (Exception e) {
			Log.e("Small", "updateManifest: " + e);
			return false;
		}
	}

	private static synchronized void setContext(Context ctx) {
		context = ctx;
		bundles = null;
	}

	private static synchronized Map<String, Bundle> registry() {
		if (bundles == null && context != null) {
			bundles = new LinkedHashMap<String, Bundle>();
			try {
				if (loadFromAssets) {
					JSONArray entries = read(context.getAssets().open(MANIFEST));
					for (int i = 0; i < entries.length(); i++) {
						Bundle bundle = new Bundle(context, entries.getJSONObject(i));
						bundles.put(bundle.pkg, bundle);
					}
				}
				File stored = new File(Bundle.dir(context), MANIFEST);
				if (stored.exists()) offer(read(new FileInputStream(stored)), false);
			} catch (Exception e) {
				Log.e("Small", "bundle manifest: " + e);
			}
		}
		return bundles == null ? Collections.<String, Bundle>emptyMap() : bundles;
	}

	private static void offer(JSONArray entries, boolean force) throws Exception {
		for (int i = 0; i < entries.length(); i++) {
			JSONObject entry = entries.getJSONObject(i);
			Bundle bundle = registry().get(entry.getString("pkg"));
			if (bundle == null) continue;
			bundle.offer(entry);
			if (force) bundle.upgrade();
		}
	}

	private static JSONArray read(InputStream is) throws Exception {
		try {
			return new JSONObject(new String(is.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("bundles");
		} finally {
			is.close();
		}
	}
}
