/*
 * A single-field text editor screen. initialize reads the starting text and a length cap (default
 * 10) from the launching intent. initView applies that cap as an input filter and prefills the
 * field. The confirm button returns the trimmed text under the same EXTRA_STRING key with
 * RESULT_OK. initView relies on initialize having already set maxSize.
 */
package com.dalnobex.bengda.setting;

import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnobex.bengda.BaseActivity;
import com.dalnobex.bengda.R;

public class EditTextActivity extends BaseActivity {

    public static final String EXTRA_STRING = "extraString";
    public static final String EXTRA_MAX_SIZE = "maxSize";
    String extraString;
    int maxSize = 10;
    EditText editInput;
    TextView titleText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_text;
    }

    @Override
    protected void initialize() {
        extraString = getIntent().getStringExtra(EXTRA_STRING);
        // The field's initial value is passed as the default, so callers that omit the extra keep
        // the cap at 10.
        maxSize = getIntent().getIntExtra(EXTRA_MAX_SIZE, maxSize);
    }

    @Override
    protected void initView() {
        titleText = (TextView) findViewById(R.id.titleText);
        editInput = (EditText) findViewById(R.id.editInput);
        editInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxSize) });
        if (!TextUtils.isEmpty(extraString)) {
            editInput.setText(extraString);
            // The length filter also cuts text set by setText, so the cursor position is capped.
            // For example, a 25-character string with maxSize 20 puts the cursor at 20, not 25.
            editInput.setSelection(Math.min(extraString.length(), maxSize));
        }
        findViewById(R.id.confimBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The text is trimmed, so whitespace-only input comes back as an empty string,
                // which the caller can reject.
                intent.putExtra(EXTRA_STRING, editInput.getText().toString().trim());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

}
