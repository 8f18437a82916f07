/*
 * Displays a scanned text result and lets the user copy it. start puts the text in an intent
 * extra, and onCreate reads it back and shows it. The click listener is attached only for
 * non-empty text, so onClick's copy to the clipboard and confirmation toast can only run for real
 * text.
 */
package com.netease.mobimail.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.util.UiUtils;

import text.codec.StringDecoder;

public class ScanTextResultActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv;
    private String   text;
    private Button   button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_text_result);

        text = getIntent().getStringExtra(StringDecoder.decode(""));
        tv = (TextView) findViewById(R.id.tv_scan_text);
        button = (Button) findViewById(R.id.bt_copy_text);
        // With empty or missing text, the view keeps its layout content and the copy button gets
        // no listener.
        if (!TextUtils.isEmpty(text)) {
            tv.setText(text);
            button.setOnClickListener(this);
        }
        actionBar.setTitle("");
    }

    /**
     * start activity
     */
    public static void start(Context context, String text) {
        Intent intent = new Intent(context, ScanTextResultActivity.class);
        intent.putExtra(StringDecoder.decode(""), text);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_copy_text: {
                ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setText(text);
                UiUtils.showToast(this, R.string.copy_success);
                break;
            }
        }
    }

}
