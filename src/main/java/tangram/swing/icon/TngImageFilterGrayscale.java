package tangram.swing.icon;

import java.awt.image.RGBImageFilter;

/**
 * Image filter to shades of grey; alpha is kept.
 */
public class TngImageFilterGrayscale extends RGBImageFilter {

	public TngImageFilterGrayscale() {
		canFilterIndexColorModel = true;
	}

	@Override
	public int filterRGB(int x, int y, int rgb) {
		int gray = TngImageFilterGrayscale.luminance(rgb);
		return (rgb & 0xff000000) | (gray << 16) | (gray << 8) | gray;
	}

	/**
	 * Luminance of a pixel, 0 - 255.
	 * @param rgb pixel in the default RGB model
	 * @return luminance
	 */
	static int luminance(int rgb) {
		int r = (rgb >> 16) & 0xff;
		int g = (rgb >> 8) & 0xff;
		int b = rgb & 0xff;
		return (r * 30 + g * 59 + b * 11) / 100;
	}
}
