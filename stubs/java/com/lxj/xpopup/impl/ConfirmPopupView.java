// Stand-in for XPopup (com.lxj.xpopup, not served by Maven Central): the title/message/cancel/confirm popup of XPopup.Builder.asConfirm.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;

public class ConfirmPopupView extends CenterPopupView {
    public boolean isHideCancel = false;
    private final CharSequence title;
    private final CharSequence content;
    private final OnConfirmListener confirmListener;
    private CharSequence confirmText = "OK";
    private CharSequence cancelText = "Cancel";

    public ConfirmPopupView(Context context, CharSequence title, CharSequence content, OnConfirmListener listener) {
        super(context);
        this.title = title;
        this.content = content;
        this.confirmListener = listener;
    }

    public ConfirmPopupView setConfirmText(CharSequence text) {
        confirmText = text;
        return this;
    }

    public ConfirmPopupView setCancelText(CharSequence text) {
        cancelText = text;
        return this;
    }

    @Override
    protected int getMaxWidth() {
        int max = super.getMaxWidth();
        return max > 0 ? max : (int) (getResources().getDisplayMetrics().widthPixels * 0.6f);
    }

    @Override
    protected void onCreate() {
        float d = getResources().getDisplayMetrics().density;
        int pad = (int) (16 * d);
        LinearLayout box = new LinearLayout(getContext());
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(Color.WHITE);
        box.setPadding(pad, pad, pad, pad);
        box.setClickable(true);
        TextView tvTitle = text(title, Color.BLACK);
        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
        box.addView(tvTitle);
        box.addView(text(content, Color.DKGRAY));
        LinearLayout buttons = new LinearLayout(getContext());
        buttons.setGravity(Gravity.END);
        TextView cancel = text(cancelText, Color.GRAY);
        // The views are built in code and the buttons get android.R.id.button2 and button1,
        // whereas XPopup inflates a layout whose buttons carry its own tv_cancel and tv_confirm
        // ids.
        cancel.setId(android.R.id.button2);
        cancel.setVisibility(isHideCancel ? View.GONE : View.VISIBLE);
        cancel.setOnClickListener(v -> dismiss());
        TextView confirm = text(confirmText, Color.parseColor("#FF1E88E5"));
        confirm.setId(android.R.id.button1);
        confirm.setOnClickListener(v -> {
            // Dismisses after every confirm, whereas XPopup dismisses only when the builder's
            // autoDismiss is on.
            if (confirmListener != null) confirmListener.onConfirm();
            dismiss();
        });
        buttons.addView(cancel);
        buttons.addView(confirm);
        box.addView(buttons);
        addView(box, contentLayoutParams());
    }

    private TextView text(CharSequence s, int color) {
        TextView tv = new TextView(getContext());
        tv.setText(s);
        tv.setTextColor(color);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }
}
