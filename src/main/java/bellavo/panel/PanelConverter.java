package bellavo.panel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import bellavo.App;
import bellavo.AppResources;
import bellavo.form.FormUtils;
import bellavo.library.SchemaConverterImpl;
import bellavo.library.SchemaRow;

import tangram.dm.Difference;
import tangram.dm.Version;
import tangram.library.Nat;
import tangram.library.TngConnection;
import tangram.swing.TngSwing;
import tangram.swing.component.TngLabel;
import tangram.swing.panel.TngPanel;
import tangram.swing.panel.TngProgressableWorker;

/**
 * Dialog panel that upgrades a schema to the newest version of its data model or repairs it at its
 * present version. It shows the schema, its type and both versions; OK carries the conversion out,
 * the custom button only shows the SQL it would run. The changes made are read by
 * getDifferencesAll.
 */
public class PanelConverter extends TngPanel {

  protected static final App          app          = App.getApp();
  protected static final AppResources appResources = app.getResources();

  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private TngLabel jLabel1 = new TngLabel();
  private TngLabel jLabel2 = new TngLabel();
  private TngLabel jLabel3 = new TngLabel();
  private TngLabel jLabel4 = new TngLabel();
  private TngLabel jSchema = new TngLabel();
  private TngLabel jProject = new TngLabel();
  private TngLabel jVersionFrom = new TngLabel();
  private TngLabel jVersionTo = new TngLabel();

  private SchemaRow schemaRow;
  private boolean compareOnly;
  private Version versionFrom;
  private Version versionTo;
  private ArrayList<Difference> differencesAll;

  public PanelConverter() {
    try {
      jbInit();
    }
    catch (Exception e) {
      TngSwing.exceptionShow(e);
    }
  }

  private void jbInit() throws Exception {
    setSize(new Dimension(350, 120));
    setLayout(gridBagLayout1);
    jLabel1.setText(Nat.x("Schéma"));
    jLabel2.setText(Nat.x("Typ schémy"));
    jLabel3.setText(Nat.x("Aktuálna verzia"));
    jLabel4.setText(Nat.x("Cieľová verzia"));
    TngLabel[] labels = {jLabel1, jLabel2, jLabel3, jLabel4};
    TngLabel[] values = {jSchema, jProject, jVersionFrom, jVersionTo};
    for (int i = 0; i < labels.length; i++) {
      add(labels[i], new GridBagConstraints(0, i, 1, 1, 0.0, 0.0
              ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 5), 0, 0));
      add(values[i], new GridBagConstraints(1, i, 1, 1, 1.0, 0.0
              ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
    }
  }

  /**
   * @param compareOnly true = OK only finds the differences and changes nothing
   */
  public void setData(SchemaRow schemaRow, boolean compareOnly) {
    this.schemaRow = schemaRow;
    this.compareOnly = compareOnly;
    setTitle(schemaRow.isUpgrade() ? Nat.x("Upgrade schémy") : Nat.x("Oprava schémy"));
  }

  /**
   * Finds both versions in the data-model file: the target of an upgrade is the newest one, a
   * repair stays at the present one. An upgrade of a schema already at the newest version is
   * refused.
   */
  @Override
  public boolean doBeforeShow() {
    SchemaConverterImpl converter = new SchemaConverterImpl(null);
    try {
      List<Version> versions = converter.getVersions(schemaRow.dmDir, schemaRow.dmVersionProject);
      versionFrom = findVersion(versions, schemaRow.dmVersionFrom);
      versionTo = schemaRow.dmVersionTo != null ? findVersion(versions, schemaRow.dmVersionTo)
          : schemaRow.isUpgrade() ? versions.get(versions.size() - 1) : versionFrom;
    }
    catch (Exception e) {
      TngSwing.exceptionShow(Nat.x("Chyba pri čítaní súboru štruktúry"), e);
      return false;
    }
    finally {
      converter.close();
    }
    if (schemaRow.isUpgrade() && versionTo.compareTo(versionFrom) <= 0) {
      TngSwing.msgWarning(Nat.x("Schéma %1 už má najnovšiu verziu %2", schemaRow.schema, versionFrom));
      return false;
    }
    jSchema.setText(schemaRow.schema);
    jProject.setText(schemaRow.dmVersionProject);
    jVersionFrom.setText(versionFrom.toString());
    jVersionTo.setText(versionTo.toString());
    // the custom button shows the statements of the conversion
    getPanelDlgParent().getCustomButton().setToolTipText(Nat.x("Zobraziť SQL"));
    return true;
  }

  /**
   * Runs the conversion in a worker on a connection working in the schema. The custom action
   * changes nothing and shows the statements instead.
   */
  @SuppressWarnings("unchecked")
  @Override
  public boolean doSave() throws Exception {
    final boolean showSql = isDlgCustomAction();
    TngProgressableWorker worker = new TngProgressableWorker(getTitle()) {
      public void compute() throws Exception {
        setProgressStatus(Nat.x("Pripájanie k databáze"));
        TngConnection conn = null;
        SchemaConverterImpl converter = new SchemaConverterImpl(this);
        try {
          conn = schemaRow.user == null ? TngConnection.copy(appResources.getConn())
              : new TngConnection(schemaRow.database, schemaRow.user, schemaRow.password);
          conn.setSchema(schemaRow.schema);
          conn.connect();
          converter.setCompareOnly(compareOnly || showSql);
          result = converter.convert(conn, schemaRow.schema, schemaRow.dmDir, schemaRow.dmVersionProject, versionFrom, versionTo);
        }
        finally {
          if (conn != null)
            conn.close();
          converter.close();
        }
      }
    };
    worker.start();
    differencesAll = (ArrayList<Difference>) worker.result;
    if (showSql) {
      List<String> queries = new ArrayList<String>();
      for (Difference d : differencesAll)
        queries.add(d.infoText);
      FormUtils.showQueries(queries);
      return false;
    }
    return true;
  }

  /** @return the changes of the last run, null before it */
  public ArrayList<Difference> getDifferencesAll() {
    return differencesAll;
  }

  private static Version findVersion(List<Version> versions, BigDecimal number) throws Exception {
    for (Version v : versions)
      if (v.getNumber().compareTo(number) == 0)
        return v;
    throw new Exception(Nat.x("Súbor štruktúry neobsahuje verziu %1", number));
  }
}
