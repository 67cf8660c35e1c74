/*
 * Runs a countdown on a supplied TextView. Each tick disables the view and shows the seconds left,
 * and finishing restores the send-code text and enables it again. setTextView must be called
 * before the timer starts, because both callbacks use mTextView.
 */
package com.ys.hbj.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.ys.hbj.R;

/**
 * 发送验证码按钮的倒计时：计时中按钮不可点并显示剩余秒数，结束后恢复为“发送验证码”。
 */
public class MyCountDownTimer extends CountDownTimer {

    private final Context mContext;
    private TextView mTextView;

    public MyCountDownTimer(long millisInFuture, long countDownInterval, Context context) {
        super(millisInFuture, countDownInterval);
        mContext = context;
    }

    public void setTextView(TextView textView) {
        mTextView = textView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mTextView.setEnabled(false);
        // Adding 999 before dividing rounds up to whole seconds: 59001 ms shows 60s and 59000 ms
        // shows 59s, and any positive remainder shows at least 1s.
        mTextView.setText((millisUntilFinished + 999) / 1000 + "s");
    }

    @Override
    public void onFinish() {
        mTextView.setText("" + mContext.getString(R.string.login_send_code));
        mTextView.setEnabled(true);
    }
}
