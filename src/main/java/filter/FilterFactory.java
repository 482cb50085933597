/*
 * Maps a filter name to a newly built filter, or a chain of filters, from the gpu.filter classes,
 * and returns null when no name matches. createFilter tests the name against each known string in
 * turn. For most names it builds a FilterGroup from a curve filter, optional intensity or strength
 * filters and optional texture layers, each made by a small private helper that sets context, path
 * and alpha. Names such as clvivid_smooth and clvivid_smooth_speedup repeat the clvivid chain with
 * a SmoothFilter or SmoothSpeedupFilter placed first. No state is kept between calls, so every
 * non-null result is a new set of objects.
 */
package filter;

import android.content.Context;

import java.util.LinkedList;
import java.util.List;

import gpu.filter.CurveFilter;
import gpu.filter.Filter;
import gpu.filter.FilterGroup;
import gpu.filter.SkinSmoothFilter;
import gpu.filter.SmoothFilter;
import gpu.filter.SmoothSpeedupFilter;
import gpu.filter.LouguangLayerFilter;
import gpu.filter.LayerFilter;
import gpu.filter.LiveLomoLayerFilter;
import gpu.filter.BlendLayerFilter;
import gpu.filter.Castle1LayerFilter;
import gpu.filter.OilPaintingFilter;
import gpu.filter.Castle2LayerFilter;
import gpu.filter.IntensityFilter;
import gpu.filter.StrengthFilter;

/**
 * Stateless: it has only static methods and no fields, so callers use FilterFactory.createFilter
 * directly and never need an instance.
 */
public class FilterFactory {

	// Builds the filter chain for the given filter name; returns null for unknown names.
	public static Filter createFilter(Context context , String name) {
		// Names are compared with name.equals, so matching is exact and case-sensitive, a null
		// name throws NullPointerException here, and the first branch whose string matches wins;
		// "original" yields a plain Filter instance.
		if (name.equals("original")) {
			return new Filter();
		} else if (name.equals("lomopath")) {
			// The early chains pass a LinkedList to the FilterGroup constructor, while later
			// branches use the no-argument constructor and addFilter; in both styles the filters
			// are handed over in the order they appear here.
			CurveFilter filter1 = createCurveFilter(context,"curves/lomo_path.dat");
			BlendLayerFilter filter2 = createBlendLayer(context,"layers/lomo_path",1.0f);
			
			List<Filter> filterList = new LinkedList<Filter>();
			filterList.add(filter1);
			filterList.add(filter2);
			
			return new FilterGroup(filterList);
		} else if (name.equals("qiu_se")) {
			// A single curve filter is returned directly, not wrapped in a FilterGroup.
			return createCurveFilter(context,"curves/qiu_se.dat");
		} else if (name.equals("hei_bai")) {
			// Intensity is 0f here, against 0.5f for hui_yi and lakepath and 0.65f for liu_nian;
			// these four intensity, curve and blend-layer chains differ only in that value and in
			// their curve and layer paths.
			IntensityFilter filter1  = createIntensityFilter(0f);
			CurveFilter filter2 = createCurveFilter(context,"curves/hei_bai.dat");
			BlendLayerFilter filter3 = createBlendLayer(context,"layers/hei_bai",1.0f);
			
			List<Filter> filterList = new LinkedList<Filter>();
			filterList.add(filter1);
			filterList.add(filter2);
			filterList.add(filter3);
			
			return new FilterGroup(filterList);
		} else if (name.equals("hui_yi")) {
			IntensityFilter filter1  = createIntensityFilter(0.5f);
			CurveFilter filter2 = createCurveFilter(context,"curves/hui_yi.dat");
			BlendLayerFilter filter3 = createBlendLayer(context,"layers/hui_yi",1.0f);
			
			List<Filter> filterList = new LinkedList<Filter>();
			filterList.add(filter1);
			filterList.add(filter2);
			filterList.add(filter3);
			
			return new FilterGroup(filterList);			
		} else if (name.equals("fu_gu")) {
			// Same shape as the chains above but without the intensity step, using the
			// camera_fu_gu curve and layer.
			CurveFilter filter2 = createCurveFilter(context,"curves/camera_fu_gu.dat");
			BlendLayerFilter filter3 = createBlendLayer(context,"layers/camera_fu_gu",1.0f);
			
			List<Filter> filterList = new LinkedList<Filter>();
			filterList.add(filter2);
			filterList.add(filter3);
			
			return new FilterGroup(filterList);						
		} else if (name.equals("liu_nian")) {
			IntensityFilter filter1  = createIntensityFilter(0.65f);
			CurveFilter filter2 = createCurveFilter(context,"curves/camera_liu_nian.dat");
			BlendLayerFilter filter3 = createBlendLayer(context,"layers/camera_liu_nian",1.0f);
			
			List<Filter> filterList = new LinkedList<Filter>();
			filterList.add(filter1);
			filterList.add(filter2);
			filterList.add(filter3);
			
			return new FilterGroup(filterList);
		} else if (name.equals("louguang2")) {
			CurveFilter filter1 = createCurveFilter(context,"curves/louguang2.dat");
			// The only branch that uses the Louguang layer helper instead of the blend layer
			// helper, at full alpha 1.0f.
			LouguangLayerFilter filter2 = createLouguangLayer(context,"layers/louguang2",1.0f);
			
			List<Filter> filterList = new LinkedList<Filter>();
			filterList.add(filter1);
			filterList.add(filter2);
			
			return new FilterGroup(filterList);
		} else if (name.equals("dianapath")) {
			CurveFilter filter1 = createCurveFilter(context,"curves/diana_path.dat");
			BlendLayerFilter filter2 = createBlendLayer(context,"layers/diana_path",1.0f);
			
			List<Filter> filterList = new LinkedList<Filter>();
			filterList.add(filter1);
			filterList.add(filter2);
			
			return new FilterGroup(filterList);
		} else if (name.equals("lakepath")) {
			IntensityFilter filter1  = createIntensityFilter(0.5f);
			CurveFilter filter2 = createCurveFilter(context,"curves/lake_path.dat");
			BlendLayerFilter filter3 = createBlendLayer(context,"layers/lake_path",1.0f);
			
			List<Filter> filterList = new LinkedList<Filter>();
			filterList.add(filter1);
			filterList.add(filter2);
			filterList.add(filter3);
			
			return new FilterGroup(filterList);
		} else if (name.equals("gu_bao")) {
			// Five steps: strength 0.5, the Castle curve, strength 0.75, then the Castle1 and
			// Castle2 layers at alpha 1; this is the only branch using StrengthFilter or the
			// Castle layers.
			StrengthFilter filter1 = createStrengthFilter(.5f);
			CurveFilter filter3 = createCurveFilter(context,"curves/Castle.dat");
			StrengthFilter filter4 = createStrengthFilter(.75f);
			Castle1LayerFilter castle1 = createCastle1Layer(context,"layers/Castle1",1f);
			Castle2LayerFilter castle2 = createCastle2Layer(context,"layers/Castle2",1f);
			
			List<Filter> filterList = new LinkedList<Filter>();
			filterList.add(filter1);
			filterList.add(filter3);
			filterList.add(filter4);
			filterList.add(castle1);
			filterList.add(castle2);
			return new FilterGroup(filterList);
		} else if (name.equals("SmoothSpeedup")) {
			// SmoothSpeedupFilter on its own, constructed with the context; the smoothing filters
			// are built directly, not through a helper.
			Filter filter = new SmoothSpeedupFilter(context);
			return filter;
		}else if(name.equals("justsmooth")){
			//均匀磨皮
			Filter filter = new SmoothFilter(context);
			return filter;
		}else if(name.equals("skinbeeps_smooth")){
			//皮肤磨皮效果
			Filter filter = new SkinSmoothFilter(context);
			return filter;
		}else if (name.equals("clfugu_smooth")) {
			// Smoothing comes first, then the same curve and blend layer as clfugu, so
			// clfugu_smooth yields SmoothFilter, the live_fugu curve and the live_fugu layer at
			// alpha 1.0.
			FilterGroup filterList = new FilterGroup();
			filterList.addFilter(new SmoothFilter(context));
			filterList.addFilter(createCurveFilter(context, "curves/live_fugu.dat"));
			filterList.addFilter(createBlendLayer(context, "layers/live_fugu", 1.0f));
			return filterList;
		} else if (name.equals("ctianmei_smooth")) {
			FilterGroup filterList = new FilterGroup();
			filterList.addFilter(new SmoothFilter(context));
			filterList.addFilter(createIntensityFilter(0.8f));
			filterList.addFilter(createCurveFilter(context, "curves/camera_tianmei.dat"));
			// The tianmei layer uses alpha 0.1f in ctianmei, ctianmei_smooth and
			// ctianmei_smooth_speedup, against 1.0f for every other blend layer built in this
			// method.
			filterList.addFilter(createBlendLayer(context, "layers/camera_tianmei", 0.1f));
			return filterList;
		} else if (name.equals("clvivid_smooth")) {
			Filter smoothFilter = new SmoothFilter(context);
			// 1.2f is the only intensity above 1 passed to createIntensityFilter; all three vivid
			// variants use it.
			IntensityFilter filter1 = createIntensityFilter(1.2f);
			CurveFilter filter2 = createCurveFilter(context, "curves/live_vivid.dat");

			FilterGroup filterList = new FilterGroup();
			filterList.addFilter(smoothFilter);
			filterList.addFilter(filter1);
			filterList.addFilter(filter2);

			return filterList;
		} else if (name.equals("cllomo_smooth")) {
		    FilterGroup filterList = new FilterGroup();
		    filterList.addFilter(new SmoothFilter(context));
		    filterList.addFilter(createIntensityFilter(0.9f));
		    filterList.addFilter(createCurveFilter(context, "curves/live_lomo.dat"));
		    // The live lomo layer has its own helper and alpha 0.4f, the same value the cllomo and
		    // cllomo_smooth_speedup branches use.
		    filterList.addFilter(createLiveLomoLayer(context, "layers/live_lomo", 0.4f));
		    return filterList;
		} else if (name.equals("clrixi_smooth")) {
			Filter smoothFilter = new SmoothFilter(context);
			IntensityFilter filter1 = createIntensityFilter(0.8f);
			CurveFilter filter2 = createCurveFilter(context, "curves/live_rixi.dat");

			FilterGroup filterList = new FilterGroup();
			filterList.addFilter(smoothFilter);
			filterList.addFilter(filter1);
			filterList.addFilter(filter2);

			return filterList;
		} else if (name.equals("clweimei_smooth")) {
			Filter smoothFilter = new SmoothFilter(context);
			IntensityFilter filter1 = createIntensityFilter(0.8f);
			CurveFilter filter2 = createCurveFilter(context, "curves/live_weimei.dat");

			FilterGroup filterList = new FilterGroup();
			filterList.addFilter(smoothFilter);
			filterList.addFilter(filter1);
			filterList.addFilter(filter2);

			return filterList;
		} else if (name.equals("cmeibai_smooth")) {
			Filter smoothFilter = new SmoothFilter(context);
			IntensityFilter filter1 = createIntensityFilter(0.85f);
			CurveFilter filter2 = createCurveFilter(context, "curves/camera_meibai.dat");

			FilterGroup filterList = new FilterGroup();
			filterList.addFilter(smoothFilter);
			filterList.addFilter(filter1);
			filterList.addFilter(filter2);

			return filterList;
		} else if (name.equals("cqingxin_smooth")) {
			FilterGroup filterList = new FilterGroup();
			filterList.addFilter(new SmoothFilter(context));
			filterList.addFilter(createCurveFilter(context, "curves/camera_qingxin.dat"));
			return filterList;
		} else if (name.equals("SmoothSpeedup")) {
			Filter filter = new SmoothSpeedupFilter(context);
			return filter;
		} else if (name.equals("clfugu_smooth_speedup")) {
			// The speedup variants mirror the _smooth branches one for one, with
			// SmoothSpeedupFilter in place of SmoothFilter at the head of the group; a change to
			// one base chain needs matching edits in all three variants.
			Filter smoothFilter = new SmoothSpeedupFilter(context);
			CurveFilter filter1 = createCurveFilter(context, "curves/live_fugu.dat");
			BlendLayerFilter filter2 = createBlendLayer(context, "layers/live_fugu", 1.0f);

			FilterGroup filterList = new FilterGroup();
			filterList.addFilter(smoothFilter);
			filterList.addFilter(filter1);
			filterList.addFilter(filter2);

			return filterList;
		} else if (name.equals("ctianmei_smooth_speedup")) {
			Filter smoothFilter = new SmoothSpeedupFilter(context);
			IntensityFilter filter1 = createIntensityFilter(0.8f);
			CurveFilter filter2 = createCurveFilter(context, "curves/camera_tianmei.dat");
			// Declared as LayerFilter although the helper returns BlendLayerFilter; this compiles
			// because BlendLayerFilter is a LayerFilter, and addFilter takes it the same way as
			// the other entries.
			LayerFilter filter3 = createBlendLayer(context, "layers/camera_tianmei", 0.1f);

			FilterGroup filterList = new FilterGroup();
			filterList.addFilter(smoothFilter);
			filterList.addFilter(filter1);
			filterList.addFilter(filter2);
			filterList.addFilter(filter3);

			return filterList;
		} else if (name.equals("clvivid_smooth_speedup")) {
			Filter smoothFilter = new SmoothSpeedupFilter(context);
			IntensityFilter filter1 = createIntensityFilter(1.2f);
			CurveFilter filter2 = createCurveFilter(context, "curves/live_vivid.dat");

			FilterGroup filterList = new FilterGroup();
			filterList.addFilter(smoothFilter);
			filterList.addFilter(filter1);
			filterList.addFilter(filter2);

			return filterList;
		} else if (name.equals("cllomo_smooth_speedup")) {
			Filter smoothFilter = new SmoothSpeedupFilter(context);
			IntensityFilter filter1 = createIntensityFilter(0.9f);
			CurveFilter filter2 = createCurveFilter(context, "curves/live_lomo.dat");
			LiveLomoLayerFilter filter5 = createLiveLomoLayer(context, "layers/live_lomo", 0.4f);

			FilterGroup filterList = new FilterGroup();
			filterList.addFilter(smoothFilter);
			filterList.addFilter(filter1);
			filterList.addFilter(filter2);
			filterList.addFilter(filter5);

			return filterList;
		} else if (name.equals("clrixi_smooth_speedup")) {
			Filter smoothSpeedupFilter = new SmoothSpeedupFilter(context);
			IntensityFilter filter1 = createIntensityFilter(0.8f);
			CurveFilter filter2 = createCurveFilter(context, "curves/live_rixi.dat");

			FilterGroup filterList = new FilterGroup();
			filterList.addFilter(smoothSpeedupFilter);
			filterList.addFilter(filter1);
			filterList.addFilter(filter2);

			return filterList;
		} else if (name.equals("clweimei_smooth_speedup")) {
			Filter smoothFilter = new SmoothSpeedupFilter(context);
			IntensityFilter filter1 = createIntensityFilter(0.8f);
			CurveFilter filter2 = createCurveFilter(context, "curves/live_weimei.dat");

			FilterGroup filterList = new FilterGroup();
			filterList.addFilter(smoothFilter);
			filterList.addFilter(filter1);
			filterList.addFilter(filter2);

			return filterList;
		} else if (name.equals("cmeibai_smooth_speedup")) {
			Filter smoothFilter = new SmoothSpeedupFilter(context);
			IntensityFilter filter1 = createIntensityFilter(0.85f);
			CurveFilter filter2 = createCurveFilter(context, "curves/camera_meibai.dat");

			FilterGroup filterList = new FilterGroup();
			filterList.addFilter(smoothFilter);
			filterList.addFilter(filter1);
			filterList.addFilter(filter2);

			return filterList;
		} else if (name.equals("cqingxin_smooth_speedup")) {
			Filter smoothFilter = new SmoothSpeedupFilter(context);
			CurveFilter filter2 = createCurveFilter(context, "curves/camera_qingxin.dat");
			FilterGroup filterList = new FilterGroup();
			filterList.addFilter(smoothFilter);
			filterList.addFilter(filter2);
			return filterList;
		} else if (name.equals("clfugu")) {
			// The base versions without smoothing start here; each matches its _smooth branch
			// minus the leading SmoothFilter, for example clfugu gives only the live_fugu curve
			// and the live_fugu layer at alpha 1.0.
			Filter filter1 = createCurveFilter(context, "curves/live_fugu.dat");
			BlendLayerFilter filter2 = createBlendLayer(context, "layers/live_fugu", 1.0f);

			FilterGroup filterList = new FilterGroup();
			filterList.addFilter(filter1);
			filterList.addFilter(filter2);
			return filterList;
			
		} else if (name.equals("ctianmei")) {
			IntensityFilter filter1 = createIntensityFilter(0.8f);
			CurveFilter filter2 = createCurveFilter(context, "curves/camera_tianmei.dat");
			BlendLayerFilter filter3 = createBlendLayer(context, "layers/camera_tianmei", 0.1f);

			FilterGroup filterList = new FilterGroup();
			filterList.addFilter(filter1);
			filterList.addFilter(filter2);
			filterList.addFilter(filter3);

			return filterList;
		} else if (name.equals("clvivid")) {
			IntensityFilter filter1 = createIntensityFilter(1.2f);
			CurveFilter filter2 = createCurveFilter(context, "curves/live_vivid.dat");
			
			FilterGroup filterList = new FilterGroup();
			filterList.addFilter(filter1);
			filterList.addFilter(filter2);
			return filterList;
			
		} else if (name.equals("cllomo")) {
			IntensityFilter filter1 = createIntensityFilter(0.9f);
			CurveFilter filter2 = createCurveFilter(context, "curves/live_lomo.dat");
			LiveLomoLayerFilter filter5 = createLiveLomoLayer(context, "layers/live_lomo", 0.4f);
			
			FilterGroup filterList = new FilterGroup();
			filterList.addFilter(filter1);
			filterList.addFilter(filter2);
			filterList.addFilter(filter5);

			return filterList;
		} else if (name.equals("clrixi")) {			
			IntensityFilter filter1 = createIntensityFilter(0.8f);
			CurveFilter filter2 = createCurveFilter(context, "curves/live_rixi.dat");
			FilterGroup filterList = new FilterGroup();
			filterList.addFilter(filter1);
			filterList.addFilter(filter2);
			return filterList;
		} else if (name.equals("clweimei")) {
			IntensityFilter filter1 = createIntensityFilter(0.8f);
			CurveFilter filter2 = createCurveFilter(context, "curves/live_weimei.dat");
			FilterGroup filterList = new FilterGroup();
			filterList.addFilter(filter1);
			filterList.addFilter(filter2);
			return filterList;
			
		} else if (name.equals("cmeibai")) {
			IntensityFilter filter1 = createIntensityFilter(0.85f);
			CurveFilter filter2 = createCurveFilter(context, "curves/camera_meibai.dat");
			FilterGroup filterList = new FilterGroup();
			filterList.addFilter(filter1);
			filterList.addFilter(filter2);
			return filterList;
			
		} else if (name.equals("cqingxin")) {
			// A group holding just one curve filter, unlike qiu_se, which returns its curve filter
			// unwrapped.
			CurveFilter filter2 = createCurveFilter(context, "curves/camera_qingxin.dat");
			FilterGroup filterList = new FilterGroup();
			filterList.addFilter(filter2);
			return filterList;
		} else if (name.equals("OilPainting")) {
			// OilPaintingFilter is built with no context and no settings, unlike the smoothing
			// filters, which take the context in their constructors.
			return new OilPaintingFilter();
		}

		// Reached for any name that no branch matches, so callers must check for null before using
		// the result.
		return null;
	}

	/**
	 * Calls setContext, while the layer helpers call initContext; the path is passed on unchanged
	 * in relative form, such as curves/lomo_path.dat.
	 */
	private static CurveFilter createCurveFilter(Context context, String config) {
		CurveFilter filter = new CurveFilter();
		filter.setContext(context);
		filter.setCurvePath(config);
		return filter;
	}

	/**
	 * All five layer helpers follow one sequence (construct, initContext, setAlpha, setLayerPath)
	 * and differ only in the class they create, so a new layer type can follow the same pattern.
	 */
	private static LiveLomoLayerFilter createLiveLomoLayer(Context context, String layer, float alpha) {
		LiveLomoLayerFilter filter = new LiveLomoLayerFilter();
		filter.initContext(context);
		filter.setAlpha(alpha);
		filter.setLayerPath(layer);
		return filter;
	}

	/**
	 * Returns the concrete type so createFilter can keep typed locals; layer paths carry no file
	 * extension, unlike the .dat curve paths.
	 */
	private static BlendLayerFilter createBlendLayer(Context context, String layer, float alpha) {
		BlendLayerFilter filter = new BlendLayerFilter();
		filter.initContext(context);
		filter.setAlpha(alpha);
		filter.setLayerPath(layer);
		return filter;
	}
	
	/**
	 * Used only by the louguang2 branch.
	 */
	private static LouguangLayerFilter createLouguangLayer(Context context, String layer, float alpha) {
		LouguangLayerFilter filter = new LouguangLayerFilter();
		filter.initContext(context);
		filter.setAlpha(alpha);
		filter.setLayerPath(layer);
		return filter;
	}
	
	/**
	 * Used only by gu_bao, with layers/Castle1 at alpha 1f.
	 */
	private static Castle1LayerFilter createCastle1Layer(Context context, String layer, float alpha) {
		Castle1LayerFilter filter = new Castle1LayerFilter();
		filter.initContext(context);
		filter.setAlpha(alpha);
		filter.setLayerPath(layer);
		return filter;
	}
	
	/**
	 * Used only by gu_bao, with layers/Castle2 at alpha 1f, added after the Castle1 layer.
	 */
	private static Castle2LayerFilter createCastle2Layer(Context context, String layer, float alpha) {
		Castle2LayerFilter filter = new Castle2LayerFilter();
		filter.initContext(context);
		filter.setAlpha(alpha);
		filter.setLayerPath(layer);
		return filter;
	}

	/**
	 * Strength goes through the constructor, while intensity is set on a default-constructed
	 * IntensityFilter; the values passed are 0.5f and 0.75f.
	 */
	private static StrengthFilter createStrengthFilter(float str) {

		return new StrengthFilter(str);
	}

	/**
	 * Values passed range from 0f for hei_bai to 1.2f for the vivid chains, and no clamping is
	 * done here.
	 */
	private static IntensityFilter createIntensityFilter(float intensity) {
		IntensityFilter filter = new IntensityFilter();
		filter.setIntensity(intensity);
		return filter;
	}
}
