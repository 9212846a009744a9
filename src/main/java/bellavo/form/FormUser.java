/*
 * Maintains an Oracle user and its Tnglogins row together. beforeLoadRecord fills the profile and
 * tablespace combos with defaults and adapts the layout to insert, edit or copy mode. loadRecord
 * then fills the fields from the TNGLOGINS row and, when the user exists, from DbaUsers. Every
 * save first runs CREATE or ALTER USER statements, built from the shared account clause in
 * createQueryAccount. Copy then copies the chosen grants from origLoginName. Finally saveTnglogins
 * writes the login row, commits and sets the form id. The record and origLoginName carry state
 * from loading to saving.
 */
package bellavo.form;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import bellavo.App;
import bellavo.AppResources;
import bellavo.buffer.DbaUsers;
import bellavo.buffer.Tnglogins;

import tangram.library.Nat;
import tangram.library.TngConnection;
import tangram.swing.TngSwing;
import tangram.swing.TngValidationError;
import tangram.swing.component.TngCheckBox;
import tangram.swing.component.TngComboBox;
import tangram.swing.component.TngLabel;
import tangram.swing.component.TngRadioButton;
import tangram.swing.component.field.TngFieldPassword;
import tangram.swing.component.field.TngFieldString;
import tangram.swing.panel.TngPanelForm;

/**
 * Form that creates, copies or edits a database user together with its login in TNGLOGINS.
 * Identifikator = prihlasovacie meno.
 */
public class FormUser extends TngPanelForm {
  protected static final App app = App.getApp();
  protected static final AppResources appResources = app.getResources();

  /**
   * The same connection runs the user DDL, the grant copies and the TNGLOGINS write, and
   * saveTnglogins commits on it.
   */
  private TngConnection connection = appResources.getConn();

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
  private TngLabel jLabel11 = new TngLabel();
  private TngLabel jLabel12 = new TngLabel();
  private TngLabel jLabel13 = new TngLabel();

  private TngFieldString jLoginName = new TngFieldString();
  private TngFieldPassword jPassword1 = new TngFieldPassword();
  private TngFieldPassword jPassword2 = new TngFieldPassword();
  private TngFieldString jFullName = new TngFieldString();
  private TngFieldString jWorkplace = new TngFieldString();
  private TngFieldString jPhone = new TngFieldString();
  private TngFieldString jEmail = new TngFieldString();
  private TngFieldString jSmtpUser = new TngFieldString();
  /**
   * Stored as the work codes T, S and 0 (see loadRecord and saveTnglogins).
   */
  private TngRadioButton jWorkT = new TngRadioButton();
  private TngRadioButton jWorkS = new TngRadioButton();
  private TngRadioButton jWork0 = new TngRadioButton();
  private ButtonGroup jWorkGroup = new ButtonGroup();

  private TngComboBox jProfile = new TngComboBox();
  private TngComboBox jDefaultTablespace = new TngComboBox();
  private TngComboBox jTemporaryTablespace = new TngComboBox();
  /**
   * Mapped to ACCOUNT LOCK or UNLOCK in createQueryAccount.
   */
  private TngRadioButton jAccountStatusOff = new TngRadioButton();
  private TngRadioButton jAccountStatusOn = new TngRadioButton();
  private ButtonGroup jAccountStatusGroup = new ButtonGroup();

  /**
   * This panel is added to the form only in copy mode, by beforeLoadRecord.
   */
  private JPanel pCopySettings = new JPanel();
  private TngCheckBox cCopyRole = new TngCheckBox();
  private TngCheckBox cCopyObject = new TngCheckBox();
  private TngCheckBox cCopySystem = new TngCheckBox();
  private TngCheckBox cCopyAccess = new TngCheckBox();
  private TngCheckBox cCopyLicence = new TngCheckBox();
  private JSeparator jSeparator1 = new JSeparator();
  private JSeparator jSeparator2 = new JSeparator();

  /**
   * Holds the row loaded in loadRecord. saveTnglogins overwrites the form's fields on this same
   * object before updating or inserting it.
   */
  private Tnglogins record = new Tnglogins();
  /**
   * Set only when a record loads, so it stays null on a plain insert. Copy uses it as the source
   * of grants, and checkUnique uses it to require a new name.
   */
  private String origLoginName;

  public FormUser() {
    try {
      jbInit();
    }
    catch (Exception e) {
      TngSwing.exceptionShow(e);
    }
  }

  private void jbInit() throws Exception {
    setSize(new Dimension(450, 265));
    setLayout(gridBagLayout1);
    setTitle(Nat.x("Používateľ"));
    setAutoMnemonic(true);
    jLabel1.setText(Nat.x("Používateľ"));
    jLabel2.setText(Nat.x("Heslo"));
    jLabel3.setText(Nat.x("Potvrdenie hesla"));
    jLabel4.setText(Nat.x("Meno"));
    jLabel5.setText(Nat.x("Pracovisko"));
    jLabel6.setText(Nat.x("Telefón"));
    jLabel7.setText(Nat.x("E-mail"));
    jLabel8.setText(Nat.x("SMTP používateľ"));
    jLabel9.setText(Nat.x("Typ účtu"));
    jLabel10.setText(Nat.x("Profil"));
    jLabel11.setText(Nat.x("Predvolený tab. priestor"));
    jLabel12.setText(Nat.x("Dočasný tab. priestor"));
    jLabel13.setText(Nat.x("Stav"));
    jLoginName.setValueFormat(TngFieldString.FORMAT_UPPER);
    jLoginName.setValueCanNull(false);
    jLoginName.setValueSize(30);
    // Both passwords are required for insert and copy. In edit mode, beforeLoadRecord hides them
    // and lifts the requirement.
    jPassword1.setValueCanNull(false);
    jPassword2.setValueCanNull(false);
    jFullName.setValueSize(100);
    jWorkplace.setValueSize(100);
    jPhone.setValueSize(50);
    jEmail.setValueSize(100);
    jSmtpUser.setValueSize(100);
    jWorkT.setText(Nat.x("používateľ Tangramu"));
    jWorkS.setText(Nat.x("systémový používateľ"));
    jWork0.setText(Nat.x("iný používateľ"));
    jAccountStatusOff.setText(Nat.x("uzamknutý"));
    jAccountStatusOn.setText(Nat.x("odomknutý"));
    pCopySettings.setBorder(BorderFactory.createTitledBorder(Nat.x("Možnosti kopírovania")));
    pCopySettings.setLayout(gridBagLayout2);
    // Every copy option starts selected.
    for (TngCheckBox c : new TngCheckBox[] {cCopyRole, cCopyObject, cCopySystem, cCopyAccess, cCopyLicence}) {
      c.setSelected(true);
    }
    cCopyRole.setText(Nat.x("Kopírovať roly"));
    cCopyObject.setText(Nat.x("Kopírovať objektové práva"));
    cCopySystem.setText(Nat.x("Kopírovať systémové práva"));
    cCopyAccess.setText(Nat.x("Kopírovať prístupy k schémam"));
    cCopyLicence.setText(Nat.x("Kopírovať licencie"));

    // riadky formulara: popis vlavo, pole vpravo
    addRow(0, jLabel1, jLoginName);
    addRow(1, jLabel2, jPassword1);
    addRow(2, jLabel3, jPassword2);
    addRow(3, jLabel4, jFullName);
    addRow(4, jLabel5, jWorkplace);
    addRow(5, jLabel6, jPhone);
    addRow(6, jLabel7, jEmail);
    addRow(7, jLabel8, jSmtpUser);
    add(jLabel9, new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 3), 0, 0));
    // The three work types are stacked in rows 8–10, and only the first row has a label.
    add(jWorkT, new GridBagConstraints(1, 8, 2, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    add(jWorkS, new GridBagConstraints(1, 9, 2, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    add(jWork0, new GridBagConstraints(1, 10, 2, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 3, 0), 0, 0));
    // The separator splits the login details (rows 0–10) from the database account settings (rows
    // 12–15).
    add(jSeparator1, new GridBagConstraints(0, 11, 3, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
    addRow(12, jLabel10, jProfile);
    addRow(13, jLabel11, jDefaultTablespace);
    addRow(14, jLabel12, jTemporaryTablespace);
    add(jLabel13, new GridBagConstraints(0, 15, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 5, 3), 0, 0));
    // Locked and unlocked sit side by side in columns 1 and 2, and column 2 takes the extra width.
    add(jAccountStatusOff, new GridBagConstraints(1, 15, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 3), 0, 0));
    add(jAccountStatusOn, new GridBagConstraints(2, 15, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
    // Role, access and licence options fill column 0; object and system privileges fill column 1.
    pCopySettings.add(cCopyRole, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 10), 0, 0));
    pCopySettings.add(cCopyObject, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    pCopySettings.add(cCopySystem, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    pCopySettings.add(cCopyAccess, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 10), 0, 0));
    pCopySettings.add(cCopyLicence, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 10), 0, 0));

    // Each ButtonGroup keeps at most one radio selected, so a single isSelected test is enough
    // when saving.
    jWorkGroup.add(jWorkT);
    jWorkGroup.add(jWorkS);
    jWorkGroup.add(jWork0);
    jAccountStatusGroup.add(jAccountStatusOff);
    jAccountStatusGroup.add(jAccountStatusOn);
    // novy pouzivatel je pouzivatel Tangramu s odomknutym uctom
    jWorkGroup.setSelected(jWorkT.getModel(), true);
    jAccountStatusGroup.setSelected(jAccountStatusOn.getModel(), true);
  }

  /**
   * The label is right-aligned with no stretch. The field spans two columns and fills the width.
   */
  private void addRow(int row, TngLabel label, JComponent field) {
    add(label, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 3), 0, 0));
    add(field, new GridBagConstraints(1, row, 2, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
  }

  /**
   * Combos are filled before loadRecord selects the user's values in them. In edit the login name
   * is fixed and the password rows are hidden (the password is changed from the toolbar); copy adds
   * its options.
   */
  @Override
  protected void beforeLoadRecord() {
    // These are the defaults for a new user (profile DEFAULT, tablespaces USERS and TEMP).
    // loadRecord replaces them when a database user exists.
    jProfile.setModel(new DefaultComboBoxModel(FormUtils.getProfiles(connection)));
    jProfile.setSelectedItem("DEFAULT");
    jDefaultTablespace.setModel(new DefaultComboBoxModel(FormUtils.getPermanentTablespaces(connection)));
    jTemporaryTablespace.setModel(new DefaultComboBoxModel(FormUtils.getTemporaryTablespaces(connection)));
    jDefaultTablespace.setSelectedItem("USERS");
    jTemporaryTablespace.setSelectedItem("TEMP");
    // Rows 16 and 17 go below the status row, which is the last row used by jbInit.
    if (isCopy()) {
      add(jSeparator2, new GridBagConstraints(0, 16, 3, 1, 1.0, 0.0
              ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
      add(pCopySettings, new GridBagConstraints(0, 17, 3, 1, 1.0, 0.0
              ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 0), 0, 0));
    }
    if (isEdit()) {
      jLoginName.setEnabled(false);
      jLabel2.setVisible(false);
      jLabel3.setVisible(false);
      jPassword1.setVisible(false);
      // The hidden fields stop being required, so their empty values do not block saving in edit
      // mode.
      jPassword1.setValueCanNull(true);
      jPassword2.setVisible(false);
      jPassword2.setValueCanNull(true);
    }
    // Runs after rows are added or hidden so the height fits the current mode.
    setOptimalHeight();
  }

  /**
   * primaryKeys[0] is the login name, the key of TNGLOGINS and of DBA_USERS. A login without a
   * database user keeps the defaults of the account.
   */
  @Override
  protected boolean loadRecord() {
    try {
      // A login name that is not in TNGLOGINS makes the load fail.
      if (!record.loadOneByPrimaryKey(connection, primaryKeys[0])) {
        return false;
      }
      origLoginName = record.loginname;
      jLoginName.setString(record.loginname);
      jFullName.setString(record.fullname);
      jWorkplace.setString(record.workplace);
      jPhone.setString(record.phone);
      jEmail.setString(record.email);
      jSmtpUser.setString(record.smtp_user);
      // Comparing the literal first keeps a null work code safe. S selects the system user, 0
      // selects the other user, and any other value, including null, selects the Tangram user.
      jWorkGroup.setSelected("S".equals(record.work) ? jWorkS.getModel() : "0".equals(record.work) ? jWork0.getModel() : jWorkT.getModel(), true);
      DbaUsers dbaUsers = new DbaUsers();
      // Without a database user, the combos keep USERS, TEMP and DEFAULT and the account stays
      // unlocked.
      if (dbaUsers.loadOneByPrimaryKey(connection, primaryKeys[0])) {
        jProfile.setSelectedItem(dbaUsers.profile);
        jDefaultTablespace.setSelectedItem(dbaUsers.defaultTablespace);
        jTemporaryTablespace.setSelectedItem(dbaUsers.temporaryTablespace);
        jAccountStatusGroup.setSelected(dbaUsers.isLocked() ? jAccountStatusOff.getModel() : jAccountStatusOn.getModel(), true);
      }
      return true;
    }
    catch (Exception e) {
      // The error is shown to the user and the load is reported as failed.
      TngSwing.exceptionShow(e);
      return false;
    }
  }

  /**
   * Creates the user, then writes its login; a login already in TNGLOGINS (e.g. read from a
   * schema's TNGUSERS) is updated.
   */
  @Override
  protected boolean doInsert() throws Exception {
    // The DDL runs first; if it throws, the login row is not written.
    FormUtils.executeQueries(connection, createQueriesInsert());
    saveTnglogins();
    return true;
  }

  @Override
  protected boolean doEdit() throws Exception {
    FormUtils.executeQueries(connection, createQueriesEdit());
    saveTnglogins();
    return true;
  }

  /**
   * Creates the user, then copies from the original user what the options choose.
   */
  @Override
  protected boolean doCopy() throws Exception {
    // The user must exist before grants can be copied to it, so CREATE comes first and each
    // selected copy follows in turn.
    FormUtils.executeQueries(connection, createQueriesInsert());
    String loginName = jLoginName.getString();
    if (cCopyRole.isSelected()) {
      FormUtils.copyRoles(connection, origLoginName, loginName);
    }
    if (cCopyObject.isSelected()) {
      FormUtils.copyObjects(connection, origLoginName, loginName);
    }
    if (cCopySystem.isSelected()) {
      FormUtils.copySystems(connection, origLoginName, loginName);
    }
    if (cCopyAccess.isSelected()) {
      FormUtils.copyAccesses(connection, origLoginName, loginName);
    }
    if (cCopyLicence.isSelected()) {
      FormUtils.copyLicence(connection, origLoginName, loginName);
    }
    saveTnglogins();
    return true;
  }

  /**
   * Shows the statements of the current mode; nothing is saved.
   */
  @Override
  protected boolean doCustom() throws Exception {
    // Copy mode counts as not edit, so it previews the insert statements.
    FormUtils.showQueries(isEdit() ? createQueriesEdit() : createQueriesInsert());
    return false;
  }

  /**
   * Copy must get a new name; insert and copy must not clash with a user or role; profile and
   * tablespaces must exist.
   */
  @Override
  protected boolean checkUnique() throws Exception {
    String loginName = jLoginName.getString();
    // A copy cannot keep the source name, because that user already exists.
    if (isCopy() && loginName.equals(origLoginName)) {
      TngSwing.msgNovalid(Nat.x("Zadajte nové meno používateľa"), jLoginName);
      return false;
    }
    else if (!isEdit() && !FormUtils.isObjectUnique(connection, loginName)) {
      // Insert and copy need a name not used by any user or role. Edit skips this because the name
      // is locked.
      TngSwing.msgNovalid(Nat.x("Používateľ alebo rola so zadaným menom už existuje"), jLoginName);
      return false;
    }
    // The checks are chained with &&, so they stop at the first failure, checking profile, then
    // default tablespace, then temporary tablespace.
    return FormUtils.checkProfile(connection, jProfile)
        && FormUtils.checkPermanentTablespace(connection, jDefaultTablespace)
        && FormUtils.checkTemporaryTablespace(connection, jTemporaryTablespace);
  }

  /**
   * The two passwords must match; the password must not hold a double quote, which ends it in the
   * statement.
   */
  @Override
  public void doValidate(TngValidationError errors) {
    // The password fields are hidden in edit mode, so they are checked only for insert and copy.
    if (!isEdit()) {
      String psswd1 = jPassword1.getPsswdDef(null);
      String psswd2 = jPassword2.getPsswdDef(null);
      // The quote error takes precedence: for a"b with a different confirmation, only the quote
      // error is reported. A null value adds no error here.
      if (psswd1 != null && psswd1.contains("\"")) {
        errors.addError(jPassword1, Nat.x("Heslo nesmie obsahovať znak úvodzovky"));
      }
      else if (psswd1 != null && psswd2 != null && !psswd1.equals(psswd2)) {
        errors.addError(jPassword1, Nat.x("Heslá sa nezhodujú"));
      }
    }
  }

  private List<String> createQueriesInsert() {
    String loginName = jLoginName.getString();
    List<String> queries = new ArrayList<String>();
    // Produces, for example, CREATE USER "ABC" IDENTIFIED BY "pw", then the tablespaces, profile
    // and ACCOUNT UNLOCK on separate lines. A second statement grants CONNECT.
    queries.add("CREATE USER \"" + loginName + "\" IDENTIFIED BY \"" + jPassword1.getPsswd() + "\"\n" + createQueryAccount());
    // pouzivatel sa musi vediet prihlasit
    queries.add("GRANT CONNECT TO \"" + loginName + "\"");
    return queries;
  }

  private List<String> createQueriesEdit() {
    List<String> queries = new ArrayList<String>();
    // ALTER USER leaves the password unchanged; only the account clause is sent.
    queries.add("ALTER USER \"" + jLoginName.getString() + "\"\n" + createQueryAccount());
    return queries;
  }

  // spolocna cast CREATE USER a ALTER USER
  private String createQueryAccount() {
    // The account is locked only when the locked radio is selected; otherwise it is UNLOCK.
    return "DEFAULT TABLESPACE \"" + jDefaultTablespace.getText() + "\"\n" +
           "TEMPORARY TABLESPACE \"" + jTemporaryTablespace.getText() + "\"\n" +
           "PROFILE \"" + jProfile.getText() + "\"\n" +
           "ACCOUNT " + (jAccountStatusOff.isSelected() ? "LOCK" : "UNLOCK");
  }

  /**
   * Writes the login from the form (update, else insert), commits and sets the id of its row.
   */
  private void saveTnglogins() throws Exception {
    // getStringDef(null) stores null for empty optional fields.
    record.loginname = jLoginName.getString();
    record.fullname = jFullName.getStringDef(null);
    record.workplace = jWorkplace.getStringDef(null);
    record.phone = jPhone.getStringDef(null);
    record.email = jEmail.getStringDef(null);
    record.smtp_user = jSmtpUser.getStringDef(null);
    // The inverse of the mapping in loadRecord, with T for the Tangram user.
    record.work = jWorkS.isSelected() ? "S" : jWork0.isSelected() ? "0" : "T";
    // The update is keyed by login name. When it reports false, the row is inserted instead, which
    // also covers a copy whose new name has no row yet.
    if (!record.update(connection, new String[] {record.loginname})) {
      record.insert(connection);
    }
    // The commit covers the login row written just above.
    connection.commit();
    // Quotes are doubled for the id filter. For example, A'B becomes LOGINNAME='A''B'.
    setId("TNGSYS.TNGLOGINS.LOGINNAME='" + record.loginname.replace("'", "''") + "'");
  }
}
