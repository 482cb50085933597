/*
 * Blends a bitmap from the app's assets over the input picture. The shader template takes a GLSL
 * blend(base, layer) function in place of %s, and main mixes the input colour toward that blend by
 * alpha times the layer pixel's own alpha, keeping the input's alpha. initContext and setLayerPath
 * must come before onInit, which decodes the PNG once and uploads it as a texture; each draw binds
 * it again, and destroy frees it.
 */
package gpu.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import java.io.IOException;
import java.io.InputStream;

/**
 * Lays an image from the assets (layer path plus ".png") over the picture, mixed in by alpha.
 * This base lays it on plainly (normal blend); the subclasses give other blend modes through
 * blend(base, layer).
 */
public class LayerFilter extends Filter {
    /**
     * With alpha 0.5 and a layer pixel of alpha 0.8 the weight is 0.4, so the output is 0.6 of the
     * input plus 0.4 of the blend; a fully transparent layer pixel leaves the input as it is.
     */
    private static final String SHADER = ""
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D layerTexture;\n"
            + "uniform float alpha;\n"
            + "%s\n"
            + "void main() {\n"
            + "    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec4 layer = texture2D(layerTexture, textureCoordinate);\n"
            + "    gl_FragColor = vec4(mix(base.rgb, blend(base.rgb, layer.rgb), alpha * layer.a), base.a);\n"
            + "}";
    static final String NORMAL = "vec3 blend(vec3 base, vec3 layer) { return layer; }";

    private Context context;
    private float alpha = 1f;
    private String layerPath;
    private int layerTexture = -1;
    private int layerTextureLocation;
    private int alphaLocation;

    public LayerFilter() {
        this(NORMAL);
    }

    protected LayerFilter(String blendFunction) {
        super(VERTEX_SHADER, String.format(SHADER, blendFunction));
    }

    public void initContext(Context context) {
        this.context = context;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setLayerPath(String layerPath) {
        this.layerPath = layerPath;
    }

    public String getLayerPath() {
        return layerPath;
    }

    @Override
    protected void onInit() {
        layerTextureLocation = GLES20.glGetUniformLocation(program, "layerTexture");
        alphaLocation = GLES20.glGetUniformLocation(program, "alpha");
        // The path is read only here, so a later setLayerPath changes nothing until the filter is
        // initialised again; a missing asset ends in an IllegalStateException naming the path.
        try (InputStream in = context.getAssets().open(layerPath + ".png")) {
            Bitmap layer = BitmapFactory.decodeStream(in);
            layerTexture = loadTexture(layer);
            layer.recycle();
        } catch (IOException e) {
            throw new IllegalStateException("layer " + layerPath, e);
        }
    }

    @Override
    protected void onDrawArraysPre() {
        // The layer sits on texture unit 1 and the sampler uniform is pointed at 1 to match, apart
        // from the input image's sampler.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, layerTexture);
        GLES20.glUniform1i(layerTextureLocation, 1);
        GLES20.glUniform1f(alphaLocation, alpha);
    }

    @Override
    public void destroy() {
        GLES20.glDeleteTextures(1, new int[]{layerTexture}, 0);
        super.destroy();
    }
}
