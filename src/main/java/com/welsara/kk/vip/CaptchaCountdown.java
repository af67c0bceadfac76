package com.welsara.kk.vip;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * Counts down on the verify button: while it runs the button shows the seconds left and is
 * disabled; at the end it shows its own text again.
 */
class CaptchaCountdown extends CountDownTimer {
    private final Button button;
    private CharSequence buttonText;
    private int enabledColor;
    private int disabledColor;
    private boolean finished = true;

    CaptchaCountdown(Button button, long millis) {
        super(millis, 1000);
        this.button = button;
    }

    /** Colour resources of the button text when enabled and while counting. */
    void setColors(int enabledColor, int disabledColor) {
        this.enabledColor = enabledColor;
        this.disabledColor = disabledColor;
    }

    /** True before it starts and after it ends. */
    boolean isFinished() {
        return finished;
    }

    void begin() {
        finished = false;
        buttonText = button.getText();
        button.setEnabled(false);
        button.setTextColor(button.getResources().getColor(disabledColor));
        start();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setText((millisUntilFinished + 999) / 1000 + "秒");
    }

    @Override
    public void onFinish() {
        finished = true;
        button.setText(buttonText);
        button.setEnabled(true);
        button.setTextColor(button.getResources().getColor(enabledColor));
    }
}
