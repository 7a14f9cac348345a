/*
 * Framework preference whose widget shows a result image driven by an int option: 1 shows
 * test_pass, 2 shows test_fail, and any other value hides the image. The value is restored from
 * storage when the preference is attached. setOptionValue changes it, persists it and triggers a
 * rebind.
 */
package com.oplus.engineercamera.ui;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.oplus.engineercamera.R;

public class ImageOptionPreference extends Preference {

    private ImageView imageView = null;
    private int optionValue = 0;

    public ImageOptionPreference(Context context) {
        this(context, null);
    }

    public ImageOptionPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.preference_widget_image);
    }

    /**
     * set option value.
     * @param value option value.
     */
    public void setOptionValue(int value) {
        // Setting the current value again does nothing, so no write or redraw happens.
        // notifyChanged rebinds the view, so onBindView shows the new image.
        if (optionValue != value) {
            optionValue = value;
            if (shouldPersist() && hasKey()) {
                persistInt(value);
            }
            notifyChanged();
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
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
        if (shouldPersist() && hasKey()) {
            // The given default is ignored; with no stored value this reads 0, which hides the
            // image.
            this.optionValue = getPersistedInt(0);
        }
    }
}
