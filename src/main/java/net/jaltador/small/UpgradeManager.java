/*
 * Checks a remote endpoint for newer plugin bundles, downloads each qualifying package, accepts it
 * only if its assets/config.ini carries the expected pkg value, installs it, and can then restart
 * the app. checkUpdate is the entry point: fetchUpgradeInfo posts a signed form request on a
 * worker thread and passes the parsed result to InfoHandler. If any entry qualifies, a modal
 * progress dialog opens and downloadUpdates streams every enabled package to a temp file, sending
 * progress and a final result through DownloadHandler. Request parameters come from the APK's zip
 * comment (JSON), or else from manifest meta-data, and are signed with SHA-1 over the sorted
 * pairs. Both handlers are built with the no-argument Handler constructor, so checkUpdate must run
 * on a thread with a Looper.
 */
package net.jaltador.small;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvono.pay.ZenvoNoSDK;
import com.zenvono.pay.CornerView;
import com.zenvono.pay.utils.SmallLog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 1,检查更新
 * 2,更新地址以及验证
 * 3,重启游戏
 * 4,更新包替换
 * 5,config文件的pkg的存在性判断	
 */
public class UpgradeManager{
	
	private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9','A', 'B', 'C', 'D', 'E', 'F' };
	/**
	 * Filled by parseJsonConfig or readMetaData each time buildRequestParams runs; appKey is never
	 * sent itself and only salts the signature in buildSignedQuery.
	 */
	private String appId,appKey,channelId;
	private Context context;
	private DownloadHandler downloadHandler;
	private InfoHandler infoHandler;
	/**
	 * Set by showProgressDialog and read by DownloadHandler; all of them stay null if the dialog
	 * could not be built, and progress updates are then skipped.
	 */
	private AlertDialog progressDialog;
	private ProgressView progressView;
	private TextView progressText;
//	相关目录--------------

	public static final File baseDir = new File(
			Environment.getExternalStorageDirectory(), "anfengdatabase");
	public static final File downloadDir = new File(baseDir, "download");
	public static final File cacheDir = new File(baseDir, "cache");
	public static final File tempDir = new File(baseDir, "temp");
	
	private String getHotUpdateUrl()
	{
		if (ZenvoNoSDK.isDebugMode()) return "https://api-test.example/api/app/hotupdate";
		return "https://api.example/api/app/hotupdate";
	}
	
	/**
	 * A null varargs array is ignored; the result of mkdirs is not checked, so a directory that
	 * could not be created is simply left missing.
	 */
	public static void ensureDirectories(File ...directories) {
		if (null == directories) return;
		for (int i=0;i<directories.length;i++) {
			if (!directories[i].exists()) {
				directories[i].mkdirs();
			}
		}
	}

	static {
		//确保目录存在
		ensureDirectories(baseDir, downloadDir, cacheDir);
	}
	
	/**
	 * The context is used for system services, assets, preferences and the progress AlertDialog,
	 * so it must be one that can host a dialog.
	 */
	public UpgradeManager(Context context)
	{
		this.context = context;
	}

	//回调接口
	public static interface FinishCallback{
		/**
		 * Called once when nothing needs updating, when the check fails, or after a download that
		 * does not lead to a restart; on the restart path it is never called.
		 */
		void onFinish();
	}
	
	private interface InfoCallback {
		void onUpgradeInfo(UpgradeInfo info);
	}
	private interface ResultCallback {
		void onResult(boolean isSuccess);
	}
	public void checkUpdate(final FinishCallback finishCallback)
	{
		SmallLog.e("UpgradeManager", "检查更新");
		//拿到更新信息
		fetchUpgradeInfo(new InfoCallback() {
			@Override
			public void onUpgradeInfo(UpgradeInfo info) {
				SmallLog.e("UpgradeManager", "更新内容:" + info);
				boolean isNeedUpdate = false;
				// Local versions keyed by package name, compared against each server entry below.
				Map<String, Integer> versions = Small.getBundleVersions();
				SmallLog.e("UpgradeManager", "versions:本地"+ versions.toString());
				if (null != info) {
					for (UpdateInfo updateInfo : info.updates) {
						Integer version = versions.get(updateInfo.packageName);
						// A bundle with no local version is treated as version 4420.
						if (version == null) version = 4420;
						SmallLog.e("UpgradeManager", "version:" + version );
						//确定version的大小以及是否等于更新的version
						if (4420 < updateInfo.version && version != null && version != updateInfo.version ) {
							isNeedUpdate = true;
						} else {
							// Disabled entries are skipped by downloadUpdates.
							updateInfo.enable = false;
						}
					}
				}
				SmallLog.e("UpgradeManager", "isNeedUpdate:" + isNeedUpdate );
				// A null info, meaning no network, a server error or a parse failure, also ends
				// here.
				if (!isNeedUpdate) {
					finishCallback.onFinish();
				} else {
					// The dialog is shown before the download thread starts, so progress messages
					// have a view to update.
					progressDialog = showProgressDialog();
					//下载更新
					downloadUpdates(info, new ResultCallback() {
						@Override
						public void onResult(boolean isSuccess) {
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							progressDialog = null;
							String msg = isSuccess ? "更新成功" : "更新失败";
							Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
							if (isSuccess && ZenvoNoSDK.isRestartApp) {
								//重启APP
								Toast.makeText(context, "游戏重启中,请稍后",  Toast.LENGTH_SHORT).show();
								// Message 10 goes to DownloadHandler, which calls restartApp after
								// 3000 ms, leaving time for the toasts to show.
								downloadHandler.sendEmptyMessageDelayed(10, 3000);
							} else {
								finishCallback.onFinish();
							}
						}
					});
				}
			}
		});
	}
	
	//拿到更新信息
	@SuppressLint("HandlerLeak")
	private void fetchUpgradeInfo(InfoCallback infoCallback) {
		// Every path of the worker thread below sends exactly one what=1 message to this handler,
		// with a null object on any failure.
		infoHandler  = new InfoHandler(infoCallback); 
		new Thread(){
			@Override
			public void run() {
				if(!isNetworkConnected(context)){
					Message.obtain(infoHandler, 1, null).sendToTarget();
					return;
				}
				try {
					String str = httpPost(getHotUpdateUrl());
					if (null != str) {
						JSONObject entity = new JSONObject(str);
						// The response counts as successful only when code equals 1; anything else
						// is reported as null.
						boolean isSuccess = entity.getInt("code") == 1;
						if (isSuccess) {
							JSONObject data = entity.getJSONObject("data");
							JSONObject manifest = null;
							// manifest is optional, but updates and each entry's pkg, version and
							// url are required; a missing key throws JSONException, which is
							// caught below and reported as null.
							if (data.has("manifest")) manifest = data.getJSONObject("manifest");
							JSONArray updates = data.getJSONArray("updates");
							int count = updates.length();
							List<UpdateInfo> infos = new ArrayList<UpdateInfo>(count);
							for (int i = 0; i < count; i++) {
								JSONObject info = updates.getJSONObject(i);
								UpdateInfo updateInfo = new UpdateInfo();
								updateInfo.packageName = info.getString("pkg");
								updateInfo.version = info.getInt("version");
								updateInfo.downloadUrl = info.getString("url");
								infos.add(updateInfo);
							}
							UpgradeInfo upgradeInfo = new UpgradeInfo();
							upgradeInfo.manifest = manifest;
							upgradeInfo.updates = infos;
							Message.obtain(infoHandler, 1, upgradeInfo).sendToTarget();
						} else {
							Message.obtain(infoHandler, 1, null).sendToTarget();
						}
					} else {
						Message.obtain(infoHandler, 1, null).sendToTarget();
					}
				} catch (Exception e) {
					SmallLog.e("UpgradeManager" , e.toString());
					e.printStackTrace();
					Message.obtain(infoHandler, 1, null).sendToTarget();
				}
			}
		}.start();
	}

	@SuppressLint("HandlerLeak")
	private class DownloadHandler extends Handler {
		private ResultCallback listener;
		public DownloadHandler(ResultCallback listener) {
			this.listener = listener;
		}
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				boolean isSuccess = (Boolean) msg.obj;
				listener.onResult(isSuccess);
				break;
			}
			case 2://进度
			{
				// Progress is ignored when no dialog exists or it has already been dismissed.
				if(progressDialog != null && progressDialog.isShowing()){
					progressView.setProgress((Integer) msg.obj);
					progressText.setText("游戏更新中,请稍后:"+msg.obj+"%");
				}
				break;
			}
			case 10:
			{
				//重启游戏
				restartApp();
				break;
			}
			default:
				break;
			}
		}
	}
	
	//下载相对应的补丁包
	private void downloadUpdates(final UpgradeInfo info, ResultCallback resultCallback) {
		// Replaces any previous handler; checkUpdate later sends its restart message through this
		// field.
		downloadHandler = new DownloadHandler(resultCallback);
		new Thread() {
			@Override
			public void run() {
				File temp = null;
				HttpURLConnection con = null;
				InputStream is = null;
				OutputStream os = null;
				// Becomes false when any package fails the pkg check; the other packages are still
				// installed and the loop continues.
				boolean isAllTrusted = true;
				try {
					// The manifest update runs before any download, and its failure aborts before
					// a package is touched.
					if (null != info.manifest) {
						//更新manifest
						boolean isSuccess = Small.updateManifest(info.manifest, false);
						if(!isSuccess){
							Message.obtain(downloadHandler, 1, false).sendToTarget();
							return;
						}
					}
					for (UpdateInfo updateInfo : info.updates) {
						if (!updateInfo.enable) continue;
						Bundle bundle = Small.getBundle(updateInfo.packageName);
						File patch = bundle.getPatchFile();
						// Downloading into a sibling .tmp file means a partial or rejected
						// download never overwrites the current patch file.
						temp = new File(patch.getPath() + ".tmp");
						con = (HttpURLConnection) new URL(
								updateInfo.downloadUrl).openConnection();
						con.setConnectTimeout(5000);
						con.setReadTimeout(5000);
						is = con.getInputStream();
						// This is -1 when the server sends no length; the check below then
						// suppresses all progress messages, though the download still completes.
						long totalLength = con.getContentLength();
						os = new FileOutputStream(temp);
						int len = 0;
						long total = 0;
						int lastProgress = 0;
						byte[] buffer = new byte[1024];
						while ((len = is.read(buffer)) != -1) {
							os.write(buffer, 0, len);
							total += len;
							if (totalLength > 0 && total <= totalLength) {
								//当前的进度
								int progress = (int) (total * 100 / totalLength);
								if (progress != lastProgress) {
									lastProgress = progress;
									Message.obtain(downloadHandler, 2,progress).sendToTarget();
								}
							}
						}
						os.flush();
						os.close();
						is.close();
						con.disconnect();
						//判断更新包是否来源于官方
						if (isTrustedPackage(temp)) {
							//替换
							bundle.upgrade();
							if(patch.exists()){
								patch.delete();
							}
							temp.renameTo(patch);
						} else {
							temp.delete();
							isAllTrusted = false;
						}
					}
					Message.obtain(downloadHandler, 1, isAllTrusted).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					try {
						if (os != null) os.close();
						if (is != null) is.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					if (con != null) con.disconnect();
					if (temp != null) {
						temp.delete();
					}
				    Message.obtain(downloadHandler, 1, false).sendToTarget();
				}
			}

		}.start();
	}
	//判断更新包的config.ini中pkg是否为官方标识
	private boolean isTrustedPackage(File file) throws Exception {
		// Only the pkg key is checked; a file that is not a valid zip throws, and downloadUpdates
		// treats that as a failed update.
		Map<String, String> map = parseConfigIni(file);
		String pkg = map.get("pkg");
		return null != pkg && pkg.equals("zenvono");
	}
	//拿到更新包对应的pkg名字
	private HashMap<String, String> parseConfigIni(File file)
			throws Exception {
		// Entries are listed with a ZipInputStream while the matching entry's bytes are read
		// through a ZipFile opened on the same file; only the exact name assets/config.ini is
		// read.
		HashMap<String, String> map = new HashMap<String, String>();
		ZipFile zf = new ZipFile(file);
		InputStream is = new BufferedInputStream(new FileInputStream(file));
		ZipInputStream zis = new ZipInputStream(is);
		ZipEntry ze;
		while ((ze = zis.getNextEntry()) != null) {
			if (!ze.isDirectory()) {
				if (ze.getName().equals("assets/config.ini")) {
					BufferedReader br = new BufferedReader(
							new InputStreamReader(zf.getInputStream(ze)));
					String line;
					while ((line = br.readLine()) != null) {
						Log.e("UpgradeManager", line);
						// Lines with anything other than exactly one '=' are skipped: "a=b=c"
						// splits into three parts, and "key=" gives one part because split drops
						// trailing empty strings. A repeated key keeps its last value.
						String[] kv = line.split("=");
						if (kv.length != 2)
							continue;
						map.put(kv[0].trim(), kv[1].trim());
					}
					br.close();
				}
			}
			zis.closeEntry();
		}
		zis.close();
		zf.close();
		return map;
	}
	
	/**
	 * Schedules the launcher intent on an RTC alarm one second ahead and then kills the current
	 * process, so the alarm is what brings the app back.
	 */
	public void restartApp() {
		Intent intent = context.getPackageManager()
				.getLaunchIntentForPackage(context.getPackageName());
		PendingIntent restartIntent = PendingIntent.getActivity(context
				.getApplicationContext(), 0, intent,
				PendingIntent.FLAG_ONE_SHOT);
		AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent);
		// 退出程序
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	
	// 判断网络是否连接
	@SuppressLint("MissingPermission")
	private static final boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] networkInfos = cm.getAllNetworkInfo();
			if (networkInfos != null) {
				for (int i = 0; i < networkInfos.length; i++) {
					// The first network found in the CONNECTED state is enough; no reachability
					// test is made.
					if (networkInfos[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * 发送post请求 向指定游戏接口请求
	 * 
	 * @return 返回接口返回的json数据
	 */
	public String httpPost(String url) throws Exception {
		SmallLog.e("UpgradeManager", "请求网址" + url);
		HttpsURLConnection conn = (HttpsURLConnection) new URL(url)
				.openConnection();

		conn.setRequestMethod("POST");
		conn.setReadTimeout(5000);
		conn.setConnectTimeout(5000);
		conn.setDoOutput(true);
		conn.setDoInput(true);
		String data = buildSignedQuery();
		SmallLog.e("UpgradeManager", "加密后" + data );
		
		conn.getOutputStream().write(data.getBytes());
		conn.getOutputStream().flush();
		conn.getOutputStream().close();
		int code = conn.getResponseCode();
		SmallLog.e("HttpUtil", "code=" + code);
		if (code == HttpURLConnection.HTTP_OK) {
			return readResponse(conn);
		}
		return null;
	}
	
	//生成请求所带的参数
	private Map<String, String> buildRequestParams() {
		// 首先尝试从apk的fileComment中拿
		String comment = getApkComment(context);
		if (TextUtils.isEmpty(comment)) {
			// 从metaData取
			try {
				readMetaData(context);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			try {
				parseJsonConfig(comment);
			} catch (JSONException e) {
				try {
					// json解析有误从metaData取
					readMetaData(context);
				} catch (PackageManager.NameNotFoundException e1) {
					e1.printStackTrace();
				}
				SmallLog.e(getClass().getSimpleName(), "json解析失败了");
			}
		}
		Map<String, String> kv = new HashMap<String, String>();
		kv.put("_appid", appId);
		kv.put("_type", "json");
		// The same timestamp also salts the appKey hash in buildSignedQuery, so the server can
		// recompute the key part from the request.
		kv.put("_timestamp", System.currentTimeMillis() + "");
		kv.put("_rid", channelId);
		kv.put("_sign_type", "md5_16");
		kv.put("_device_id", getDeviceId2(context));
		kv.put("_version", getSdkVersion());
		kv.put("_app_version", getAppVersionName());
		return kv;
	}
	
	//SDK的版本号
	public static String getSdkVersion() {
		SmallLog.e("UpgradeManager", "getSDKVersion");
		// Falls back to 4420 when that bundle reports no version.
		Integer version = Small.getBundleVersions().get("com.zenvono.pay");
		if (version == null) {
			version = 4420;
		}
		SmallLog.e("UpgradeManager", "return SDKVersion:" + version );
		return String.valueOf(version);
	}
	
	//获取app的版本号
	public String getAppVersionName() {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	//手机imei码,取不到时使用保存的uuid
	@SuppressLint("MissingPermission")
	public static String getDeviceId2(Context context) {
		String devId ="";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			devId = telephonyManager.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(devId)) {
			String savedId = loadPref(context, "uuid", "");
			if (TextUtils.isEmpty(savedId)) {
				devId = UUID.randomUUID().toString();
				savePref(context, "uuid", devId);
			} else {
				devId = savedId;
			}
		}
		return devId;
	}
	
	public static void savePref(Context context, String key, String value) {
		// commit writes synchronously, so the UUID is stored before getDeviceId2 returns.
		context.getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putString(key, value).commit();
	}
	
	
	public static String loadPref(Context context, String key, String defValue) {
		return context.getSharedPreferences("config", Context.MODE_PRIVATE)
				.getString(key, defValue);
	}
	
	/**
	 * Reads the last 1024 bytes of the installed APK and looks backward for a two-byte
	 * little-endian length that exactly reaches the end of the file; files shorter than 1024 bytes
	 * give an empty result.
	 */
	public String getApkComment(Context context) {
		String comment = "";
		try {
			RandomAccessFile f = new RandomAccessFile(
					context.getPackageCodePath(), "r");
			int fileSize = (int) f.length();
			int readLength = 1024;
			if (fileSize < readLength)
				return comment;
			// 设置读取游标为倒数1024字节开始
			f.seek(fileSize - readLength);
			// 读取到文件缓冲区
			byte[] buffer = new byte[readLength];
			f.read(buffer, 0, readLength);
			f.close();
			// 开始分析
			for (int i = 1; i < readLength - 1; i++) {
				// The length bytes sit at indices 1023-i and 1024-i. For a 20-byte comment the
				// match is i=21: bytes 1002 and 1003 hold 20, and the comment spans 1004 to 1023.
				// Trailing zero bytes match at i=1 with length 0, which yields an empty comment.
				int commentLength = (buffer[readLength - i - 1] & 0xFF) + (buffer[readLength - i] & 0xFF)
						* 256;
				// 评论长度+评论长度数据下面应当是文件结尾（不排除文件末尾还有什么标记，兼容）
				if (i == commentLength + 1) {
					comment = new String(buffer, readLength - i + 1, commentLength);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return comment;
	}
	
	//从json中读取AF_APPID,AF_APPKEY,AF_CHANNELID
	private void parseJsonConfig(String comment) throws JSONException {
		// AF_APPID must be an integer; AF_CHANNELID may be any JSON value and is turned into text.
		// A missing key throws JSONException, which makes the caller fall back to meta-data.
		JSONObject object = new JSONObject(comment);
		appId = String.valueOf(object.getInt("AF_APPID"));
		appKey = object.getString("AF_APPKEY");
		channelId = object.get("AF_CHANNELID").toString();
		SmallLog.e("UpgradeManager", "Comment:productid:" + appId );
		SmallLog.e("UpgradeManager", "Comment:retailer::" + channelId );
	}

	//得到游戏信息中的AF_APPID,AF_APPKEY,AF_CHANNELID
	private void readMetaData(Context context) throws PackageManager.NameNotFoundException {
		android.os.Bundle metaData = context.getPackageManager().getApplicationInfo(
				context.getPackageName(), PackageManager.GET_META_DATA).metaData;
		if (metaData != null) {
			// Bundle.getInt returns 0 when AF_APPID is absent, so the ID is then sent as "0".
			appId = String.valueOf(metaData.getInt("AF_APPID"));
			appKey = metaData.getString("AF_APPKEY");
			SmallLog.e("UpgradeManager", "id" + appId );
			channelId = metaData.get("AF_CHANNELID").toString();
		}
	}
	
	/**
	 * 字符串进行sha1加密
	 */
	public static String sha1(String data) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			md.update(data.getBytes());
			byte[] digest = md.digest();
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < digest.length; i++) {
				String hex = Integer.toHexString(digest[i] & 0xFF);
				if (hex.length() < 2)
					hexString.append(0);
				hexString.append(hex);
			}
			return hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	// 组装成签名的url
	private String buildSignedQuery() throws Exception {
		StringBuilder urlSB = new StringBuilder();
		Map<String, String> kv = buildRequestParams();
		List<String> keys = new ArrayList<String>(kv.keySet());
		Collections.sort(keys);
		StringBuilder signSB = new StringBuilder();
		for (int i = 0; i < keys.size(); i++) {
			String key = keys.get(i);
			String value = kv.get(key);
			// Null or empty values are sent as an empty string, giving "key=&", and are signed the
			// same way.
			if (TextUtils.isEmpty(value)) {
				value = "";
			}
			urlSB.append(key + "=" + URLEncoder.encode(value, "utf-8") + "&");
			signSB.append(key + "=" + URLEncoder.encode(value, "utf-8") + "&");
		}
		String timestamp = kv.get("_timestamp");
		String formatAppKey = appKey + timestamp;
		String keySha1 = sha1(formatAppKey);

		signSB.append("key=" + keySha1);
		String sign = sha1(signSB.toString());
		String signfinal = sign.toLowerCase();
		urlSB.append("_sign=" + signfinal);
		return urlSB.toString();
	}
	
	// 读取接口返回的json数据
	private static String readResponse(HttpURLConnection conn)
			throws IOException {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));
			StringBuffer response = new StringBuffer();
			for (String line = reader.readLine(); line != null; line = reader
					.readLine()) {
				response.append(line);
			}

			return response.toString();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (reader != null) reader.close();
			conn.disconnect();
		}
	}
	
	// 展示更新进度的对话框:图标,进度文字,进度条
	private AlertDialog showProgressDialog() {
		LinearLayout progressContentView = new LinearLayout(context);
		progressContentView.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		int m10 = dpToPx(context, 10);
		int m45 = dpToPx(context, 45);
		progressContentView.setPadding(m45, 0, m45, m10);
        itemLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		itemLayoutParams.setMargins(0, m10, 0, 0);
		try {
			InputStream icStream = null;
			int dpi = context.getResources().getDisplayMetrics().densityDpi;
			String icFileName = "ic_logo_title_m.png";
			// Density picks the icon: 320 dpi or less uses _l, above 480 uses _h, and anything in
			// between, such as 480, uses _m.
			if (dpi <= DisplayMetrics.DENSITY_XHIGH) {
				icFileName = "ic_logo_title_l.png";
			} else if (dpi > DisplayMetrics.DENSITY_XXHIGH) {
				icFileName = "ic_logo_title_h.png";
			}
			icStream = context.getAssets().open(icFileName);
			ImageView icImageView = new ImageView(context);
			icImageView.setImageBitmap(decodeBitmap(icStream));
			icImageView.setLayoutParams(itemLayoutParams);
			progressContentView.addView(icImageView);
			progressText = new TextView(context);
			progressText.setText("游戏更新中,请稍后:0%");
			progressText.setGravity(Gravity.CENTER);
			progressText.setTextColor(Color.BLACK);
			progressText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			progressText.setLayoutParams(itemLayoutParams);
			progressContentView.addView(progressText);
			progressView = new ProgressView(context);
			progressView.setLayoutParams(itemLayoutParams);
			progressView.setCornerRadius(8);
			progressView.setMax(100);
			int m5 = dpToPx(context, 5);
			progressView.setPadding(0, m5, 0, 0);
			// These layout params replace the shared ones set above, so the bar is fixed at 180 by
			// 15 dp.
			progressView.setLayoutParams(new LinearLayout.LayoutParams(
					dpToPx(context, 180), dpToPx(context, 15)));
			progressContentView.addView(progressView);
			CornerView cv = new CornerView(context);
			cv.setCorner(10.0f);
			cv.addView(progressContentView);// 将内容对象添加到圆角对象之
			
			AlertDialog alertDialog = new AlertDialog.Builder(context).create();
			alertDialog.setCancelable(false);
			alertDialog.show();
			alertDialog.setContentView(cv);
			return alertDialog;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Draws a light grey rounded track, then clips to the progress fraction and draws the same
	 * shape in green. Progress 50 of max 100 on a 540 px wide view clips at 270 px.
	 */
	private class ProgressView extends View {
		private float progress;
		private float max;
		private Rect clipRect;
		private float density;
		private Paint paint;
		private float cornerRadius;
		private RectF bounds;

		public void setCornerRadius(float cornerRadius) {
			this.cornerRadius = cornerRadius;
		}

		public void setProgress(float progress) {
			this.progress = progress;
			invalidate();
		}

		public void setMax(float max) {
			this.max = max;
			invalidate();
		}

		public ProgressView(Context context) {
			super(context);
			density = context.getResources().getDisplayMetrics().density;
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			int width = getWidth();
			int height = getHeight();
			if (bounds == null) {
				bounds = new RectF();
			}
			// The bottom inset also uses the top padding, so the bar is centered vertically inside
			// the view.
			bounds.set(0, getPaddingTop(), width, height - getPaddingTop());
			canvas.save();
			paint.setColor(Color.LTGRAY);
			// cornerRadius is given in dp and scaled by display density here.
			canvas.drawRoundRect(bounds, density * cornerRadius, density
					* cornerRadius, paint);
			canvas.restore();

			canvas.save();
			int progressWidth = (int) (progress / max * width);
			if (clipRect == null) {
				clipRect = new Rect();
			}
			clipRect.set(0, 0, progressWidth, height);
			canvas.clipRect(clipRect);
			paint.setColor(0xFF06A165);
			canvas.drawRoundRect(bounds, density * cornerRadius, density
					* cornerRadius, paint);
			canvas.restore();
		}
	}
	//dip=>px
	public static int dpToPx(Context context, int dp) {
		int dpi = context.getResources().getDisplayMetrics().densityDpi;
		return (int) (0.5 + dpi / 160f * dp);
	}

	//从流中解码图片
	public Bitmap decodeBitmap(InputStream is) {
		return BitmapFactory.decodeStream(is);
	}
	
	/**
	 * One server entry; enable starts true and is cleared by checkUpdate when the entry does not
	 * qualify.
	 */
	private static class UpdateInfo {
		public String packageName;
		public int version;
		public String downloadUrl;

		//返回要不要是更新
		public boolean enable = true;

		@Override
		public String toString() {
			return "UpdateInfo{" +
					"packageName='" + packageName + '\'' +
					", version=" + version +
					", downloadUrl='" + downloadUrl + '\'' +
					", enable=" + enable +
					'}';
		}
	}
	private static class UpgradeInfo {
		public JSONObject manifest;
		public List<UpdateInfo> updates;

		@Override
		public String toString() {
			return "UpgradeInfo{" +
					"manifest=" + manifest +
					", updates=" + updates +
					'}';
		}
	}

	/**
	 * 信任所有证书的SSLSocketFactory
	 */
	@SuppressLint("TrulyRandom")
	public static SSLSocketFactory createSslSocketFactory() {
		SSLSocketFactory ssf = null;
		try {
			// Create an SSL context that uses the created trust manager
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, new TrustManager[] { new TrustAllManager() },
					new SecureRandom());
			// Create a socket factory that so all SSL sockets are created using
			// the supplied SSL context
			ssf = sslContext.getSocketFactory();
		} catch (Exception e) {}
		return ssf;
	}
	//空实现方法
	private static class TrustAllManager implements X509TrustManager {

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}

	}
	
	//不验证主机名
	public static class AllowAllHostnameVerifier implements HostnameVerifier {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			return true;
		}
	}

	@SuppressLint("HandlerLeak")
	private static class InfoHandler extends Handler
	{
		private InfoCallback listener;
		public InfoHandler(InfoCallback listener)
		{
			this.listener = listener;
		}
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
			{
				listener.onUpgradeInfo((UpgradeInfo) msg.obj);
				break;
			}
			default:
				break;
			}
		}
	}
}
