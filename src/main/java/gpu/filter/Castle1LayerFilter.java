/*
 * Soft-light blend chosen by the layer: a layer below 0.5 darkens the base, otherwise the base is
 * lifted toward sqrt(base).
 */
package gpu.filter;

/**
 * Soft-light blend, the first of the two castle layers.
 */
public class Castle1LayerFilter extends LayerFilter {

    public Castle1LayerFilter() {
        super("vec3 blend(vec3 base, vec3 layer) { return mix(base - (1.0 - 2.0 * layer) * base * (1.0 - base), base + (2.0 * layer - 1.0) * (sqrt(base) - base), step(0.5, layer)); }");
    }
}
