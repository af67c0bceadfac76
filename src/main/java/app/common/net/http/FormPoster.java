package app.common.net.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.welsara.kk.update.UpdateInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;

/**
 * Small helpers for forms and messages shared by the screens.
 */
public class FormPoster {

	/**
	 * Shows the string resource as a short toast.
	 */
	public static void showToast(Context context, int resId) {
		Toast.makeText(context, context.getString(resId), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Posts the fields (null values left out) urlencoded in the charset; returns the server's answer,
	 * its lines joined.
	 * An unreachable server or an error status throws.
	 */
	public static String post(String url, Map<String, String> fields, String charset) throws IOException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> field : fields.entrySet()) {
			if (field.getValue() != null) {
				body.append(body.length() > 0 ? "&" : "").append(URLEncoder.encode(field.getKey(), charset))
						.append('=').append(URLEncoder.encode(field.getValue(), charset));
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(5000);
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(body.toString().getBytes(charset));
		}
		try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), charset))) {
			StringBuilder answer = new StringBuilder();
			for (String line; (line = in.readLine()) != null; ) {
				answer.append(line);
			}
			return answer.toString();
		}
	}

	/**
	 * Downloads the apk to update.apk in external storage, showing the bytes done on the bar.
	 */
	public static File downloadApk(String url, ProgressBar progressBar) throws IOException {
		return download(url, progressBar, null);
	}

	/**
	 * Downloads the apk to update.apk in external storage, showing the bytes done in the dialog.
	 */
	public static File downloadApk(String url, ProgressDialog progressDialog) throws IOException {
		return download(url, null, progressDialog);
	}

	private static File download(String url, ProgressBar bar, ProgressDialog dialog) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(5000);
		File file = new File(Environment.getExternalStorageDirectory(), "update.apk");
		try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
			int total = conn.getContentLength(), done = 0, n;
			if (bar != null) bar.setMax(total); else dialog.setMax(total);
			byte[] buffer = new byte[8192];
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
				done += n;
				if (bar != null) bar.setProgress(done); else dialog.setProgress(done);
			}
		}
		return file;
	}

	/**
	 * Reads the version answer, UTF-8 lines "key=value": version, url, force (true/false) and
	 * description (\n for a line break).
	 */
	public static UpdateInfo parseUpdateInfo(InputStream in) throws IOException {
		Properties answer = new Properties();
		answer.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		UpdateInfo info = new UpdateInfo();
		info.setLatestVersion(answer.getProperty("version"));
		info.setDownloadUrl(answer.getProperty("url"));
		info.setForceUpdate(Boolean.parseBoolean(answer.getProperty("force")));
		info.setDescription(answer.getProperty("description"));
		return info;
	}
}
