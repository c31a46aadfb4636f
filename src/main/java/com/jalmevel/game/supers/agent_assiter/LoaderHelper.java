package com.jalmevel.game.supers.agent_assiter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDialog;

import com.jalmevel.game.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows modal loading dialogs. Every dialog shown is kept in LOADERS so that stopLoading can reach
 * all of them.
 */
public class LoaderHelper {

  public interface OnCancelListener {
    void onCanceled();
  }

  private static final List<AppCompatDialog> LOADERS = new ArrayList<>();

  public static void showLoading(Context context, OnCancelListener mOnCancelListener) {
    // A dialog needs an Activity window. For any other context nothing is shown and the listener
    // never runs.
    if(context instanceof Activity == false) {
      return;
    }
    AppCompatDialog sdkDialog = new AppCompatDialog(context, R.style.game_play_loader_dialog);
    sdkDialog.setContentView(AgentConfigurator.getInstance().getLoadingLayoutId());
    Window dialogWindow = sdkDialog.getWindow();
    sdkDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        if(mOnCancelListener != null) {
          mOnCancelListener.onCanceled();
        }
      }
    });
    if (dialogWindow != null) {
      WindowManager.LayoutParams params = dialogWindow.getAttributes();
      params.gravity = Gravity.CENTER;
    }
    sdkDialog.setOwnerActivity((Activity) context);
    LOADERS.add(sdkDialog);
    sdkDialog.show();
  }

  public static void stopLoading() {
    for (AppCompatDialog appCompatDialog : LOADERS) {
      // A dialog of a screen that is gone has no window left to cancel.
      Activity owner = appCompatDialog.getOwnerActivity();
      if (owner == null || owner.isFinishing() || owner.isDestroyed()) {
        continue;
      }
      if(appCompatDialog.isShowing()) {
        // dismiss rather than cancel: only the player's own cancel of a loader cancels its request,
        // so a request that ends leaves the others in flight.
        appCompatDialog.dismiss();
      }
    }
    LOADERS.clear();
  }
}
