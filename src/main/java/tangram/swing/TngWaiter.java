package tangram.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Window;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * Wait cursor for long operations. Calls are paired in try/finally:
 * <pre>TngWaiter.start(this); try { ... } finally { TngWaiter.stop(this); }</pre>
 * The cursor is set on the window of the component; calls nest, and the cursor is restored by the
 * last stop on that window. A component that is not displayed yet gets the cursor itself.
 */
public final class TngWaiter {

	/** Running waits, by the container that shows the wait cursor. */
	private static final Map<Container, Wait> waits = new HashMap<Container, Wait>();

	/** Containers used by start, by the component passed to start (innermost on top). */
	private static final Map<Component, Deque<Container>> started = new HashMap<Component, Deque<Container>>();

	/** One wait on a container. */
	private static final class Wait {
		private int count;
		private HashMap<Component, Cursor> cursors;
	}

	private TngWaiter() {
	}

	/**
	 * Turns the wait cursor on for the window of the component.
	 * @param c component of the operation
	 */
	public static synchronized void start(Component c) {
		if (c == null) {
			return;
		}
		Container target = getTarget(c);
		Wait wait = waits.get(target);
		// kurzor sa zapína iba pri prvom (vonkajšom) štarte na danom okne
		if (wait == null) {
			wait = new Wait();
			wait.cursors = TngSwing.waitCursorOnRecursive(target);
			waits.put(target, wait);
		}
		wait.count++;
		Deque<Container> targets = started.get(c);
		if (targets == null) {
			targets = new ArrayDeque<Container>();
			started.put(c, targets);
		}
		targets.push(target);
	}

	/**
	 * Ends the wait started by the matching start; the last one restores the cursors.
	 * @param c the component passed to start
	 */
	public static synchronized void stop(Component c) {
		Deque<Container> targets = started.get(c);
		if (targets == null) {
			return;
		}
		// stop patrí k oknu, ktoré použil zodpovedajúci start, aj keď sa komponent medzitým zobrazil
		Container target = targets.pop();
		if (targets.isEmpty()) {
			started.remove(c);
		}
		Wait wait = waits.get(target);
		if (wait != null && --wait.count <= 0) {
			waits.remove(target);
			TngSwing.waitCursorOffRecursive(target, wait.cursors);
		}
	}

	/**
	 * Window of the component, or the component itself when it is not in a window.
	 */
	private static Container getTarget(Component c) {
		if (c instanceof Window) {
			return (Window) c;
		}
		Window w = SwingUtilities.getWindowAncestor(c);
		if (w != null) {
			return w;
		}
		return (c instanceof Container) ? (Container) c : c.getParent();
	}
}
