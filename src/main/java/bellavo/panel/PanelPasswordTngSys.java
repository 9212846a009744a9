/*
 * Collects a password for the TNGSYS database user in a dialog panel and, when the dialog's custom
 * button is used, changes that user's password on the connection supplied through setData.
 * doBeforeShow relabels the parent dialog's custom button, and jbInit lays out one label and one
 * password field. doSave reads the field and, for the custom action, validates it, asks for
 * confirmation and issues ALTER USER before marking the dialog saved. On either save path the
 * typed value is kept and later returned by getPassword.
 */
package bellavo.panel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import bellavo.App;
import bellavo.AppResources;

import tangram.library.Nat;
import tangram.library.TngConnection;
import tangram.swing.TngSwing;
import tangram.swing.component.TngLabel;
import tangram.swing.component.button.TngButton;
import tangram.swing.component.field.TngFieldPassword;
import tangram.swing.panel.TngDlg;
import tangram.swing.panel.TngPanel;

public class PanelPasswordTngSys extends TngPanel {

    protected static final App         app          = App.getApp();
    protected static final AppResources appResources = app.getResources();

    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private TngLabel jLabel4 = new TngLabel();
  private TngFieldPassword jSchemaPassword = new TngFieldPassword();
  /**
   * Connection on which ALTER USER runs; it is assigned only in setData, so setData must be called
   * before a custom-action save.
   */
  private TngConnection conn;
  /**
   * Value taken from the field by the last doSave that returned true; null until then, and
   * unchanged when validation or confirmation stops the save.
   */
  private String password;

    public PanelPasswordTngSys() {
        try {
            jbInit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setData(final TngConnection conn) {
    this.conn = conn;
  }

  @Override
  public boolean doBeforeShow() {
    // When there is no parent dialog or no custom button, nothing is relabelled and showing still
    // proceeds, because the method returns true either way.
    final TngDlg parent = getPanelDlgParent();
    if (parent != null) {
      final TngButton custom = parent.getCustomButton();
      if (custom != null) {
        custom.setText(Nat.x("Zmeniť heslo"));
      }
    }
    return true;
  }

    private void jbInit() throws Exception {
        this.setSize(new Dimension(450, 265));
      this.setLayout(gridBagLayout1);
      this.setTitle(Nat.x("Zadajte heslo používateľa %1", "TNGSYS"));
      jLabel4.setText(Nat.x("Heslo"));
        jLabel4.setLabelFor(jSchemaPassword);
        jSchemaPassword.setToolTipText(Nat.x("Heslo"));
        // The field is marked as not accepting an empty value.
        jSchemaPassword.setValueCanNull(false);
        this.add(jLabel4,
                 new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                        GridBagConstraints.EAST,
                                        GridBagConstraints.NONE,
                                        new Insets(0, 0, 3, 3), 0, 0));
        this.add(jSchemaPassword,
                 new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                        new Insets(0, 0, 3, 0), 0, 0));
      TngSwing.setOptimalHeight(this);
  }

  @Override
  public boolean doSave() throws Exception {
    final String pswd = jSchemaPassword.getPsswd();
    // Only the custom action touches the database; an ordinary save just stores the typed password
    // for getPassword.
    if (isDlgCustomAction()) {
      // the password is placed inside a quoted literal of the DDL statement, so a double quote must not close it
      if (pswd != null && pswd.indexOf('"') >= 0) {
        TngSwing.msgNovalid(Nat.x("Heslo nesmie obsahovať znak \""), jSchemaPassword);
        return false;
      }
      // Declining returns false before the statement runs, so neither the database nor the
      // password field changes.
      if (!TngSwing.msgAsk(Nat.x("Naozaj si želáte zmeniť heslo používateľa %1?", "TNGSYS"))) {
        return false;
      }
      final String query = "ALTER USER \"TNGSYS\" IDENTIFIED BY \"" + pswd + "\"";
      conn.exec(query);
      // Reached only after exec returned without throwing; an exception from exec leaves doSave
      // before the dialog is marked saved and before password is stored.
      getPanelDlgParent().setSaved();
    }
    password = pswd;
    return true;
  }

  public String getPassword() {
    return password;
  }


}
