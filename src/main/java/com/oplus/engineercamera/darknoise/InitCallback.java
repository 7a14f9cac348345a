/*
 * Receives the RF band initialisation result for CameraMultiDarkNoise. It logs the reported techs,
 * the bands listed per tech and the antennas listed per band key. It then starts a TxMeasureTask
 * with the given session on a background thread, and the task reaches the owner activity through
 * this callback's owner field.
 */
package com.oplus.engineercamera.darknoise;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rf.AntennaFormatter;
import rf.BandInitListener;
import rf.BandKey;

import rfservice.CameraTestSession;

import app.log.Logger;

class InitCallback implements BandInitListener {

    final CameraMultiDarkNoise owner;

    InitCallback(CameraMultiDarkNoise cameraMultiDarkNoise) {
        owner = cameraMultiDarkNoise;
    }

    @Override
    public void onInitCompleted(CameraTestSession txMeasure, ArrayList antennaList, HashMap techBands, HashMap bandKeyAntennas) {
        Iterator iterTech = antennaList.iterator();
        while(iterTech.hasNext()) {
            Logger.i("CameraMultiDarkNoise", "onInitCompleted, tech: " + ((AntennaFormatter)iterTech.next()));
        }

        Iterator iterBand = techBands.keySet().iterator();
        while(iterBand.hasNext()) {
            AntennaFormatter tech = (AntennaFormatter)iterBand.next();
            Iterator iterItem = ((ArrayList)techBands.get(tech)).iterator();
            while(iterItem.hasNext()) {
                Logger.i("CameraMultiDarkNoise", "onInitCompleted, tech: " + tech + ", band: " + ((Integer)iterItem.next()));
            }
        }

        Iterator iterBandKey = bandKeyAntennas.keySet().iterator();
        while(iterBandKey.hasNext()) {
            BandKey bandKey = (BandKey)iterBandKey.next();
            Iterator iterItem = ((ArrayList)bandKeyAntennas.get(bandKey)).iterator();

            while(iterItem.hasNext()) {
                Logger.i("CameraMultiDarkNoise", "onInitCompleted, tech: " + bandKey.getTech() + ", band: " + bandKey.getBand() + ", ant: " + ((Integer)iterItem.next()));
            }
        }

        // A new single-thread executor runs the one task off the calling thread. shutdown rejects
        // further work but lets the queued task finish.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new TxMeasureTask(this, txMeasure));
        executor.shutdown();
    }
}
