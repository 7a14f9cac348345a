/*
 * Callback that takes a list position to run; TestCaseClickListener calls it when a row's run
 * button is tapped.
 */
package app.aging2;

public interface RunListener {
  public void onRun(int position);
}
