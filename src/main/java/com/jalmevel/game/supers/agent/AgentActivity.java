package com.jalmevel.game.supers.agent;

import androidx.appcompat.app.AppCompatActivity;

import me.jessyan.autosize.internal.CustomAdapt;

/**
 * Activity base of the SDK screens. Screens are adapted to the design height (landscape); back
 * goes to the visible fragment first, then onBackPressedSupport closes the screen.
 */
public class AgentActivity extends AppCompatActivity implements CustomAdapt {

    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

    /** 0: the design size configured in AutoSizeConfig. */
    @Override
    public float getSizeInDp() {
        return 0;
    }

    public void loadRootFragment(int containerId, AgentFragment f) {
        AgentFragment.loadRoot(getSupportFragmentManager(), containerId, f);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onBackPressed() {
        if (AgentFragment.dispatchBackPressed(getSupportFragmentManager())) return;
        onBackPressedSupport();
    }

    public void onBackPressedSupport() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }
}
