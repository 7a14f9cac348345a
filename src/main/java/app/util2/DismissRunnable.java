/*
 * Hides its WarningMessageFloatView when run. The view posts it with a delay to end its display.
 */
package app.util2;

class DismissRunnable implements Runnable{
    final WarningMessageFloatView owner;

    DismissRunnable(WarningMessageFloatView warningMessageFloatView) {
        owner = warningMessageFloatView;
    }

    @Override
    public void run() {
        owner.hide();
    }
}
