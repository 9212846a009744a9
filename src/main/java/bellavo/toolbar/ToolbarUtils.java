package bellavo.toolbar;

import bellavo.panel.PanelPassword;

import tangram.library.Nat;
import tangram.library.TngUtilities;
import tangram.swing.TngSwing;
import tangram.swing.panel.TngDlg;
import tangram.swing.table.component.TngTableToolbarSql;

/**
 * Akcie spolocne pre viac toolbarov.
 */
public class ToolbarUtils {

  /**
   * Zmena hesla pouzivatela, ktoreho meno je v stlpci vybraneho riadka.
   * @param toolbar toolbar tabulky
   * @param column stlpec s menom pouzivatela
   */
  public static void passwordChange(TngTableToolbarSql toolbar, int column) {
    if (!toolbar.isRowSelected()) return;
    String username = toolbar.getSelectedRowValue(column);
    if (TngUtilities.isEmpty(username)) {
      TngSwing.msgWarning(Nat.x("Zvolený záznam neobsahuje meno používateľa"));
      return;
    }
    PanelPassword p = new PanelPassword();
    p.setData(username);
    TngDlg.runModal(p, TngDlg.BUTTON_OK | TngDlg.BUTTON_CANCEL);
  }
}
