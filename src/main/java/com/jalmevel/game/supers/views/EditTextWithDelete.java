package com.jalmevel.game.supers.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.jalmevel.game.R;

/**
 * An input with a clear button at its end, shown while it has focus and text.
 */
public class EditTextWithDelete extends AppCompatEditText {
    private Drawable mDelete;
    private OnAfterTextChanged mAfterTextChanged;

    public interface OnAfterTextChanged {
        void afterTextChanged(String text);
    }

    public EditTextWithDelete(Context context) {
        super(context);
        init();
    }

    public EditTextWithDelete(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mDelete = ContextCompat.getDrawable(getContext(), R.drawable.agent_edit_delete);
        if (mDelete != null) {
            int size = (int) (16 * getResources().getDisplayMetrics().density);
            mDelete.setBounds(0, 0, size, size);
        }
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateDelete();
                if (mAfterTextChanged != null) mAfterTextChanged.afterTextChanged(s.toString());
            }
        });
        setOnFocusChangeListener((v, hasFocus) -> updateDelete());
        updateDelete();
    }

    private void updateDelete() {
        boolean show = hasFocus() && length() > 0;
        Drawable[] d = getCompoundDrawablesRelative();
        setCompoundDrawablesRelative(d[0], d[1], show ? mDelete : null, d[3]);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable end = getCompoundDrawablesRelative()[2];
        if (end != null && event.getAction() == MotionEvent.ACTION_UP) {
            boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
            float x = event.getX();
            boolean onDelete = rtl ? x < getPaddingStart() + end.getBounds().width()
                    : x > getWidth() - getPaddingEnd() - end.getBounds().width();
            if (onDelete) {
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    public String getTextString() {
        Editable text = getText();
        return text == null ? "" : text.toString();
    }

    public void setOnAfterTextChanged(OnAfterTextChanged listener) {
        mAfterTextChanged = listener;
    }

    public EditTextWithDelete getEditor() {
        return this;
    }
}
