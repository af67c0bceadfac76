package com.welsara.kk.vip;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.welsara.kk.util.AppLogger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class HttpRequestTask implements Runnable {
    final String requestBody;
    final int requestType;
    final Handler handler;

    HttpRequestTask(String str, int i, Handler handler) {
        this.requestBody = str;
        this.requestType = i;
        this.handler = handler;
    }

    @Override
    public void run() {
        String buildPayload = PaySigner.buildPayload(this.requestBody);
        int i = 0;
        try {
            String str = "";
            if (this.requestType == 100 || this.requestType == 101) {
                str = "http://www.payserver.example/app/server/pay/login_server.php";
            } else if (this.requestType == 102) {
                str = "http://www.payserver.example/app/server/pay/wxpay_order.php";
            } else if (this.requestType == 103) {
                str = "http://www.payserver.example/app/server/pay/pay_query.php";
            } else if (this.requestType == 104) {
                str = "http://www.payserver.example/app/server/pay/fee_list.php";
            } else if (this.requestType == 107) {
                str = "http://www.payserver.example/app/server/pay/user_cancel.php";
            } else if (this.requestType == 108) {
                str = "http://www.payserver.example/app/server/pay/alipay_config.php";
            } else {
                return;
            }
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(str).openConnection();
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpURLConnection.setRequestProperty("Content-Length", String.valueOf(buildPayload.length()));
            httpURLConnection.connect();
            OutputStream outputStream = httpURLConnection.getOutputStream();
            outputStream.write(buildPayload.getBytes("UTF-8"));
            outputStream.flush();
            outputStream.close();
            if (httpURLConnection.getResponseCode() == 200) {
                InputStream inputStream = httpURLConnection.getInputStream();
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "utf-8");
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuffer stringBuffer = new StringBuffer("");
                while (true) {
                    buildPayload = bufferedReader.readLine();
                    if (buildPayload == null) {
                        break;
                    }
                    stringBuffer.append(buildPayload);
                }
                bufferedReader.close();
                inputStreamReader.close();
                inputStream.close();
                httpURLConnection.disconnect();
                Message obtain = Message.obtain();
                obtain.arg1 = 0;
                obtain.what = this.requestType;
                Bundle bundle = new Bundle();
                bundle.putString("result", stringBuffer.toString());
                obtain.setData(bundle);
                this.handler.sendMessage(obtain);
            } else {
                i = -1;
            }
        } catch (Exception e) {
            AppLogger.error(PaySigner.TAG, "httpRequest error:" + e);
            i = -2;
        }
        if (i < 0) {
            Message obtainMessage = this.handler.obtainMessage();
            obtainMessage.arg1 = i;
            obtainMessage.what = this.requestType;
            this.handler.sendMessage(obtainMessage);
        }
    }
}
