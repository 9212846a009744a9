package tangram.swing.component;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

/**
 * Picture component; its static helpers resize images.
 */
public class TngPicture extends JComponent {

	/**
	 * Resizes the image to fit into width x height, keeping its proportions.
	 * @param img image
	 * @param width maximal width
	 * @param height maximal height
	 * @return resized image
	 */
	public static BufferedImage resizeProportional(BufferedImage img, int width, int height) {
		return resize(img, width, height, true, false);
	}

	/**
	 * Resizes the image.
	 * @param img image
	 * @param width new width (maximal width when proportional)
	 * @param height new height (maximal height when proportional)
	 * @param proportional true keeps the proportions: the image fits into width x height
	 * @param onlyShrink true does not enlarge an image that is smaller than the size
	 * @return resized image; the image itself when its size does not change
	 */
	public static BufferedImage resize(BufferedImage img, int width, int height, boolean proportional, boolean onlyShrink) {
		int w = Math.max(width, 1);
		int h = Math.max(height, 1);
		int imgW = img.getWidth();
		int imgH = img.getHeight();
		if (proportional) {
			double scale = Math.min((double) w / imgW, (double) h / imgH);
			if (onlyShrink && scale > 1) {
				scale = 1;
			}
			w = Math.max((int) Math.round(imgW * scale), 1);
			h = Math.max((int) Math.round(imgH * scale), 1);
		} else if (onlyShrink) {
			w = Math.min(w, imgW);
			h = Math.min(h, imgH);
		}
		if (w == imgW && h == imgH) {
			return img;
		}
		BufferedImage ret = new BufferedImage(w, h, img.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		Graphics2D g = ret.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g.drawImage(img, 0, 0, w, h, null);
		g.dispose();
		return ret;
	}
}
