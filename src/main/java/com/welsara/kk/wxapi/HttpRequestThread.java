/*
 * Background thread that performs one HTTP GET and posts the body to a Handler as a Message
 * carrying the caller's what code. Code 5 takes a byte path: the body is read in 1024-byte chunks
 * and sent as a byte array in the bundle. Any other code takes a text path over an HTTPS
 * connection and sends the body as a string under "result". Exceptions are only logged and send no
 * message.
 */
package com.welsara.kk.wxapi;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

class HttpRequestThread extends Thread {
    private Handler handler;
    private String url;
    private int what;

    /**
     * Returns the full response body, or null after disconnecting when the status is 300 or
     * higher; IOExceptions propagate to run, which logs them.
     */
    private static byte[] fetchBytes(String url) throws IOException {
        HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
        if (httpURLConnection == null) {
            Log.i(NetworkUtil.TAG, "open connection failed.");
        }
        if (httpURLConnection.getResponseCode() >= 300) {
            httpURLConnection.disconnect();
            Log.w(NetworkUtil.TAG, "dz[httpURLConnectionGet 300]");
            return null;
        }
        InputStream inputStream = httpURLConnection.getInputStream();
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Reads until read returns -1, appending only the bytes actually read, since the last
        // chunk is usually shorter than 1024.
        while (true) {
            int read = inputStream.read(buffer);
            if (read != -1) {
                byteArrayOutputStream.write(buffer, 0, read);
            } else {
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                byteArrayOutputStream.close();
                inputStream.close();
                httpURLConnection.disconnect();
                return byteArray;
            }
        }
    }

    public HttpRequestThread(Handler handler, String url, int what) {
        this.handler = handler;
        this.url = url;
        this.what = what;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        if (this.what == 5) {
            try {
                byte[] bytes = fetchBytes(this.url);
                // When fetchBytes returns null the message is still sent, with null stored in the
                // bundle.
                Message message = Message.obtain();
                message.what = this.what;
                Bundle bundle = new Bundle();
                bundle.putByteArray("", bytes);
                message.setData(bundle);
                this.handler.sendMessage(message);
                return;
            } catch (Exception e) {
                Log.e(NetworkUtil.TAG, e.getMessage());
                return;
            }
        }
        try {
            // The cast means this path expects an https URL; an http one throws
            // ClassCastException, which the catch below logs.
            HttpsURLConnection httpsURLConnection = (HttpsURLConnection) new URL(this.url).openConnection();
            httpsURLConnection.setAllowUserInteraction(false);
            httpsURLConnection.setInstanceFollowRedirects(true);
            httpsURLConnection.setRequestMethod("GET");
            httpsURLConnection.connect();
            int responseCode = httpsURLConnection.getResponseCode();
            // Only status 200 is delivered; any other code ends the thread without a message.
            if (responseCode == 200) {
                InputStream inputStream = httpsURLConnection.getInputStream();
                // ISO-8859-1 maps each byte to one char, and readLine drops line endings, so a
                // newline is appended after each line; an empty body yields an empty string.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"), 8);
                StringBuilder sb = new StringBuilder();
                while (true) {
                    String line = bufferedReader.readLine();
                    if (line != null) {
                        sb.append(line);
                        sb.append("\n");
                    } else {
                        inputStream.close();
                        String result = sb.toString();
                        Log.i(NetworkUtil.TAG, result);
                        Message message = Message.obtain();
                        message.what = this.what;
                        Bundle bundle = new Bundle();
                        bundle.putString("result", result);
                        message.setData(bundle);
                        this.handler.sendMessage(message);
                        return;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(NetworkUtil.TAG, e.getMessage());
        }
    }
}
