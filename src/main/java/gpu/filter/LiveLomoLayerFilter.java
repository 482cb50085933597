/*
 * Multiply blend: each channel is base times layer, so a white layer pixel leaves the picture and
 * a dark one darkens it.
 */
package gpu.filter;

/**
 * Multiply blend, for the lomo vignette layer: the layer only darkens.
 */
public class LiveLomoLayerFilter extends LayerFilter {

    public LiveLomoLayerFilter() {
        super("vec3 blend(vec3 base, vec3 layer) { return base * layer; }");
    }
}
