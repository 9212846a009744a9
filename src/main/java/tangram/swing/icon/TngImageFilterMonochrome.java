package tangram.swing.icon;

import java.awt.Color;
import java.awt.image.RGBImageFilter;

/**
 * Image filter to shades of one colour: white becomes the base colour, black stays black;
 * alpha is kept.
 */
public class TngImageFilterMonochrome extends RGBImageFilter {

	private final Color base;

	/**
	 * @param base colour of the shades
	 */
	public TngImageFilterMonochrome(Color base) {
		this.base = base;
		canFilterIndexColorModel = true;
	}

	@Override
	public int filterRGB(int x, int y, int rgb) {
		int l = TngImageFilterGrayscale.luminance(rgb);
		int r = base.getRed() * l / 255;
		int g = base.getGreen() * l / 255;
		int b = base.getBlue() * l / 255;
		return (rgb & 0xff000000) | (r << 16) | (g << 8) | b;
	}
}
