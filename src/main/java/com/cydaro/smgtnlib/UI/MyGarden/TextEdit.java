package com.cydaro.smgtnlib.UI.MyGarden;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cydaro.smgtnlib.R;
import com.cydaro.smgtnlib.UI.Base.BaseActivity;

public class TextEdit extends BaseActivity implements TextWatcher{
    private EditText edit_content;
    private TextView text_counter;

    public static final String KEY_TITLE = "TextEdit.key_title";
    private String title;

    public static final String KEY_EDITCONTENT = "TextEdit.key_edit_content";
    private String editContent;

    public static final String KEY_HINT = "TextEdit.key_hint";
    private String hint;

    public static final String KEY_MAXLENGTH = "TextEdit.key_maxlength";
    private int maxLength;

    public static final String KEY_INPUTTYPE = "TextEdit.key_inputtype";
    private int inputType;

    public static final String KEY_EMPTY_NOTIFY = "TextEdit.key_empty_notify";
    private String emptyNotify;

    @Override
    public void onCreate(Bundle savedBd) {
        super.onCreate(savedBd);

        setContentView(R.layout.smart_garden_text_edit);

        Intent in = getIntent();
        title = in.getStringExtra(KEY_TITLE);
        if (isEmptyStr(title)) {
            title = getString(R.string.text_edit_title_default);
        }

        editContent = in.getStringExtra(KEY_EDITCONTENT);
        if (isEmptyStr(editContent)) {
            editContent = "";
        }

        hint = in.getStringExtra(KEY_HINT);
        if (isEmptyStr(hint)) {
            hint = getString(R.string.text_edit_hint_default);
        }

        maxLength = in.getIntExtra(KEY_MAXLENGTH, -1);
        if (maxLength < 0) {
            maxLength = 100;
        }

        inputType = in.getIntExtra(KEY_INPUTTYPE, -1);
        if (inputType < 0) {
            inputType = InputType.TYPE_CLASS_TEXT;
        }

        emptyNotify = in.getStringExtra(KEY_EMPTY_NOTIFY);

        ((TextView)findViewById(R.id.title_text)).setText(title);
        edit_content = findViewById(R.id.edit_content);
        text_counter = findViewById(R.id.text_counter);

        edit_content.setText(editContent);
        edit_content.setHint(hint);
        edit_content.setFilters(new InputFilter[] {
            new InputFilter.LengthFilter(maxLength)
        });

        edit_content.setInputType(inputType);
        defaultTextCursorEnd(edit_content);
        edit_content.addTextChangedListener(this);
        updateTextCounter();
    }

    public void onTitleBackClick(View v) {
        finish();
    }

    public void onTitleDoneClick(View v) {
        String editContent = edit_content.getText().toString();
        if (isEmptyStr(editContent)
                && !isEmptyStr(emptyNotify)) {
            showToast(emptyNotify);
        } else {
            Intent result = new Intent();
            if (editContent == null) {
                editContent = "";
            }
            result.putExtra(KEY_EDITCONTENT, editContent);
            setResult(RESULT_OK, result);
            finish();
        }
    }

    private void updateTextCounter() {
        try {
            text_counter.setText(new StringBuilder(String.valueOf(edit_content.getText().toString().length())).append("/").append(maxLength).toString());
        } catch(Exception e) {
            text_counter.setText("0/" + maxLength);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateTextCounter();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
