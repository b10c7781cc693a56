/*
 * Shows decoded RGBA video frames as one texture filling the GL view. onSurfaceCreated builds the
 * shader program and texture, onSurfaceChanged sets the viewport, and onDrawFrame fetches the
 * player's current frame, uploads it and draws a quad. Of all renderers, only the one whose
 * trackId equals the static renderingTrackId draws; the others just clear to black.
 */
package com.syrerix.video;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.syrerix.media.NaxPlayer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the last frame NaxPlayer decoded (RGBA) as a full-view texture, as long as this
 * renderer's track is the one being shown (renderingTrackId).
 */
public class NaxGLRender implements GLSurfaceView.Renderer {
    public static int renderingTrackId;

    private static final String VERTEX = "attribute vec4 pos; attribute vec2 uv; varying vec2 v;"
            + " void main() { gl_Position = pos; v = uv; }";
    private static final String FRAGMENT = "precision mediump float; varying vec2 v; uniform sampler2D tex;"
            + " void main() { gl_FragColor = texture2D(tex, v); }";
    /**
     * Four vertices of x, y, u, v, drawn as a strip that covers clip space −1..1; v is 1 at the
     * bottom, so the first row of the frame data shows at the top.
     */
    private static final float[] QUAD = {-1, -1, 0, 1, 1, -1, 1, 1, -1, 1, 0, 0, 1, 1, 1, 0};

    private final int trackId;
    private final FloatBuffer quad;
    private int program;
    private int texture;

    public NaxGLRender(int trackId) {
        this.trackId = trackId;
        // GL vertex arrays need a direct buffer in native byte order; the 16 floats take 64 bytes.
        quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        quad.put(QUAD).position(0);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX));
        GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT));
        GLES20.glLinkProgram(program);
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        texture = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // Linear filtering without mipmaps, together with edge clamping, keeps a texture whose
        // sides are not powers of two complete in GLES 2.0.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // The view is cleared before the checks, so a skipped frame shows black.
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        NaxVideoFrame frame = NaxPlayer.getInstance().getVideoFrame();
        byte[] data = frame.data;
        // The array must hold width × height × 4 bytes; a 640×480 frame needs 1,228,800.
        if (renderingTrackId != trackId || data == null || data.length < frame.width * frame.height * 4) {
            return;
        }
        GLES20.glUseProgram(program);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, frame.width, frame.height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(data));
        int pos = GLES20.glGetAttribLocation(program, "pos");
        int uv = GLES20.glGetAttribLocation(program, "uv");
        // Both attributes read one buffer with a 16-byte stride: pos starts at float 0 and uv at
        // float 2.
        quad.position(0);
        GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(pos);
        quad.position(2);
        GLES20.glVertexAttribPointer(uv, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(uv);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    private static int shader(int type, String source) {
        int id = GLES20.glCreateShader(type);
        GLES20.glShaderSource(id, source);
        GLES20.glCompileShader(id);
        return id;
    }
}
