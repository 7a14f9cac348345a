/*
 * Shows the device's supported RF bands as checkbox tables, one per technology, and turns the
 * checked bands into per-antenna transmit parameters for CameraAntiInterferenceTest. onCreate
 * registers BandInitCallback with RfBandManager and hides the controls; when init completes, the
 * callback stores the session and the supported bands and posts BandTablesSetupTask, which builds
 * the tables and clicks Default. The selection lives in static per-technology lists of band names
 * that BandItem reads and BandSummaryTask prints. Next syncs those lists from the boxes, asks the
 * session for each band's antennas and starts the test with the results.
 */
package com.oplus.engineernetwork.rf.rftoolkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.oplus.engineercamera.R;
import com.oplus.engineercamera.antiinterferencetest.CameraAntiInterferenceTest;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.function.Predicate;

import app.config.CameraConfig;
import app.util2.CameraUtil;

import rf.AntennaFormatter;
import rf.AntennaTxParams;
import rf.BandInitListener;
import rf.BandKey;
import rf.CarrierFormatter;
import rf.RfBandManager;

import rfservice.CameraTestSession;

import app.log.Logger;

public class BandSelectUI extends Activity implements View.OnClickListener {
    /**
     * Selected band names per technology, indexed as BandItem.techIndex is (3 is LTE); each list
     * holds a name at most once, because every add is preceded by a removeIf of that name.
     */
    static ArrayList lteSelectedBands = new ArrayList();
    private static ArrayList scratchBandsA = new ArrayList();
    static ArrayList gsmSelectedBands = new ArrayList();
    static ArrayList wcdmaSelectedBands = new ArrayList();
    static ArrayList cdmaSelectedBands = new ArrayList();
    static ArrayList tdscdmaSelectedBands = new ArrayList();
    static ArrayList nrSelectedBands = new ArrayList();
    private static ArrayList scratchBandsB = new ArrayList();
    /**
     * One BandItem per checkbox across all tables, appended by the show methods in the order
     * BandTablesSetupTask calls them.
     */
    private ArrayList bandItems = new ArrayList();
    Button defaultButton = null;
    Button nextButton = null;
    Button noneButton = null;
    private RfBandManager rfBandManager = null;
    /**
     * Maps each technology to an ArrayList of Integer band numbers and is set by BandInitCallback
     * before the tables are built; isBandSupported dereferences it, so no show method may run
     * earlier.
     */
    HashMap supportedBands = null;
    /**
     * Rebuilt on every Next press, mapping each technology to its selected band numbers, distinct
     * and in ascending order.
     */
    private HashMap selectedTxBands = null;
    RelativeLayout repeatTimesLayout = null;
    TextView repeatTimesText = null;
    /**
     * Number of test repetitions, kept at 1 or more by RepeatTimesPrompt and sent as the
     * repeat_times extra.
     */
    int repeatTimes = 1;
    /**
     * Maps each BandKey to the distinct antennas returned for that band, and is rebuilt on every
     * Next press.
     */
    private HashMap bandAntennas = null;
    /**
     * Set by BandInitCallback; Next queries its getAntennas for each selected band.
     */
    CameraTestSession antennaService = null;
    /**
     * Cleared and refilled on every Next press with one AntennaTxParams per technology, band and
     * antenna.
     */
    private ArrayList txParams = new ArrayList();
    Context activityContext = null;
    /**
     * Read from CameraConfig in onCreate; the Default button stops early when it is null or empty.
     */
    private String[] defaultBandNames = null;
    /**
     * Created with the field initializers and handed to RfBandManager in onCreate.
     */
    private BandInitListener initListener = new BandInitCallback(this);

    /**
     * Adds an antenna under its technology and band, creating the list first; duplicates are
     * ignored, so antennas 0, 1, 0 for one band leave [0, 1].
     */
    private void recordAntenna(AntennaFormatter tech, int band, int antenna) {
        BandKey key = new BandKey(tech, band);
        if (!this.bandAntennas.containsKey(key)) {
            this.bandAntennas.put(key, new ArrayList());
        }
        if (!((ArrayList) this.bandAntennas.get(key)).contains(Integer.valueOf(antenna))) {
            ((ArrayList) this.bandAntennas.get(key)).add(Integer.valueOf(antenna));
        }
    }

    /**
     * Adds a band number under its technology and re-sorts the list in ascending order after each
     * new entry; repeats are skipped, so inputs 3, 1, 3 give [3], then [1, 3], then no change.
     */
    private void recordBand(AntennaFormatter tech, int band) {
        if (!this.selectedTxBands.containsKey(tech)) {
            this.selectedTxBands.put(tech, new ArrayList());
        }
        if (!((ArrayList) this.selectedTxBands.get(tech)).contains(Integer.valueOf(band))) {
            ((ArrayList) this.selectedTxBands.get(tech)).add(Integer.valueOf(band));
            ((ArrayList) this.selectedTxBands.get(tech)).sort(Comparator.naturalOrder());
        }
    }

    /**
     * Fills the table with one checkbox per name, three to a row, and returns the boxes in
     * string-array order so that callers can pair box i with name i; seven names give rows of 3, 3
     * and 1, with the inner break ending the short last row.
     */
    private ArrayList createBandCheckBoxes(int tableLayoutId, int bandArrayId) {
        TableLayout table = (TableLayout) findViewById(tableLayoutId);
        String[] bandNames = getResources().getStringArray(bandArrayId);
        ArrayList checkBoxes = new ArrayList(bandNames.length);
        // All three columns stretch, so the boxes share the row width.
        table.setColumnStretchable(0, true);
        table.setColumnStretchable(1, true);
        table.setColumnStretchable(2, true);
        int idx = 0;
        while (idx < bandNames.length) {
            TableRow row = new TableRow(this);
            for (int col = 0; col < 3; col++) {
                if (idx >= bandNames.length) {
                    break;
                }
                CheckBox checkBox = new CheckBox(this);
                checkBox.setText(bandNames[idx]);
                row.addView(checkBox);
                checkBoxes.add(checkBox);
                ++idx;
            }
            table.addView(row);
        }
        return checkBoxes;
    }

    /**
     * Empties every static selection list, the two scratch lists included, without touching the
     * checkboxes; a caller that needs the boxes to match must call refreshCheckBox itself.
     */
    private void clearSelectedBands() {
        lteSelectedBands.clear();
        scratchBandsA.clear();
        tdscdmaSelectedBands.clear();
        nrSelectedBands.clear();
        scratchBandsB.clear();
        gsmSelectedBands.clear();
        wcdmaSelectedBands.clear();
        cdmaSelectedBands.clear();
    }

    /**
     * Shows the CDMA table and wraps each new box in a BandItem with tech index 4 and its support
     * flag; names and boxes share an index because both come from the same string array. The other
     * show methods follow the same pattern, each with its own table, array and index.
     */
    final void showCdmaBands() {
        findViewById(R.id.TableLayout_CDMA).setVisibility(View.VISIBLE);
        String[] bandNames = getResources().getStringArray(R.array.cdma_band_sel);
        ArrayList boxes = createBandCheckBoxes(R.id.TableLayout_CDMA, R.array.cdma_band_sel);
        for (int i = 0; i < boxes.size(); i++) {
            this.bandItems.add(new BandItem((CheckBox) boxes.get(i), 4, bandNames[i],
                    isBandSupported(AntennaFormatter.CDMA, bandNames[i])));
        }
    }

    /**
     * GSM uses tech index 0.
     */
    final void showGsmBands() {
        findViewById(R.id.TableLayout_GSM).setVisibility(View.VISIBLE);
        String[] bandNames = getResources().getStringArray(R.array.gsm_band_sel);
        ArrayList boxes = createBandCheckBoxes(R.id.TableLayout_GSM, R.array.gsm_band_sel);
        for (int i = 0; i < boxes.size(); i++) {
            this.bandItems.add(new BandItem((CheckBox) boxes.get(i), 0, bandNames[i],
                    isBandSupported(AntennaFormatter.GSM, bandNames[i])));
        }
    }

    /**
     * LTE uses tech index 3.
     */
    final void showLteBands() {
        findViewById(R.id.TableLayout_LTE).setVisibility(View.VISIBLE);
        String[] bandNames = getResources().getStringArray(R.array.rf_tool_lte_band_sel);
        ArrayList boxes = createBandCheckBoxes(R.id.TableLayout_LTE, R.array.rf_tool_lte_band_sel);
        for (int i = 0; i < boxes.size(); i++) {
            this.bandItems.add(new BandItem((CheckBox) boxes.get(i), 3, bandNames[i],
                    isBandSupported(AntennaFormatter.LTE, bandNames[i])));
        }
    }

    /**
     * NR uses tech index 5 and the NR5G table.
     */
    final void showNr5gBands() {
        findViewById(R.id.TableLayout_NR5G).setVisibility(View.VISIBLE);
        String[] bandNames = getResources().getStringArray(R.array.nr5g_band_sel);
        ArrayList boxes = createBandCheckBoxes(R.id.TableLayout_NR5G, R.array.nr5g_band_sel);
        for (int i = 0; i < boxes.size(); i++) {
            this.bandItems.add(new BandItem((CheckBox) boxes.get(i), 5, bandNames[i],
                    isBandSupported(AntennaFormatter.NR, bandNames[i])));
        }
    }

    /**
     * TD-SCDMA uses tech index 2.
     */
    final void showTdsCdmaBands() {
        findViewById(R.id.TableLayout_TDS).setVisibility(View.VISIBLE);
        String[] bandNames = getResources().getStringArray(R.array.tdscdma_band_sel);
        ArrayList boxes = createBandCheckBoxes(R.id.TableLayout_TDS, R.array.tdscdma_band_sel);
        for (int i = 0; i < boxes.size(); i++) {
            this.bandItems.add(new BandItem((CheckBox) boxes.get(i), 2, bandNames[i],
                    isBandSupported(AntennaFormatter.TDSCDMA, bandNames[i])));
        }
    }

    /**
     * WCDMA uses tech index 1.
     */
    final void showWcdmaBands() {
        findViewById(R.id.TableLayout_WCDMA).setVisibility(View.VISIBLE);
        String[] bandNames = getResources().getStringArray(R.array.wcdma_band_sel);
        ArrayList boxes = createBandCheckBoxes(R.id.TableLayout_WCDMA, R.array.wcdma_band_sel);
        for (int i = 0; i < boxes.size(); i++) {
            this.bandItems.add(new BandItem((CheckBox) boxes.get(i), 1, bandNames[i],
                    isBandSupported(AntennaFormatter.WCDMA, bandNames[i])));
        }
    }

    /**
     * Turns the name into an int with CameraUtil.parseIntFromString and looks for it in the
     * technology's supported list; the int is boxed, so it matches the Integer entries by value. A
     * technology missing from supportedBands, or a band that isn't listed, gives false.
     */
    private boolean isBandSupported(AntennaFormatter tech, String bandName) {
        Logger.debug("BandSelectUI", "isBandSupported, tech.name: " + tech.name() + ", bandName: " + bandName);
        int band = CameraUtil.parseIntFromString(bandName);
        if (this.supportedBands.containsKey(tech)) {
            Logger.debug("BandSelectUI", "isBandSupported, containsKey: " + tech.name());
            if (((ArrayList) this.supportedBands.get(tech)).contains(band)) {
                Logger.debug("BandSelectUI", "isBandSupported, contains: " + band);
                return true;
            }
        } else {
            Logger.debug("BandSelectUI", "isBandSupported, key: " + tech.name() + ", value: " + band + " is not support");
        }
        return false;
    }

    /**
     * Copies each box's checked state into the static lists. A checked box's name is removed and
     * then re-appended, so it appears once and moves to the end in bandItems order; an unchecked
     * box's name is removed. For example, a list [x, y] with x still checked and y unchecked
     * becomes [x]. Items whose techIndex is outside 0 to 5 are left alone.
     */
    private void syncSelectedBands() {
        Iterator<BandItem> it = this.bandItems.iterator();
        while (it.hasNext()) {
            final BandItem item = it.next();
            ArrayList list;
            if (item.checkBox.isChecked()) {
                int tech = item.techIndex;
                if (3 == tech) {
                    lteSelectedBands.removeIf(new Predicate<String>() {
                        @Override
                        public boolean test(String s) {
                            return item.bandName.equals(s);
                        }
                    });
                    list = lteSelectedBands;
                } else if (tech == 0) {
                    gsmSelectedBands.removeIf(new Predicate<String>() {
                        @Override
                        public boolean test(String s) {
                            return item.bandName.equals(s);
                        }
                    });
                    list = gsmSelectedBands;
                } else if (1 == tech) {
                    wcdmaSelectedBands.removeIf(new Predicate<String>() {
                        @Override
                        public boolean test(String s) {
                            return item.bandName.equals(s);
                        }
                    });
                    list = wcdmaSelectedBands;
                } else if (4 == tech) {
                    cdmaSelectedBands.removeIf(new Predicate<String>() {
                        @Override
                        public boolean test(String s) {
                            return item.bandName.equals(s);
                        }
                    });
                    list = cdmaSelectedBands;
                } else if (2 == tech) {
                    tdscdmaSelectedBands.removeIf(new Predicate<String>() {
                        @Override
                        public boolean test(String s) {
                            return item.bandName.equals(s);
                        }
                    });
                    list = tdscdmaSelectedBands;
                } else if (5 == tech) {
                    nrSelectedBands.removeIf(new Predicate<String>() {
                        @Override
                        public boolean test(String s) {
                            return item.bandName.equals(s);
                        }
                    });
                    list = nrSelectedBands;
                } else {
                    // No list exists for this index, so the add below is skipped.
                    continue;
                }
                list.add(item.bandName);
            } else {
                int tech2 = item.techIndex;
                if (3 == tech2) {
                    list = lteSelectedBands;
                    list.removeIf(new Predicate<String>() {
                        @Override
                        public boolean test(String s) {
                            return item.bandName.equals(s);
                        }
                    });
                } else if (tech2 == 0) {
                    list = gsmSelectedBands;
                    list.removeIf(new Predicate<String>() {
                        @Override
                        public boolean test(String s) {
                            return item.bandName.equals(s);
                        }
                    });
                } else if (1 == tech2) {
                    list = wcdmaSelectedBands;
                    list.removeIf(new Predicate<String>() {
                        @Override
                        public boolean test(String s) {
                            return item.bandName.equals(s);
                        }
                    });
                } else if (4 == tech2) {
                    list = cdmaSelectedBands;
                    list.removeIf(new Predicate<String>() {
                        @Override
                        public boolean test(String s) {
                            return item.bandName.equals(s);
                        }
                    });
                } else if (2 == tech2) {
                    list = tdscdmaSelectedBands;
                    list.removeIf(new Predicate<String>() {
                        @Override
                        public boolean test(String s) {
                            return item.bandName.equals(s);
                        }
                    });
                } else if (5 == tech2) {
                    list = nrSelectedBands;
                    list.removeIf(new Predicate<String>() {
                        @Override
                        public boolean test(String s) {
                            return item.bandName.equals(s);
                        }
                    });
                }
            }
        }
        // This runs from onClick on the UI thread, so runOnUiThread runs the summary at once,
        // after the lists have been updated.
        runOnUiThread(new BandSummaryTask(this));
    }

    /**
     * Dispatches on the clicked view's id to Default, None or Next; any other view does nothing.
     */
    @Override
    public void onClick(View v) {
        ArrayList<AntennaFormatter> techList;
        int[] antennas;
        // Default rebuilds the selection from the configured names. Matching ignores case, but the
        // item's own spelling is what gets stored, and a name matched twice is still listed once
        // thanks to removeIf. Unsupported bands are added too: refreshCheckBox only disables their
        // box, which stays unchecked, so the next sync drops them.
        if (v.getId() == this.defaultButton.getId()) {
            clearSelectedBands();
            String[] tmpNames = this.defaultBandNames;
            // When either early return happens, the lists are already cleared and the boxes are
            // not refreshed.
            if (tmpNames == null) {
                Logger.error("BandSelectUI", "onClick, no default bands configured");
                return;
            }
            int len = tmpNames.length;
            if (len <= 0) {
                Logger.error("BandSelectUI", "onClick, configure error params");
                return;
            }
            Iterator<BandItem> it = this.bandItems.iterator();
            while (it.hasNext()) {
                final BandItem item = it.next();
                for (int i = 0; i < len; i++) {
                    if (item.bandName.equalsIgnoreCase(this.defaultBandNames[i])) {
                        ArrayList list = null;
                        int tech = item.techIndex;
                        if (3 == tech) {
                            lteSelectedBands.removeIf(new Predicate<String>() {
                                @Override
                                public boolean test(String s) {
                                    return item.bandName.equals(s);
                                }
                            });
                            list = lteSelectedBands;
                        } else if (tech == 0) {
                            gsmSelectedBands.removeIf(new Predicate<String>() {
                                @Override
                                public boolean test(String s) {
                                    return item.bandName.equals(s);
                                }
                            });
                            list = gsmSelectedBands;
                        } else if (1 == tech) {
                            wcdmaSelectedBands.removeIf(new Predicate<String>() {
                                @Override
                                public boolean test(String s) {
                                    return item.bandName.equals(s);
                                }
                            });
                            list = wcdmaSelectedBands;
                        } else if (4 == tech) {
                            cdmaSelectedBands.removeIf(new Predicate<String>() {
                                @Override
                                public boolean test(String s) {
                                    return item.bandName.equals(s);
                                }
                            });
                            list = cdmaSelectedBands;
                        } else if (2 == tech) {
                            tdscdmaSelectedBands.removeIf(new Predicate<String>() {
                                @Override
                                public boolean test(String s) {
                                    return item.bandName.equals(s);
                                }
                            });
                            list = tdscdmaSelectedBands;
                        } else if (5 == tech) {
                            nrSelectedBands.removeIf(new Predicate<String>() {
                                @Override
                                public boolean test(String s) {
                                    return item.bandName.equals(s);
                                }
                            });
                            list = nrSelectedBands;
                        }
                        if (list != null) {
                            list.add(item.bandName);
                        }
                    }
                }
                // Runs for every item, matched or not, so boxes of supported bands that are not in
                // the config end up unchecked.
                item.refreshCheckBox();
            }
        } else if (v.getId() == this.noneButton.getId()) {
            // None empties the lists and then refreshes every item, so each supported box is
            // unchecked while unsupported boxes keep their state.
            clearSelectedBands();
            Iterator<BandItem> it2 = this.bandItems.iterator();
            while (it2.hasNext()) {
                it2.next().refreshCheckBox();
            }
        } else if (v.getId() == this.nextButton.getId()) {
            // Next syncs first so the lists reflect the boxes, then shows a toast and stops when
            // no box at all is checked.
            syncSelectedBands();
            Iterator<BandItem> it3 = this.bandItems.iterator();
            boolean empty = true;
            while (true) {
                if (!it3.hasNext()) {
                    break;
                } else if (it3.next().checkBox.isChecked()) {
                    empty = false;
                    break;
                }
            }
            if (empty) {
                Toast.makeText(getApplicationContext(), R.string.band_select_warning, Toast.LENGTH_LONG).show();
                return;
            }
            Intent intent = new Intent(this, CameraAntiInterferenceTest.class);
            // Technologies are collected in the order GSM, WCDMA, LTE, NR, TD-SCDMA, CDMA, and
            // that order sets the order of txParams.
            ArrayList<AntennaFormatter> techList2 = new ArrayList<>();
            // A fresh map, so bands from an earlier press do not carry over.
            this.selectedTxBands = new HashMap();
            if (gsmSelectedBands != null) {
                techList = techList2;
                techList2.add(AntennaFormatter.GSM);
                Iterator it4 = gsmSelectedBands.iterator();
                while (it4.hasNext()) {
                    recordBand(AntennaFormatter.GSM, CameraUtil.parseIntFromString((String) it4.next()));
                }
            } else {
                techList = techList2;
            }
            if (wcdmaSelectedBands != null) {
                techList.add(AntennaFormatter.WCDMA);
                Iterator it5 = wcdmaSelectedBands.iterator();
                while (it5.hasNext()) {
                    recordBand(AntennaFormatter.WCDMA, CameraUtil.parseIntFromString((String) it5.next()));
                }
            }
            if (lteSelectedBands != null) {
                techList.add(AntennaFormatter.LTE);
                Iterator it6 = lteSelectedBands.iterator();
                while (it6.hasNext()) {
                    recordBand(AntennaFormatter.LTE, CameraUtil.parseIntFromString((String) it6.next()));
                }
            }
            if (nrSelectedBands != null) {
                techList.add(AntennaFormatter.NR);
                Iterator it7 = nrSelectedBands.iterator();
                while (it7.hasNext()) {
                    recordBand(AntennaFormatter.NR, CameraUtil.parseIntFromString((String) it7.next()));
                }
            }
            if (tdscdmaSelectedBands != null) {
                techList.add(AntennaFormatter.TDSCDMA);
                Iterator it8 = tdscdmaSelectedBands.iterator();
                while (it8.hasNext()) {
                    recordBand(AntennaFormatter.TDSCDMA, CameraUtil.parseIntFromString((String) it8.next()));
                }
            }
            if (cdmaSelectedBands != null) {
                techList.add(AntennaFormatter.CDMA);
                Iterator it9 = cdmaSelectedBands.iterator();
                while (it9.hasNext()) {
                    recordBand(AntennaFormatter.CDMA, CameraUtil.parseIntFromString((String) it9.next()));
                }
            }
            this.txParams.clear();
            // Reset together with txParams, so a repeated Next starts from nothing.
            this.bandAntennas = new HashMap();
            Iterator<AntennaFormatter> it10 = techList.iterator();
            while (it10.hasNext()) {
                AntennaFormatter tech = it10.next();
                // A technology with no selected bands has no entry and is skipped.
                if (this.selectedTxBands.get(tech) != null) {
                    Iterator it11 = ((ArrayList) this.selectedTxBands.get(tech)).iterator();
                    while (it11.hasNext()) {
                        Integer band = (Integer) it11.next();
                        try {
                            // Each band is queried on its own: a RemoteException, or a null or
                            // empty result, loses only that band and the loop goes on. For
                            // example, LTE bands [1, 3] with antennas {0, 1} and {0} yield three
                            // params.
                            antennas = this.antennaService.getAntennas(tech.value, band.intValue());
                            if (antennas != null && antennas.length > 0) {
                                for (int antenna : antennas) {
                                    recordAntenna(tech, band.intValue(), antenna);
                                    // Every antenna gets its own parameter entry, built from the
                                    // technology's value, the band and the antenna, with the
                                    // remaining arguments fixed.
                                    AntennaTxParams param = new AntennaTxParams(tech.value, band.intValue(), antenna, CarrierFormatter.M.value, -1, -1, -1, -1, -1, false);
                                    this.txParams.add(param);
                                }
                            } else {
                                Logger.error("BandSelectUI", "onClick, antennas error");
                            }
                        } catch (RemoteException e) {
                            Logger.error("BandSelectUI", "onClick, getAntenna error: " + e);
                        }
                    }
                }
            }
            // The test activity receives the count as repeat_times and the parameter list under
            // all_txparams in a Bundle, and is started with request code 1.
            intent.putExtra("repeat_times", this.repeatTimes);
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("all_txparams", this.txParams);
            intent.putExtras(bundle);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Registers for band init, loads the layout, and hides the buttons and the repeat row;
     * BandTablesSetupTask makes them visible once the tables exist, so none can be pressed before
     * bandItems is filled.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activityContext = this;
        RfBandManager manager = RfBandManager.getInstance(this);
        this.rfBandManager = manager;
        manager.setInitListener(this.initListener);
        setContentView(R.layout.activity_qcom_rftool_newbandselect);
        this.defaultButton = (Button) findViewById(R.id.band_select_btn_default);
        this.nextButton = (Button) findViewById(R.id.band_select_btn_next);
        this.noneButton = (Button) findViewById(R.id.band_select_btn_none);
        this.defaultButton.setOnClickListener(this);
        this.defaultButton.setVisibility(View.GONE);
        this.nextButton.setOnClickListener(this);
        this.nextButton.setVisibility(View.GONE);
        this.noneButton.setOnClickListener(this);
        this.noneButton.setVisibility(View.GONE);
        this.repeatTimesLayout = (RelativeLayout) findViewById(R.id.target_times_layout);
        this.repeatTimesLayout.setVisibility(View.GONE);
        this.repeatTimesText = (TextView) findViewById(R.id.target_times_tv);
        // Matches the initial repeatTimes of 1; RepeatTimesClickListener parses this label.
        this.repeatTimesText.setText("1");
        this.repeatTimesLayout.setOnClickListener(new RepeatTimesClickListener(this));
        // May be null when nothing is configured; the Default branch of onClick checks for that.
        this.defaultBandNames = CameraConfig.getStringArray("com.oplus.engineercamera.configure.antiinterference.bandselect.default");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
