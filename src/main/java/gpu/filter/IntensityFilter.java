/*
 * Saturation control: the fragment shader takes a luma grey of each pixel and mixes from that grey
 * toward the pixel's colour by the intensity uniform. The uniform's location is looked up in
 * onInit, and its value is uploaded before every draw.
 */
package gpu.filter;

import android.opengl.GLES20;

/**
 * Colour intensity (saturation): 0 gives grey, 1 leaves the colours, above 1 strengthens them.
 */
public class IntensityFilter extends Filter {
    /**
     * For intensity 2 and colour (0.8, 0.4, 0.2), grey is 0.4968 and mix gives 2·colour − grey =
     * (1.10, 0.30, −0.10), which the clamp turns into (1.0, 0.30, 0.0); alpha passes through
     * unchanged.
     */
    private static final String SHADER = ""
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform float intensity;\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    float grey = dot(color.rgb, vec3(0.299, 0.587, 0.114));\n"
            + "    gl_FragColor = vec4(clamp(mix(vec3(grey), color.rgb, intensity), 0.0, 1.0), color.a);\n"
            + "}";

    private float intensity = 1f;
    private int intensityLocation;

    public IntensityFilter() {
        super(VERTEX_SHADER, SHADER);
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public float getIntensity() {
        return intensity;
    }

    @Override
    protected void onInit() {
        intensityLocation = GLES20.glGetUniformLocation(program, "intensity");
    }

    @Override
    protected void onDrawArraysPre() {
        // Sent on every draw, so a setIntensity call shows on the next frame without rebuilding
        // the program.
        GLES20.glUniform1f(intensityLocation, intensity);
    }
}
