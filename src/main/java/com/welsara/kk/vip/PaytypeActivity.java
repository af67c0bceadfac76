/*
 * Payment-method screen. payType 0, the default, means Alipay and 1 means WeChat Pay, and pay()
 * starts the matching order request. Requests go through PaySigner.sendRequestAsync or a new
 * thread running AlipayTask, each given this activity's handler. onCreate also publishes that
 * handler as AppState.vipHandler.
 */
package com.welsara.kk.vip;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.welsara.kk.AppState;
import com.welsara.kk.R;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class PaytypeActivity extends Activity {
    static IWXAPI wxApi;
    int payType=0;//默认支置宝
    private long lastPayTime=0;
    Handler handler=new PayResultHandler(this);
    private View.OnClickListener clickListener=new PayTypeClickListener(this);

    /**
     * Runs AlipayTask on a new thread with the given activity and handler. Being static, it can be
     * called without an instance of this screen.
     */
    public static void requestOrder(Activity act, Handler handler){
        new Thread(new AlipayTask(act, handler)).start();
    }

    final void pay(){
        // User ids below 6000000 are refused before the throttle, so those taps never update
        // lastPayTime.
        if(AppState.userId<6000000){
            Toast.makeText(this, "支付失败，请重新登陆再支付", Toast.LENGTH_SHORT).show();
            return;
        }
        long millisTime=System.currentTimeMillis();
        // Two-second throttle: a tap 1500 ms after an accepted one is dropped without a message.
        if(millisTime-lastPayTime<2000) return;
        lastPayTime=millisTime;
        if(payType==1) { // 微信支付下单
            // fee is planPrice * 100. The button shows 3元 for a price of 3, and the request
            // sends fee=300.
            String postArgs = "fee="+AppState.planPrice*100+"&uid="+AppState.userId+"&version="+AppState.appVersion;
            PaySigner.sendRequestAsync(handler, postArgs,102);
        }else {//支付宝支付
        	// If alipayConfig is already set, the order is requested directly. Otherwise uid is
        	// sent first with code 108.
        	if(!TextUtils.isEmpty(AppState.alipayConfig)) 
        		requestOrder(this,handler);
        	else{
        		String postArgs="uid="+AppState.userId;
        		PaySigner.sendRequestAsync(handler, postArgs, 108);
        	}
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paytype);
        
        AppState.vipHandler =handler;
        // wxApi is static. It is created once with a null app id and then registered with the app
        // id, and later instances reuse it.
        if(wxApi==null) {
            wxApi = WXAPIFactory.createWXAPI(this,null);
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
        }
        // The selection icons follow payType. At its initial 0, the Alipay row is marked selected.
        if(payType==1) { //微信
            ((ImageView)findViewById(R.id.imageview_paytype_alipay)).setImageResource(R.drawable.paytype_unsel);
            ((ImageView)findViewById(R.id.imageview_paytype_wxpay)).setImageResource(R.drawable.paytype_sel);
        }else{//支付宝
            ((ImageView)findViewById(R.id.imageview_paytype_alipay)).setImageResource(R.drawable.paytype_sel);
            ((ImageView)findViewById(R.id.imageview_paytype_wxpay)).setImageResource(R.drawable.paytype_unsel);
        }
        String payCommitText = "立即支付 " + AppState.planPrice + "元";
        ((Button)findViewById(R.id.button_paytype_commit)).setText(payCommitText);

        findViewById(R.id.imageview_paytype_back).setOnClickListener(clickListener);
        findViewById(R.id.layout_paytype_alipay).setOnClickListener(clickListener);
        findViewById(R.id.layout_paytype_wxpay).setOnClickListener(clickListener);
        findViewById(R.id.button_paytype_commit).setOnClickListener(clickListener);
    }

}
