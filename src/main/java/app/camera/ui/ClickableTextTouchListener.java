/*
 * Touch listener for a TextView that carries a clickable span: each touch is mapped to a character
 * offset and checked against the range from startOffset up to, but not including, startOffset +
 * length. A press inside the range marks the view pressed, and the event is passed on so the
 * view's own handling still runs. Release or cancel clears the pressed state.
 */
package app.camera.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

class ClickableTextTouchListener implements View.OnTouchListener {
    final int length;
    final int startOffset;
    final TextView textView;

    ClickableTextTouchListener(PrivacyPolicyDialog dlg, TextView view, int start, int length) {
        this.textView = view;
        this.startOffset = start;
        this.length = length;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        float x = event.getX();
        float y = event.getY();
        int offset = this.textView.getOffsetForPosition(x, y);
        // Touches outside the clickable text range are consumed on press.
        boolean outOfRange = offset < this.startOffset || offset >= this.startOffset + this.length;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (outOfRange) {
                    return true;
                }
                this.textView.setPressed(true);
                this.textView.invalidate();
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.textView.setPressed(false);
                // Redraws one second later, so the cleared pressed state shows after that delay.
                this.textView.postInvalidateDelayed(1000);
                return false;
            default:
                return false;
        }
    }
}
