/*
 * Whenever the system UI visibility changes, puts back one fixed visibility value on the window's
 * decor view. The new value it is given is ignored.
 */
package app.util2;

import android.view.View;
import android.view.Window;

class ImmersiveModeListener implements View.OnSystemUiVisibilityChangeListener {
    final Window window;

    ImmersiveModeListener(Window window) {
        this.window = window;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        window.getDecorView().setSystemUiVisibility(5894);
    }
}
