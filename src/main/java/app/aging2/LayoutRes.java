package app.aging2;

import com.oplus.engineercamera.R;

/**
 * The layouts of the explorer test screens, as the resource build numbers them.
 */
public final class LayoutRes {
    public static final int activity_production = R.layout.activity_production;
    public static final int item_procuct_test = R.layout.item_procuct_test;
    public static final int activity_main = R.layout.activity_main;
    public static final int activity_agingtest = R.layout.activity_agingtest;
    public static final int item_aging_test = R.layout.item_aging_test;
    public static final int prompt_dialog = R.layout.prompt_dialog;

    private LayoutRes() {
    }
}
