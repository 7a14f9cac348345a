/*
 * AndroidX preference that shows a pass or fail image beside its title from an int option: 1 shows
 * test_pass, 2 shows test_fail, and anything else clears and hides the image. setOptionValue
 * stores a changed value, persists it when allowed and calls notifyChanged, so the list rebinds
 * the row through onBindViewHolder.
 */
package com.oplus.engineercamera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.oplus.engineercamera.R;

public class OplusPreference extends Preference {

    private ImageView imageView = null;
    private int optionValue = 0;

    public OplusPreference(Context context) {
        this(context, null);
    }

    public OplusPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.preference_widget_image);
    }

    /**
     * set option value.
     * @param value option value.
     */
    public void setOptionValue(int value) {
        // Passing the same value twice is a no-op: nothing is persisted and no rebind happens.
        if (optionValue != value) {
            optionValue = value;
            if (shouldPersist() && isPersistent()) {
                // Runs only when shouldPersist() and isPersistent() both return true; notifyChanged() below runs on every change.
                persistInt(value);
            }
            notifyChanged();
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder view) {
        super.onBindViewHolder(view);
        // Looked up again on every bind, so the field refers to the image of the row bound most
        // recently.
        imageView = (ImageView) view.findViewById(R.id.pref_current_img);
        if (optionValue == 1) {
            imageView.setImageResource(R.drawable.test_pass);
            imageView.setVisibility(View.VISIBLE);
        } else if (optionValue == 2) {
            imageView.setImageResource(R.drawable.test_fail);
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setImageBitmap(null);
            imageView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // Both arguments are ignored; optionValue changes only when shouldPersist() and isPersistent() are both true.
        if (shouldPersist() && isPersistent()) {
            // With nothing persisted yet, the value becomes 0, which hides the image.
            this.optionValue = getPersistedInt(0);
        }
    }
}
