/*
 * Edge-keeping smoothing built from a shader template. smooth() writes one offsets[] assignment
 * per x, y pair and fills the count, those assignments and a final colour expression into SMOOTH;
 * subclasses pass their own offsets and expression to the protected constructor. Each offset is
 * scaled by the texelSize uniform set from the output size before every draw.
 */
package gpu.filter;

import android.content.Context;
import android.opengl.GLES20;

/**
 * Smoothing (beauty) filter: averages each pixel with its neighbours, weighting those of close
 * brightness, so that skin gets smooth while edges stay sharp.
 */
public class SmoothFilter extends Filter {
    static final String HEAD = ""
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform vec2 texelSize;\n"
            + "vec4 tap(vec2 offset) { return texture2D(inputImageTexture, textureCoordinate + offset * texelSize); }\n";
    /** Edge-keeping average over the offsets given as %s. */
    static final String SMOOTH = HEAD
            + "void main() {\n"
            + "    vec4 center = tap(vec2(0.0));\n"
            + "    vec3 sum = center.rgb;\n"
            + "    float total = 1.0;\n"
            + "    vec2 offsets[%d];\n"
            + "%s"
            + "    for (int i = 0; i < %d; i++) {\n"
            + "        vec3 c = tap(offsets[i]).rgb;\n"
            + "        float w = 1.0 - clamp(distance(c, center.rgb) * 4.0, 0.0, 1.0);\n"
            + "        sum += c * w;\n"
            + "        total += w;\n"
            + "    }\n"
            + "    vec3 smoothed = sum / total;\n"
            + "    gl_FragColor = vec4(%s, center.a);\n"
            + "}";

    /** The eight neighbours three pixels away. */
    static final float[] RING = {-3, -3, 0, -3, 3, -3, -3, 0, 3, 0, -3, 3, 0, 3, 3, 3};

    private int texelSizeLocation;

    public SmoothFilter(Context context) {
        this(smooth(RING, "smoothed"));
    }

    protected SmoothFilter(String fragmentShader) {
        super(VERTEX_SHADER, fragmentShader);
    }

    /** The smoothing shader over the given x y offsets (in pixels), ending in the colour expression. */
    static String smooth(float[] offsets, String result) {
        StringBuilder taps = new StringBuilder();
        for (int i = 0; i < offsets.length / 2; i++) {
            // append(float) writes values such as -3.0, which GLSL reads as float literals; an odd
            // trailing value is dropped by the halving.
            taps.append("    offsets[").append(i).append("] = vec2(")
                    .append(offsets[2 * i]).append(", ").append(offsets[2 * i + 1]).append(");\n");
        }
        int count = offsets.length / 2;
        // The arguments fill %d, %s, %d, %s in order: array size, assignments, loop bound, result.
        // A neighbour at colour distance 0.1 weighs 1 − 0.4 = 0.6, and one at 0.25 or more weighs
        // 0; the centre's fixed weight of 1 keeps total above zero.
        return String.format(SMOOTH, count, taps, count, result);
    }

    @Override
    protected void onInit() {
        texelSizeLocation = GLES20.glGetUniformLocation(program, "texelSize");
    }

    @Override
    protected void onDrawArraysPre() {
        // max(…, 1) avoids dividing by zero before a size is set; at 1080 wide, an x offset of 3
        // moves 3/1080 in texture space, which is three pixels.
        GLES20.glUniform2f(texelSizeLocation, 1f / Math.max(outputWidth, 1), 1f / Math.max(outputHeight, 1));
    }
}
