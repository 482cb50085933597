/*
 * Base step of the GPU filter chain. init() compiles a vertex/fragment program. onDraw binds the
 * input texture to unit 0, feeds the strip quad and its texture coordinates, lets subclasses set
 * extra state through onDrawArraysPre, and draws four vertices. Subclasses supply the fragment
 * shader and use onInit for their own uniforms and textures; textureTarget lets the input be
 * something other than a 2D texture. All of these need the GL context current, and a destroyed
 * filter can draw again only after another init.
 */
package gpu.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * An OpenGL ES 2.0 filter step: draws an input texture through a shader program. This base
 * draws the picture unchanged; the other filters give their own fragment shader and uniforms.
 * init() and every draw run on the GL thread.
 */
public class Filter {
    public static final String VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}";
    public static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";

    /** Full-screen quad and its texture coordinates, as triangle strip. */
    public static final float[] CUBE = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * Coordinates follow strip order: bottom-left, bottom-right, top-left, top-right. v is 1 at
     * the bottom, so a bitmap texture, whose first row is at v = 0, is drawn with that row at the
     * top.
     */
    public static final float[] TEXTURE = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};
    /** Texture coordinates that draw a framebuffer's texture (its first row at the bottom) as it is. */
    public static final float[] TEXTURE_UPRIGHT = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    private final String vertexShader;
    private final String fragmentShader;
    protected int program;
    protected int positionLocation;
    protected int textureCoordinateLocation;
    protected int inputTextureLocation;
    protected int outputWidth;
    protected int outputHeight;
    private boolean initialized;

    public Filter() {
        this(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    public Filter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    public void init() {
        // Repeated calls do nothing until destroy, so a filter shared by several users can be
        // initialised by each of them.
        if (initialized) {
            return;
        }
        program = loadProgram(vertexShader, fragmentShader);
        positionLocation = GLES20.glGetAttribLocation(program, "position");
        textureCoordinateLocation = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        inputTextureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture");
        // onInit runs once the program and the common locations exist. initialized is set only
        // after onInit returns, so a subclass that throws leaves the filter uninitialised.
        onInit();
        initialized = true;
    }

    /** Looks up the filter's own uniforms and loads its textures, once the program exists. */
    protected void onInit() {
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void onOutputSizeChanged(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    /**
     * Subclasses that own GL objects delete them before calling this method.
     */
    public void destroy() {
        initialized = false;
        GLES20.glDeleteProgram(program);
    }

    /** Draws textureId into the bound framebuffer. */
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        GLES20.glUseProgram(program);
        if (!initialized) {
            return;
        }
        // glVertexAttribPointer reads from the buffer's current position, so both buffers are
        // rewound first; each vertex takes two floats.
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(textureCoordinateLocation, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(textureCoordinateLocation);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget(), textureId);
        GLES20.glUniform1i(inputTextureLocation, 0);
        // Extra uniforms and textures are set after the input is bound to unit 0 and before the
        // quad is drawn.
        onDrawArraysPre();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(textureCoordinateLocation);
        GLES20.glBindTexture(textureTarget(), 0);
    }

    /** The kind of texture the input is. */
    protected int textureTarget() {
        return GLES20.GL_TEXTURE_2D;
    }

    /** Sets the filter's uniforms and binds its extra textures before the quad is drawn. */
    protected void onDrawArraysPre() {
    }

    /**
     * GL reads vertex data from direct, native-order storage. At 4 bytes a float, CUBE's 8 floats
     * take 32 bytes; the buffer is rewound so readers start at the front.
     */
    public static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    public static int loadProgram(String vertexSource, String fragmentSource) {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        // The shaders stay alive while attached to the program, so deleting them here only marks
        // them to be freed along with it.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // A failed compile is only logged with the driver's info log; the shader id is still
        // returned and linked.
        if (status[0] == 0) {
            Log.e("Filter", "shader: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    /** Uploads a bitmap as a new linear, edge-clamped texture and returns its id. */
    public static int loadTexture(Bitmap bitmap) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        bindNewTexture(textures[0]);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        return textures[0];
    }

    /**
     * This package helper is shared by CurveFilter and FilterGroup. It sets linear sampling and
     * edge clamping; ES 2.0 needs clamping for texture sizes that are not powers of two.
     */
    static void bindNewTexture(int texture) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }
}
