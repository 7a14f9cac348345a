/*
 * Converts between the whole seconds typed into PromptDialog and the bound item's duration in
 * milliseconds, in both directions.
 */
package app.aging;

import android.text.TextUtils;

import app.log.Logger;

public class PromptInputHandler implements PromptInputCallback {

    private AgingItem item;

    @Override
    public void applyInput(final String text) {
        if (item == null) {
            Logger.error("InputCallbak", "onPrompt, mItem is null, so return");
            return;
        }

        // Empty or unparsable text leaves -1, which is stored as is and shown back as -1.
        long time = -1;
        if (!TextUtils.isEmpty(text)) {
            try {
                time = Long.parseLong(text);
            } catch (final NumberFormatException e) {
                Logger.errorWithThrowable("InputCallbak", "NumberFormatException: ", e);
            }
        }
        // Any value other than -1 is raised to at least 5 seconds.
        if (time != -1 && time < 5L) {
            time = 5L;
        }

        // For example, "12" stores 12000, "3" becomes 5 and stores 5000, and "-7" also becomes 5
        // and stores 5000.
        if (time >= 0) {
            time = time * 1000L;
        }

        item.setDuration(time);
    }

    @Override
    public String getInputText() {
        if (item == null) {
            Logger.error("InputCallbak", "getText, mItem is null, so return");
            return null;
        }

        // Integer division drops fractions, so 12500 ms shows as 12.
        long time = item.getDuration();
        if (time >= 0) {
            time = time / 1000L;
        }

        return String.valueOf(time);
    }

    @Override
    public void setItem(final AgingItem item) {
        this.item = item;
    }
}
