/*
 * Turns a FilterType into a ready GPUImage filter. createFilterForType either builds a filter
 * directly, reads the lookup bitmap from res/raw, or passes the curve tables and three levels to
 * look, which chains them into one group. points scales each curve table to the 0-1 range. A
 * FilterAdjuster wraps whichever filter came back and changes only the one setting that filter
 * type has.
 */
package jp.co.cyberagent.android.gpuimage.a;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

import com.solrezo.wallpapers.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/**
 * The app's filter set on GPUImage's filters: the filter types the filter screen and the page
 * preview offer, a factory for them, and an adjuster that maps a 0-100 value onto a filter's main
 * setting. The Instagram-style looks (I_*) are tone curves with saturation, contrast and, for some,
 * a vignette; AMATORKA is a lookup table read from res/raw.
 */
public class GPUImageFilterTools {

	/**
	 * values() returns the types in this declaration order. Each type except ORIGINAL has its own
	 * case below.
	 */
	public enum FilterType {
		ORIGINAL, I_BRANNAN, I_HEFE, LOOKUP_AMATORKA, I_LOMO, I_XPROII, I_HUDSON, I_AMARO, SHARPEN, TONE_CURVE,
		VIGNETTE, I_SUTRO, I_EARLYBIRD, I_NASHVILLE, I_SIERRA, I_WALDEN, I_VALENCIA, I_RISE, I_1977, MONOCHROME,
		GRAYSCALE
	}

	/**
	 * Returns a new filter for the type; ORIGINAL is the pass-through GPUImageFilter. Curves are
	 * x,y pairs on 0-255 for all channels, then red, green and blue; null leaves a channel straight.
	 */
	public static GPUImageFilter createFilterForType(Context context, FilterType type) {
		// ORIGINAL has no case, so it is the only type that reaches default and gets the plain
		// pass-through filter.
		switch (type) {
		case I_BRANNAN:
			return look(0.8f, 1.25f, false, new int[] { 0, 0, 64, 50, 192, 210, 255, 255 },
					new int[] { 0, 20, 128, 145, 255, 255 }, null, new int[] { 0, 20, 255, 225 });
		case I_HEFE:
			return look(1.15f, 1.2f, true, new int[] { 0, 0, 64, 48, 192, 215, 255, 255 },
					new int[] { 0, 0, 128, 150, 255, 255 }, null, new int[] { 0, 0, 128, 110, 255, 235 });
		// The lookup filter takes its colour table as a bitmap, so the raw resource is decoded
		// once and handed to the filter.
		case LOOKUP_AMATORKA:
			GPUImageLookupFilter amatorka = new GPUImageLookupFilter();
			InputStream lookup = context.getResources().openRawResource(R.raw.lookup_amatorka);
			// The finally closes the stream even when decoding throws; a failed close is ignored
			// because the bitmap has already been read.
			try {
				amatorka.setBitmap(BitmapFactory.decodeStream(lookup));
			} finally {
				try {
					lookup.close();
				} catch (IOException ignored) {
				}
			}
			return amatorka;
		case I_LOMO:
			// Only the combined curve is set here, so the red, green and blue channels stay
			// straight.
			return look(1.3f, 1.3f, true, new int[] { 0, 0, 64, 40, 192, 220, 255, 255 }, null, null, null);
		case I_XPROII:
			return look(1.1f, 1.1f, true, null, new int[] { 0, 0, 64, 40, 192, 225, 255, 255 },
					new int[] { 0, 0, 64, 45, 192, 220, 255, 255 }, new int[] { 0, 40, 255, 210 });
		case I_HUDSON:
			return look(0.9f, 1.1f, true, new int[] { 0, 10, 128, 150, 255, 255 },
					new int[] { 0, 0, 128, 120, 255, 240 }, null, new int[] { 0, 30, 128, 150, 255, 255 });
		case I_AMARO:
			return look(1.0f, 0.95f, true, new int[] { 0, 30, 128, 155, 255, 255 }, null, null,
					new int[] { 0, 40, 255, 245 });
		case SHARPEN:
			// The fixed 2.0 is only a starting value; FilterAdjuster.adjust later replaces it with
			// a value in -4..4.
			GPUImageSharpenFilter sharpen = new GPUImageSharpenFilter();
			sharpen.setSharpness(2.0f);
			return sharpen;
		case TONE_CURVE:
			GPUImageToneCurveFilter toneCurve = new GPUImageToneCurveFilter();
			// This is a single combined curve with no saturation, contrast or vignette, unlike the
			// I_* looks built by look().
			toneCurve.setRgbCompositeControlPoints(points(new int[] { 0, 0, 64, 45, 192, 215, 255, 255 }));
			return toneCurve;
		case VIGNETTE:
			// The arguments are centre, colour, start and end: a black vignette centred on the
			// image that starts at 0.3 and is full at 0.75. It is tighter than the 0.4-0.9
			// vignette that look() adds.
			return new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[] { 0.0f, 0.0f, 0.0f }, 0.3f, 0.75f);
		case I_SUTRO:
			return look(0.6f, 1.15f, true, new int[] { 0, 0, 128, 110, 255, 230 },
					new int[] { 0, 10, 255, 255 }, new int[] { 0, 0, 255, 225 }, new int[] { 0, 15, 255, 235 });
		case I_EARLYBIRD:
			return look(0.7f, 1.0f, true, new int[] { 0, 25, 128, 140, 255, 240 },
					new int[] { 0, 20, 128, 150, 255, 255 }, null, new int[] { 0, 0, 128, 105, 255, 200 });
		case I_NASHVILLE:
			return look(1.0f, 1.0f, false, null, new int[] { 0, 30, 128, 150, 255, 255 },
					new int[] { 0, 10, 128, 125, 255, 240 }, new int[] { 0, 60, 128, 130, 255, 215 });
		case I_SIERRA:
			return look(0.75f, 0.9f, true, new int[] { 0, 30, 128, 140, 255, 235 },
					new int[] { 0, 10, 255, 255 }, null, new int[] { 0, 0, 255, 230 });
		case I_WALDEN:
			return look(0.85f, 1.0f, false, new int[] { 0, 20, 128, 145, 255, 255 },
					new int[] { 0, 10, 255, 255 }, new int[] { 0, 10, 255, 255 }, new int[] { 0, 70, 255, 200 });
		case I_VALENCIA:
			return look(0.9f, 1.05f, false, new int[] { 0, 25, 128, 140, 255, 250 },
					new int[] { 0, 20, 128, 145, 255, 255 }, null, new int[] { 0, 10, 255, 230 });
		case I_RISE:
			return look(0.9f, 0.95f, true, new int[] { 0, 30, 128, 150, 255, 255 },
					new int[] { 0, 15, 255, 255 }, new int[] { 0, 5, 255, 250 }, new int[] { 0, 0, 255, 235 });
		case I_1977:
			return look(0.85f, 0.95f, false, new int[] { 0, 30, 128, 140, 255, 240 },
					new int[] { 0, 50, 128, 160, 255, 255 }, null, new int[] { 0, 20, 255, 240 });
		case MONOCHROME:
			// The arguments are intensity 1.0 and an RGBA tint colour. FilterAdjuster can lower
			// the intensity later.
			return new GPUImageMonochromeFilter(1.0f, new float[] { 0.6f, 0.45f, 0.3f, 1.0f });
		case GRAYSCALE:
			return new GPUImageGrayscaleFilter();
		default:
			return new GPUImageFilter();
		}
	}

	/**
	 * Builds one group that applies the curves first, then saturation, then contrast, and then the
	 * optional vignette last, so the edges are darkened after the colours are graded. A null table
	 * leaves that channel's curve at the tone-curve filter's default.
	 */
	private static GPUImageFilter look(float saturation, float contrast, boolean vignette, int[] rgb, int[] red,
			int[] green, int[] blue) {
		GPUImageToneCurveFilter curves = new GPUImageToneCurveFilter();
		if (rgb != null) {
			curves.setRgbCompositeControlPoints(points(rgb));
		}
		if (red != null) {
			curves.setRedControlPoints(points(red));
		}
		if (green != null) {
			curves.setGreenControlPoints(points(green));
		}
		if (blue != null) {
			curves.setBlueControlPoints(points(blue));
		}
		// GPUImageFilterGroup runs its filters in list order, so the order of the adds below is
		// the order of the passes.
		List<GPUImageFilter> filters = new ArrayList<GPUImageFilter>();
		filters.add(curves);
		filters.add(new GPUImageSaturationFilter(saturation));
		filters.add(new GPUImageContrastFilter(contrast));
		if (vignette) {
			filters.add(new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[] { 0.0f, 0.0f, 0.0f }, 0.4f,
					0.9f));
		}
		return new GPUImageFilterGroup(filters);
	}

	/**
	 * Pairs up the values and scales both coordinates from 0-255 to 0-1. For example, 64,50
	 * becomes (0.251, 0.196). An odd trailing value is dropped by the halving.
	 */
	private static PointF[] points(int[] xy) {
		PointF[] points = new PointF[xy.length / 2];
		for (int i = 0; i < points.length; i++) {
			points[i] = new PointF(xy[2 * i] / 255.0f, xy[2 * i + 1] / 255.0f);
		}
		return points;
	}

	/**
	 * Maps a 0-100 value onto the main setting of the filter it was made for. Filters without one,
	 * such as the I_* groups and GRAYSCALE, are left as they are.
	 */
	public static class FilterAdjuster {
		/**
		 * This is the instance created by the factory, so an adjustment shows on the filter that
		 * is already in use.
		 */
		private final GPUImageFilter filter;

		public FilterAdjuster(GPUImageFilter filter) {
			this.filter = filter;
		}

		/**
		 * Only the four filter classes below react. A tone-curve filter or a plain pass-through
		 * filter also falls through unchanged. Sharpness maps 0, 50 and 100 to -4, 0 and 4; the
		 * other three settings use percent/100, so 75 gives 0.75.
		 */
		public void adjust(int percent) {
			if (filter instanceof GPUImageSharpenFilter) {
				((GPUImageSharpenFilter) filter).setSharpness(-4.0f + 8.0f * percent / 100.0f);
			} else if (filter instanceof GPUImageVignetteFilter) {
				((GPUImageVignetteFilter) filter).setVignetteStart(percent / 100.0f);
			} else if (filter instanceof GPUImageMonochromeFilter) {
				((GPUImageMonochromeFilter) filter).setIntensity(percent / 100.0f);
			} else if (filter instanceof GPUImageLookupFilter) {
				((GPUImageLookupFilter) filter).setIntensity(percent / 100.0f);
			}
		}
	}
}
