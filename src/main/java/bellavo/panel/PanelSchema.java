/*
 * Dialog panel for choosing one schema from the list of all schemas, used when loading user names.
 * The list is filled in doAfterShow, after the panel is visible, by loading every Tngschemas
 * record ordered by schema while a wait indicator runs. No item is preselected. doSave requires a
 * selection and copies it into the schema field, which callers read through getSchema.
 */
package bellavo.panel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.DefaultComboBoxModel;

import bellavo.App;
import bellavo.AppResources;
import bellavo.buffer.Tngschemas;

import tangram.library.Nat;
import tangram.library.TngBuffer;
import tangram.library.TngConnection;
import tangram.swing.TngSwing;
import tangram.swing.TngWaiter;
import tangram.swing.component.TngComboBox;
import tangram.swing.component.TngLabel;
import tangram.swing.panel.TngPanel;

public class PanelSchema extends TngPanel {

  protected static final App          app = App.getApp();
  protected static final AppResources appResources = app.getResources();
  private TngConnection conn = appResources.getConn();

    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private TngLabel jLabel4 = new TngLabel();
  private TngComboBox jSchema = new TngComboBox();
  /**
   * Schema chosen at the last successful doSave; null until then.
   */
  private String schema;

    public PanelSchema() {
        try {
            jbInit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception {
        this.setSize(new Dimension(450, 265));
        this.setLayout(gridBagLayout1);
      this.setTitle(Nat.x("Načítanie používateľských mien"));
      jLabel4.setText(Nat.x("Schéma"));
        jLabel4.setLabelFor(jSchema);
        jSchema.setToolTipText(Nat.x("Schéma"));
        this.add(jLabel4,
                 new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                        GridBagConstraints.EAST,
                                        GridBagConstraints.NONE,
                                        new Insets(0, 0, 3, 3), 0, 0));
        this.add(jSchema,
                 new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                        new Insets(0, 0, 3, 0), 0, 0));
      TngSwing.setOptimalHeight(this);
  }

    @Override
    public void doAfterShow() {
        // Runs on every showing, so the list is reloaded each time and any earlier selection is
        // cleared.
        createSchemaComboBox();
    }

  @Override
  public boolean doSave() throws Exception {
    // With no index selected, getSelectedItem returns null; this is also the state
    // createSchemaComboBox leaves behind, so the user must pick explicitly.
    final Object schema = jSchema.getSelectedItem();
    if (schema == null) {
      TngSwing.msgNovalid(Nat.x("Vyberte schému zo zoznamu"), jSchema);
      return false;
    }
    this.schema = schema.toString();
    return true;
  }

  private void createSchemaComboBox() {
    // The model is filled before it is installed. If loading throws, the error is shown and an
    // empty model is still set on the combo.
    final DefaultComboBoxModel<String> schemaModel = new DefaultComboBoxModel<String>();
    try {
      TngWaiter.start(this);

      // An empty where-clause loads every row, and ordering by schema gives an alphabetical list.
      final List<Tngschemas> tngschemas = TngBuffer.loadAll(conn, new Tngschemas(), "", " ORDER BY schema");
      for (final Tngschemas tngschema : tngschemas) {
        schemaModel.addElement(tngschema.schema);
      }
    }
    catch (final Exception e) {
      TngSwing.exceptionShow(Nat.x("Chyba pri načítaní zoznamu schém"), e);
    }
    finally {
      // In finally so the wait indicator stops whether or not loading failed.
      TngWaiter.stop(this);
    }
    jSchema.setModel(schemaModel);
    // DefaultComboBoxModel selects its first added element, and -1 clears that selection so doSave
    // sees null until the user chooses.
    jSchema.setSelectedIndex(-1);
  }

  public String getSchema() {
    return schema;
  }
}
