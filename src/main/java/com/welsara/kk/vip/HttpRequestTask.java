/*
 * Sends one form-encoded POST for a numeric request type and reports the outcome to a Handler as a
 * Message whose what is that type. The constructor body is first passed through
 * PaySigner.buildPayload, and the type picks the endpoint. On HTTP 200 the whole response text
 * goes into the message bundle under "result" with arg1 0. A non-200 status gives arg1 -1 and any
 * exception gives arg1 -2, both without a bundle. run blocks on network I/O, which Android forbids
 * on the main thread, so it belongs on a worker thread; the Handler then delivers the reply to its
 * own thread.
 */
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
    /**
     * Used both to choose the endpoint and as the reply's what code.
     */
    final int requestType;
    final Handler handler;

    HttpRequestTask(String requestBody, int requestType, Handler handler) {
        this.requestBody = requestBody;
        this.requestType = requestType;
        this.handler = handler;
    }

    @Override
    public void run() {
        String payload = PaySigner.buildPayload(this.requestBody);
        int error = 0;
        try {
            String url;
            // Types 100 and 101 share one endpoint; any value not listed here, such as 105 or 106,
            // takes the early return.
            if (this.requestType == 100 || this.requestType == 101) {
                url = "http://www.payserver.example/app/server/pay/login_server.php";
            } else if (this.requestType == 102) {
                url = "http://www.payserver.example/app/server/pay/wxpay_order.php";
            } else if (this.requestType == 103) {
                url = "http://www.payserver.example/app/server/pay/pay_query.php";
            } else if (this.requestType == 104) {
                url = "http://www.payserver.example/app/server/pay/fee_list.php";
            } else if (this.requestType == 107) {
                url = "http://www.payserver.example/app/server/pay/user_cancel.php";
            } else if (this.requestType == 108) {
                url = "http://www.payserver.example/app/server/pay/alipay_config.php";
            } else {
                // Returns without sending any Message, so the handler gets no reply for an unknown
                // type.
                return;
            }
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpURLConnection.setRequestProperty("Content-Length", String.valueOf(payload.length()));
            httpURLConnection.connect();
            OutputStream outputStream = httpURLConnection.getOutputStream();
            // The body goes out as UTF-8 after connect, and the stream is closed before the
            // response code is read.
            outputStream.write(payload.getBytes("UTF-8"));
            outputStream.flush();
            outputStream.close();
            if (httpURLConnection.getResponseCode() == 200) {
                InputStream inputStream = httpURLConnection.getInputStream();
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "utf-8");
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuffer stringBuffer = new StringBuffer("");
                String line;
                // readLine strips line breaks, so a multi-line response arrives as one
                // concatenated string.
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuffer.append(line);
                }
                bufferedReader.close();
                inputStreamReader.close();
                inputStream.close();
                httpURLConnection.disconnect();
                Message message = Message.obtain();
                message.arg1 = 0;
                message.what = this.requestType;
                Bundle bundle = new Bundle();
                bundle.putString("result", stringBuffer.toString());
                message.setData(bundle);
                this.handler.sendMessage(message);
            } else {
                error = -1;
            }
        } catch (Exception e) {
            AppLogger.error(PaySigner.TAG, "httpRequest error:" + e);
            error = -2;
        }
        // Error replies carry no "result" bundle, so receivers must check arg1 before reading it.
        if (error < 0) {
            Message message = this.handler.obtainMessage();
            message.arg1 = error;
            message.what = this.requestType;
            this.handler.sendMessage(message);
        }
    }
}
