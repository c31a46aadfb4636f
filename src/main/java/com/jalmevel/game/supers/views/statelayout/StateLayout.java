package com.jalmevel.game.supers.views.statelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.jalmevel.game.R;
import com.jalmevel.game.supers.views.loading_layout.LoadingLayout;

/**
 * A LoadingLayout whose state views cover the content with a solid background unless
 * noBackground is set, with a retry action on its error view.
 */
public class StateLayout extends LoadingLayout {
    private boolean noBackground = false;

    public StateLayout(Context context) {
        super(context);
    }

    public StateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isNoBackground() {
        return noBackground;
    }

    public void setNoBackground(boolean noBackground) {
        this.noBackground = noBackground;
    }

    public void setErrorTextEx(String text) {
        setMErrorText(text);
    }

    public void setMRetryAction(Runnable action) {
        setRetryListener(action == null ? null : v -> action.run());
    }

    @Override
    protected void onStateViewCreated(View stateView) {
        if (noBackground) {
            stateView.setBackground(null);
        } else {
            stateView.setBackgroundResource(R.color.agent_state_layout_bg);
        }
    }
}
