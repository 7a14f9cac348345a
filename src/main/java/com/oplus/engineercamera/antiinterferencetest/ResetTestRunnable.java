/*
 * Zeroes the owner's transmit-parameter, round and mode counters so the next test starts from its
 * first setting, then shows the fail dialog for the start task's preference and index.
 */
package com.oplus.engineercamera.antiinterferencetest;

import com.oplus.engineercamera.ui.ImageOptionPreference;

class ResetTestRunnable implements Runnable {

    final CameraAntiInterferenceStartTask state;

    ResetTestRunnable(CameraAntiInterferenceStartTask state) {
        this.state = state;
    }

    @Override
    public void run() {
        // reset parameters for next test
        state.owner.txParamIndex = 0;
        state.owner.repeatRound = 0;
        state.owner.modeIndex = 0;

        state.owner.showFailDialog((ImageOptionPreference) state.preference, state.index);
    }
}
