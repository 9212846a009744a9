package tangram.swing.icon;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

import tangram.library.Nat;
import tangram.library.TngUtilities;

/**
 * Icons of the application, loaded from the classpath under one icon root.
 */
public final class TngIcon {

	/** Koreň ikon na classpath. */
	private static final String ROOT = "/tangram/swing/icon/images/";

	/** Already loaded icons (a missing one is kept as null). */
	private static final Map<String, ImageIcon> icons = new HashMap<String, ImageIcon>();

	private TngIcon() {
	}

	/**
	 * Returns the icon of the path relative to the icon root, e.g. "toolbar/edit_roles.png".
	 * @param path relative path of the image
	 * @return icon, or null when the image does not exist
	 */
	public static synchronized ImageIcon getIcon(String path) {
		if (path == null) {
			return null;
		}
		if (icons.containsKey(path)) {
			return icons.get(path);
		}
		ImageIcon icon = null;
		URL url = TngIcon.class.getResource(ROOT + path);
		if (url != null) {
			icon = new ImageIcon(url);
		} else {
			TngUtilities.errorLog(Nat.nox("Ikona %1 neexistuje", path));
		}
		icons.put(path, icon);
		return icon;
	}
}
