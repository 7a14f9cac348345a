/*
 * Each test starts a fresh process with CameraAutoTestServer bindable, binds MmiClient callbacks
 * and sends command numbers. It then checks the screens opened, the files written and the Bundle
 * replies kept in order. A second client shows that each registered callback receives its own copy
 * of every reply.
 */
package com.oplus.engineercamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.io.File;

import app.camera.CameraConstants;
import app.camera.CameraPermissionHelper;
import app.util2.CameraUtil;

import com.oplus.engineercamera.laserfocustest.CameraLaserFocusTest;
import com.oplus.engineercamera.mmi.CameraAutoTestServer;
import com.oplus.engineercamera.mmitest.CameraMmiTest;

/**
 * The MMI automation drives the screens through the command server: start commands open a
 * screen, broadcast commands step it, queries answer what it left.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MmiServerTest {
    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        Host.serveBinding(CameraAutoTestServer.class);
        // The field is static and newProcess does not reset it, so -1 marks "laser not opened yet"
        // for the wait in queryAnswersTheLaserVerdictAfterItsStep.
        CameraLaserFocusTest.defaultMode = -1;
    }

    @Test
    public void captureCommandsOpenTheScreenTakeAPictureAndCloseIt() throws Exception {
        // Without the permissions the command goes through the Camera trampoline.
        MmiClient client = MmiClient.bind();
        // Registered only to check that replies reach every callback.
        MmiClient second = MmiClient.bind();
        client.send(112, 0);
        Activity test = client.screens.get(0).get();
        assertTrue(test instanceof CameraMmiTest);
        assertTrue(test.getIntent().getBooleanExtra("mmi_test", false));
        // The capture command below needs a running preview.
        CameraPathTest.awaitPreview(((CameraMmiTest) test).mEngineerCameraManager);

        client.send(110, 0);
        // The expected name comes from CameraUtil.getPictureFileName with index 0 and "off", under
        // CameraConstants.rootPath.
        File picture = new File(CameraConstants.rootPath + CameraUtil.getPictureFileName(0, "off", ".jpg"));
        Host.waitFor(() -> picture.length() > 0);
        assertTrue(picture.length() > 0);
        client.send(111, 0);
        // send closes screens that are finishing, so after 111 the screen is destroyed.
        assertTrue(test.isDestroyed());

        assertEquals(3, client.replies.size());
        for (int i = 0; i < 3; i++) {
            Bundle reply = client.replies.get(i);
            assertEquals(new int[] {112, 110, 111}[i], reply.getInt("CMD_TYPE"));
            assertTrue(reply.getBoolean("SUCCESS"));
            assertFalse(reply.containsKey("RESPONSE"));
            // Every registered callback gets the same reply.
            assertEquals(reply.getInt("CMD_TYPE"), second.replies.get(i).getInt("CMD_TYPE"));
        }
        assertEquals(3, second.replies.size());
    }

    @Test
    public void queryAnswersTheLaserVerdictAfterItsStep() throws Exception {
        // With the permissions granted beforehand, the command does not go through the trampoline.
        shadowOf(Host.app()).grantPermissions(CameraPermissionHelper.requiredPermissions);
        MmiClient client = MmiClient.bind();
        client.send(497, 0);
        // The laser opens by itself once the preview runs.
        Host.waitFor(() -> CameraLaserFocusTest.defaultMode != -1);
        client.send(500, 0);
        // Reply 0 answers 497; reply 1 answers the query and carries its four bytes in RESPONSE.
        assertArrayEquals(new byte[] {0, 0, 0, 1}, client.replies.get(1).getByteArray("RESPONSE"));
    }

    @Test
    public void unknownCommandGetsNoReply() throws Exception {
        MmiClient client = MmiClient.bind();
        // The server does not handle 1, so no callback receives a reply.
        client.send(1, 0);
        assertTrue(client.replies.isEmpty());
    }
}
