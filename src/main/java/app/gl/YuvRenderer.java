package app.gl;

import android.content.Context;
import android.opengl.GLES30;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.log.Logger;

/**
 * Draws planar YUV 4:2:0 frames on a GLSurfaceView. A caller passes updateFrame one packed array
 * with Y, then U, then V, which it splits into three plane arrays wrapped in ByteBuffers. On the
 * GL thread, onDrawFrame uploads each plane as a single-channel texture on units 0 to 2 and draws
 * a full-screen quad as two triangles. initGl runs from onSurfaceCreated, builds the program from
 * two asset shaders, creates the three textures and fills the vertex buffer. Until the first
 * updateFrame, onDrawFrame logs and draws nothing.
 */
public class YuvRenderer implements GLSurfaceView.Renderer {

    private Context context = null;
    private int program = 0; // OpenGL使用多个着色器程序的时候，每次切换着色器程序，使用glUseProgram()方法
    /**
     * Three GL texture names: index 0 holds the Y plane, 1 holds U and 2 holds V.
     */
    private int[] textures = null;

    /**
     * Size of the last frame given to updateFrame; the Y texture uses it and the chroma textures
     * use half of each.
     */
    private int width = 0;
    private int height = 0;

    private byte[] yData = null;
    private byte[] uData = null;
    private byte[] vData = null;

    /**
     * These wrap the plane arrays and stay null until the first updateFrame, which onDrawFrame
     * checks before drawing.
     */
    private ByteBuffer yBuffer = null;
    private ByteBuffer uBuffer = null;
    private ByteBuffer vBuffer = null;

    /**
     * Six vertices of five floats each, x, y, z, u and v, interleaved.
     */
    protected FloatBuffer vertexBuffer = null;

    public YuvRenderer(Context context) {
        this.context = context;
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        initGl();
    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height) {
        // The quad spans -1 to 1 on both axes, so each frame is stretched to fill the whole
        // viewport.
        GLES30.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl10) {
        if ((yBuffer == null) || (uBuffer == null) || (vBuffer == null)) {
            Logger.error("YUVRenderer", "onDrawFrame, buffer is null, so return");
            return;
        }
        // 清除颜色缓冲
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);
        GLES30.glUseProgram(program);

        // y
        GLES30.glActiveTexture(GL10.GL_TEXTURE0);
        GLES30.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
        // Each frame is uploaded again at the current size; GL_LUMINANCE stores one byte per
        // texel.
        GLES30.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GLES30.GL_LUMINANCE, width, height,
                0, GLES30.GL_LUMINANCE, GLES30.GL_UNSIGNED_BYTE, yBuffer);
        // Each sampler uniform is set to its texture unit index, 0 for Y here, then 1 for U and 2
        // for V.
        GLES30.glUniform1i(GLES30.glGetUniformLocation(program, "sampler_y"), 0);
        // u
        GLES30.glActiveTexture(GL10.GL_TEXTURE1);
        GLES30.glBindTexture(GL10.GL_TEXTURE_2D, textures[1]);
        // Chroma planes are half size in each dimension, e.g. 640x480 gives 320x240, or 76800
        // bytes, matching width * height / 4.
        GLES30.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GLES30.GL_LUMINANCE,
                width / 2, height / 2,
                0, GLES30.GL_LUMINANCE, GLES30.GL_UNSIGNED_BYTE, uBuffer);
        GLES30.glUniform1i(GLES30.glGetUniformLocation(program, "sampler_u"), 1);
        // v
        GLES30.glActiveTexture(GL10.GL_TEXTURE2);
        GLES30.glBindTexture(GL10.GL_TEXTURE_2D, textures[2]);
        GLES30.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GLES30.GL_LUMINANCE,
                width / 2, height / 2,
                0, GLES30.GL_LUMINANCE, GLES30.GL_UNSIGNED_BYTE, vBuffer);
        GLES30.glUniform1i(GLES30.glGetUniformLocation(program, "sampler_v"), 2);

        // vertex
        vertexBuffer.position(0);
        int vertex_pos = GLES30.glGetAttribLocation(program, "v_Position");
        GLES30.glVertexAttribPointer(vertex_pos, 3, GL10.GL_FLOAT, false,
                5 * 4, vertexBuffer);
        GLES30.glEnableVertexAttribArray(vertex_pos);
        // coord
        vertexBuffer.position(3);
        int texture_pos = GLES30.glGetAttribLocation(program, "v_TextureCoord");
        GLES30.glVertexAttribPointer(texture_pos, 2, GL10.GL_FLOAT, false,
                5 * 4, vertexBuffer);
        GLES30.glEnableVertexAttribArray(texture_pos);
        // draw
        GLES30.glDrawArrays(GLES30.GL_TRIANGLES, 0, 6);
    }

    private void initGl() {
        String vertexSource = ShaderUtils.loadFromAssets("opengl/vertex.vsh", context.getResources());
        String fragmentSource = ShaderUtils.loadFromAssets("opengl/fragment.fsh", context.getResources());
        program = ShaderUtils.createProgram(vertexSource, fragmentSource);
        textures = new int[3];
        GLES30.glGenTextures(textures.length, textures, 0);

        for (int i = 0; i < textures.length; i++) {
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textures[i]);
            GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D,
                    GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_REPEAT);
            GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D,
                    GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_REPEAT);
            GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D,
                    GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR);
            GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D,
                    GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);
        }

        // 5 floats * 6 vertices * 4 bytes = 120 bytes, direct and in native order, as GL reads it
        // in place.
        ByteBuffer vbb = ByteBuffer.allocateDirect(5 * 6 * 4);
        vbb.order(ByteOrder.nativeOrder());
        vertexBuffer = vbb.asFloatBuffer();
        // Texture v is 0 at y = 1, so the first image row, at the start of each plane, lands at
        // the top of the screen.
        float[] vertexData = {   //x, y, z, u, v
             1.0f,  1.0f, 0.0f, 1.0f, 0.0f,
             1.0f, -1.0f, 0.0f, 1.0f, 1.0f,
            -1.0f, -1.0f, 0.0f, 0.0f, 1.0f,
             1.0f,  1.0f, 0.0f, 1.0f, 0.0f,
            -1.0f, -1.0f, 0.0f, 0.0f, 1.0f,
            -1.0f,  1.0f, 0.0f, 0.0f, 0.0f,
        };
        // put leaves the position at 30, which is why onDrawFrame resets the position before each
        // attribute setup.
        vertexBuffer.put(vertexData);
    }

    public void updateFrame(byte[] data, int width, int height) {
        // Plane arrays are sized again whenever the frame size changes. data must hold
        // width * height * 3 / 2 bytes in Y, U, V order, e.g. 640x480 needs 460800.
        if (yData == null || yData.length != width * height) {
            yData = new byte[width * height];
        }
        if (uData == null || uData.length != width * height / 4) {
            uData = new byte[width * height / 4];
        }
        if (vData == null || vData.length != width * height / 4) {
            vData = new byte[width * height / 4];
        }
        // Planes start at offsets 0, w*h and w*h*5/4, e.g. for 640x480 at 0, 307200 and 384000.
        System.arraycopy(data, 0, yData, 0, yData.length);
        System.arraycopy(data, yData.length, uData, 0, uData.length);
        System.arraycopy(data, yData.length + uData.length, vData, 0, vData.length);

        if (yBuffer != null) {
            yBuffer.clear();
        }
        // wrap shares yData without copying, so the buffer sees the bytes just copied in.
        yBuffer = ByteBuffer.wrap(yData);

        if (uBuffer != null) {
            uBuffer.clear();
        }
        uBuffer = ByteBuffer.wrap(uData);

        if (vBuffer != null) {
            vBuffer.clear();
        }
        vBuffer = ByteBuffer.wrap(vData);

        // The size fields are set last, after all three buffers hold the new frame.
        this.width = width;
        this.height = height;
    }
}
