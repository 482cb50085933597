/*
 * Robolectric tests that the factory builds each named filter chain in order, that every key the
 * controller offers gives the same chain and anything else gives a plain Filter, that a curve file
 * fills its table, and that the renderer runs a bitmap through a chain offscreen. describe turns a
 * whole chain into text, so two chains compare with one assertEquals.
 */
package filter;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixleto.jingzi.FilterController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import gpu.filter.CurveFilter;
import gpu.filter.Filter;
import gpu.filter.FilterGroup;
import gpu.filter.IntensityFilter;
import gpu.filter.SmoothSpeedupFilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FilterFactoryTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void namedChainsAreBuiltInOrderAndUnknownNamesGiveNull() {
        // This cast and the ones below fail with ClassCastException, not an assertion, if the
        // factory returns another type.
        FilterGroup weimei = (FilterGroup) FilterFactory.createFilter(context, "clweimei_smooth_speedup");
        List<Filter> steps = weimei.getFilters();
        assertEquals(3, steps.size());
        assertTrue(steps.get(0) instanceof SmoothSpeedupFilter);
        assertEquals(0.8f, ((IntensityFilter) steps.get(1)).getIntensity(), 0f);
        assertEquals("curves/live_weimei.dat", ((CurveFilter) steps.get(2)).getCurvePath());

        assertEquals("curves/qiu_se.dat", ((CurveFilter) FilterFactory.createFilter(context, "qiu_se")).getCurvePath());
        // Compares the exact class, so a subclass of Filter would fail here.
        assertSame(Filter.class, FilterFactory.createFilter(context, "original").getClass());
        assertNull(FilterFactory.createFilter(context, "no_such_filter"));
    }

    /** The chain's steps, by class and, for curves, the curve file. */
    private static String describe(Filter filter) {
        // Groups recurse and flatten in step order, each step followed by a space: a group of a
        // SmoothSpeedupFilter and a curve on curves/qiu_se.dat gives "SmoothSpeedupFilter
        // CurveFilter:curves/qiu_se.dat ".
        if (filter instanceof FilterGroup) {
            StringBuilder steps = new StringBuilder();
            for (Filter step : ((FilterGroup) filter).getFilters()) {
                steps.append(describe(step)).append(' ');
            }
            return steps.toString();
        }
        // No other field is included, so two IntensityFilters of different strength describe
        // alike, and the comparison below does not check intensities.
        return filter.getClass().getSimpleName()
                + (filter instanceof CurveFilter ? ":" + ((CurveFilter) filter).getCurvePath() : "");
    }

    @Test
    public void everyOfferedFilterIsTheChainTheFactoryNamesAndUnknownKeysGetTheOriginal() {
        for (String key : new String[]{"original", "clweimei_smooth_speedup", "clvivid_smooth_speedup",
                "clrixi_smooth_speedup", "qiu_se", "SmoothSpeedup", "cmeibai_smooth_speedup", "cqingxin_smooth_speedup"}) {
            assertEquals(key, describe(FilterFactory.createFilter(context, key)),
                    describe(FilterController.createFilter(context, key)));
        }
        // The factory gives null for an unknown name, but the controller falls back to the base
        // Filter, and does so for a null key too.
        assertSame(Filter.class, FilterController.createFilter(context, "lomopath").getClass());
        assertSame(Filter.class, FilterController.createFilter(context, null).getClass());
    }

    @Test
    public void curveFileLoadsIntoTheTableItDescribes() {
        CurveFilter curve = (CurveFilter) FilterFactory.createFilter(context, "qiu_se");
        int[][] table = curve.getTable();
        // Each checked entry is a point the qiu_se file should give: row 0 maps 0, 64, 128 and 255
        // to 10, 80, 150 and 255, so an entry read into the wrong row or index fails.
        assertEquals(10, table[0][0]);
        assertEquals(80, table[0][64]);
        assertEquals(150, table[0][128]);
        assertEquals(255, table[0][255]);
        assertEquals(100, table[2][128]);
        assertEquals(155, table[2][192]);
    }

    @Test
    public void bitmapRunsThroughTheFilterOffscreen() {
        // Only the 8 by 6 size is checked, not the pixels, so a blank source will do.
        FilterRenderer renderer = new FilterRenderer(context);
        renderer.setFilter(FilterFactory.createFilter(context, "clrixi_smooth_speedup"));
        Bitmap source = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        Bitmap result = renderer.processBitmap(source);
        assertEquals(8, result.getWidth());
        assertEquals(6, result.getHeight());
    }
}
