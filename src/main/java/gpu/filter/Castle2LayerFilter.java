/*
 * Per-channel minimum: a base of (0.8, 0.2) with a layer of (0.3, 0.6) gives (0.3, 0.2).
 */
package gpu.filter;

/**
 * Darken blend, the second of the two castle layers: keeps the darker of picture and layer.
 */
public class Castle2LayerFilter extends LayerFilter {

    public Castle2LayerFilter() {
        super("vec3 blend(vec3 base, vec3 layer) { return min(base, layer); }");
    }
}
