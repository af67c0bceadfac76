package com.welsara.kk;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

// VIP充值界面Activity
public class VipActivity extends Activity {
    // 成员变量
    private TextView payValueText = null;  // 支付总额
    private TextView payDiscountText = null;  // 优惠描述文本
    /**
     * Each value is in tenths and follows the 1, 3, 6, 12 order of monthButtons.
     */
    private int[] monthDiscounts = {10, 9, 8, 7};  // 每个月数转换后的打折比例
    private Button[] monthButtons = {null, null, null, null};  // 四个充值月数按钮
    private View.OnClickListener clickListener = new PlanClickListener(this);  // 点击监听器
    /**
     * Static, so it is shared by every instance and must be 1, 3, 6 or 12.
     */
    static int defaultMonths = 3;  // 默认选中的月数

    // 选中/取消选中一个充值方案
    public void selectPlan(int months, boolean state) {
        // Months other than 1, 3, 6 or 12 leave the index at -1, and the call then does nothing.
        int buttonIndex = -1;
        switch(months) {
            case 1:
                buttonIndex = 0;
                break;
            case 3:
                buttonIndex = 1;
                break;
            case 6:
                buttonIndex = 2;
                break;
            case 12:
                buttonIndex = 3;
                break;
        }
        if(buttonIndex >= 0) {
            final int res = state ? R.drawable.btn_vip_select : R.drawable.btn_vip_unselect;
            final int color = state ? R.color.ui_white : R.color.font_color;
            monthButtons[buttonIndex].setBackground(getDrawable(res));
            Button button;
            ColorStateList colorStateList;
            // The two-argument getColorStateList exists only from API 23.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                button = monthButtons[buttonIndex];
                colorStateList = getResources().getColorStateList(color, null);
            } else {
                button = monthButtons[buttonIndex];
                colorStateList = getResources().getColorStateList(color);
            }
            button.setTextColor(colorStateList);
            // 处理支付总额和优惠比例
            if(state) {
                int baseValue = months * 15;
                // Integer division truncates, so 3 months gives 9 * 45 / 10 = 40, not 40.5; 12
                // months gives 7 * 180 / 10 = 126.
                String payText = String.valueOf(monthDiscounts[buttonIndex] * baseValue / 10) + " 元";
                payValueText.setText(payText);
                String payDiscount;
                if(buttonIndex > 0){
                    payDiscount = new StringBuilder("原价：").append(String.valueOf(baseValue))
                            .append(" 元，享").append(String.valueOf(monthDiscounts[buttonIndex])).append("折优惠").toString();
                } else {
                    // Index 0 is full price (10), so the earlier discount text is cleared.
                    payDiscount = "";
                }
                payDiscountText.setText(payDiscount);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 加载布局
        setContentView(R.layout.activity_vip);
        // 查找各个控件
        payValueText = (TextView)this.findViewById(R.id.textview_pay_value);
        payDiscountText = (TextView)this.findViewById(R.id.textview_pay_discount);
        monthButtons[0] = (Button)this.findViewById(R.id.btn_vip_month_1);
        monthButtons[1] = (Button)this.findViewById(R.id.btn_vip_month_3);
        monthButtons[2] = (Button)this.findViewById(R.id.btn_vip_month_6);
        monthButtons[3] = (Button)this.findViewById(R.id.btn_vip_month_12);
        // Must run after all the findViewById calls above, because selectPlan writes to the
        // buttons and both text views.
        selectPlan(defaultMonths, true);
        // 设置各个控件的监听事件
        findViewById(R.id.imageview_help_back).setOnClickListener(clickListener);
        findViewById(R.id.layout_login).setOnClickListener(clickListener);
        findViewById(R.id.btn_vip_month_1).setOnClickListener(clickListener);
        findViewById(R.id.btn_vip_month_3).setOnClickListener(clickListener);
        findViewById(R.id.btn_vip_month_6).setOnClickListener(clickListener);
        findViewById(R.id.btn_vip_month_12).setOnClickListener(clickListener);
    }

}
