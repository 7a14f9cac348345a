package camera.engineer;

import android.content.SharedPreferences;

import java.util.Set;

/**
 * Editor over two preference files. Each put goes to the primary file when
 * AgingPreferences.isPrimaryKey is true and to the secondary file otherwise.
 */
class SplitPreferencesEditor
  implements SharedPreferences.Editor
{
  private SharedPreferences.Editor primaryEditor;
  private SharedPreferences.Editor secondaryEditor;

  SplitPreferencesEditor(AgingPreferences paramAgingPreferences)
  {
    this.primaryEditor = paramAgingPreferences.primaryPreferences.edit();
    this.secondaryEditor = paramAgingPreferences.secondaryPreferences.edit();
  }

  @Override
  public void apply()
  {
    try {
      // The primary is applied first. Any exception is printed and swallowed, and if the primary
      // throws, the secondary is never applied.
      this.primaryEditor.apply();
      this.secondaryEditor.apply();
      return;
    } catch (Exception localException) {
      localException.printStackTrace();
    }
  }

  @Override
  public SharedPreferences.Editor clear() {
    // clear and remove act on both files, because they do not look up which file owns a key.
    this.primaryEditor.clear();
    this.secondaryEditor.clear();
    return this;
  }

  @Override
  public boolean commit() {
    // Both commits run even when the first fails; the result is true only when both succeed.
    boolean bool1 = this.primaryEditor.commit();
    boolean bool2 = this.secondaryEditor.commit();
    return bool1 && bool2;
  }

  @Override
  public SharedPreferences.Editor putBoolean(String paramString, boolean paramBoolean) {
    if (AgingPreferences.isPrimaryKey(paramString))
      this.primaryEditor.putBoolean(paramString, paramBoolean);
    else
      this.secondaryEditor.putBoolean(paramString, paramBoolean);
    return this;
  }

  @Override
  public SharedPreferences.Editor putFloat(String paramString, float paramFloat) {
    if (AgingPreferences.isPrimaryKey(paramString))
      this.primaryEditor.putFloat(paramString, paramFloat);
    else
      this.secondaryEditor.putFloat(paramString, paramFloat);
    return this;
  }

  @Override
  public SharedPreferences.Editor putInt(String paramString, int paramInt) {
    if (AgingPreferences.isPrimaryKey(paramString))
      this.primaryEditor.putInt(paramString, paramInt);
    else
      this.secondaryEditor.putInt(paramString, paramInt);
    return this;
  }

  @Override
  public SharedPreferences.Editor putLong(String paramString, long paramLong) {
    if (AgingPreferences.isPrimaryKey(paramString))
      this.primaryEditor.putLong(paramString, paramLong);
    else
      this.secondaryEditor.putLong(paramString, paramLong);
    return this;
  }

  @Override
  public SharedPreferences.Editor putString(String paramString1, String paramString2) {
    if (AgingPreferences.isPrimaryKey(paramString1))
      this.primaryEditor.putString(paramString1, paramString2);
    else
      this.secondaryEditor.putString(paramString1, paramString2);
    return this;
  }

  @Override
  public SharedPreferences.Editor putStringSet(String paramString, Set paramSet) {
    if (AgingPreferences.isPrimaryKey(paramString))
      this.primaryEditor.putStringSet(paramString, paramSet);
    else
      this.secondaryEditor.putStringSet(paramString, paramSet);
    return this;
  }

  @Override
  public SharedPreferences.Editor remove(String paramString) {
    // The key is removed from both files whichever one holds it.
    this.primaryEditor.remove(paramString);
    this.secondaryEditor.remove(paramString);
    return this;
  }
}
