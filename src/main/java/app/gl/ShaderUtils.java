/*
 * Turns GLSL source text into a linked GLES 3.0 program. loadFromAssets reads a shader file from
 * the app assets as UTF-8 text, loadShader compiles one shader stage, and createProgram compiles
 * both stages, then attaches and links them. Each failure path logs the reason or the driver's
 * info log, deletes the GL objects made so far, and returns 0, or null from loadFromAssets.
 * Callers therefore test the result for 0 or null, because no exception escapes.
 */
package app.gl;

import android.content.res.Resources;
import android.opengl.GLES30;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import app.log.Logger;

// ShaderUtils原理小结(参考)：
// Shader原理：任何3D的图形都是由三角形构成，每个三角形有三个顶点，知道三个顶点坐标即可知道三角形形状，而Shader是定制绘制
// 两个三角形的主要操作：顶点Shader定义顶点坐标(在OpenGL ES中所有的形状由点、线、三角形组成)、片元Shader定义每个点渐变颜色等信息（包括纹理和光），
// 最终融合成有各自颜色以及渐便效果的两个三角形，这些由图形处理器(GPU)完成。
public class ShaderUtils {

    /**
     * @brief 创建OpenGL Program
     * @param[in] vertexShader {顶点Shader文件内容}
     * @param[in] fragmentShader {片段Shader文件内容}
     * @note {createProgram}
     *      (1)调用{loadShader}加载Shader
     *      (2)获取Program并设置状态
     *      (3)执行其他链接后操作
     *      (4)返回Program
     */
    public static int createProgram(String vertexShader, String fragmentShader) {
        // The vertex stage is compiled first, and if it fails nothing else exists yet, so the
        // method returns 0 at once.
        int vID = loadShader(GLES30.GL_VERTEX_SHADER, vertexShader);
        if (vID == 0) {
            Logger.error("ShaderUtils", "createProgram, load vertex shader failed, so return");
            return 0;
        }

        int fID = loadShader(GLES30.GL_FRAGMENT_SHADER, fragmentShader);
        if (fID == 0) {
            Logger.error("ShaderUtils", "createProgram, load fragment shader failed, so return");
            // The vertex shader already compiled is deleted here so a failed fragment stage does
            // not leave a shader object behind.
            GLES30.glDeleteShader(vID);
            return 0;
        }

        int programID = GLES30.glCreateProgram();
        if (programID == 0) {
            Logger.error("ShaderUtils", "createProgram, create program failed, so return");
            GLES30.glDeleteShader(vID);
            GLES30.glDeleteShader(fID);
            return 0;
        }

        GLES30.glAttachShader(programID, vID);
        GLES30.glAttachShader(programID, fID);
        // Deleting after attaching only flags the shaders; GL frees them when the program is
        // deleted, so attach must come first.
        GLES30.glDeleteShader(vID);
        GLES30.glDeleteShader(fID);
        GLES30.glLinkProgram(programID);

        // The one-element array receives the link status at offset 0, and 0 there means GL_FALSE.
        int[] status = new int[1];
        GLES30.glGetProgramiv(programID, GLES30.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            // The info log is read before glDeleteProgram, because it cannot be read once the
            // program is gone.
            Logger.error("ShaderUtils", "createProgram, info log: " + GLES30.glGetProgramInfoLog(programID));
            GLES30.glDeleteProgram(programID);
            programID = 0;
        }

        return programID;
    }

    /**
     * @brief 加载Shader
     * @param[in] type {Shader类型}
     * @param[in] source {Shader字符串形式内容}
     * @note {loadShader}
     *      (1)请求创建Shader
     *      (2)加载Shader并编译
     *      (3)检查编译状态是否成功
     */
    public static int loadShader(int type, String source) {
        Logger.debug("ShaderUtils", "loadShader, type: " + type + ", source: " + source);
        int shaderID = GLES30.glCreateShader(type);
        if (shaderID == 0) {
            Logger.error("ShaderUtils", "loadShader, create shared failed, so return");
            return 0;
        }

        GLES30.glShaderSource(shaderID, source);
        GLES30.glCompileShader(shaderID);

        int[] status = new int[1];
        GLES30.glGetShaderiv(shaderID, GLES30.GL_COMPILE_STATUS, status, 0);
        // A compile status of 0 means the source failed to compile, and the log holds the driver's
        // error text.
        if (status[0] == 0) {
            Logger.error("ShaderUtils", "loadShader, info log: " + GLES30.glGetShaderInfoLog(shaderID));
            GLES30.glDeleteShader(shaderID);
            shaderID = 0;
        }
        return shaderID;
    }

    public static String loadFromAssets(String fileName, Resources r) {
        String result = null;
        InputStream in = null;
        try {
            in = r.getAssets().open(fileName);
            // The buffer is sized from available() and filled by a single read call.
            int ch = in.available();
            byte[] buff = new byte[ch];
            // 将InputStream的内容读取到byte[]字节数组中
            int readLeng = in.read(buff);
            // An empty asset gives a zero-length buffer, so read returns 0 and the method logs and
            // returns null.
            if (readLeng > 0) { //读取长度大于0则转为字符串
                result = new String(buff, StandardCharsets.UTF_8.toString());
            } else {
                Logger.error("ShaderUtils", "loadFromAssets, loadFromAssets len <= 0, error");
            }
        } catch (IOException e) {
            Logger.error("ShaderUtils", "loadFromAssets, e: " + e.toString());
        } finally {
            // in stays null if open throws, and otherwise the stream is closed on both success and
            // IOException.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

}
