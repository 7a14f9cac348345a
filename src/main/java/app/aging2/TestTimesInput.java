package app.aging2;

/**
 * Receives the repeat count typed into the prompt dialog.
 */
interface TestTimesInput {
    void onTimesInput(String s);
}
