// Stand-in for XPopup (com.lxj.xpopup, not served by Maven Central): a popup drawn over the activity's content.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;


/**
 * A full-screen layer added to the activity's content view, or to the content of the activity's
 * topmost showing dialog (a DialogFragment's) so that it lies above it: a shadow background and the popup's
 * content (getImplLayoutId, inflated on the first show, then onCreate; implLayoutParams keep the size
 * its layout gives). Tapping outside the
 * content or pressing back (the popup holds the focus) dismisses it when the options allow; dismiss removes the layer and
 * calls onDismiss and the callback.
 */
public abstract class BasePopupView extends FrameLayout {
    public PopupInfo popupInfo = new PopupInfo();
    private boolean created;
    private boolean showing;
    private View contentView;
    protected ViewGroup.LayoutParams implLayoutParams;

    public BasePopupView(Context context) {
        super(context);
        // Back goes to the focused popup before the activity sees it.
        setFocusableInTouchMode(true);
        setOnKeyListener((v, keyCode, event) -> {
            if (keyCode != KeyEvent.KEYCODE_BACK) return false;
            if (event.getAction() == KeyEvent.ACTION_UP && popupInfo.dismissOnBackPressed) dismiss();
            return true;
        });
    }

    protected int getImplLayoutId() {
        return 0;
    }

    protected int getMaxWidth() {
        return popupInfo.maxWidth;
    }

    protected int getMaxHeight() {
        return popupInfo.maxHeight;
    }

    protected int getPopupWidth() {
        return popupInfo.popupWidth;
    }

    protected int getPopupHeight() {
        return popupInfo.popupHeight;
    }

    protected void onCreate() {
    }

    protected void onShow() {
    }

    protected void onDismiss() {
    }

    public View getPopupContentView() {
        return contentView;
    }

    /** The activity the popup shows over. */
    public Activity getActivity() {
        return activityOf(getContext());
    }

    public boolean isShow() {
        return showing;
    }

    public boolean isDismiss() {
        return !showing;
    }

    /** Layout params of the content inside the full-screen layer. */
    protected abstract FrameLayout.LayoutParams contentLayoutParams();

    protected static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public BasePopupView show() {
        if (showing) return this;
        Activity activity = activityOf(getContext());
        if (activity == null || activity.isFinishing()) return this;
        if (!created) {
            if (getImplLayoutId() != 0) {
                contentView = LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, false);
                implLayoutParams = contentView.getLayoutParams();
                contentView.setClickable(true);
                addView(contentView);
            }
        }
        if (contentView != null) contentView.setLayoutParams(contentLayoutParams());
        setBackgroundColor(popupInfo.hasShadowBg ? popupInfo.shadowBgColor : 0);
        Dialog dialog = activity instanceof FragmentActivity
                ? topDialog(((FragmentActivity) activity).getSupportFragmentManager()) : null;
        ViewGroup root = dialog != null && dialog.getWindow() != null
                ? dialog.getWindow().getDecorView().findViewById(android.R.id.content)
                : activity.findViewById(android.R.id.content);
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
        root.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        showing = true;
        if (!created) {
            created = true;
            onCreate();
        }
        requestFocus();
        onShow();
        if (popupInfo.xPopupCallback != null) popupInfo.xPopupCallback.onShow(this);
        if (popupInfo.autoOpenSoftInput) focusFirstInput();
        return this;
    }

    public void dismiss() {
        if (!showing) return;
        showing = false;
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(getWindowToken(), 0);
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
        onDismiss();
        if (popupInfo.xPopupCallback != null) popupInfo.xPopupCallback.onDismiss(this);
        if (popupInfo.isDestroyOnDismiss) {
            removeAllViews();
            contentView = null;
            created = false;
        }
    }

    /** The last showing dialog of the dialog fragments under fm, children after their parent. */
    private static Dialog topDialog(FragmentManager fm) {
        Dialog top = null;
        for (Fragment f : fm.getFragments()) {
            if (!f.isAdded()) continue;
            Dialog d = f instanceof DialogFragment ? ((DialogFragment) f).getDialog() : null;
            if (d != null && d.isShowing()) top = d;
            Dialog child = topDialog(f.getChildFragmentManager());
            if (child != null) top = child;
        }
        return top;
    }

    private void focusFirstInput() {
        EditText et = findInput(this);
        if (et == null) return;
        et.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
    }

    private static EditText findInput(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                EditText et = findInput(g.getChildAt(i));
                if (et != null) return et;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Rect r = new Rect();
            if (contentView != null) contentView.getHitRect(r);
            if (!r.contains((int) event.getX(), (int) event.getY()) && popupInfo.dismissOnTouchOutside) dismiss();
        }
        return true;
    }

    /** A size limited by max (0: no limit). */
    protected static int limit(int size, int max) {
        return max > 0 && (size <= 0 || size > max) ? max : size;
    }
}
