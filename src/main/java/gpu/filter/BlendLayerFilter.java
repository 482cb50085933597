/*
 * Overlay blend: a base below 0.5 is multiplied (2·0.25·0.5 = 0.25); a base above 0.5 is screened
 * toward white.
 */
package gpu.filter;

/**
 * Overlay blend: darkens the darks and lightens the lights of the picture by the layer.
 */
public class BlendLayerFilter extends LayerFilter {

    public BlendLayerFilter() {
        super("vec3 blend(vec3 base, vec3 layer) { return mix(2.0 * base * layer, 1.0 - 2.0 * (1.0 - base) * (1.0 - layer), step(0.5, base)); }");
    }
}
