package bellavo.library.swing;

/**
 * Item of a CheckBoxTree: text, detail shown after it, the check and the item it belongs to.
 */
public class CheckBoxNode {

  private String text;
  private String detail;
  private boolean selected;
  private CheckBoxNode parent;

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  public void setDetail(String detail) {
    this.detail = detail;
  }

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  /** @return nadradena polozka, null pre polozku najvyssej urovne */
  public CheckBoxNode getParent() {
    return parent;
  }

  public void setParent(CheckBoxNode parent) {
    this.parent = parent;
  }

  /** text a v zatvorke detail, ak je */
  @Override
  public String toString() {
    return detail == null || detail.isEmpty() ? text : text + " (" + detail + ")";
  }
}
