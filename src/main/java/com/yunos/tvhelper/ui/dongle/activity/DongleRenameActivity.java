/*
 * A screen with a name field and save and cancel buttons. The field starts with the "name" extra,
 * with the cursor at its end. Save trims the text and sets a result only when something is left.
 */
package com.yunos.tvhelper.ui.dongle.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.yunos.tvhelper.ui.dongle.R;

/**
 * Edits the dongle's name: starts with the extra "name", and "save" returns the new name in the
 * result extra "rename" (RESULT_OK).
 */
public class DongleRenameActivity extends Activity implements View.OnClickListener {

    public static final int REQUEST_CODE = 1001;

    private EditText mNameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dongle_rename);
        mNameEdit = (EditText) findViewById(R.id.rename_edit);
        String name = getIntent().getStringExtra("name");
        if (!TextUtils.isEmpty(name)) {
            mNameEdit.setText(name);
            // The cursor goes after the last character, so typing appends to the old name.
            mNameEdit.setSelection(name.length());
        }
        findViewById(R.id.rename_save).setOnClickListener(this);
        findViewById(R.id.rename_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rename_save) {
            // Example: "  TV  " returns "TV"; an all-blank entry sets no result, so the caller
            // gets the default RESULT_CANCELED.
            String name = mNameEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(name)) {
                setResult(RESULT_OK, new Intent().putExtra("rename", name));
            }
            finish();
        } else if (v.getId() == R.id.rename_cancel) {
            // Cancel sets no result either.
            finish();
        }
    }
}
