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

    private static byte[] fetchBytes(String str) throws IOException {
        HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(str).openConnection();
        if (httpURLConnection == null) {
            Log.i(NetworkUtil.TAG, "open connection failed.");
        }
        if (httpURLConnection.getResponseCode() >= 300) {
            httpURLConnection.disconnect();
            Log.w(NetworkUtil.TAG, "dz[httpURLConnectionGet 300]");
            return null;
        }
        InputStream inputStream = httpURLConnection.getInputStream();
        byte[] bArr = new byte[1024];
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        while (true) {
            int read = inputStream.read(bArr);
            if (read != -1) {
                byteArrayOutputStream.write(bArr, 0, read);
            } else {
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                byteArrayOutputStream.close();
                inputStream.close();
                httpURLConnection.disconnect();
                return byteArray;
            }
        }
    }

    public HttpRequestThread(Handler handler, String str, int i) {
        this.handler = handler;
        this.url = str;
        this.what = i;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        if (this.what == 5) {
            try {
                byte[] fetchBytes = fetchBytes(this.url);
                Message obtain = Message.obtain();
                obtain.what = this.what;
                Bundle bundle = new Bundle();
                bundle.putByteArray("", fetchBytes);
                obtain.setData(bundle);
                this.handler.sendMessage(obtain);
                return;
            } catch (Exception e) {
                Log.e(NetworkUtil.TAG, e.getMessage());
                return;
            }
        }
        try {
            HttpsURLConnection httpsURLConnection = (HttpsURLConnection) new URL(this.url).openConnection();
            httpsURLConnection.setAllowUserInteraction(false);
            httpsURLConnection.setInstanceFollowRedirects(true);
            httpsURLConnection.setRequestMethod("GET");
            httpsURLConnection.connect();
            int responseCode = httpsURLConnection.getResponseCode();
            if (responseCode == 200) {
                InputStream inputStream = httpsURLConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"), 8);
                StringBuilder sb = new StringBuilder();
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine != null) {
                        sb.append(readLine);
                        sb.append("\n");
                    } else {
                        inputStream.close();
                        String sb2 = sb.toString();
                        Log.i(NetworkUtil.TAG, sb2);
                        Message obtain2 = Message.obtain();
                        obtain2.what = this.what;
                        Bundle bundle2 = new Bundle();
                        bundle2.putString("result", sb2);
                        obtain2.setData(bundle2);
                        this.handler.sendMessage(obtain2);
                        return;
                    }
                }
            }
        } catch (Exception e2) {
            Log.e(NetworkUtil.TAG, e2.getMessage());
        }
    }
}
