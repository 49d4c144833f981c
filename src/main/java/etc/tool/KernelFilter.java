/*
 * Applies a 3x3 convolution to a Bitmap. A KernelFilter holds the weights, filled through
 * setKernel or fillKernel, plus a divisor and an offset, and the static applyFilter reads them to
 * build a new bitmap. Each output pixel keeps the centre pixel's alpha. Its red, green and blue
 * are each the weighted neighbourhood sum divided by divisor plus offset, truncated to int and
 * clamped to 0..255.
 */
package etc.tool;

import android.graphics.Bitmap;
import android.graphics.Color;

public class KernelFilter {
	public double kernel[][];
	public static final int KERNEL_SIZE = 3;
	public double divisor = 1, offset = 1;

	/**
	 * applyFilter, setKernel and fillKernel index only rows and columns 0..2, so size must be at
	 * least 3; any entries beyond that are never read.
	 */
	public KernelFilter(int size) {
		kernel = new double[size][size];
	}

	public static Bitmap applyFilter(Bitmap bmp, KernelFilter kf) {
		int height = bmp.getHeight();
		int width = bmp.getWidth();
		int a;
		double r, g, b;
		int color, color2;
		int[][] colorCache = new int[KernelFilter.KERNEL_SIZE][KernelFilter.KERNEL_SIZE];
		int v;

		Bitmap destination = Bitmap.createBitmap(width, height, bmp.getConfig());
		// x and y are the top-left corner of each 3x3 window, and the result is written to the
		// centre (x + 1, y + 1). The outermost rows and columns of destination are therefore never
		// written and keep createBitmap's initial transparent pixels. A bitmap under 3 pixels wide
		// or high gets no filtered pixels.
		for (int y = 0; y < height - 2; y++) {
			for (int x = 0; x < width - 2; x++) {

				// fill colorCache with input bitmap colors
				for (int y2 = 0; y2 < KernelFilter.KERNEL_SIZE; y2++) {
					for (int x2 = 0; x2 < KernelFilter.KERNEL_SIZE; x2++) {
						color = bmp.getPixel(x + x2, y + y2);
						colorCache[y2][x2] = color;
					}
				}

				// apply kernel to the 3x3 neighbourhood
				color2 = colorCache[1][1];
				a = Color.alpha(color2);
				r = g = b = 0;
				for (int y2 = 0; y2 < KernelFilter.KERNEL_SIZE; y2++) { 
					for (int x2 = 0; x2 < KernelFilter.KERNEL_SIZE; x2++) {
						r += Color.red(colorCache[y2][x2]) * kf.kernel[y2][x2];
						g += Color.green(colorCache[y2][x2]) * kf.kernel[y2][x2];
						b += Color.blue(colorCache[y2][x2]) * kf.kernel[y2][x2];
					}
				}

				// With fillKernel(1), divisor 9 and offset 0, nine pixels whose red is 90 give 810
				// / 9 + 0 = 90; with the default offset of 1 the result is 91.
				v = (int) (r / kf.divisor + kf.offset);
				if (v < 0)
					r = 0;
				else if (v > 255)
					r = 255;
				else
					r = v;

				v = (int) (g / kf.divisor + kf.offset);
				if (v < 0)
					g = 0;
				else if (v > 255)
					g = 255;
				else
					g = v;

				v = (int) (b / kf.divisor + kf.offset);
				if (v < 0)
					b = 0;
				else if (v > 255)
					b = 255;
				else
					b = v;

				destination.setPixel(x + 1, y + 1, Color.argb(a, (int) r, (int) g, (int) b));
			}
		}
		return destination;
	}

	// copies the given values into the whole kernel
	public void setKernel(double[][] key) {
		// key must be at least 3x3, and only its top-left 3x3 block is copied.
		for (int y = 0; y < KernelFilter.KERNEL_SIZE; y++) {
			for (int x = 0; x < KernelFilter.KERNEL_SIZE; x++) {
				kernel[y][x] = key[y][x];
			}
		}
	}

	// sets every value of the filter to the given value
	public void fillKernel(double val) {
		for (int y = 0; y < KernelFilter.KERNEL_SIZE; y++) {
			for (int x = 0; x < KernelFilter.KERNEL_SIZE; x++) {
				kernel[y][x] = val;
			}
		}
	}
}
