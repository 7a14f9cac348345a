/*
 * Lets PromptDialog bind an aging item and read or write its duration.
 */
package app.aging;

public interface PromptInputCallback {

    void applyInput(String text);

    String getInputText();

    void setItem(AgingItem item);
}
