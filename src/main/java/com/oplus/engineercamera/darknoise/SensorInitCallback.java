/*
 * Receives the radio test session once band initialisation completes, logs what the session
 * reports, and then starts transmit power measurement. It writes each listed technology, each
 * technology's bands and each band's antennas to the debug log. It then runs PowerMeasureTask on a
 * new single-thread executor.
 */
package com.oplus.engineercamera.darknoise;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.log.Logger;
import rf.AntennaFormatter;
import rf.BandInitListener;
import rf.BandKey;
import rfservice.CameraTestSession;

class SensorInitCallback implements BandInitListener {

    final CameraSensorDarkNoise sensor;

    SensorInitCallback(CameraSensorDarkNoise sensor) {
        this.sensor = sensor;
    }

    @Override
    public void onInitCompleted(CameraTestSession session,
                                ArrayList techList,
                                HashMap techBandMap,
                                HashMap bandAntMap) {
        // techList is a raw list; each element is cast to AntennaFormatter only for logging.
        Iterator techIter = techList.iterator();
        while (techIter.hasNext()) {
            Logger.debug("CameraSensorDarkNoise", "onInitCompleted, tech: " + (AntennaFormatter) techIter.next());
        }

        // Maps each technology to a list of Integer bands.
        Set<AntennaFormatter> techSet = techBandMap.keySet();
        Iterator setIter = techSet.iterator();
        while (setIter.hasNext()) {
            AntennaFormatter tech = (AntennaFormatter) setIter.next();
            ArrayList bandList = (ArrayList) techBandMap.get(tech);
            Iterator bandIter = bandList.iterator();
            while (bandIter.hasNext()) {
                Integer band = (Integer) bandIter.next();
                Logger.debug("CameraSensorDarkNoise", "onInitCompleted, tech: " + tech + ", band: " + band);
            }
        }

        // Each key pairs a technology with a band, and its value is the list of Integer antennas
        // for that pair.
        Set<BandKey> bandKeySet = bandAntMap.keySet();
        Iterator keyIter = bandKeySet.iterator();
        while (keyIter.hasNext()) {
            BandKey key = (BandKey) keyIter.next();
            ArrayList antList = (ArrayList) bandAntMap.get(key);
            Iterator antIter = antList.iterator();
            while (antIter.hasNext()) {
                Integer ant = (Integer) antIter.next();
                Logger.debug("CameraSensorDarkNoise", "onInitCompleted, tech: " + key.getTech()
                        + ", band: " + key.getBand()
                        + ", ant: " + ant);
            }
        }

        // The measurement makes remote calls, so it runs on the executor's own thread. Calling
        // shutdown right after execute still lets the submitted task finish, and then the thread
        // ends.
        ExecutorService senderService = Executors.newSingleThreadExecutor();
        senderService.execute(new PowerMeasureTask(this, session));
        senderService.shutdown();
    }
}
