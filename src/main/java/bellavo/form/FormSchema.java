/*
 * Creates, edits or copies a database user account and its registration row through one Swing
 * form, choosing the path by the form's insert, copy or edit mode. Insert and copy build a CREATE
 * USER statement plus a DBA grant, run them on the shared connection, then load a structure file
 * at a chosen version into the new schema over a second connection opened as that user. After that
 * the code records the schema in Tngschemas and Tnglogins and commits. Any exception on those
 * paths drops the new user again before it is rethrown. Edit mode hides the password and
 * structure-file fields and issues ALTER USER instead.
 */
package bellavo.form;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import bellavo.App;
import bellavo.AppResources;
import bellavo.buffer.DbaTsQuotas;
import bellavo.buffer.DbaUsers;
import bellavo.buffer.Tnglogins;
import bellavo.buffer.Tngschemas;
import bellavo.library.DmFileFilter;
import bellavo.library.SchemaConverterImpl;

import tangram.dm.SchemaAccessorXml;
import tangram.dm.Version;
import tangram.library.Nat;
import tangram.library.TngConnection;
import tangram.library.TngUtilities;
import tangram.swing.TngSwing;
import tangram.swing.TngValidationError;
import tangram.swing.TngWaiter;
import tangram.swing.component.TngCheckBox;
import tangram.swing.component.TngComboBox;
import tangram.swing.component.TngFileChooser;
import tangram.swing.component.TngLabel;
import tangram.swing.component.TngRadioButton;
import tangram.swing.component.field.TngFieldFileOpen;
import tangram.swing.component.field.TngFieldPassword;
import tangram.swing.component.field.TngFieldString;
import tangram.swing.panel.TngPanelForm;
import tangram.swing.panel.TngProgressableWorker;
import tangram.swing.valuable.TngValueAdapter;
import tangram.swing.valuable.TngValueEvent;

/**
 * Form panel whose mode flags (insert, copy, edit) come from TngPanelForm and select which
 * statements and which extra widgets are used.
 */
public class FormSchema extends TngPanelForm {
  protected static final App app = App.getApp();
  protected static final AppResources appResources = app.getResources();
  /**
   * Single shared connection used for all statements and the final commit; the structure loader
   * uses a separate copy of it.
   */
  private TngConnection connection = appResources.getConn();

  /**
   * The first layout arranges the form itself; the second arranges the copy-options panel.
   */
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private GridBagLayout gridBagLayout2 = new GridBagLayout();
  private TngLabel jLabel1 = new TngLabel();
  private TngLabel jLabel2 = new TngLabel();
  private TngLabel jLabel3 = new TngLabel();
  private TngLabel jLabel4 = new TngLabel();
  private TngLabel jLabel5 = new TngLabel();
  private TngLabel jLabel6 = new TngLabel();
  private TngLabel jLabel7 = new TngLabel();
  private TngLabel jLabel8 = new TngLabel();
  private TngLabel jLabel9 = new TngLabel();
  private TngLabel jLabel10 = new TngLabel();
  private TngLabel jLabel15 = new TngLabel();

  private TngFieldString jSchemaCode = new TngFieldString();
  private TngFieldString jSchemaName = new TngFieldString();
  private TngFieldPassword jPassword1 = new TngFieldPassword();
  private TngFieldPassword jPassword2 = new TngFieldPassword();

  private TngComboBox jProfile = new TngComboBox();
  private TngComboBox jDefaultTablespace = new TngComboBox();
  private TngComboBox jTemporaryTablespace = new TngComboBox();

  private TngRadioButton jAccountStatusOff = new TngRadioButton();
  private TngRadioButton jAccountStatusOn = new TngRadioButton();
  private ButtonGroup jAccountStatusGroup = new ButtonGroup();
  private TngRadioButton jQuoteUnlimitedOn = new TngRadioButton();
  private TngRadioButton jQuoteUnlimitedOff = new TngRadioButton();
  private ButtonGroup jQuoteUnlimitedGroup = new ButtonGroup();
  /**
   * Holds the three copy checkboxes; it is added to the form only in copy mode, in
   * beforeLoadRecord.
   */
  private JPanel pCopySettings = new JPanel();
  private TngCheckBox cCopyRole = new TngCheckBox();
  private TngCheckBox cCopyObject = new TngCheckBox();
  private TngCheckBox cCopySystem = new TngCheckBox();
  /**
   * Changing this file refills the version list through the value listener set up in jbInit.
   */
  private TngFieldFileOpen jFileName = new TngFieldFileOpen();
  private TngComboBox jSchemaVersion = new TngComboBox();
  /**
   * Version choices read from the selected structure file; the newest is at index 0 once
   * changeSchemaVersions has run.
   */
  private DefaultComboBoxModel versionsModel = new DefaultComboBoxModel();

  private JSeparator jSeparator1 = new JSeparator();
  private JSeparator jSeparator2 = new JSeparator();
  private JSeparator jSeparator3 = new JSeparator();

  /**
   * Setup errors are shown to the user rather than thrown, so the form object is still created
   * with whatever jbInit managed to build.
   */
  public FormSchema() {
    try {
      jbInit();
    }
    catch (Exception e) {
      TngSwing.exceptionShow(e);
    }
  }

  /**
   * Builds the static layout: column 0 holds right-aligned labels, and columns 1–2 hold the
   * inputs, which mostly span both columns. Rows 0 to 12 are used here, and rows 13 and 14 stay
   * free for the copy options.
   */
  private void jbInit() throws Exception {
    setSize(new Dimension(450, 265));
    setLayout(gridBagLayout1);
    setTitle(Nat.x("Schéma"));
    setAutoMnemonic(true);
    jLabel1.setText(Nat.x("Súbor štruktúry"));
    jLabel2.setText(Nat.x("Verzia štruktúry"));
    jLabel3.setText(Nat.x("Kód schémy"));
    jLabel4.setText(Nat.x("Heslo"));
    jLabel5.setText(Nat.x("Potvrdenie hesla"));
    jLabel6.setText(Nat.x("Predvolený tab. priestor"));
    jLabel7.setText(Nat.x("Dočasný tab. priestor"));
    jLabel8.setText(Nat.x("Stav"));
    jLabel9.setText(Nat.x("Veľkosť tab. priestoru"));
    jLabel10.setText(Nat.x("Názov schémy"));
    jLabel15.setText(Nat.x("Profil"));
    // The schema code is forced to upper case, must not be empty and is limited to 30 characters;
    // the same code later becomes the user name and login name.
    jSchemaCode.setValueFormat(TngFieldString.FORMAT_UPPER);
    jSchemaCode.setValueCanNull(false);
    jSchemaCode.setValueSize(30);
    jSchemaName.setValueCanNull(false);
    jSchemaName.setValueSize(30);
    // Both password fields start as required; beforeLoadRecord relaxes this in edit mode, where
    // they are hidden.
    jPassword1.setValueCanNull(false);
    jPassword2.setValueCanNull(false);
    jAccountStatusOff.setText(Nat.x("uzamknutý"));
    jAccountStatusOn.setText(Nat.x("odomknutý"));
    jQuoteUnlimitedOn.setText(Nat.x("neobmedzená"));
    jQuoteUnlimitedOff.setText(Nat.x("žiadna"));
    jFileName.setValueCanNull(false);
    // The chooser starts in the application's structure directory, the same directory that
    // findSingleDm scans.
    jFileName.fileFilterSet(new DmFileFilter(null, true));
    jFileName.setDefaultDirectory(new File(appResources.getDirDm()));
    jFileName.addValueListener(new TngValueAdapter() {
      public void valueChangedEvery(TngValueEvent e) {
        changeSchemaVersions();
      }
    });
    jSchemaVersion.setModel(versionsModel);
    pCopySettings.setBorder(BorderFactory.createTitledBorder(Nat.x("Možnosti kopírovania")));
    pCopySettings.setLayout(gridBagLayout2);
    // All three copy options start checked, so a copy carries roles, object rights and system
    // rights unless the user clears them.
    cCopyRole.setSelected(true);
    cCopyObject.setSelected(true);
    cCopySystem.setSelected(true);
    cCopyRole.setText(Nat.x("Kopírovať roly"));
    cCopyObject.setText(Nat.x("Kopírovať objektové práva"));
    cCopySystem.setText(Nat.x("Kopírovať systémové práva"));
    add(jLabel3,       new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 3), 0, 0));
    add(jSchemaCode,       new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
    add(jLabel4,       new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 3), 0, 0));
    add(jPassword1,     new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
    add(jLabel5,        new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 3), 0, 0));
    add(jPassword2,    new GridBagConstraints(1, 2, 2, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
    add(jLabel10,         new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 3), 0, 0));
    add(jSchemaName,   new GridBagConstraints(1, 3, 2, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
    add(jSeparator1, new GridBagConstraints(0, 4, 3, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
    add(jLabel15,        new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 3), 0, 0));
    add(jProfile,      new GridBagConstraints(1, 5, 2, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
    add(jLabel6,         new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 3), 0, 0));
    add(jDefaultTablespace,     new GridBagConstraints(1, 6, 2, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
    add(jLabel7,       new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 3), 0, 0));
    add(jTemporaryTablespace,        new GridBagConstraints(1, 7, 2, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
    add(jLabel8,          new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 5, 3), 0, 0));
    // The two radio buttons of each pair sit in columns 1 and 2 of the same row; only the second
    // one takes the extra width.
    add(jAccountStatusOff,      new GridBagConstraints(1, 8, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 3), 0, 0));
    add(jAccountStatusOn,     new GridBagConstraints(2, 8, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
    add(jLabel9,           new GridBagConstraints(0, 9, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 5, 3), 0, 0));
    add(jQuoteUnlimitedOn,      new GridBagConstraints(1, 9, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 3), 0, 0));
    add(jQuoteUnlimitedOff,     new GridBagConstraints(2, 9, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
    add(jSeparator2, new GridBagConstraints(0, 10, 3, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
    add(jLabel1,            new GridBagConstraints(0, 11, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 3), 0, 0));
    add(jFileName,          new GridBagConstraints(1, 11, 2, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
    add(jLabel2,            new GridBagConstraints(0, 12, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 3), 0, 0));
    add(jSchemaVersion,    new GridBagConstraints(1, 12, 2, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
    pCopySettings.add(cCopyRole,    new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 10), 0, 0));
    pCopySettings.add(cCopyObject,    new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    pCopySettings.add(cCopySystem,  new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

    // Each pair gets a button group so only one of its two buttons can be selected; the defaults
    // are unlimited quota and an unlocked account.
    jAccountStatusGroup.add(jAccountStatusOff);
    jAccountStatusGroup.add(jAccountStatusOn);
    jQuoteUnlimitedGroup.add(jQuoteUnlimitedOn);
    jQuoteUnlimitedGroup.add(jQuoteUnlimitedOff);
    jQuoteUnlimitedGroup.setSelected(jQuoteUnlimitedOn.getModel(), true);
    jAccountStatusGroup.setSelected(jAccountStatusOn.getModel(), true);
  }

  /**
   * Only new schemas need a structure file, so the directory is searched automatically only in
   * insert and copy modes.
   */
  public void doAfterShow() {
    if (isInsert() || isCopy())
      findSingleDm();
  }

  /**
   * Fills the lookup combos from the database and sets the default choices "DEFAULT", "USERS" and
   * "TEMP". loadRecord later overrides these with the stored values, which only works after these
   * models are in place.
   */
  protected void beforeLoadRecord() {
    jProfile.setModel(new DefaultComboBoxModel(FormUtils.getProfiles(connection)));
    jProfile.setSelectedItem("DEFAULT");
    jDefaultTablespace.setModel(new DefaultComboBoxModel(FormUtils.getPermanentTablespaces(connection)));
    jTemporaryTablespace.setModel(new DefaultComboBoxModel(FormUtils.getTemporaryTablespaces(connection)));
    jDefaultTablespace.setSelectedItem("USERS");
    jTemporaryTablespace.setSelectedItem("TEMP");

    // In copy mode the copy options go in rows 13 and 14, below the version row. Spanning 6
    // columns lets the panel take the full width of the 3-column grid.
    if (isCopy()) {
      add(jSeparator3, new GridBagConstraints(0, 13, 3, 1, 1.0, 0.0
              ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
      add(pCopySettings, new GridBagConstraints(0, 14, 6, 1, 1.0, 0.0
              ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 0), 0, 0));
    }
    // An existing user keeps its code, and its structure is not reloaded, so the file and version
    // widgets are removed. The password fields are hidden and made optional so validation does not
    // demand them.
    if (isEdit()) {
      jSchemaCode.setEnabled(false);
      remove(jSeparator2);
      remove(jLabel1);
      remove(jFileName);
      remove(jLabel2);
      remove(jSchemaVersion);
      jLabel4.setVisible(false);
      jLabel5.setVisible(false);
      jPassword1.setVisible(false);
      jPassword1.setValueCanNull(true);
      jPassword2.setVisible(false);
      jPassword2.setValueCanNull(true);
    }

    TngFileChooser fChooser = jFileName.getFileChooser();
    fChooser.setDialogTitle(Nat.x("Umiestnenie súboru štruktúry"));
    // Height is recalculated after the widgets are added or removed for the current mode.
    setOptimalHeight();
  }

  /**
   * Reused by every save path; fillRecord copies the code and name into it just before each write.
   */
  private Tngschemas record = new Tngschemas();
  /**
   * Set only by loadRecord. Copy mode uses it as the source for roles and rights, and checkUnique
   * uses it to reject an unchanged code. It stays null when no record was loaded.
   */
  private String origSchemaCode;

  /**
   * The same primary key is used as the Tngschemas key, the DbaUsers key and the quota owner, so
   * the schema code doubles as the database user name. Failures are shown and yield false instead
   * of propagating.
   */
  protected boolean loadRecord() {
    boolean loaded = false;
    try {
      if (record.loadOneByPrimaryKey(connection, primaryKeys[0])) {
        jSchemaCode.setString(record.schema);
        jSchemaName.setString(record.name);
        origSchemaCode = record.schema;
        loaded = true;
      }
      if (loaded) {
        // A missing DbaUsers row leaves the defaults from beforeLoadRecord in the profile,
        // tablespace and status widgets.
        DbaUsers dbaUsers = new DbaUsers();
        if (dbaUsers.loadOneByPrimaryKey(connection, primaryKeys[0])) {
          jProfile.setSelectedItem(dbaUsers.profile);
          jDefaultTablespace.setSelectedItem(dbaUsers.defaultTablespace);
          jTemporaryTablespace.setSelectedItem(dbaUsers.temporaryTablespace);
          jAccountStatusGroup.setSelected(dbaUsers.isLocked() ? jAccountStatusOff.getModel() : jAccountStatusOn.getModel(), true);
        }
        DbaTsQuotas dbaQuotas = new DbaTsQuotas();
        // The quota is read for the tablespace just selected from DbaUsers, so this must come
        // after the selection above.
        final boolean found = dbaQuotas.loadByTablespace(connection, primaryKeys[0], jDefaultTablespace.getText());
        // The unlimited option is chosen only when a quota row exists and is unlimited. Any other
        // case, including a missing row, selects the second option.
        jQuoteUnlimitedGroup.setSelected(found && dbaQuotas.isUnlimited() ? jQuoteUnlimitedOn.getModel() : jQuoteUnlimitedOff.getModel(), true);
      }
    }
    catch (Exception e) {
      TngSwing.exceptionShow(e);
    }
    return loaded;
  }

  /**
   * Steps run in this order: create the user, load its structure, register it, add the login, then
   * commit. The structure load needs the user to exist. A false result from the insert or any
   * exception removes the user again through dropUserSafe.
   */
  protected boolean doInsert() throws Exception {
    fillRecord();

    try {
      // vytvori usera so schemou
      List<String> queries = createQueriesInsert();
      // The statements run on the shared connection before the new user's own connection is opened
      // in executeDmSchema.
      FormUtils.executeQueries(connection, queries);
      // nahra do schemy data
      record.project = executeDmSchema();
      // prida schemu do tngschemas
      if (!record.insert(connection)) {
        dropUserSafe(record.schema);
        return false;
      }
      // pridaj schemu do zoznamu prihlasovacich mien
      insertTnglogins();
      // The commit happens only after the registration and login rows are written, so both become
      // visible together.
      connection.commit();
      // nastav novy identifikator
      setId("TNGSYS.TNGSCHEMAS.SCHEMA='" + record.schema + "'");
    }
    catch (Exception e) {
      dropUserSafe(record.schema);
      // The cleanup swallows its own errors, so the original exception is the one that reaches the
      // caller.
      throw e;
    }
    return true;
  }

  /**
   * Registers the schema code as a login name; the full name is built from a template with the
   * code substituted for %1.
   */
  private void insertTnglogins() throws Exception {
    Tnglogins tngloginsInsert = new Tnglogins();
    tngloginsInsert.loginname = record.schema;
    tngloginsInsert.work = "T";
    tngloginsInsert.fullname = Nat.nox("Správca schémy %1", record.schema);
    tngloginsInsert.insert(connection);
  }

  /**
   * Runs ALTER USER and the grant, then updates the Tngschemas row by the loaded primary keys. If
   * the update reports false, the method returns without commit, and no user is dropped because
   * the user existed before.
   */
  public boolean doEdit() throws Exception {
    fillRecord();
    List<String> queries = createQueriesEdit();
    FormUtils.executeQueries(connection, queries);
    if (!record.update(connection, primaryKeys))
      return false;
    connection.commit();
    setId("TNGSYS.TNGSCHEMAS.SCHEMA='" + record.schema + "'");
    return true;
  }

  /**
   * Follows the same path as doInsert, then copies the selected kinds of privileges from
   * origSchemaCode to the new code before adding the login and committing. An exception in any
   * copy step drops the new user.
   */
  public boolean doCopy() throws Exception {
    fillRecord();

    try {
      // vytvori usera so schemou
      List<String> queries = createQueriesInsert();
      FormUtils.executeQueries(connection, queries);
      // nahra do schemy data
      record.project = executeDmSchema();
      // prida schemu do tngschemas
      if (!record.insert(connection)) {
        dropUserSafe(record.schema);
        return false;
      }
      // kopiruj roly z povodnej schemy do novej
      if (cCopyRole.isSelected())
        FormUtils.copyRoles(connection, origSchemaCode, record.schema);
      // kopiruj objektove prava medzi schemami
      if (cCopyObject.isSelected())
        FormUtils.copyObjects(connection, origSchemaCode, record.schema);
      // kopiruj systemove prava medzi schemami
      if (cCopySystem.isSelected())
        FormUtils.copySystems(connection, origSchemaCode, record.schema);
      // pridaj schemu do zoznamu prihlasovacich mien
      insertTnglogins();
      connection.commit();
      // nastav novy identifikator
      setId("TNGSYS.TNGSCHEMAS.SCHEMA='" + record.schema + "'");
    }
    catch (Exception e) {
      dropUserSafe(record.schema);
      throw e;
    }
    return true;
  }

  /**
   * Displays the statements the current mode would run, without executing them; returning false
   * reports that nothing was saved.
   */
  public boolean doCustom() throws Exception {
    if (isInsert() || isCopy())
      FormUtils.showQueries(createQueriesInsert());
    else if (isEdit())
      FormUtils.showQueries(createQueriesEdit());
    return false;
  }

  /**
   * Checks stop at the first failure, and each failure shows a message next to the offending
   * widget. The code must differ from the source in copy mode and be unused in insert or copy
   * mode. Profile and tablespaces must pass FormUtils checks, and a structure version must be
   * selected for new schemas.
   */
  public boolean checkUnique() throws Exception {
    String schemaCode = jSchemaCode.getString();
    if (isCopy() && schemaCode.equals(origSchemaCode)) {
      TngSwing.msgNovalid(Nat.x("Zadajte nový kód schémy"), jSchemaCode);
      return false;
    }
    else if (!isEdit() && !FormUtils.isObjectUnique(connection, schemaCode)) {
      TngSwing.msgNovalid(Nat.x("Používateľ alebo rola so zadaným kódom už existuje"), jSchemaCode);
      return false;
    }
    if (!FormUtils.checkProfile(connection, jProfile))
      return false;
    if (!FormUtils.checkPermanentTablespace(connection, jDefaultTablespace))
      return false;
    if (!FormUtils.checkTemporaryTablespace(connection, jTemporaryTablespace))
      return false;

    if (isInsert() || isCopy()) {
      int selIndex = jSchemaVersion.getSelectedIndex();
      if (selIndex == -1) {
        TngSwing.msgNovalid(Nat.x("Nezvolili ste cieľovú verziu schémy"), jSchemaVersion);
        return false;
      }
    }

    return true;
  }

  /**
   * Passwords are compared only when the fields are shown. A mismatch is reported only when both
   * values are non-null; empty fields are left to their own not-null setting.
   */
  public void doValidate(TngValidationError errors) {
    if (!isEdit()) {
      String psswd1 = jPassword1.getPsswdDef(null);
      String psswd2 = jPassword2.getPsswdDef(null);
      if (psswd1 != null && psswd2 != null)
        if (!psswd1.equals(psswd2))
          errors.addError(jPassword1, Nat.x("Heslá sa nezhodujú"));
    }
  }

  /**
   * Builds one CREATE USER statement followed by the shared grant statements. For example, code
   * ABC with the account unlocked and unlimited quota on USERS yields ACCOUNT UNLOCK and QUOTA
   * UNLIMITED ON "USERS". The password is taken from the first field only, because doValidate has
   * already matched the two.
   */
  private List<String> createQueriesInsert() throws Exception {
    String schemaCode = jSchemaCode.getString();
    String profile = jProfile.getText();
    String defaultTablespace = jDefaultTablespace.getText();
    String temporaryTablespace = jTemporaryTablespace.getText();

    List<String> queries = new ArrayList<String>();
    queries.add(
            "CREATE USER \"" + schemaCode + "\"" + "\n" +
            "PROFILE \"" + profile + "\" IDENTIFIED BY \"" + jPassword1.getPsswd() + "\"\n" +
            "DEFAULT TABLESPACE \"" + defaultTablespace + "\"" + "\n" +
            "TEMPORARY TABLESPACE \"" + temporaryTablespace + "\"" + "\n" +
            "ACCOUNT " + (jAccountStatusOff.isSelected() ? "LOCK" : "UNLOCK") + "\n" +
            (jQuoteUnlimitedOn.isSelected() ? "QUOTA UNLIMITED ON " : "QUOTA 0 ON ") + "\"" + defaultTablespace + "\"");
    queries.addAll(createQueriesInsertEdit());
    return queries;
  }

  /**
   * The IDENTIFIED BY clause is added only when both password fields hold text. Since edit mode
   * hides them, it is normally empty and the password stays unchanged. The quota clause is always
   * rewritten, so choosing the second quota option sets quota 0 on the default tablespace.
   */
  private List<String> createQueriesEdit() throws Exception {
    String schemaCode = jSchemaCode.getString();
    String profile = jProfile.getText();
    String defaultTablespace = jDefaultTablespace.getText();
    String temporaryTablespace = jTemporaryTablespace.getText();
    String pswd = "";
    if (jPassword1.getPsswd().length() != 0 && jPassword2.getPsswd().length() != 0)
      pswd = "IDENTIFIED BY \"" + jPassword1.getPsswd() + "\"";

    List<String> queries = new ArrayList<String>();
    queries.add(
            "ALTER USER \"" + schemaCode + "\"" + "\n" +
            "PROFILE \"" + profile + "\" " + pswd + "\n" +
            "DEFAULT TABLESPACE \"" + defaultTablespace + "\"" + "\n" +
            "TEMPORARY TABLESPACE \"" + temporaryTablespace + "\"" + "\n" +
            "ACCOUNT " + (jAccountStatusOff.isSelected() ? "LOCK" : "UNLOCK") + "\n" +
            (jQuoteUnlimitedOn.isSelected() ? "QUOTA UNLIMITED ON " : "QUOTA 0 ON ") + "\"" + defaultTablespace + "\"");
    queries.addAll(createQueriesInsertEdit());
    return queries;
  }

  /**
   * Holds the statements shared by insert and edit; currently this is only the DBA grant to the
   * schema code.
   */
  private List<String> createQueriesInsertEdit() throws Exception {
    String schemaCode = jSchemaCode.getString();

    List<String> queries = new ArrayList<String>();
    queries.add(
            "GRANT DBA TO \"" + schemaCode + "\"");
    return queries;
  }

  /**
   * Fills in the file only when the structure directory contains exactly one matching file. A
   * missing directory, no files or several files each produce a warning and leave the field
   * unchanged.
   */
  private void findSingleDm() {
    File f = new File(appResources.getDirDm());
    if (!f.exists() || !f.isDirectory()) {
      TngSwing.msgWarning(Nat.x("Adresár '%1' neexistuje.", appResources.getDirDm()));
      return;
    }
    File[] dms = f.listFiles(new DmFileFilter(null, false));
    if (dms == null || dms.length == 0) {
      TngSwing.msgWarning(Nat.x("Adresár '%1' neobsahuje žiadne súbory štruktúry", appResources.getDirDm()));
      return;
    }
    else if (dms.length > 1) {
      TngSwing.msgWarning(Nat.x("Adresár '%1' obsahuje viac ako jeden súbor štruktúry", appResources.getDirDm()));
      return;
    }

    jFileName.setFile(dms[0]);
  }

  /**
   * The list is cleared first, so a missing or unreadable file leaves no version selected, and
   * checkUnique then blocks the save. The schema type is the file name with ".dm" removed, e.g.
   * crm.dm gives crm.
   */
  private void changeSchemaVersions() {
    versionsModel.removeAllElements();
    jSchemaVersion.setSelectedIndex(-1);

    try {
      File file = new File(jFileName.getText());
      if (!file.exists())
        return;
      String schemaType = file.getName().replace(".dm", "");
      List<Version> versions = SchemaAccessorXml.getVersionsFromZipFile(file, schemaType);
      if (versions == null || versions.size() == 0)
        TngSwing.msgWarning(Nat.x("Súbor štruktúry '%1' neobsahuje žiadne XML šablóny pre typ schémy %2", file.getAbsolutePath(), schemaType));
      else {
        // newest version first
        for (int i = versions.size() - 1; i >= 0; i--)
          versionsModel.addElement(versions.get(i));
        // Index 0 is the last element of the loaded list. For example, versions [1.0, 1.1, 2.0]
        // are shown as 2.0, 1.1, 1.0, and 2.0 is preselected.
        jSchemaVersion.setSelectedIndex(0);
      }
    }
    catch (Exception e) {
      // Errors while reading versions are shown and not rethrown, so the listener that called this
      // method keeps working.
      TngSwing.msgError(Nat.x("Chyba pri načítavaní verzií XML šablón zo súboru štruktúry:") + "\n" + e);
    }
  }

  /**
   * Runs the structure converter inside a progress worker, using a connection logged in as the new
   * user. The result is the project name derived from the file name, upper-cased; e.g. crm.dm
   * gives CRM, which is stored in record.project.
   */
  private String executeDmSchema() throws Exception {
    TngProgressableWorker w = new TngProgressableWorker(Nat.x("Oprava schémy")) {
      public void compute() throws Exception {
        setProgressStatus(Nat.x("Pripájanie k databáze"));
        TngConnection connection = null;
        SchemaConverterImpl converter = null;
        try {
          connection = connectSchema();
          File file = jFileName.getFile();
          String project = file.getName().replace(".dm", "");
          // The version text is turned back into a Version object, so the combo items' toString
          // must give a form that Version accepts.
          String version = jSchemaVersion.getSelectedItem().toString();
          converter = new SchemaConverterImpl(this);
          converter.create(connection, file.getParent(), project, new Version(version));
          result = project;
        }
        finally {
          if (connection != null)
            connection.close();
          if (converter != null)
            converter.close();
        }
      }
    };
    w.start();
    return w.result.toString().toUpperCase();
  }

  /**
   * Copies the shared connection's settings and switches user, password and schema to the new
   * code. It therefore works only after CREATE USER has run. Any failure is rethrown with a
   * message naming the schema.
   */
  private TngConnection connectSchema() throws Exception {
    String schemaCode = null;
    try {
      schemaCode = jSchemaCode.getString();
      TngConnection connSchema = TngConnection.copy(connection);
      connSchema.setUser(schemaCode);
      connSchema.setPassword(jPassword1.getPsswd());
      connSchema.setSchema(schemaCode);
      connSchema.connect();
      return connSchema;
    }
    catch (Exception e) {
      throw new Exception(Nat.x("Chyba pri vytváraní databázového spojenia so schémou '%1'", schemaCode) + "\n" + e);
    }
  }

  /**
   * Removes the Tngschemas row first and then drops the user with all its objects, under a wait
   * cursor. Both steps share one try, so a failed row delete skips the drop. Errors are only
   * logged, so the caller's own exception is not masked.
   */
  private void dropUserSafe(String user) {
    TngWaiter.start(this);
    try {
      Tngschemas tngschemas = new Tngschemas();
      tngschemas.deleteOneByPrimaryKey(connection, user);
      connection.exec("drop user \"" + user + "\" cascade");
    }
    catch (Exception e) {
      TngUtilities.exceptionLog(e);
    }
    finally {
      TngWaiter.stop(this);
    }
  }

  /**
   * Copies only the code and name into the record; project is set separately from executeDmSchema
   * on the insert and copy paths.
   */
  private void fillRecord() throws Exception {
    record.schema = jSchemaCode.getString();
    record.name = jSchemaName.getString();
  }
}
