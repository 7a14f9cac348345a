/*
 * A SharedPreferences editor that splits writes across the two preference files of
 * AgingPreferences. AgingPreferences.isPrimaryKey decides which file each value goes to. Removals
 * and clears go to both files, and commit and apply finish both editors. Changes stay staged until
 * commit or apply is called.
 */
package camera.engineer;

import android.content.SharedPreferences;

import java.util.Set;

class SplitPreferencesEditor
  implements SharedPreferences.Editor
{
  private SharedPreferences.Editor primaryEditor;
  private SharedPreferences.Editor secondaryEditor;

  SplitPreferencesEditor(AgingPreferences preferences)
  {
    // One editor is opened per file here, so all changes made through this object share these two
    // editors.
    this.primaryEditor = preferences.primaryPreferences.edit();
    this.secondaryEditor = preferences.secondaryPreferences.edit();
  }

  @Override
  public void apply()
  {
    try {
      // If the first apply throws, the second is not applied and the exception is only printed.
      this.primaryEditor.apply();
      this.secondaryEditor.apply();
      return;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public SharedPreferences.Editor clear() {
    this.primaryEditor.clear();
    this.secondaryEditor.clear();
    return this;
  }

  @Override
  public boolean commit() {
    // Both commits run before the result is combined, so a failed primary commit does not skip the
    // secondary one. The result is true only if both succeed.
    boolean primaryCommitted = this.primaryEditor.commit();
    boolean secondaryCommitted = this.secondaryEditor.commit();
    return primaryCommitted && secondaryCommitted;
  }

  @Override
  public SharedPreferences.Editor putBoolean(String key, boolean value) {
    // A key routed to one file is never written to the other. For example, a primary key goes only
    // to primaryEditor.
    if (AgingPreferences.isPrimaryKey(key))
      this.primaryEditor.putBoolean(key, value);
    else
      this.secondaryEditor.putBoolean(key, value);
    return this;
  }

  @Override
  public SharedPreferences.Editor putFloat(String key, float value) {
    if (AgingPreferences.isPrimaryKey(key))
      this.primaryEditor.putFloat(key, value);
    else
      this.secondaryEditor.putFloat(key, value);
    return this;
  }

  @Override
  public SharedPreferences.Editor putInt(String key, int value) {
    if (AgingPreferences.isPrimaryKey(key))
      this.primaryEditor.putInt(key, value);
    else
      this.secondaryEditor.putInt(key, value);
    return this;
  }

  @Override
  public SharedPreferences.Editor putLong(String key, long value) {
    if (AgingPreferences.isPrimaryKey(key))
      this.primaryEditor.putLong(key, value);
    else
      this.secondaryEditor.putLong(key, value);
    return this;
  }

  @Override
  public SharedPreferences.Editor putString(String key, String value) {
    if (AgingPreferences.isPrimaryKey(key))
      this.primaryEditor.putString(key, value);
    else
      this.secondaryEditor.putString(key, value);
    return this;
  }

  @Override
  public SharedPreferences.Editor putStringSet(String key, Set values) {
    if (AgingPreferences.isPrimaryKey(key))
      this.primaryEditor.putStringSet(key, values);
    else
      this.secondaryEditor.putStringSet(key, values);
    return this;
  }

  @Override
  public SharedPreferences.Editor remove(String key) {
    // Removal goes to both editors, because the key may be stored in either file.
    this.primaryEditor.remove(key);
    this.secondaryEditor.remove(key);
    return this;
  }
}
