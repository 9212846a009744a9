package bellavo.library.swing;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Tree whose nodes holding a CheckBoxNode (user object of a DefaultMutableTreeNode) are shown as
 * check boxes; a click on the node or the space key checks or unchecks it.
 */
@SuppressWarnings("serial")
public class CheckBoxTree extends JTree {

  private final JCheckBox checkBox = new JCheckBox();

  public CheckBoxTree() {
    setRootVisible(false);
    setShowsRootHandles(true);
    checkBox.setOpaque(false);
    setCellRenderer(new DefaultTreeCellRenderer() {
      @Override
      public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row,
          boolean hasFocus) {
        CheckBoxNode node = getCheckBoxNode(value);
        if (node == null) {
          return super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        }
        checkBox.setText(node.toString());
        checkBox.setSelected(node.isSelected());
        checkBox.setForeground(sel ? getTextSelectionColor() : getTextNonSelectionColor());
        return checkBox;
      }
    });
    addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        changeSelected(getPathForLocation(e.getX(), e.getY()));
      }
    });
    addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_SPACE) {
          changeSelected(getSelectionPath());
        }
      }
    });
  }

  // zmena zaskrtnutia polozky na ceste
  private void changeSelected(TreePath path) {
    CheckBoxNode node = path == null ? null : getCheckBoxNode(path.getLastPathComponent());
    if (node != null) {
      node.setSelected(!node.isSelected());
      repaint();
    }
  }

  private static CheckBoxNode getCheckBoxNode(Object value) {
    if (value instanceof DefaultMutableTreeNode && ((DefaultMutableTreeNode) value).getUserObject() instanceof CheckBoxNode) {
      return (CheckBoxNode) ((DefaultMutableTreeNode) value).getUserObject();
    }
    return null;
  }

  /**
   * Collects the CheckBoxNode items of the node and of all nodes under it, in the order of the tree.
   * @param model model stromu
   * @param node uzol, od ktoreho sa zbiera
   * @param data zoznam, do ktoreho sa polozky pridavaju
   */
  public static void walk(TreeModel model, Object node, List<CheckBoxNode> data) {
    CheckBoxNode checkBoxNode = getCheckBoxNode(node);
    if (checkBoxNode != null) {
      data.add(checkBoxNode);
    }
    for (int i = 0; i < model.getChildCount(node); i++) {
      walk(model, model.getChild(node, i), data);
    }
  }
}
