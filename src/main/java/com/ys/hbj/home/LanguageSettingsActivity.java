/*
 * Lets the user pick the app language with four buttons and shows the current choice in a text
 * line. Each button stores a number through LocalManageUtil. MainActivity is then restarted and
 * this screen closes, so the stored choice can take effect.
 */
package com.ys.hbj.home;

import android.view.View;
import android.widget.TextView;

import com.ys.hbj.Base_Activity;
import com.ys.hbj.MainActivity;
import com.ys.hbj.R;
import com.ys.hbj.utils.LocalManageUtil;

import java.util.Map;

/**
 * 语言设置页面
 */

public class LanguageSettingsActivity extends Base_Activity {

    private TextView mUserSelect;

    public LanguageSettingsActivity() {
        super(R.layout.activity_language_settings, false);
    }

    @Override
    protected void getData() {

    }

    @Override
    protected void findView() {
        mUserSelect = (TextView) findViewById(R.id.tv_user_select);

        // The stored choice is read back through LocalManageUtil.getSelectLanguage and formatted
        // into the user_select_language string. The buttons are wired after the views are looked
        // up.
        mUserSelect.setText(getString(R.string.user_select_language, LocalManageUtil.getSelectLanguage(this)));
        setClick();
    }

    /**
     * The index is saved before MainActivity restarts, so the restarted screens can read the new
     * value. finish() then takes this page off the back stack.
     */
    private void selectLanguage(int selectLanguage) {
        LocalManageUtil.saveSelectLanguage(this, selectLanguage);
        MainActivity.reStart(this);
        finish();
    }

    /**
     * Buttons map to fixed indexes: btn_auto is 0, btn_cn 1, btn_traditional 2, btn_en 3. These
     * numbers are what LocalManageUtil stores, so renumbering them changes how saved choices are
     * read.
     */
    private void setClick() {
        findViewById(R.id.btn_auto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectLanguage(0);
            }
        });
        findViewById(R.id.btn_cn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectLanguage(1);
            }
        });
        findViewById(R.id.btn_traditional).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectLanguage(2);
            }
        });
        findViewById(R.id.btn_en).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectLanguage(3);
            }
        });
    }

    @Override
    public void onSuccess(Map<String, Object> resultData, String url) {

    }

    @Override
    public void onCancel(String url) {

    }
}
