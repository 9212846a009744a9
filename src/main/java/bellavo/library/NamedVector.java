package bellavo.library;

import java.util.Vector;

/**
 * Vector with a name: the name is its text, e.g. the label of a branch of a JTree built by
 * JTree.DynamicUtilTreeNode.createChildren.
 */
@SuppressWarnings("serial")
public class NamedVector<E> extends Vector<E> {

  private final String name;

  public NamedVector(String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    return name;
  }
}
