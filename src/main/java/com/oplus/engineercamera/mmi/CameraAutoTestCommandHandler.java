/*
 * Turns numeric commands from a remote test client into camera test work and reports each handled
 * one to every registered callback. Most codes in handleCommand do one of three things: start a
 * test activity with optional extras, broadcast a step to a test in this package, or serialize a
 * static result field that a test class left behind into the reply. A read returns only what a
 * test last stored, so it is meaningful only after the matching launch and step commands have run.
 * The shared server supplies the context for launches and broadcasts, and holds the callback list
 * that registerCallback fills.
 */
package com.oplus.engineercamera.mmi;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.oplus.engineercamera.Camera;
import com.oplus.engineercamera.aesynctest.CameraAeSyncTest;
import com.oplus.engineercamera.aftersaledualtest.CameraAfterSaleCalibrationTest;
import com.oplus.engineercamera.awbtest.CameraAwbCalibrationTest;
import com.oplus.engineercamera.darknoise.CameraMultiDarkNoise;
import com.oplus.engineercamera.darknoise.CameraSensorDarkNoise;
import com.oplus.engineercamera.dualtest.CameraDualCalibration;
import com.oplus.engineercamera.dualtest.CameraDualCalibrationTest;
import com.oplus.engineercamera.dualtest.CameraDualVerification;
import com.oplus.engineercamera.dualtest.CameraDualVerificationTest;
import com.oplus.engineercamera.dualtest.CameraFrontDualVerificationTest;
import com.oplus.engineercamera.flashcalibrationtest.FlashLightCalibrate;
import com.oplus.engineercamera.flashlighttest.CameraRearSingleFlashlightTest;
import com.oplus.engineercamera.frontflashtest.CameraFrontFlashTest;
import com.oplus.engineercamera.lasercalibration.LaserCalibrateTest;
import com.oplus.engineercamera.laserdistance.LaserDistanceTest;
import com.oplus.engineercamera.laserfocustest.CameraLaserFocusTest;
import com.oplus.engineercamera.microscope.resolutiontest.CameraMicroscopeTest;
import com.oplus.engineercamera.microscope.resolutiontest.CameraMicroscopeTestPlanPreview;
import com.oplus.engineercamera.oistest.CameraOisStillCalibrate;
import com.oplus.engineercamera.oistest.CameraOisSuppressionRatioTest;
import com.oplus.engineercamera.oistest.CameraOisVibrateCalibrate;
import com.oplus.engineercamera.oistest.CameraOisVibrateCalibration;
import com.oplus.engineercamera.oistest.doubleois.DoubleOis;
import com.oplus.engineercamera.sfr.SfrCalculateService;
import com.oplus.engineercamera.sfr.SfrFocusDistance;
import com.oplus.engineercamera.toftest.TOFCalibrationTest;
import com.oplus.engineercamera.toftest.TOFDepthCalibrationTest;
import com.oplus.engineercamera.toftest.TOFTest;
import com.oplus.engineercamera.toftest.TOFVerificationTest;
import com.oplus.engineercamera.whiteboardtest.WhiteBoardTestCalculateService;

import app.calib.CameraStateVerifier;

import app.camera.Camera2Characteristics;
import app.camera.CameraPermissionHelper;

import app.ipc.AutoTestCallback;
import app.ipc.AutoTestCommandStub;

import app.log.Logger;

import app.serial.Serializer;

import app.util2.CameraUtil;

import java.util.Arrays;

/**
 * Subclasses AutoTestCommandStub, so remote clients reach it through the two overridden methods.
 * The class keeps no state of its own beyond the server reference: each command is planned in
 * local variables, and each reply fans out through the server's callback list.
 */
class CameraAutoTestCommandHandler extends AutoTestCommandStub {
    /**
     * Supplies the application context, the package name, startActivity, sendBroadcast and the
     * shared callback list. Every handled command reaches this.server.callbackList at the end of
     * handleCommand, so a null server would make every listed code throw before any reply goes
     * out.
     */
    final CameraAutoTestServer server;

    /**
     * Only stores the reference and calls nothing on it, so the server needs to be usable only
     * when the first command arrives.
     */
    CameraAutoTestCommandHandler(CameraAutoTestServer server) {
        this.server = server;
    }

    /**
     * Runs in three stages. First the switch fills a local plan: an action, the launch flag and
     * the extras, or a RESPONSE entry. Then the dispatch block turns a non-null action into an
     * activity start or a package broadcast. Last, the closing block marks the reply as successful
     * and hands it to every callback. askInfo is never read, so a command carries nothing beyond
     * its code, and each variant of camera, distance or step has its own code.
     */
    @Override
    public void handleCommand(int cmd, Bundle askInfo) {
        // Chooses the dispatch path once an action is set. True starts an activity with the extras
        // below; false sends a broadcast that carries none of them. Cases that only read results
        // leave it false, which has no effect because their action stays null.
        boolean launchCameraDirectly = false;
        // Stays null for result reads, playVideo and the no-op codes, so the dispatch block is
        // skipped and the reply goes out straight away. Any case that sets it gets exactly one
        // activity start or one broadcast.
        String action = null;
        // -1 means no camera_mode extra. Most launch cases set 1, while 3888 and 3904 set 2. The
        // value is only ever put on activity intents, never on broadcasts.
        int cameraModeExtraValue = -1;
        // -1 means no camera_type extra. Cases fill it either from a Camera2Characteristics lookup
        // by index or from a literal such as 0, 2, 6, 8 or 11. If a lookup itself returns -1, the
        // check after the switch treats it the same as never set and leaves the extra off.
        int cameraTypeExtraValue = -1;
        // Holds an enum ordinal rather than the enum because it goes out as an int extra. Starting
        // at DISTANCE_INVALID's ordinal means no focus_distance extra. Since ordinals follow
        // declaration order, reordering SfrFocusDistance would change every value sent here and
        // every distance passed to getSfrResult.
        int focusDistanceType = SfrFocusDistance.DISTANCE_INVALID.ordinal();
        // 0 means no zoom_order extra. Only the two zoomed SFR launches, 2097254 and 2097255, set
        // it to 1, matching the last argument 1 in their reads at 2097256 and 2097257.
        int zoomOrderValue = 0;
        // One bundle is built per call, and the same instance is passed to every callback, so any
        // key put here reaches all registered clients.
        Bundle replyInfo = new Bundle();
        // Every registered callback receives every reply, so the echoed code is how a client tells
        // which command a given reply answers.
        replyInfo.putInt("CMD_TYPE", cmd);
        // Logged before the switch, so even unknown codes show up in the log although they get no
        // reply. The code is printed in lowercase hexadecimal: cmd 3858 appears as f12.
        Logger.log(CameraAutoTestServer.TAG, "handleCommand cmd: " + Integer.toHexString(cmd));
        // No case sends the reply or builds an intent itself. Each one assigns locals, writes
        // RESPONSE, or calls a helper, and then breaks, so dispatch and reply happen once, after
        // the switch, for every listed code.
        switch (cmd) {
            // Video test launch pattern: several codes share this one action and differ only in
            // the camera_type extra. That value comes from getRearCameraType or getFrontCameraType
            // with the index given in the case, for example 1 here and 0 at 112.
            case 109:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = Camera2Characteristics.getRearCameraType(1);
                action = "com.oplus.engineercamera.action.CameraMmiTest.CAPTURE_VIDEO_TEST";
                break;
            case 112:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = Camera2Characteristics.getRearCameraType(0);
                action = "com.oplus.engineercamera.action.CameraMmiTest.CAPTURE_VIDEO_TEST";
                break;
            case 115:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = Camera2Characteristics.getFrontCameraType(0);
                action = "com.oplus.engineercamera.action.CameraMmiTest.CAPTURE_VIDEO_TEST";
                break;
            case 128:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = Camera2Characteristics.getRearCameraType(2);
                action = "com.oplus.engineercamera.action.CameraMmiTest.CAPTURE_VIDEO_TEST";
                break;
            case 134:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = Camera2Characteristics.getRearCameraType(3);
                action = "com.oplus.engineercamera.action.CameraMmiTest.CAPTURE_VIDEO_TEST";
                break;
            case 917:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = Camera2Characteristics.getFrontCameraType(1);
                action = "com.oplus.engineercamera.action.CameraMmiTest.CAPTURE_VIDEO_TEST";
                break;
            // Shutter group: all of these codes map to one action sent as a broadcast. The
            // broadcast carries no extras, so nothing in it says which camera or which test it is
            // meant for; the receiving side alone decides what to do with it.
            case 110:
            case 113:
            case 116:
            case 129:
            case 132:
            case 135:
            case 138:
            case 451:
            case 918:
            case 3859:
            case 3862:
            case 3865:
            case 3889:
            case 3905:
            case 3953:
            case 3957:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.SHUTTER";
                break;
            // Exit group: many test flows share this single broadcast, again with no extras, so
            // any receiver of this action in the package gets the same intent whichever code was
            // sent. Several step sequences further down skip numbers that sit here, such as 421,
            // 425, 503 and 4024.
            case 111:
            case 114:
            case 117:
            case 130:
            case 133:
            case 136:
            case 139:
            case 421:
            case 425:
            case 429:
            case 433:
            case 437:
            case 441:
            case 453:
            case 503:
            case 919:
            case 3860:
            case 3863:
            case 3872:
            case 3890:
            case 3906:
            case 3955:
            case 3959:
            case 3974:
            case 3990:
            case 4004:
            case 4024:
            case 4054:
            case 4059:
            case 4068:
            case 4072:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.EXIT";
                break;
            // Flash and focus mode changes are plain broadcasts with no payload. Auto and off are
            // separate actions rather than one action with a value, and the REAR_FOCUS_OFF
            // counterpart lives at 2097170.
            case 118:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.REAR_FLASH_AUTO";
                break;
            case 119:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.REAR_FLASH_OFF";
                break;
            case 120:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.REAR_FOCUS_AUTO";
                break;
            // Starts flash calibration on the camera type from getRearCameraType(0). Its status is
            // read later by code 122 from the static FlashLightCalibrate.testResult, so that read
            // returns whatever the field holds at the moment it is asked, including a value left
            // from an earlier run in the same process.
            case 121:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = Camera2Characteristics.getRearCameraType(0);
                action = "com.oplus.engineercamera.action.FlashLightCalibrate";
                break;
            case 122:
                // The (byte) cast keeps only the low 8 bits of testResult. A value of 200
                // would go out as -56, so the status must stay within a byte for the reply to read
                // back correctly.
                replyInfo.putByteArray("RESPONSE", Serializer.serialize((byte) FlashLightCalibrate.testResult));
                Logger.log(CameraAutoTestServer.TAG, "doCommand, flash calibration status: " + FlashLightCalibrate.testResult);
                break;
            // 123 and 124 change nothing, but because they are listed they still get a reply with
            // SUCCESS true and no RESPONSE. An unlisted code would get no reply at all.
            case 123:
            case 124:
                break;
            // These SFR launches set no focus distance, so focus_distance stays off the intent.
            // The later CameraSfrTest launch codes from 2097234 on are the ones that add a far,
            // near or micro distance.
            case 3858:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = Camera2Characteristics.getRearCameraType(0);
                action = "com.oplus.engineercamera.action.CameraSfrTest";
                break;
            case 3861:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = Camera2Characteristics.getFrontCameraType(0);
                action = "com.oplus.engineercamera.action.CameraSfrTest";
                break;
            case 3864:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = Camera2Characteristics.getRearCameraType(1);
                action = "com.oplus.engineercamera.action.CameraSfrTest";
                break;
            case 131:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = Camera2Characteristics.getRearCameraType(2);
                action = "com.oplus.engineercamera.action.CameraSfrTest";
                break;
            case 137:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = Camera2Characteristics.getRearCameraType(3);
                action = "com.oplus.engineercamera.action.CameraSfrTest";
                break;
            case 2097168:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = Camera2Characteristics.getFrontCameraType(1);
                action = "com.oplus.engineercamera.action.CameraSfrTest";
                break;
            // Uses the same action as the video tests above but with camera_mode 2 instead of 1,
            // so that extra is the only thing in the intent that separates 3888 from 112. In the
            // same way, 3904 differs from 109 only by its mode.
            case 3888:
                launchCameraDirectly = true;
                cameraModeExtraValue = 2;
                cameraTypeExtraValue = Camera2Characteristics.getRearCameraType(0);
                action = "com.oplus.engineercamera.action.CameraMmiTest.CAPTURE_VIDEO_TEST";
                break;
            case 3904:
                launchCameraDirectly = true;
                cameraModeExtraValue = 2;
                cameraTypeExtraValue = Camera2Characteristics.getRearCameraType(1);
                action = "com.oplus.engineercamera.action.CameraMmiTest.CAPTURE_VIDEO_TEST";
                break;
            // Passes the server and the rear camera id to playVideo directly. The action stays
            // null, so nothing is dispatched, and the reply with SUCCESS true goes out as soon as
            // playVideo returns.
            case 3891:
                CameraUtil.playVideo(this.server, Camera2Characteristics.getRearCameraId());
                break;
            case 3907:
                CameraUtil.playVideo(this.server, Camera2Characteristics.getSecondRearCameraId());
                break;
            // TOF depth launches set camera_mode but no camera_type, so the variant lives entirely
            // in the action string, and the launched activity gets no camera_type extra.
            case 3960:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                action = "com.oplus.engineercamera.action.TOFTest.TOF_DEPTH_NEAR_60MHZ";
                break;
            case 3961:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                action = "com.oplus.engineercamera.action.TOFTest.TOF_DEPTH_NEAR_100MHZ";
                break;
            case 3968:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                action = "com.oplus.engineercamera.action.TOFTest.TOF_DEPTH_FAR_60MHZ";
                break;
            case 3969:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                action = "com.oplus.engineercamera.action.TOFTest.TOF_DEPTH_FAR_100MHZ";
                break;
            // Each TOF depth read serializes its own static pass field, one for each launch code
            // above: 3970 pairs with 3960, 3971 with 3961, 3972 with 3968, and 3973 with 3969.
            case 3970:
                replyInfo.putByteArray("RESPONSE", Serializer.serialize(TOFTest.sTestNear60mhzPass));
                Logger.log(CameraAutoTestServer.TAG, "doCommand, tof depth near 60mhz test result: " + TOFTest.sTestNear60mhzPass);
                break;
            case 3971:
                replyInfo.putByteArray("RESPONSE", Serializer.serialize(TOFTest.sTestNear100mhzPass));
                Logger.log(CameraAutoTestServer.TAG, "doCommand, tof depth near 100mhz test result: " + TOFTest.sTestNear100mhzPass);
                break;
            case 3972:
                replyInfo.putByteArray("RESPONSE", Serializer.serialize(TOFTest.sTestFar60mhzPass));
                Logger.log(CameraAutoTestServer.TAG, "doCommand, tof depth far 60mhz test result: " + TOFTest.sTestFar60mhzPass);
                break;
            case 3973:
                replyInfo.putByteArray("RESPONSE", Serializer.serialize(TOFTest.sTestFar100mhzPass));
                Logger.log(CameraAutoTestServer.TAG, "doCommand, tof depth far 100mhz test result: " + TOFTest.sTestFar100mhzPass);
                break;
            // TOF calibration flow: 3983 and 3984 launch, 3985 to 3988 are step broadcasts, and
            // 3989 reads TOFCalibrationTest.sTestPass. The steps carry nothing but their action,
            // so the order of negative, zero, positive and calculation is kept by whoever sends
            // the codes, not here.
            case 3983:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                action = "com.oplus.engineercamera.action.TOFCalibrationTest.TOF_CALIBRATION_TOF_CAPTURE";
                break;
            case 3984:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                action = "com.oplus.engineercamera.action.TOFCalibrationTest";
                break;
            case 3985:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.TOF_CALIBRATION_NEGATIVE_CAPTURE";
                break;
            case 3986:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.TOF_CALIBRATION_ZERO_CAPTURE";
                break;
            case 3987:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.TOF_CALIBRATION_POSITIVE_CAPTURE";
                break;
            case 3988:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.TOF_CALIBRATION_CALCULATION";
                break;
            case 3989:
                replyInfo.putByteArray("RESPONSE", Serializer.serialize(TOFCalibrationTest.sTestPass));
                Logger.log(CameraAutoTestServer.TAG, "doCommand, tof calibration test result: " + TOFCalibrationTest.sTestPass);
                break;
            // TOF verification: launch at 4000, near and far calculation broadcasts at 4001 and
            // 4002, and the result read from TOFVerificationTest.sTestPass at 4003.
            case 4000:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                action = "com.oplus.engineercamera.action.TOFVerificationTest";
                break;
            case 4001:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.TOF_VERIFICATION_NEAR_CALCULATION";
                break;
            case 4002:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.TOF_VERIFICATION_FAR_CALCULATION";
                break;
            case 4003:
                replyInfo.putByteArray("RESPONSE", Serializer.serialize(TOFVerificationTest.sTestPass));
                Logger.log(CameraAutoTestServer.TAG, "doCommand, tof verification test result: " + TOFVerificationTest.sTestPass);
                break;
            // TOF depth calibration launch. The codes 4017 to 4023 below are its step broadcasts,
            // 4024 is in the exit group, and 4025 reads TOFDepthCalibrationTest.sTestPass.
            case 4016:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                action = "com.oplus.engineercamera.action.TOFDepthCalibrationTest";
                break;
            case 4017:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.TOF_DEPTH_CALIBRATION_60MHZ";
                break;
            case 4018:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.TOF_DEPTH_CALIBRATION_100MHZ";
                break;
            case 4019:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.TOF_DEPTH_CALIBRATION_1400MM_SHUTTER";
                break;
            case 4020:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.TOF_DEPTH_CALIBRATION_1060MM_SHUTTER";
                break;
            case 4021:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.TOF_DEPTH_CALIBRATION_740MM_SHUTTER";
                break;
            case 4022:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.TOF_DEPTH_CALIBRATION_400MM_SHUTTER";
                break;
            case 4023:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.TOF_DEPTH_CALIBRATION_CALCULATION";
                break;
            case 4025:
                replyInfo.putByteArray("RESPONSE", Serializer.serialize(TOFDepthCalibrationTest.sTestPass));
                Logger.log(CameraAutoTestServer.TAG, "doCommand, tof depth calibration result: " + TOFDepthCalibrationTest.sTestPass);
                break;
            // Dual calibration follows the same shape as TOF calibration: a launch, then negative,
            // zero and positive capture steps and a calculation step, each with its own action.
            // 4053 reads the sTestPass field, and 2097172 separately reads the sCaptureDone field.
            case 4048:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                action = "com.oplus.engineercamera.action.CameraDualCalibrationTest";
                break;
            case 4049:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.DUAL_CALIBRATION_NEGATIVE_CAPTURE";
                break;
            case 4050:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.DUAL_CALIBRATION_ZERO_CAPTURE";
                break;
            case 4051:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.DUAL_CALIBRATION_POSITIVE_CAPTURE";
                break;
            case 4052:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.DUAL_CALIBRATION_CALCULATION";
                break;
            case 4053:
                replyInfo.putByteArray("RESPONSE", Serializer.serialize(CameraDualCalibrationTest.sTestPass));
                Logger.log(CameraAutoTestServer.TAG, "doCommand, dual calibration test result: " + CameraDualCalibrationTest.sTestPass);
                break;
            // After-sale calibration: launch at 4055, then a zero capture step and a calculation
            // step as broadcasts, and 4059 in the exit group.
            case 4055:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                action = "com.oplus.engineercamera.action.CameraAfterSaleCalibrationTest";
                break;
            case 4056:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.AFTERSALE_CAMERA_CALIBRATION_ZERO_CAPTURE";
                break;
            case 4057:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.AFTERSALE_CAMERA_CALIBRATION_CALCULATION";
                break;
            // Replies with CameraAfterSaleCalibrationTest.sCurrentCameraIndex, serialized in
            // whatever type that field has; the log line prints the same value.
            case 4058:
                replyInfo.putByteArray("RESPONSE", Serializer.serialize(CameraAfterSaleCalibrationTest.sCurrentCameraIndex));
                Logger.log(CameraAutoTestServer.TAG, "doCommand, aftersale dual calibration test result: " + CameraAfterSaleCalibrationTest.sCurrentCameraIndex);
                break;
            // Dual verification: launch at 4064, near capture and near calculation broadcasts, and
            // then 4067 reads CameraDualVerificationTest.sTestPass.
            case 4064:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                action = "com.oplus.engineercamera.action.CameraDualVerificationTest";
                break;
            case 4065:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.DUAL_VERIFICATION_NEAR_CAPTURE";
                break;
            case 4066:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.DUAL_VERIFICATION_NEAR_CALCULATION";
                break;
            case 4067:
                replyInfo.putByteArray("RESPONSE", Serializer.serialize(CameraDualVerificationTest.sTestPass));
                Logger.log(CameraAutoTestServer.TAG, "doCommand, dual verification test result: " + CameraDualVerificationTest.sTestPass);
                break;
            // Front flash test: launch at 4069, one calculation broadcast, and then 4071 reads
            // CameraFrontFlashTest.testResult. That read is serialized without the byte narrowing
            // used for the rear flash status at 122.
            case 4069:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                action = "com.oplus.engineercamera.action.CameraFrontFlashTest";
                break;
            case 4070:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.FRONT_FLASH_CALCULATION";
                break;
            case 4071:
                replyInfo.putByteArray("RESPONSE", Serializer.serialize(CameraFrontFlashTest.testResult));
                Logger.log(CameraAutoTestServer.TAG, "doCommand, front flash result: " + CameraFrontFlashTest.testResult);
                break;
            case 2097154:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = Camera2Characteristics.getRearCameraType(10);
                action = "com.oplus.engineercamera.action.CameraFrontDualVerificationTest";
                break;
            case 2097155:
                replyInfo.putByteArray("RESPONSE", Serializer.serialize(CameraFrontDualVerificationTest.sTestPass));
                Logger.log(CameraAutoTestServer.TAG, "doCommand, front dual verification test result: " + CameraFrontDualVerificationTest.sTestPass);
                break;
            // Microscope test launch with camera_mode only. Its two reads, 2097157 and 2097159,
            // report booleans through CameraUtil.putBooleanResponse rather than through
            // Serializer.
            case 2097156:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                action = "com.oplus.engineercamera.action.CameraMicroscopeTest";
                break;
            // The bundle, the boolean and a text string go to putBooleanResponse, which is the
            // only thing in this case that writes into replyInfo. The byte layout of RESPONSE for
            // these codes is therefore set by CameraUtil, not by Serializer.
            case 2097157:
                CameraUtil.putBooleanResponse(replyInfo, CameraMicroscopeTest.shutterPressed, "doCommand, microscope test get result: ");
                break;
            case 2097158:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.CameraMicroscopeTestPlanPreview";
                break;
            case 2097159:
                CameraUtil.putBooleanResponse(replyInfo, CameraMicroscopeTestPlanPreview.testPassed, "doCommand, microscope test plan preview get result: ");
                break;
            // Whiteboard launches with the flash on set camera_mode only, with no camera_type,
            // unlike the per-camera whiteboard launches from 2097184 on, which each add a type
            // from the lookup.
            case 2097160:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                action = "com.oplus.engineercamera.action.CameraMmiTest.WHITEBOARD_SECOND_REAR_FLASH_ON_CAMERA";
                break;
            // The "on" argument pairs this read with the flash-on launch at 2097160. The flash-off
            // launches are read with "off" and the matching camera id getter, so changing either
            // string breaks that pairing.
            case 2097161:
                replyInfo.putByteArray("RESPONSE", Serializer.serialize(WhiteBoardTestCalculateService.getResult(this.server.getApplicationContext(), Camera2Characteristics.getSecondRearCameraId(), "on")));
                break;
            // Returns the static whiteboard capture-done flag, which lets a client check for a
            // finished capture before asking for a whiteboard result.
            case 2097169:
                replyInfo.putByteArray("RESPONSE", Serializer.serialize(WhiteBoardTestCalculateService.sCaptureDone));
                Logger.log(CameraAutoTestServer.TAG, "doCommand, whiteboard test capture done: " + WhiteBoardTestCalculateService.sCaptureDone);
                break;
            case 2097170:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.REAR_FOCUS_OFF";
                break;
            case 2097171:
                replyInfo.putByteArray("RESPONSE", Serializer.serialize(SfrCalculateService.sCaptureDone));
                Logger.log(CameraAutoTestServer.TAG, "doCommand, sfr capture done: " + SfrCalculateService.sCaptureDone);
                break;
            case 2097172:
                replyInfo.putByteArray("RESPONSE", Serializer.serialize(CameraDualCalibrationTest.sCaptureDone));
                Logger.log(CameraAutoTestServer.TAG, "doCommand, dual calibration capture done: " + CameraDualCalibrationTest.sCaptureDone);
                break;
            // Saving pictures on and off are two separate broadcasts, and neither state is
            // reported back in the reply.
            case 2097178:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.SAVE_PICTURE_ON";
                break;
            case 2097179:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.SAVE_PICTURE_OFF";
                break;
            // Per-camera whiteboard pattern: each launch code is followed by a read code one
            // higher, which calls getResult with the matching camera id getter and "off". For
            // example, 2097184 launches with getRearCameraType(0), and 2097185 reads with
            // getRearCameraId().
            case 2097184:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = Camera2Characteristics.getRearCameraType(0);
                action = "com.oplus.engineercamera.action.CameraMmiTest.WHITEBOARD_FIRST_REAR_CAMERA";
                break;
            case 2097185:
                // getResult receives the app context and a camera id at read time instead of a
                // static field, so the id getter used here has to name the same camera as the
                // launch before it.
                replyInfo.putByteArray("RESPONSE", Serializer.serialize(WhiteBoardTestCalculateService.getResult(this.server.getApplicationContext(), Camera2Characteristics.getRearCameraId(), "off")));
                break;
            case 2097186:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = Camera2Characteristics.getRearCameraType(1);
                action = "com.oplus.engineercamera.action.CameraMmiTest.WHITEBOARD_SECOND_REAR_CAMERA";
                break;
            case 2097187:
                replyInfo.putByteArray("RESPONSE", Serializer.serialize(WhiteBoardTestCalculateService.getResult(this.server.getApplicationContext(), Camera2Characteristics.getSecondRearCameraId(), "off")));
                break;
            case 2097188:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = Camera2Characteristics.getRearCameraType(2);
                action = "com.oplus.engineercamera.action.CameraMmiTest.WHITEBOARD_THIRD_REAR_CAMERA";
                break;
            case 2097189:
                replyInfo.putByteArray("RESPONSE", Serializer.serialize(WhiteBoardTestCalculateService.getResult(this.server.getApplicationContext(), Camera2Characteristics.getThirdRearCameraId(), "off")));
                break;
            case 2097190:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = Camera2Characteristics.getRearCameraType(3);
                action = "com.oplus.engineercamera.action.CameraMmiTest.WHITEBOARD_FOURTH_REAR_CAMERA";
                break;
            case 2097191:
                replyInfo.putByteArray("RESPONSE", Serializer.serialize(WhiteBoardTestCalculateService.getResult(this.server.getApplicationContext(), Camera2Characteristics.getFourthRearCameraId(), "off")));
                break;
            case 2097192:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = Camera2Characteristics.getRearCameraType(4);
                action = "com.oplus.engineercamera.action.CameraMmiTest.WHITEBOARD_FIFTH_REAR_CAMERA";
                break;
            case 2097193:
                replyInfo.putByteArray("RESPONSE", Serializer.serialize(WhiteBoardTestCalculateService.getResult(this.server.getApplicationContext(), Camera2Characteristics.getFifthRearCameraId(), "off")));
                break;
            case 2097194:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = Camera2Characteristics.getFrontCameraType(0);
                action = "com.oplus.engineercamera.action.CameraMmiTest.WHITEBOARD_FIRST_FRONT_CAMERA";
                break;
            case 2097195:
                replyInfo.putByteArray("RESPONSE", Serializer.serialize(WhiteBoardTestCalculateService.getResult(this.server.getApplicationContext(), Camera2Characteristics.getFrontCameraId(), "off")));
                break;
            case 2097196:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = Camera2Characteristics.getFrontCameraType(1);
                action = "com.oplus.engineercamera.action.CameraMmiTest.WHITEBOARD_SECOND_FRONT_CAMERA";
                break;
            case 2097197:
                replyInfo.putByteArray("RESPONSE", Serializer.serialize(WhiteBoardTestCalculateService.getResult(this.server.getApplicationContext(), Camera2Characteristics.getSecondFrontCameraId(), "off")));
                break;
            case 2097198:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                action = "com.oplus.engineercamera.action.CameraMmiTest.WHITEBOARD_FIRST_REAR_FLASH_ON_CAMERA";
                break;
            case 2097199:
                replyInfo.putByteArray("RESPONSE", Serializer.serialize(WhiteBoardTestCalculateService.getResult(this.server.getApplicationContext(), Camera2Characteristics.getRearCameraId(), "on")));
                break;
            // Reports the boolean from CameraUtil.isSameCameraType through putBooleanResponse. No
            // launch code precedes it in this switch.
            case 2097200:
                CameraUtil.putBooleanResponse(replyInfo, CameraUtil.isSameCameraType(), "doCommand, check the total number of sensors : ");
                break;
            // OIS launches carry camera_mode only. Main versus tele, and still versus vibrate
            // versus suppression ratio, are chosen purely by the action string.
            case 2097201:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                action = "com.oplus.engineercamera.action.CameraOisStillCalibrate.MAIN_OIS";
                break;
            case 2097202:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                action = "com.oplus.engineercamera.action.CameraOisStillCalibrate.TELE_OIS";
                break;
            case 2097203:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                action = "com.oplus.engineercamera.action.CameraOisVibrateCalibrate.MAIN_VIBRATE";
                break;
            case 2097204:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                action = "com.oplus.engineercamera.action.CameraOisVibrateCalibrate.TELE_VIBRATE";
                break;
            case 2097205:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                action = "com.oplus.engineercamera.action.CameraOisSuppressionRatioTest.MAIN_OIS_SR";
                break;
            case 2097206:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                action = "com.oplus.engineercamera.action.CameraOisSuppressionRatioTest.TELE_OIS_SR";
                break;
            case 2097207:
                // The OIS result objects are written with their own toBytes() rather than through
                // Serializer. The byte layout of these replies is set by the result type, and the
                // log prints .result rather than the bytes.
                replyInfo.putByteArray("RESPONSE", CameraOisStillCalibrate.lastResult.toBytes());
                Logger.log(CameraAutoTestServer.TAG, "doCommand, ois still result: " + CameraOisStillCalibrate.lastResult.result);
                break;
            // Reads CameraOisVibrateCalibrate.testResult, which is a different field from the
            // lastResult fields used by the still read above and the suppression-ratio read below.
            // Like them, it is written with the result object's toBytes.
            case 2097208:
                replyInfo.putByteArray("RESPONSE", CameraOisVibrateCalibrate.testResult.toBytes());
                Logger.log(CameraAutoTestServer.TAG, "doCommand, ois vibrate result: " + CameraOisVibrateCalibrate.testResult.result);
                break;
            case 2097209:
                replyInfo.putByteArray("RESPONSE", CameraOisSuppressionRatioTest.lastResult.toBytes());
                Logger.log(CameraAutoTestServer.TAG, "doCommand, ois sr result: " + CameraOisSuppressionRatioTest.lastResult.result);
                break;
            // Each SFR result read answers to two codes that produce the same reply. For example,
            // 2097216 and 2097488 both ask getSfrResult for the rear camera id at the far distance
            // with zoom order 0.
            case 2097216:
            case 2097488:
                replyInfo.putByteArray("RESPONSE", Serializer.serialize(SfrCalculateService.getSfrResult(this.server.getApplicationContext(), Camera2Characteristics.getRearCameraId(), SfrFocusDistance.DISTANCE_FAR.ordinal(), 0)));
                break;
            case 2097217:
            case 2097489:
                replyInfo.putByteArray("RESPONSE", Serializer.serialize(SfrCalculateService.getSfrResult(this.server.getApplicationContext(), Camera2Characteristics.getSecondRearCameraId(), SfrFocusDistance.DISTANCE_FAR.ordinal(), 0)));
                break;
            case 2097218:
            case 2097490:
                replyInfo.putByteArray("RESPONSE", Serializer.serialize(SfrCalculateService.getSfrResult(this.server.getApplicationContext(), Camera2Characteristics.getThirdRearCameraId(), SfrFocusDistance.DISTANCE_FAR.ordinal(), 0)));
                break;
            case 2097219:
            case 2097491:
                replyInfo.putByteArray("RESPONSE", Serializer.serialize(SfrCalculateService.getSfrResult(this.server.getApplicationContext(), Camera2Characteristics.getFourthRearCameraId(), SfrFocusDistance.DISTANCE_FAR.ordinal(), 0)));
                break;
            case 2097220:
            case 2097492:
                replyInfo.putByteArray("RESPONSE", Serializer.serialize(SfrCalculateService.getSfrResult(this.server.getApplicationContext(), Camera2Characteristics.getFrontCameraId(), SfrFocusDistance.DISTANCE_FAR.ordinal(), 0)));
                break;
            case 2097221:
            case 2097493:
                replyInfo.putByteArray("RESPONSE", Serializer.serialize(SfrCalculateService.getSfrResult(this.server.getApplicationContext(), Camera2Characteristics.getSecondFrontCameraId(), SfrFocusDistance.DISTANCE_FAR.ordinal(), 0)));
                break;
            // The near reads mirror the far reads above camera for camera, changing only the
            // distance ordinal from DISTANCE_FAR to DISTANCE_NEAR.
            case 2097222:
            case 2097494:
                replyInfo.putByteArray("RESPONSE", Serializer.serialize(SfrCalculateService.getSfrResult(this.server.getApplicationContext(), Camera2Characteristics.getRearCameraId(), SfrFocusDistance.DISTANCE_NEAR.ordinal(), 0)));
                break;
            case 2097223:
            case 2097495:
                replyInfo.putByteArray("RESPONSE", Serializer.serialize(SfrCalculateService.getSfrResult(this.server.getApplicationContext(), Camera2Characteristics.getSecondRearCameraId(), SfrFocusDistance.DISTANCE_NEAR.ordinal(), 0)));
                break;
            case 2097224:
            case 2097496:
                replyInfo.putByteArray("RESPONSE", Serializer.serialize(SfrCalculateService.getSfrResult(this.server.getApplicationContext(), Camera2Characteristics.getThirdRearCameraId(), SfrFocusDistance.DISTANCE_NEAR.ordinal(), 0)));
                break;
            case 2097225:
            case 2097497:
                replyInfo.putByteArray("RESPONSE", Serializer.serialize(SfrCalculateService.getSfrResult(this.server.getApplicationContext(), Camera2Characteristics.getFourthRearCameraId(), SfrFocusDistance.DISTANCE_NEAR.ordinal(), 0)));
                break;
            case 2097232:
            case 2097498:
                replyInfo.putByteArray("RESPONSE", Serializer.serialize(SfrCalculateService.getSfrResult(this.server.getApplicationContext(), Camera2Characteristics.getFrontCameraId(), SfrFocusDistance.DISTANCE_NEAR.ordinal(), 0)));
                break;
            case 2097233:
            case 2097499:
                replyInfo.putByteArray("RESPONSE", Serializer.serialize(SfrCalculateService.getSfrResult(this.server.getApplicationContext(), Camera2Characteristics.getSecondFrontCameraId(), SfrFocusDistance.DISTANCE_NEAR.ordinal(), 0)));
                break;
            // Far-distance SFR launch on the type from getRearCameraType(0). The read for this
            // camera and distance is 2097216 or 2097488, which pass getRearCameraId() and the same
            // DISTANCE_FAR ordinal.
            case 2097234:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = Camera2Characteristics.getRearCameraType(0);
                focusDistanceType = SfrFocusDistance.DISTANCE_FAR.ordinal();
                action = "com.oplus.engineercamera.action.CameraSfrTest";
                break;
            case 2097235:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = Camera2Characteristics.getRearCameraType(1);
                focusDistanceType = SfrFocusDistance.DISTANCE_FAR.ordinal();
                action = "com.oplus.engineercamera.action.CameraSfrTest";
                break;
            case 2097236:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = Camera2Characteristics.getRearCameraType(2);
                focusDistanceType = SfrFocusDistance.DISTANCE_FAR.ordinal();
                action = "com.oplus.engineercamera.action.CameraSfrTest";
                break;
            case 2097237:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = Camera2Characteristics.getRearCameraType(3);
                focusDistanceType = SfrFocusDistance.DISTANCE_FAR.ordinal();
                action = "com.oplus.engineercamera.action.CameraSfrTest";
                break;
            case 2097238:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = Camera2Characteristics.getFrontCameraType(0);
                focusDistanceType = SfrFocusDistance.DISTANCE_FAR.ordinal();
                action = "com.oplus.engineercamera.action.CameraSfrTest";
                break;
            case 2097239:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = Camera2Characteristics.getFrontCameraType(1);
                focusDistanceType = SfrFocusDistance.DISTANCE_FAR.ordinal();
                action = "com.oplus.engineercamera.action.CameraSfrTest";
                break;
            // Near-distance SFR launches start here. 2097222 or 2097494 reads the rear camera with
            // the same DISTANCE_NEAR ordinal this case puts into focus_distance.
            case 2097240:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = Camera2Characteristics.getRearCameraType(0);
                focusDistanceType = SfrFocusDistance.DISTANCE_NEAR.ordinal();
                action = "com.oplus.engineercamera.action.CameraSfrTest";
                break;
            case 2097241:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = Camera2Characteristics.getRearCameraType(1);
                focusDistanceType = SfrFocusDistance.DISTANCE_NEAR.ordinal();
                action = "com.oplus.engineercamera.action.CameraSfrTest";
                break;
            case 2097248:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = Camera2Characteristics.getRearCameraType(2);
                focusDistanceType = SfrFocusDistance.DISTANCE_NEAR.ordinal();
                action = "com.oplus.engineercamera.action.CameraSfrTest";
                break;
            case 2097249:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = Camera2Characteristics.getRearCameraType(3);
                focusDistanceType = SfrFocusDistance.DISTANCE_NEAR.ordinal();
                action = "com.oplus.engineercamera.action.CameraSfrTest";
                break;
            case 2097250:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = Camera2Characteristics.getFrontCameraType(0);
                focusDistanceType = SfrFocusDistance.DISTANCE_NEAR.ordinal();
                action = "com.oplus.engineercamera.action.CameraSfrTest";
                break;
            case 2097251:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = Camera2Characteristics.getFrontCameraType(1);
                focusDistanceType = SfrFocusDistance.DISTANCE_NEAR.ordinal();
                action = "com.oplus.engineercamera.action.CameraSfrTest";
                break;
            // The micro distance is used only with getFrontCameraType(0), and it is read back by
            // 2097253 with getFrontCameraId() and the DISTANCE_MICRO ordinal.
            case 2097252:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = Camera2Characteristics.getFrontCameraType(0);
                focusDistanceType = SfrFocusDistance.DISTANCE_MICRO.ordinal();
                action = "com.oplus.engineercamera.action.CameraSfrTest";
                break;
            case 2097253:
                replyInfo.putByteArray("RESPONSE", Serializer.serialize(SfrCalculateService.getSfrResult(this.server.getApplicationContext(), Camera2Characteristics.getFrontCameraId(), SfrFocusDistance.DISTANCE_MICRO.ordinal(), 0)));
                break;
            // Zoomed SFR: zoom_order 1 goes out with the intent, and reads 2097256 and 2097257
            // pass 1 as getSfrResult's last argument. Every other SFR read passes 0, so they ask
            // for zoom order 1 only for these two launches.
            case 2097254:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                zoomOrderValue = 1;
                cameraTypeExtraValue = Camera2Characteristics.getRearCameraType(2);
                focusDistanceType = SfrFocusDistance.DISTANCE_FAR.ordinal();
                action = "com.oplus.engineercamera.action.CameraSfrTest";
                break;
            case 2097255:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                zoomOrderValue = 1;
                cameraTypeExtraValue = Camera2Characteristics.getRearCameraType(2);
                focusDistanceType = SfrFocusDistance.DISTANCE_NEAR.ordinal();
                action = "com.oplus.engineercamera.action.CameraSfrTest";
                break;
            case 2097256:
                replyInfo.putByteArray("RESPONSE", Serializer.serialize(SfrCalculateService.getSfrResult(this.server.getApplicationContext(), Camera2Characteristics.getThirdRearCameraId(), SfrFocusDistance.DISTANCE_FAR.ordinal(), 1)));
                break;
            case 2097257:
                replyInfo.putByteArray("RESPONSE", Serializer.serialize(SfrCalculateService.getSfrResult(this.server.getApplicationContext(), Camera2Characteristics.getThirdRearCameraId(), SfrFocusDistance.DISTANCE_NEAR.ordinal(), 1)));
                break;
            // Calibration flow with one launch followed by a run of step broadcasts that ends with
            // its own exit action at 2097284. None of the steps carry extras, and no read of a
            // result for this flow is handled in this switch.
            case 2097264:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                action = "com.oplus.engineercamera.action.PolarisCalibrationTest";
                break;
            case 2097265:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.polaris_calibration_15mhz";
                break;
            case 2097266:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.polaris_calibration_60mhz";
                break;
            case 2097267:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.polaris_calibration_120mhz";
                break;
            case 2097268:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.polaris_calibration_15_60mhz";
                break;
            case 2097269:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.polaris_calibration_15_120mhz";
                break;
            case 2097270:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.polaris_calibration_mode_a";
                break;
            case 2097271:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.polaris_calibration_mode_ab";
                break;
            case 2097272:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.polaris_calibration_cec_capture";
                break;
            case 2097273:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.polaris_calibration_gec_capture_negative";
                break;
            case 2097280:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.polaris_calibration_gec_capture_zero";
                break;
            case 2097281:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.polaris_calibration_gec_capture_positive";
                break;
            case 2097282:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.polaris_calibration_calibrate";
                break;
            case 2097283:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.polaris_calibration_verify";
                break;
            case 2097284:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.polaris_calibration_exit";
                break;
            case 2097285:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                action = "com.oplus.engineercamera.action.PolarisDualCalibrationTest";
                break;
            // A second flow of the same family: a launch, capture steps, a calculation step and
            // its own exit action at 2097302, all sent as plain broadcasts.
            case 2097286:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.polaris_dual_calibration_capture_l_rgb";
                break;
            case 2097287:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.polaris_dual_calibration_capture_m_rgb";
                break;
            case 2097288:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.polaris_dual_calibration_capture_r_rgb";
                break;
            case 2097289:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.polaris_dual_calibration_capture_l_a";
                break;
            case 2097296:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.polaris_dual_calibration_capture_m_a";
                break;
            case 2097297:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.polaris_dual_calibration_capture_r_a";
                break;
            case 2097298:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.polaris_dual_calibration_capture_l_a_b";
                break;
            case 2097299:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.polaris_dual_calibration_capture_m_a_b";
                break;
            case 2097300:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.polaris_dual_calibration_capture_r_a_b";
                break;
            case 2097301:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.polaris_dual_calibration_calculation";
                break;
            case 2097302:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.polaris_dual_calibration_exit";
                break;
            // Launch for the pdlinear flow. Its steps continue at 2097304 and 2097305 and then
            // further down at 2097408 to 2097411, so its codes are not contiguous.
            case 2097303:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                action = "com.oplus.engineercamera.action.tof_pdlinear_open";
                break;
            case 2097304:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.tof_pdlinear_high_power_shutter";
                break;
            case 2097305:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.tof_pdlinear_low_power_shutter";
                break;
            // Launches the state verification activity. The codes 2097393 to 2097407 call
            // CameraStateVerifier static checks at the moment they are asked and write each
            // boolean with putBooleanResponse.
            case 2097392:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                action = "com.oplus.engineercamera.action.CameraStateVerifyActivity";
                break;
            // Each verifier code evaluates its own check when the command arrives, so calling the
            // same code twice can give different answers if the underlying state changes between
            // calls.
            case 2097393:
                CameraUtil.putBooleanResponse(replyInfo, CameraStateVerifier.isRearDualEepromSuccess(), "doCommand, check rear dual eeprom result: ");
                break;
            case 2097394:
                CameraUtil.putBooleanResponse(replyInfo, CameraStateVerifier.isRearMainFlashCalibrateSuccess(), "doCommand, flash light result verify: ");
                break;
            case 2097395:
                CameraUtil.putBooleanResponse(replyInfo, CameraStateVerifier.isRearDualStereoParamsExist(), "doCommand, dualcam persist stereoParam.bin verify: ");
                break;
            case 2097396:
                CameraUtil.putBooleanResponse(replyInfo, CameraStateVerifier.isFrontDualEepromSuccess(), "doCommand, check front dualcam eeprom result: ");
                break;
            case 2097397:
                CameraUtil.putBooleanResponse(replyInfo, CameraStateVerifier.isFrontDualStereoParamsExist(), "doCommand, front dualcam persist stereoParam.bin verify: ");
                break;
            case 2097398:
                CameraUtil.putBooleanResponse(replyInfo, CameraStateVerifier.isRearTripleMwEepromSuccess(), "doCommand, check rear triple mw eeprom result: ");
                break;
            case 2097399:
                CameraUtil.putBooleanResponse(replyInfo, CameraStateVerifier.hasRearTripleMwStereoParams(), "doCommand, rear triple mw persist stereoParam.bin verify: ");
                break;
            case 2097400:
                CameraUtil.putBooleanResponse(replyInfo, CameraStateVerifier.isRearTripleMtEepromSuccess(), "doCommand, check rear triple mt eeprom result: ");
                break;
            case 2097401:
                CameraUtil.putBooleanResponse(replyInfo, CameraStateVerifier.isRearTripleMtStereoParamsExist(), "doCommand, rear triple mt persist stereoParam.bin verify: ");
                break;
            case 2097402:
                CameraUtil.putBooleanResponse(replyInfo, CameraStateVerifier.isAeSyncMasterBinValid(), "doCommand, AE sync wide verify result: ");
                break;
            case 2097403:
                CameraUtil.putBooleanResponse(replyInfo, CameraStateVerifier.isAeSyncWideBinValid(), "doCommand, AE sync wide verify result: ");
                break;
            case 2097404:
                CameraUtil.putBooleanResponse(replyInfo, CameraStateVerifier.isAeSyncTeleBinValid(), "doCommand, AE sync tele verify result: ");
                break;
            case 2097405:
                CameraUtil.putBooleanResponse(replyInfo, CameraStateVerifier.isRearOisGyroFilesExist(), "doCommand, main ois still verify result: ");
                break;
            case 2097406:
                CameraUtil.putBooleanResponse(replyInfo, CameraStateVerifier.hasTeleGyroOffsetFile(), "doCommand, tele ois still verify result: ");
                break;
            case 2097407:
                CameraUtil.putBooleanResponse(replyInfo, CameraStateVerifier.isLaserFocusTestPassed(), "doCommand, laser focus verify result: ");
                break;
            case 2097408:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.tof_pdlinear_normal_power_shutter";
                break;
            case 2097409:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.tof_pdlinear_first_calculate";
                break;
            case 2097410:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.tof_pdlinear_second_calculate";
                break;
            case 2097411:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.tof_pdlinear_exit";
                break;
            // Efficiency triple calibration: launch, negative, zero and positive capture steps,
            // and a calculation step. Verification follows at 2097429 with one capture and one
            // calculation, and the EXTENTION launches at 2097432 and 2097433 are separate actions.
            case 2097424:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                action = "com.oplus.engineercamera.action.EfficiencyTripleCalibration";
                break;
            case 2097425:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.EFFICIENCY_TRIPLE_CALIBRATION_NEGATIVE_CAPTURE";
                break;
            case 2097426:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.EFFICIENCY_TRIPLE_CALIBRATION_ZERO_CAPTURE";
                break;
            case 2097427:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.EFFICIENCY_TRIPLE_CALIBRATION_POSITIVE_CAPTURE";
                break;
            case 2097428:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.EFFICIENCY_TRIPLE_CALIBRATION_CALCULATION";
                break;
            case 2097429:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                action = "com.oplus.engineercamera.action.EfficiencyTripleVerification";
                break;
            case 2097430:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.EFFICIENCY_TRIPLE_VERIFICATION_CAPTURE";
                break;
            case 2097431:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.EFFICIENCY_TRIPLE_VERIFICATION_CALCULATION";
                break;
            case 2097432:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                action = "com.oplus.engineercamera.action.EfficiencyTripleCalibration.EXTENTION";
                break;
            case 2097433:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                action = "com.oplus.engineercamera.action.EfficiencyTripleVerification.EXTENTION";
                break;
            // Four double OIS launches that differ only in the action suffix. All four report
            // through the single static DoubleOis.mTestResult.
            case 2097440:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                action = "com.oplus.engineercamera.action.DoubleOis.DoubleOis_LS";
                break;
            case 2097441:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                action = "com.oplus.engineercamera.action.DoubleOis.DoubleOis_SS";
                break;
            case 2097442:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                action = "com.oplus.engineercamera.action.DoubleOis.DoubleOis_LS_SS";
                break;
            case 2097443:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                action = "com.oplus.engineercamera.action.DoubleOis.DoubleOis_RZ";
                break;
            // All four double OIS reads return the same field, so the reply reflects whichever run
            // last wrote it, whatever read code is used. toBytes is called a second time only to
            // build the log text.
            case 2097444:
                replyInfo.putByteArray("RESPONSE", DoubleOis.mTestResult.toBytes());
                Logger.log(CameraAutoTestServer.TAG, "doCommand, double ois ls result: " + DoubleOis.mTestResult.result + ",byteResult: " + Arrays.toString(DoubleOis.mTestResult.toBytes()));
                break;
            case 2097445:
                replyInfo.putByteArray("RESPONSE", DoubleOis.mTestResult.toBytes());
                Logger.log(CameraAutoTestServer.TAG, "doCommand, double ois ss result: " + DoubleOis.mTestResult.result + ",byteResult: " + Arrays.toString(DoubleOis.mTestResult.toBytes()));
                break;
            case 2097446:
                replyInfo.putByteArray("RESPONSE", DoubleOis.mTestResult.toBytes());
                Logger.log(CameraAutoTestServer.TAG, "doCommand, double ois ls&ss result: " + DoubleOis.mTestResult.result + ",byteResult: " + Arrays.toString(DoubleOis.mTestResult.toBytes()));
                break;
            case 2097447:
                replyInfo.putByteArray("RESPONSE", DoubleOis.mTestResult.toBytes());
                Logger.log(CameraAutoTestServer.TAG, "doCommand, double ois rz result:" + DoubleOis.mTestResult.result + ",byteResult: " + Arrays.toString(DoubleOis.mTestResult.toBytes()));
                break;
            // Double OIS still launch. Its read at 2097450 uses the same
            // CameraOisStillCalibrate.lastResult as the single OIS still read at 2097207, so those
            // two codes return identical bytes.
            case 2097448:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                action = "com.oplus.engineercamera.action.CameraOisStillCalibrate.DOUBLE_OIS_STILL";
                break;
            case 2097449:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.DoubleOis.DoubleOis_VIBRATE";
                break;
            case 2097450:
                replyInfo.putByteArray("RESPONSE", CameraOisStillCalibrate.lastResult.toBytes());
                Logger.log(CameraAutoTestServer.TAG, "doCommand, double ois still result: " + CameraOisStillCalibrate.lastResult.result);
                break;
            case 2097451:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                action = "com.oplus.engineercamera.action.DoubleOis.DoubleOis_SECOND_LS_SS";
                break;
            // Dark noise launches, one for each camera named in the action, with no camera_type
            // extra. The reads 2097465 to 2097470 fetch results by camera id in the same camera
            // order as these launches.
            case 2097456:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                action = "com.oplus.engineercamera.action.CameraSensorDarkNoise.DARKNOISE_FIRST_REAR_CAMERA";
                break;
            case 2097457:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                action = "com.oplus.engineercamera.action.CameraSensorDarkNoise.DARKNOISE_SECOND_REAR_CAMERA";
                break;
            case 2097458:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                action = "com.oplus.engineercamera.action.CameraSensorDarkNoise.DARKNOISE_THIRD_REAR_CAMERA";
                break;
            case 2097459:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                action = "com.oplus.engineercamera.action.CameraSensorDarkNoise.DARKNOISE_FOURTH_REAR_CAMERA";
                break;
            case 2097460:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                action = "com.oplus.engineercamera.action.CameraSensorDarkNoise.DARKNOISE_FIRST_FRONT_CAMERA";
                break;
            case 2097461:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                action = "com.oplus.engineercamera.action.CameraSensorDarkNoise.DARKNOISE_SECOND_FRONT_CAMERA";
                break;
            // Setting parameters and triggering the shutter for dark noise are both broadcasts.
            // 2097463 reuses the generic shutter action also sent by the shutter group near the
            // top of the switch.
            case 2097462:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.CameraSensorDarkNoise.SET_TN_PARAMS";
                break;
            case 2097463:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.SHUTTER";
                break;
            // Replies with CameraSensorDarkNoise.pendingCameraIndex, serialized in that field's
            // own type; the log prints the same value.
            case 2097464:
                replyInfo.putByteArray("RESPONSE", Serializer.serialize(CameraSensorDarkNoise.pendingCameraIndex));
                Logger.log(CameraAutoTestServer.TAG, "doCommand, dark noise capture done: " + CameraSensorDarkNoise.pendingCameraIndex);
                break;
            case 2097465:
                replyInfo.putByteArray("RESPONSE", Serializer.serialize(CameraSensorDarkNoise.getDarkNoiseResult(this.server.getApplicationContext(), Camera2Characteristics.getRearCameraId())));
                break;
            case 2097466:
                replyInfo.putByteArray("RESPONSE", Serializer.serialize(CameraSensorDarkNoise.getDarkNoiseResult(this.server.getApplicationContext(), Camera2Characteristics.getSecondRearCameraId())));
                break;
            case 2097467:
                replyInfo.putByteArray("RESPONSE", Serializer.serialize(CameraSensorDarkNoise.getDarkNoiseResult(this.server.getApplicationContext(), Camera2Characteristics.getThirdRearCameraId())));
                break;
            case 2097468:
                replyInfo.putByteArray("RESPONSE", Serializer.serialize(CameraSensorDarkNoise.getDarkNoiseResult(this.server.getApplicationContext(), Camera2Characteristics.getFourthRearCameraId())));
                break;
            case 2097469:
                replyInfo.putByteArray("RESPONSE", Serializer.serialize(CameraSensorDarkNoise.getDarkNoiseResult(this.server.getApplicationContext(), Camera2Characteristics.getFrontCameraId())));
                break;
            case 2097470:
                replyInfo.putByteArray("RESPONSE", Serializer.serialize(CameraSensorDarkNoise.getDarkNoiseResult(this.server.getApplicationContext(), Camera2Characteristics.getSecondFrontCameraId())));
                break;
            // AWB calibration: launch at 2097472 with camera_mode only, and then 2097473 reads
            // CameraAwbCalibrationTest.sTestPass.
            case 2097472:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                action = "com.oplus.engineercamera.action.CameraAwbCalibrationTest";
                break;
            case 2097473:
                replyInfo.putByteArray("RESPONSE", Serializer.serialize(CameraAwbCalibrationTest.sTestPass));
                Logger.log(CameraAutoTestServer.TAG, "doCommand, awb calibration test get result: " + CameraAwbCalibrationTest.sTestPass);
                break;
            // Defocus launches follow the SFR launch pattern: a camera type from the lookup by
            // index, plus a far or near distance ordinal, under the defocus action.
            case 2097500:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = Camera2Characteristics.getRearCameraType(0);
                focusDistanceType = SfrFocusDistance.DISTANCE_FAR.ordinal();
                action = "com.oplus.engineercamera.action.CameraDefocus";
                break;
            case 2097501:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = Camera2Characteristics.getRearCameraType(1);
                focusDistanceType = SfrFocusDistance.DISTANCE_FAR.ordinal();
                action = "com.oplus.engineercamera.action.CameraDefocus";
                break;
            case 2097502:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = Camera2Characteristics.getRearCameraType(2);
                focusDistanceType = SfrFocusDistance.DISTANCE_FAR.ordinal();
                action = "com.oplus.engineercamera.action.CameraDefocus";
                break;
            case 2097503:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = Camera2Characteristics.getRearCameraType(3);
                focusDistanceType = SfrFocusDistance.DISTANCE_FAR.ordinal();
                action = "com.oplus.engineercamera.action.CameraDefocus";
                break;
            // The two front far defocus codes sit in a different numeric range from the rest of
            // the defocus set, but they set the same locals in the same way as their neighbours.
            case 33554784:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = Camera2Characteristics.getFrontCameraType(0);
                focusDistanceType = SfrFocusDistance.DISTANCE_FAR.ordinal();
                action = "com.oplus.engineercamera.action.CameraDefocus";
                break;
            case 33554785:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = Camera2Characteristics.getFrontCameraType(1);
                focusDistanceType = SfrFocusDistance.DISTANCE_FAR.ordinal();
                action = "com.oplus.engineercamera.action.CameraDefocus";
                break;
            case 2097506:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = Camera2Characteristics.getRearCameraType(0);
                focusDistanceType = SfrFocusDistance.DISTANCE_NEAR.ordinal();
                action = "com.oplus.engineercamera.action.CameraDefocus";
                break;
            case 2097507:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = Camera2Characteristics.getRearCameraType(1);
                focusDistanceType = SfrFocusDistance.DISTANCE_NEAR.ordinal();
                action = "com.oplus.engineercamera.action.CameraDefocus";
                break;
            case 2097508:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = Camera2Characteristics.getRearCameraType(2);
                focusDistanceType = SfrFocusDistance.DISTANCE_NEAR.ordinal();
                action = "com.oplus.engineercamera.action.CameraDefocus";
                break;
            case 2097509:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = Camera2Characteristics.getRearCameraType(3);
                focusDistanceType = SfrFocusDistance.DISTANCE_NEAR.ordinal();
                action = "com.oplus.engineercamera.action.CameraDefocus";
                break;
            case 2097510:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = Camera2Characteristics.getFrontCameraType(0);
                focusDistanceType = SfrFocusDistance.DISTANCE_NEAR.ordinal();
                action = "com.oplus.engineercamera.action.CameraDefocus";
                break;
            case 2097511:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = Camera2Characteristics.getFrontCameraType(1);
                focusDistanceType = SfrFocusDistance.DISTANCE_NEAR.ordinal();
                action = "com.oplus.engineercamera.action.CameraDefocus";
                break;
            // OIS vibrate calibration under CameraOisVibrateCalibration, separate from
            // CameraOisVibrateCalibrate above. Main at 2097512 and tele at 2097514 are separate
            // launches, and both report through its testResult at 2097513.
            case 2097512:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                action = "com.oplus.engineercamera.action.CameraOisVibrateCalibration.MAIN_VIBRATE";
                break;
            case 2097513:
                replyInfo.putByteArray("RESPONSE", CameraOisVibrateCalibration.testResult.toBytes());
                Logger.log(CameraAutoTestServer.TAG, "doCommand, ois its vibrate result: " + CameraOisVibrateCalibration.testResult.result);
                break;
            case 2097514:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                action = "com.oplus.engineercamera.action.CameraOisVibrateCalibration.TELE_VIBRATE";
                break;
            // CameraSFR launches use the same camera and distance pattern as the CameraSfrTest
            // launches, but with a different action. They map to camera types from
            // getRearCameraType(0) to (3) and getFrontCameraType(0) and (1).
            case 2097520:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = Camera2Characteristics.getRearCameraType(0);
                focusDistanceType = SfrFocusDistance.DISTANCE_FAR.ordinal();
                action = "com.oplus.engineercamera.action.CameraSFR";
                break;
            case 2097521:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = Camera2Characteristics.getRearCameraType(1);
                focusDistanceType = SfrFocusDistance.DISTANCE_FAR.ordinal();
                action = "com.oplus.engineercamera.action.CameraSFR";
                break;
            case 2097522:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = Camera2Characteristics.getRearCameraType(2);
                focusDistanceType = SfrFocusDistance.DISTANCE_FAR.ordinal();
                action = "com.oplus.engineercamera.action.CameraSFR";
                break;
            case 2097523:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = Camera2Characteristics.getRearCameraType(3);
                focusDistanceType = SfrFocusDistance.DISTANCE_FAR.ordinal();
                action = "com.oplus.engineercamera.action.CameraSFR";
                break;
            case 2097524:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = Camera2Characteristics.getFrontCameraType(0);
                focusDistanceType = SfrFocusDistance.DISTANCE_FAR.ordinal();
                action = "com.oplus.engineercamera.action.CameraSFR";
                break;
            case 2097525:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = Camera2Characteristics.getFrontCameraType(1);
                focusDistanceType = SfrFocusDistance.DISTANCE_FAR.ordinal();
                action = "com.oplus.engineercamera.action.CameraSFR";
                break;
            case 2097526:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = Camera2Characteristics.getRearCameraType(0);
                focusDistanceType = SfrFocusDistance.DISTANCE_NEAR.ordinal();
                action = "com.oplus.engineercamera.action.CameraSFR";
                break;
            case 2097527:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = Camera2Characteristics.getRearCameraType(1);
                focusDistanceType = SfrFocusDistance.DISTANCE_NEAR.ordinal();
                action = "com.oplus.engineercamera.action.CameraSFR";
                break;
            case 2097528:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = Camera2Characteristics.getRearCameraType(2);
                focusDistanceType = SfrFocusDistance.DISTANCE_NEAR.ordinal();
                action = "com.oplus.engineercamera.action.CameraSFR";
                break;
            case 2097529:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = Camera2Characteristics.getRearCameraType(3);
                focusDistanceType = SfrFocusDistance.DISTANCE_NEAR.ordinal();
                action = "com.oplus.engineercamera.action.CameraSFR";
                break;
            case 2097530:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = Camera2Characteristics.getFrontCameraType(0);
                focusDistanceType = SfrFocusDistance.DISTANCE_NEAR.ordinal();
                action = "com.oplus.engineercamera.action.CameraSFR";
                break;
            case 2097531:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = Camera2Characteristics.getFrontCameraType(1);
                focusDistanceType = SfrFocusDistance.DISTANCE_NEAR.ordinal();
                action = "com.oplus.engineercamera.action.CameraSFR";
                break;
            // Per-camera whiteboard launches under a single action, told apart only by the
            // camera_type extra. No focus distance is set, so that extra is left off.
            case 2097536:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = Camera2Characteristics.getRearCameraType(0);
                action = "com.oplus.engineercamera.action.CameraWhiteBoard";
                break;
            case 2097537:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = Camera2Characteristics.getRearCameraType(1);
                action = "com.oplus.engineercamera.action.CameraWhiteBoard";
                break;
            case 2097538:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = Camera2Characteristics.getRearCameraType(2);
                action = "com.oplus.engineercamera.action.CameraWhiteBoard";
                break;
            case 2097539:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = Camera2Characteristics.getRearCameraType(3);
                action = "com.oplus.engineercamera.action.CameraWhiteBoard";
                break;
            case 2097540:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = Camera2Characteristics.getFrontCameraType(0);
                action = "com.oplus.engineercamera.action.CameraWhiteBoard";
                break;
            case 2097541:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = Camera2Characteristics.getFrontCameraType(1);
                action = "com.oplus.engineercamera.action.CameraWhiteBoard";
                break;
            // The mid distance appears only here, for getFrontCameraType(0), and 2097554 reads it
            // back with getFrontCameraId() and the same DISTANCE_MID ordinal.
            case 2097553:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = Camera2Characteristics.getFrontCameraType(0);
                focusDistanceType = SfrFocusDistance.DISTANCE_MID.ordinal();
                action = "com.oplus.engineercamera.action.CameraSFR";
                break;
            case 2097554:
                replyInfo.putByteArray("RESPONSE", Serializer.serialize(SfrCalculateService.getSfrResult(this.server.getApplicationContext(), Camera2Characteristics.getFrontCameraId(), SfrFocusDistance.DISTANCE_MID.ordinal(), 0)));
                break;
            // Second dual calibration flow: 2097665 returns CameraDualCalibration.sCaptureDone and
            // 2097666 returns its sTestPass. 2097667 and 2097668 do the same launch and read for
            // CameraDualVerification.
            case 2097664:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                action = "com.oplus.engineercamera.action.CameraDualCalibration";
                break;
            case 2097665:
                replyInfo.putByteArray("RESPONSE", Serializer.serialize(CameraDualCalibration.sCaptureDone));
                Logger.log(CameraAutoTestServer.TAG, "doCommand, dual calibration its capture done: " + CameraDualCalibration.sCaptureDone);
                break;
            case 2097666:
                replyInfo.putByteArray("RESPONSE", Serializer.serialize(CameraDualCalibration.sTestPass));
                Logger.log(CameraAutoTestServer.TAG, "doCommand, dual calibration its test result: " + CameraDualCalibration.sTestPass);
                break;
            case 2097667:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                action = "com.oplus.engineercamera.action.CameraDualVerification";
                break;
            case 2097668:
                replyInfo.putByteArray("RESPONSE", Serializer.serialize(CameraDualVerification.sTestPass));
                Logger.log(CameraAutoTestServer.TAG, "doCommand, dual verification its test result: " + CameraDualVerification.sTestPass);
                break;
            // Efficiency triple calibration and verification test launches. Each has an EXTENTION
            // variant that is simply another action with the same camera_mode.
            case 2097669:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                action = "com.oplus.engineercamera.action.EfficiencyTripleCalibrationTest";
                break;
            case 2097670:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                action = "com.oplus.engineercamera.action.EfficiencyTripleCalibrationTest.EXTENTION";
                break;
            case 2097671:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                action = "com.oplus.engineercamera.action.EfficiencyTripleVerificationTest";
                break;
            case 2097672:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                action = "com.oplus.engineercamera.action.EfficiencyTripleVerificationTest.EXTENTION";
                break;
            // Laser calibration: launch, then trim and xtalk step broadcasts, each followed by a
            // read. Both 2097675 and 2097677 return the same LaserCalibrateTest.testPass field,
            // holding whatever value the latest step left there.
            case 2097673:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                action = "com.oplus.engineercamera.action.LaserCalibrateTest";
                break;
            case 2097674:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.LASER_CALIBRATE_TRIM";
                break;
            // Narrowed to a byte like the flash status at 122, so only the low 8 bits of testPass
            // are sent. Unlike most reads, this one writes no log line.
            case 2097675:
                replyInfo.putByteArray("RESPONSE", Serializer.serialize((byte) LaserCalibrateTest.testPass));
                break;
            case 2097676:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.LASER_CALIBRATE_XTALK";
                break;
            case 2097677:
                replyInfo.putByteArray("RESPONSE", Serializer.serialize((byte) LaserCalibrateTest.testPass));
                break;
            case 2097678:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.LASER_DISTANCE_SIX_HUANDRED_MM";
                break;
            // The laser distance reads at 2097679 and 2097681 both return
            // LaserDistanceTest.sTestPass narrowed to a byte, one after each distance step. The
            // launch for this test is 2097682.
            case 2097679:
                replyInfo.putByteArray("RESPONSE", Serializer.serialize((byte) LaserDistanceTest.sTestPass));
                break;
            case 2097680:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.LASER_DISTANCE_ONE_HUANDRED_MM";
                break;
            case 2097681:
                replyInfo.putByteArray("RESPONSE", Serializer.serialize((byte) LaserDistanceTest.sTestPass));
                break;
            case 2097682:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                action = "com.oplus.engineercamera.action.LaserDistanceTest";
                break;
            // Multi dark noise: launch at 2097684, 2097685 reads the capture-done flag, and
            // 2097686 fetches results through getDarkNoiseResult with only the context and no
            // camera id.
            case 2097684:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                action = "com.oplus.engineercamera.action.CameraMultiDarkNoise";
                break;
            case 2097685:
                replyInfo.putByteArray("RESPONSE", Serializer.serialize(CameraMultiDarkNoise.sCaptureDone));
                Logger.log(CameraAutoTestServer.TAG, "doCommand, multi dark noise capture done: " + CameraMultiDarkNoise.sCaptureDone);
                break;
            case 2097686:
                replyInfo.putByteArray("RESPONSE", Serializer.serialize(CameraMultiDarkNoise.getDarkNoiseResult(this.server.getApplicationContext())));
                break;
            // Triple calibration and verification launches pass literal camera types 8 and 11
            // rather than a lookup, so these values go out unchanged whatever cameras the device
            // reports.
            case 2097696:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = 8;
                action = "com.oplus.engineercamera.action.CameraTripleCalibration";
                break;
            case 2097697:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = 11;
                action = "com.oplus.engineercamera.action.CameraTripleCalibration";
                break;
            case 2097698:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = 11;
                action = "com.oplus.engineercamera.action.CameraTripleVerification";
                break;
            case 2097699:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = 8;
                action = "com.oplus.engineercamera.action.CameraTripleVerification";
                break;
            // 438 and 2097700 are two codes for one launch, with the literal camera type 2.
            case 438:
            case 2097700:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = 2;
                action = "com.oplus.engineercamera.action.CameraTripleVerificationTest";
                break;
            // Triple calibration and verification steps are broadcasts with no extras. The
            // numbering skips codes such as 421, 425, 429, 433, 437 and 441, which belong to the
            // exit group.
            case 417:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.TRIPLE_CALIBRATION_MAIN_WIDE_NEGATIVE_CAPTURE";
                break;
            case 418:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.TRIPLE_CALIBRATION_MAIN_WIDE_ZERO_CAPTURE";
                break;
            case 419:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.TRIPLE_CALIBRATION_MAIN_WIDE_POSITIVE_CAPTURE";
                break;
            case 420:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.TRIPLE_CALIBRATION_MAIN_WIDE_CALCULATION";
                break;
            case 423:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.TRIPLE_CALIBRATION_MAIN_TELE_FAR_CAPTURE";
                break;
            case 424:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.TRIPLE_CALIBRATION_MAIN_TELE_CALCULATION";
                break;
            case 426:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = 2;
                action = "com.oplus.engineercamera.action.CameraTripleCalibrationTest";
                break;
            case 427:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.TRIPLE_CALIBRATION_WIDE_NEAR_CAPTURE";
                break;
            case 428:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.TRIPLE_CALIBRATION_WIDE_NEAR_CALCULATION";
                break;
            case 431:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.TRIPLE_VERIFICATION_MAIN_TELE_FAR_CAPTURE";
                break;
            case 432:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.TRIPLE_VERIFICATION_MAIN_TELE_FAR_CALCULATION";
                break;
            case 435:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.TRIPLE_VERIFICATION_MAIN_TELE_NEAR_CAPTURE";
                break;
            case 436:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.TRIPLE_VERIFICATION_MAIN_TELE_NEAR_CALCULATION";
                break;
            case 439:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.TRIPLE_VERIFICATION_MAIN_WIDE_NEAR_CAPTURE";
                break;
            case 440:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.TRIPLE_VERIFICATION_WIDE_NEAR_CALCULATION";
                break;
            // 445 to 448 repeat the triple test launches with the literal types 8 and 11, under
            // the CameraTripleCalibrationTest and CameraTripleVerificationTest actions.
            case 445:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = 8;
                action = "com.oplus.engineercamera.action.CameraTripleCalibrationTest";
                break;
            case 446:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = 11;
                action = "com.oplus.engineercamera.action.CameraTripleCalibrationTest";
                break;
            case 447:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = 11;
                action = "com.oplus.engineercamera.action.CameraTripleVerificationTest";
                break;
            case 448:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = 8;
                action = "com.oplus.engineercamera.action.CameraTripleVerificationTest";
                break;
            // AE sync launches differ only in their literal camera type: 0 here, 2 at 450 and 6 at
            // 454. All of them report through CameraAeSyncTest.resultCode at 452.
            case 449:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = 0;
                action = "com.oplus.engineercamera.action.CameraAeSyncTest";
                break;
            case 450:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = 2;
                action = "com.oplus.engineercamera.action.CameraAeSyncTest";
                break;
            case 452:
                replyInfo.putByteArray("RESPONSE", Serializer.serialize(CameraAeSyncTest.resultCode));
                Logger.log(CameraAutoTestServer.TAG, "handleCommand, ae sync result response: " + CameraAeSyncTest.resultCode);
                break;
            case 454:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                cameraTypeExtraValue = 6;
                action = "com.oplus.engineercamera.action.CameraAeSyncTest";
                break;
            // 464 and 466 are two codes for the same flashlight launch, and 465 reads
            // CameraRearSingleFlashlightTest.lastResult.
            case 464:
            case 466:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                action = "com.oplus.engineercamera.action.CameraRearSingleFlashlightTest";
                break;
            case 465:
                replyInfo.putByteArray("RESPONSE", Serializer.serialize(CameraRearSingleFlashlightTest.lastResult));
                Logger.log(CameraAutoTestServer.TAG, "doCommand, rear single flashlight result: " + CameraRearSingleFlashlightTest.lastResult);
                break;
            // Laser focus: launch at 497, xtalk and offset calibration steps at 498 and 499, the
            // result at 500, then offset and xtalk verification steps at 501 and 502. 503 is in
            // the exit group.
            case 497:
                launchCameraDirectly = true;
                cameraModeExtraValue = 1;
                action = "com.oplus.engineercamera.action.CameraLaserFocusTest";
                break;
            case 498:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.LASER_FOCUS_CALIBRATION_XTALK";
                break;
            case 499:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.LASER_FOCUS_CALIBRATION_OFFSET";
                break;
            // The reply is CameraLaserFocusTest.defaultMode, serialized in that field's type, and
            // the log prints the same value.
            case 500:
                replyInfo.putByteArray("RESPONSE", Serializer.serialize(CameraLaserFocusTest.defaultMode));
                Logger.log(CameraAutoTestServer.TAG, "doCommand, laser focus test result: " + CameraLaserFocusTest.defaultMode);
                break;
            case 501:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.LASER_FOCUS_VERIFICATION_OFFSET";
                break;
            case 502:
                launchCameraDirectly = false;
                action = "com.oplus.engineercamera.action.LASER_FOCUS_VERIFICATION_XTALK";
                break;
            default:
                // unknown commands get no reply
                return;
        }
        // Dispatch runs after the switch, so each action takes exactly one path. If startActivity
        // or sendBroadcast throws, the method exits before SUCCESS and the callback loop, and the
        // client gets no reply.
        if (action != null) {
            // A new intent is built for each command, so no action, extra or flag carries over
            // from one command to the next.
            Intent intent = new Intent();
            if (launchCameraDirectly) {
                // When every permission is held, the intent is resolved by its action alone.
                // Otherwise it names the Camera activity explicitly and carries the action in the
                // mmi_action extra instead of as the intent action.
                if (CameraPermissionHelper.hasAllPermissions(this.server.getApplicationContext())) {
                    Logger.log(CameraAutoTestServer.TAG, "doCommand, have permissions, so start directly");
                    intent.setAction(action);
                } else {
                    // An explicit component in this app's package. In this branch the intent has
                    // no action set, so the mmi_action extra is the only place the requested
                    // action appears.
                    intent.setComponent(new ComponentName(this.server.getPackageName(), Camera.class.getName()));
                    intent.putExtra("mmi_action", action);
                }
                // Put after the permission branch, so every launched activity sees mmi_test true,
                // whichever path built the intent.
                intent.putExtra("mmi_test", true);
                // Intent.setFlags replaces every flag already on the intent.
                // Android requires NEW_TASK when an activity is
                // started from a context that is not an Activity, and otherwise throws. This call
                // must stay before the addFlags call below, or it would wipe the flag that call
                // adds.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // If the target activity is already in
                // the task, the activities above it are finished, so a repeated launch command
                // does not pile new copies on top. It uses addFlags so that it is ORed onto
                // NEW_TASK; swapping this line with the setFlags above would silently drop
                // CLEAR_TOP.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The int goes in as is. With the default -1, nothing is put, so a receiver finds
                // the extra missing rather than holding -1.
                if (-1 != cameraModeExtraValue) {
                    String str88 = CameraAutoTestServer.TAG;
                    StringBuilder rb63 = new StringBuilder();
                    rb63.append("doCommand, cameraModeExtraValue: ");
                    rb63.append(cameraModeExtraValue);
                    Logger.log(str88, rb63.toString());
                    intent.putExtra("camera_mode", cameraModeExtraValue);
                }
                // For example, case 2097696 puts camera_type 8, while case 3960 never sets it, so
                // the TOF activity gets no camera_type extra at all.
                if (-1 != cameraTypeExtraValue) {
                    String str89 = CameraAutoTestServer.TAG;
                    StringBuilder rb64 = new StringBuilder();
                    rb64.append("doCommand, cameraTypeExtraValue: ");
                    rb64.append(cameraTypeExtraValue);
                    Logger.log(str89, rb64.toString());
                    intent.putExtra("camera_type", cameraTypeExtraValue);
                }
                // Compares ordinals: a case that chose DISTANCE_FAR puts that ordinal here, and
                // the receiver gets a plain int rather than the enum.
                if (SfrFocusDistance.DISTANCE_INVALID.ordinal() != focusDistanceType) {
                    String str90 = CameraAutoTestServer.TAG;
                    StringBuilder rb65 = new StringBuilder();
                    rb65.append("doCommand, focusDistanceType: ");
                    rb65.append(focusDistanceType);
                    Logger.log(str90, rb65.toString());
                    intent.putExtra("focus_distance", focusDistanceType);
                }
                // Only 2097254 and 2097255 reach this line with a non-zero value, and in both
                // cases it is 1.
                if (zoomOrderValue != 0) {
                    String str91 = CameraAutoTestServer.TAG;
                    StringBuilder rb66 = new StringBuilder();
                    rb66.append("doCommand, zoomOrderValue: ");
                    rb66.append(zoomOrderValue);
                    Logger.log(str91, rb66.toString());
                    intent.putExtra("zoom_order", zoomOrderValue);
                }
                // If no activity matches the intent, Android throws ActivityNotFoundException
                // here, and the reply below is never sent.
                this.server.startActivity(intent);
            } else {
                // Broadcast path: setPackage confines delivery to receivers in this app, and the
                // intent carries only the action, with no extras and no flags.
                intent.setPackage(this.server.getPackageName());
                intent.setAction(action);
                // The second argument is a receiver permission, so only receivers that hold it get
                // the broadcast. sendBroadcast returns without waiting for them, so SUCCESS below
                // does not mean the step has run.
                this.server.sendBroadcast(intent, "oplus.permission.OPLUS_COMPONENT_SAFE");
            }
        }
        // Set for every code that reaches this point, including reads that return a failing value
        // and broadcasts that nobody received. It only means the code was recognised and
        // dispatched.
        replyInfo.putBoolean("SUCCESS", true);
        // Locks the callback list so that two commands handled at the same time cannot interleave
        // their beginBroadcast and finishBroadcast calls; a second begin before the matching
        // finish is not allowed.
        synchronized (this.server.callbackList) {
        // Snapshots how many callbacks are registered right now. A callback registered while this
        // loop runs is first reached by the next command's reply.
        int N = this.server.callbackList.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                // Every callback gets the same replyInfo. The call crosses into the client's
                // process and can fail with RemoteException, for example when that client has
                // died.
                this.server.callbackList.getBroadcastItem(i).onCommandResult(replyInfo);
            } catch (RemoteException e) {
                // A failing client is only logged, so the loop still reaches the remaining
                // callbacks and finishBroadcast.
                e.printStackTrace();
            }
        }
        // Must run after the loop to end the broadcast that beginBroadcast opened; without it, the
        // next command's beginBroadcast would fail.
        this.server.callbackList.finishBroadcast();
        }
    }

    /**
     * Adds a client that will receive every later reply. Replies are not stored, so a client that
     * registers after a command has run never sees that command's reply.
     */
    @Override
    public void registerCallback(AutoTestCallback callback) {
        // A null callback is skipped without any error, so it never enters the list that the reply
        // loop walks.
        if (callback != null) {
            // Goes into the same server.callbackList that handleCommand locks and walks, so the
            // new client is included starting with the next reply.
            this.server.callbackList.register(callback);
        }
    }
}
