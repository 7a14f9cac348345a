/*
 * Receives the RF band manager's init results for BandSelectUI: it stores the session and the
 * supported-band map on the activity, posts BandTablesSetupTask to the UI thread to build the band
 * tables, then logs every technology, technology and band pair, and band and antenna pair it was
 * given. The antennas map is only logged, because the activity later asks the session for antennas
 * itself.
 */
package com.oplus.engineernetwork.rf.rftoolkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import rf.AntennaFormatter;
import rf.BandInitListener;
import rf.BandKey;

import rfservice.CameraTestSession;

import app.log.Logger;

class BandInitCallback implements BandInitListener {
    final BandSelectUI activity;

    BandInitCallback(BandSelectUI owner) {
        this.activity = owner;
    }

    /**
     * bands maps each AntennaFormatter to an ArrayList of Integer band numbers, and antennas maps
     * each BandKey to an ArrayList of Integer antenna numbers, as the casts below require.
     */
    @Override
    public void onInitCompleted(CameraTestSession session, ArrayList techs, HashMap bands,
                                HashMap antennas) {
        this.activity.antennaService = session;
        this.activity.supportedBands = bands;
        // Both fields are set before the post because the table setup calls isBandSupported, which
        // reads supportedBands, and Next later reads antennaService.
        this.activity.runOnUiThread(new BandTablesSetupTask(this));
        Iterator it = techs.iterator();
        while (it.hasNext()) {
            AntennaFormatter tech = (AntennaFormatter) it.next();
            Logger.debug("BandSelectUI", "onInitCompleted, tech: " + tech);
        }
        for (AntennaFormatter tech : (Set<AntennaFormatter>) bands.keySet()) {
            Iterator it2 = ((ArrayList) bands.get(tech)).iterator();
            while (it2.hasNext()) {
                Integer band = (Integer) it2.next();
                Logger.debug("BandSelectUI", "onInitCompleted, tech: " + tech + ", band: " + band);
            }
        }
        for (BandKey key : (Set<BandKey>) antennas.keySet()) {
            Iterator it3 = ((ArrayList) antennas.get(key)).iterator();
            while (it3.hasNext()) {
                Integer antenna = (Integer) it3.next();
                Logger.debug("BandSelectUI", "onInitCompleted, tech: " + key.getTech().name() + ", band: " + key.getBand()
                        + ", ant: " + antenna);
            }
        }
    }
}
