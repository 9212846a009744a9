/*
 * Sets the Tab-key order for a form panel from the panel's component list, keeping only the
 * components that were enabled when setData ran. Focus moves forward and backward through that
 * list and wraps around at both ends.
 */
package tangram.forms.visual;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.util.ArrayList;
import java.util.List;

public class TngFormPanelFocusTraversalPolicy extends FocusTraversalPolicy {

	private final List<TngFormComponent> tabOrder = new ArrayList<>();

	/**
	 * Takes a snapshot: components enabled or disabled later do not change the order until setData
	 * is called again.
	 */
	public void setData(List<TngFormComponent> formComponents) {
		tabOrder.clear();
		for (TngFormComponent formComponent : formComponents) {
			if (formComponent.getComponent().isEnabled())
				tabOrder.add(formComponent);
		}
	}

	private Component getComponentAt(int idx) {
		if (idx >= 0 && idx < tabOrder.size()) {
			return tabOrder.get(idx).getComponent();
		}
		return null;
	}

	@Override
	public Component getComponentAfter(Container focusCycleRoot, Component aComponent) {
		int idx = -1;
		for (int i = 0; i < tabOrder.size(); i++) {
			if (tabOrder.get(i).getComponent() == aComponent) {
				// Wraps forward, so with three entries the one after index 2 is index 0. If the
				// component is not in the list, idx stays -1 and null is returned.
				idx = (i + 1) % tabOrder.size();
			}
		}
		return getComponentAt(idx);
	}

	@Override
	public Component getComponentBefore(Container focusCycleRoot, Component aComponent) {
		int idx = -1;
		for (int i = 0; i < tabOrder.size(); i++) {
			if (tabOrder.get(i).getComponent() == aComponent) {
				// At index 0 this gives -1, which is turned into the last index, so backward
				// traversal wraps to the end.
				idx = (i - 1) % tabOrder.size();
				if (idx < 0) {
					idx = tabOrder.size() - 1;
				}
			}
		}
		return getComponentAt(idx);
	}

	// Default component to focus
	@Override
	public Component getDefaultComponent(Container focusCycleRoot) {
		return getFirstComponent(focusCycleRoot);
	}

	@Override
	public Component getLastComponent(Container focusCycleRoot) {
		// On an empty list the index is -1, so this returns null.
		return getComponentAt(tabOrder.size() - 1);
	}

	@Override
	public Component getFirstComponent(Container focusCycleRoot) {
		return getComponentAt(0);
	}
}
