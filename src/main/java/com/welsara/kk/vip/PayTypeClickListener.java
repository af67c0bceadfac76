/*
 * Handles the pay-type screen's taps: back closes it, either pay row sets PaytypeActivity.payType
 * and redraws both rows' marks, and the commit button calls pay() with the current choice.
 */
package com.welsara.kk.vip;

import android.view.View;
import android.widget.ImageView;

import com.welsara.kk.R;

class PayTypeClickListener implements View.OnClickListener {
    final PaytypeActivity activity;

    PayTypeClickListener(PaytypeActivity paytypeActivity) {
        this.activity = paytypeActivity;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageview_paytype_back:
                this.activity.finish();
                return;
            case R.id.layout_paytype_alipay:
            // Both rows share one branch, and both icons are redrawn on each tap, so moving from
            // WeChat back to Alipay also clears the WeChat mark.
            case R.id.layout_paytype_wxpay:
                // 0 is Alipay, 1 WeChat; the chosen row shows paytype_sel.
                this.activity.payType = view.getId() == R.id.layout_paytype_wxpay ? 1 : 0;
                ((ImageView) this.activity.findViewById(R.id.imageview_paytype_alipay)).setImageResource(this.activity.payType == 0 ? R.drawable.paytype_sel : R.drawable.paytype_unsel);
                ((ImageView) this.activity.findViewById(R.id.imageview_paytype_wxpay)).setImageResource(this.activity.payType == 1 ? R.drawable.paytype_sel : R.drawable.paytype_unsel);
                return;
            case R.id.button_paytype_commit:
                // pay() reads whatever payType the last row tap left.
                this.activity.pay();
                return;
            default:
                return;
        }
    }
}
