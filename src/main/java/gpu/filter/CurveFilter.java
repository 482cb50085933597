/*
 * Reads three 256-entry tone tables from an asset file and applies them on the GPU. onInit packs
 * the tables into a 256×1 RGBA texture, and the shader uses each channel value as the x coordinate
 * into it, taking back that channel's own component. setContext must come before setCurvePath,
 * which reads the file at once, and setCurvePath must come before init, since onInit reads the
 * table.
 */
package gpu.filter;

import android.content.Context;
import android.opengl.GLES20;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;

/**
 * Tone curve: maps each of red, green and blue through its own 256-entry table, read from a curve
 * file in the assets. The file has one line a channel, "R", "G" or "B" followed by x y control
 * points (0..255, x rising); the table joins them with straight lines.
 */
public class CurveFilter extends Filter {
    private static final String SHADER = ""
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D curveTexture;\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    gl_FragColor = vec4(texture2D(curveTexture, vec2(color.r, 0.5)).r,\n"
            + "                        texture2D(curveTexture, vec2(color.g, 0.5)).g,\n"
            + "                        texture2D(curveTexture, vec2(color.b, 0.5)).b, color.a);\n"
            + "}";

    private Context context;
    private String curvePath;
    private int[][] table;
    private int curveTexture;
    private int curveTextureLocation;

    public CurveFilter() {
        super(VERTEX_SHADER, SHADER);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setCurvePath(String curvePath) {
        this.curvePath = curvePath;
        try {
            // Any I/O failure, including a missing asset, surfaces as an IllegalArgumentException
            // naming the path.
            table = readCurves(new BufferedReader(new InputStreamReader(context.getAssets().open(curvePath), "UTF-8")));
        } catch (IOException e) {
            throw new IllegalArgumentException("curve file " + curvePath, e);
        }
    }

    public String getCurvePath() {
        return curvePath;
    }

    /** The red, green and blue tables, 256 values each. */
    public int[][] getTable() {
        return table;
    }

    static int[][] readCurves(BufferedReader reader) throws IOException {
        // Every channel starts as the identity, so a channel missing from the file is left
        // unchanged.
        int[][] curves = new int[3][];
        for (int c = 0; c < 3; c++) {
            curves[c] = line(256);
        }
        String line;
        while ((line = reader.readLine()) != null) {
            String[] parts = line.trim().split("\\s+");
            int channel = "RGB".indexOf(parts[0]);
            // indexOf of an empty string is 0, so without this check a blank line would count as
            // red; lines starting with any other token are skipped.
            if (parts[0].isEmpty() || channel < 0) {
                continue;
            }
            int[] curve = curves[channel];
            // Each step joins one point to the next. For "R 0 0 128 64 255 255", the first step
            // fills x 0..128 along the line to (128, 64), so x 64 gets 32; the second fills x
            // 128..255 from 64 up to 255. An x outside 0..255 indexes past the table and throws.
            for (int i = 3; i + 1 < parts.length; i += 2) {
                int x0 = Integer.parseInt(parts[i - 2]), y0 = Integer.parseInt(parts[i - 1]);
                int x1 = Integer.parseInt(parts[i]), y1 = Integer.parseInt(parts[i + 1]);
                for (int x = x0; x <= x1; x++) {
                    curve[x] = Math.round(y0 + (y1 - y0) * (x - x0) / (float) (x1 - x0));
                }
            }
        }
        reader.close();
        return curves;
    }

    private static int[] line(int size) {
        int[] identity = new int[size];
        for (int i = 0; i < size; i++) {
            identity[i] = i;
        }
        return identity;
    }

    @Override
    protected void onInit() {
        curveTextureLocation = GLES20.glGetUniformLocation(program, "curveTexture");
        // Texel i holds the red, green and blue table values at i, with full alpha. The byte cast
        // keeps the bit pattern, so GL reads 200 back as unsigned 200.
        ByteBuffer pixels = ByteBuffer.allocateDirect(256 * 4);
        for (int i = 0; i < 256; i++) {
            pixels.put((byte) table[0][i]).put((byte) table[1][i]).put((byte) table[2][i]).put((byte) 255);
        }
        pixels.position(0);
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        curveTexture = textures[0];
        bindNewTexture(curveTexture);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, 256, 1, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
    }

    @Override
    protected void onDrawArraysPre() {
        // The table goes on unit 1 because Filter.onDraw binds the picture to unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, curveTexture);
        GLES20.glUniform1i(curveTextureLocation, 1);
    }

    @Override
    public void destroy() {
        // The table texture is deleted along with the program; onInit builds it again on the next
        // init.
        GLES20.glDeleteTextures(1, new int[]{curveTexture}, 0);
        super.destroy();
    }
}
