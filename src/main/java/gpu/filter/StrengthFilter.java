/*
 * Scales each channel's distance from 0.5 by a strength fixed at construction, uploading it as a
 * uniform before every draw.
 */
package gpu.filter;

import android.opengl.GLES20;

/**
 * Contrast strength, fixed at construction: 1 leaves the picture, below 1 pulls it towards mid grey.
 */
public class StrengthFilter extends Filter {
    /**
     * With strength 0.5, 0.9 becomes 0.7 and 0.1 becomes 0.3; strength 0 turns every pixel into
     * 0.5 grey, and alpha is kept.
     */
    private static final String SHADER = ""
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform float strength;\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    gl_FragColor = vec4((color.rgb - 0.5) * strength + 0.5, color.a);\n"
            + "}";

    private final float strength;
    private int strengthLocation;

    public StrengthFilter(float strength) {
        super(VERTEX_SHADER, SHADER);
        this.strength = strength;
    }

    public float getStrength() {
        return strength;
    }

    @Override
    protected void onInit() {
        strengthLocation = GLES20.glGetUniformLocation(program, "strength");
    }

    @Override
    protected void onDrawArraysPre() {
        GLES20.glUniform1f(strengthLocation, strength);
    }
}
