/*
 * Screen blend, 1 − (1 − base)(1 − layer): base 0.5 under layer 0.5 gives 0.75, and a black layer
 * leaves the picture.
 */
package gpu.filter;

/**
 * Screen blend, for light-leak layers: the layer only brightens.
 */
public class LouguangLayerFilter extends LayerFilter {

    public LouguangLayerFilter() {
        super("vec3 blend(vec3 base, vec3 layer) { return 1.0 - (1.0 - base) * (1.0 - layer); }");
    }
}
