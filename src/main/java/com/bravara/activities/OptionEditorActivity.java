/*
 * Loads the option from the intent and shows its values as editable text. On a click it rebuilds
 * the value list from that text and returns the option as the RESULT_OK result under the same key.
 */
package com.bravara.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.bravara.R;
import com.bravara.data.product.new_product.Option;
import com.bravara.views.ToolBar;

import java.util.ArrayList;

/**
 * Edits the values of one product option ("KEY_OPTION"), typed as one comma-separated list. Save
 * returns the option with those values (blank and repeated ones left out); back leaves it as it
 * was.
 */
public class OptionEditorActivity extends BaseActivity implements View.OnClickListener {

    private Option option;
    private EditText valuesInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_option_editor);
        // The caller must supply an option, since the toolbar title reads its type right away.
        option = getIntent().getParcelableExtra("KEY_OPTION");
        valuesInput = findViewById(R.id.etxt_option_editor_values);
        ToolBar toolBar = findViewById(R.id.toolbar);
        toolBar.setTitle(option.getType());
        toolBar.setBackButton(this);
        toolBar.setRightButton(this, R.drawable.ic_save, false);
        // After recreation the field restores what was typed, so it is filled only on first
        // creation.
        if (savedInstanceState == null) {
            valuesInput.setText(option.getValuesFormatted());
        }
    }

    @Override
    public void onClick(View view) {
        ArrayList<String> values = new ArrayList<>();
        // Values are trimmed and compared case-sensitively: " red, blue,,Red , blue" gives red,
        // blue, Red.
        for (String value : valuesInput.getText().toString().split(",")) {
            String trimmed = value.trim();
            if (!TextUtils.isEmpty(trimmed) && !values.contains(trimmed)) {
                values.add(trimmed);
            }
        }
        option.setValues(values);
        setResult(RESULT_OK, new Intent().putExtra("KEY_OPTION", option));
        finish();
    }
}
