package com.valnerix.ui.others;

import android.app.Activity;
import android.os.Bundle;

import com.valnerix.R;

// Opened by LoginActivity for result 101: finishing lets it go on without the version check
public class LastVersionActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_last_version);
        findViewById(R.id.btn_last_version_ok).setOnClickListener(v -> finish());
    }
}
