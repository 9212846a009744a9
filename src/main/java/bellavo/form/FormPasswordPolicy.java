/*
 * A form that creates, edits or copies a password rule. The rule is an Oracle function
 * SYS."VERIFY_FUNCTION_TNG_" plus the entered name, and its parameters are stored as properties
 * text in one TNGSYS.TNGDATA row. loadRecord takes the full function name from primaryKeys[0] and
 * fills the fields from the saved parameters; without a saved row, the defaults set in jbInit
 * remain. Insert, edit and copy all go through doInsert, which rewrites the TNGDATA row and then
 * runs the CREATE OR REPLACE text built by createQuery. checkUnique and doValidate guard the name
 * and the counts, while doCustom only displays the SQL.
 */
package bellavo.form;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import bellavo.App;
import bellavo.AppResources;
import bellavo.buffer.Tngdata;

import tangram.library.Nat;
import tangram.library.TngConnection;
import tangram.swing.TngSwing;
import tangram.swing.TngValidationError;
import tangram.swing.component.TngCheckBox;
import tangram.swing.component.TngLabel;
import tangram.swing.component.field.TngFieldInteger;
import tangram.swing.component.field.TngFieldString;
import tangram.swing.panel.TngPanelForm;

// formular pre vytvorenie, upravu a kopirovanie pravidla pre heslo.
// Pravidlo je funkcia SYS.VERIFY_FUNCTION_TNG_<nazov> na overenie hesla, jeho parametre su
// v TNGSYS.TNGDATA pod klucom PasswordPolicy (loginname = meno funkcie, project = '*').
// Identifikator pravidla = meno funkcie
public class FormPasswordPolicy extends TngPanelForm {
  // globalne premenne, konstanty
  protected static final App app=App.getApp();
  /**
   * Both static fields are set when the class is initialized, which calls App.getApp() and may
   * therefore load settings and connect. A failure there surfaces as an
   * ExceptionInInitializerError.
   */
  protected static final AppResources appResources=app.getResources();

  /**
   * The prefix is 20 characters long, and loadRecord strips exactly that many characters from the
   * stored function name.
   */
  private static final String FUNCTION_PREFIX="VERIFY_FUNCTION_TNG_";
  /**
   * This is the TNGDATA key column value that marks the parameter row of a rule.
   */
  private static final String KEY_PASSWORD_POLICY="PasswordPolicy";

  // connection
  private TngConnection connection=appResources.getConn();

  // komponenty
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private TngLabel jLabel1 = new TngLabel();
  private TngLabel jLabel2 = new TngLabel();
  private TngLabel jLabel3 = new TngLabel();
  private TngLabel jLabel4 = new TngLabel();
  private TngLabel jLabel5 = new TngLabel();
  private TngLabel jLabel6 = new TngLabel();
  private TngLabel jLabel7 = new TngLabel();
  private TngFieldString jPolicyName = new TngFieldString();
  private TngFieldInteger jMinLength = new TngFieldInteger();
  private TngFieldInteger jMinDigits = new TngFieldInteger();
  private TngFieldInteger jMinUpper = new TngFieldInteger();
  private TngFieldInteger jMinLower = new TngFieldInteger();
  private TngFieldInteger jMinSpecial = new TngFieldInteger();
  private TngCheckBox cNotUsername = new TngCheckBox();
  private TngCheckBox cNotOldPassword = new TngCheckBox();

  // ostatne premenne
  private String origFunctionName="";

  // konstruktor a inicializacne procedury
  public FormPasswordPolicy() {
    try {
      jbInit();
    }
    catch(Exception e) {
      TngSwing.exceptionShow(e);
    }
  }

  private void jbInit() throws Exception {
    setSize(new Dimension(450, 265));
    setLayout(gridBagLayout1);
    setTitle(Nat.x("Pravidlo pre heslá"));
    setAutoMnemonic(true);
    jLabel1.setText(Nat.x("Názov pravidla"));
    // The fixed prefix is shown as a label in front of the name field, so the user types only the
    // suffix.
    jLabel2.setText(Nat.nox(FUNCTION_PREFIX));
    jLabel3.setText(Nat.x("Minimálna dĺžka hesla"));
    jLabel4.setText(Nat.x("Minimálny počet číslic"));
    jLabel5.setText(Nat.x("Minimálny počet veľkých písmen"));
    jLabel6.setText(Nat.x("Minimálny počet malých písmen"));
    jLabel7.setText(Nat.x("Minimálny počet špeciálnych znakov"));
    cNotUsername.setText(Nat.x("Heslo nesmie obsahovať meno používateľa"));
    cNotOldPassword.setText(Nat.x("Heslo sa musí líšiť od starého hesla"));
    // With the 20-character prefix, the size limit set below leaves 30 - 20 = 10 characters for
    // the rule name.
    jPolicyName.setValueCanNull(false);
    jPolicyName.setValueFormat(TngFieldString.FORMAT_CODE);
    // 30 znakov mena funkcie v starsich verziach Oracle
    jPolicyName.setValueSize(30 - FUNCTION_PREFIX.length());
    // predvolene pravidlo
    jMinLength.setInteger(8);
    // The defaults from here to the checkboxes stay in effect for a new rule, and also for an
    // edited rule that has no TNGDATA row.
    jMinDigits.setInteger(1);
    jMinUpper.setInteger(0);
    jMinLower.setInteger(0);
    jMinSpecial.setInteger(0);
    cNotUsername.setSelected(true);
    cNotOldPassword.setSelected(true);
    add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 3), 0, 0));
    add(jLabel2, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 0), 0, 0));
    add(jPolicyName, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
    // labels and counts are parallel arrays. Element i goes to grid row i + 1, giving rows 1 to 5,
    // and each label spans columns 0 and 1 under the name label and the prefix.
    TngLabel[] labels = {jLabel3, jLabel4, jLabel5, jLabel6, jLabel7};
    TngFieldInteger[] counts = {jMinLength, jMinDigits, jMinUpper, jMinLower, jMinSpecial};
    for (int i = 0; i < counts.length; i++) {
      counts[i].setValueCanNull(false);
      add(labels[i], new GridBagConstraints(0, i + 1, 2, 1, 0.0, 0.0
              ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 3), 0, 0));
      add(counts[i], new GridBagConstraints(2, i + 1, 1, 1, 1.0, 0.0
              ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
    }
    // Both checkboxes span all three columns on rows 6 and 7, below the five count rows.
    add(cNotUsername, new GridBagConstraints(0, 6, 3, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    add(cNotOldPassword, new GridBagConstraints(0, 7, 3, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

    setOptimalHeight();
  }


  // **** PREKRYTE UDALOSTI ****
  // ----------------------------

  /**
   * pri editacii nie je mozne menit meno pravidla
   */
  @Override
  protected void beforeLoadRecord() {
    // doEdit saves under the name currently in the field, so it must remain the name that was
    // loaded.
    if (isEdit()) {
      jPolicyName.setEnabled(false);
    }
  }

  /**
   * nacitanie parametrov pravidla z TNGDATA; bez zaznamu ostanu predvolene parametre
   * @return true ak funkcia pravidla existuje
   */
  @Override
  protected boolean loadRecord() {
    // The key is the full function name. For example, "VERIFY_FUNCTION_TNG_STRONG" fills the field
    // with "STRONG". A key shorter than 20 characters would make substring throw.
    origFunctionName=primaryKeys[0];
    jPolicyName.setString(origFunctionName.substring(FUNCTION_PREFIX.length()));
    try {
      Tngdata tngdata=new Tngdata();
      // The row is looked up with project "*" and the PasswordPolicy key. If it is missing, the
      // fields keep their defaults.
      if (tngdata.loadByMultiple(connection, origFunctionName, "*", KEY_PASSWORD_POLICY)) {
        Properties parameters=new Properties();
        // The stored value is the text written by getParameters, so the property names must match
        // on both sides.
        parameters.load(new StringReader(tngdata.value));
        jMinLength.setString(parameters.getProperty("MIN_LENGTH"));
        jMinDigits.setString(parameters.getProperty("MIN_DIGITS"));
        jMinUpper.setString(parameters.getProperty("MIN_UPPER"));
        jMinLower.setString(parameters.getProperty("MIN_LOWER"));
        jMinSpecial.setString(parameters.getProperty("MIN_SPECIAL"));
        // Boolean.parseBoolean returns false for a missing property, so a row without this flag
        // loads it unchecked.
        cNotUsername.setSelected(Boolean.parseBoolean(parameters.getProperty("NOT_USERNAME")));
        cNotOldPassword.setSelected(Boolean.parseBoolean(parameters.getProperty("NOT_OLD_PASSWORD")));
      }
    }
    catch(Exception e) {
      // Read errors are only shown, and the existence check below still decides the result.
      TngSwing.exceptionShow(e);
    }
    // The result is the negation of the uniqueness check, so a missing function makes the load
    // report false.
    return !FormUtils.isVerifyPasswordFunctionUnique(connection, origFunctionName);
  }

  /**
   * parametre sa zapisu pred vytvorenim funkcie: DDL ich potvrdi, pri chybe funkcie ich zmaze
   * obnovenie zoznamu pravidiel
   */
  @Override
  public boolean doInsert() throws Exception {
    // The order matters: the old rows are deleted, one parameter row is inserted, and only then is
    // the function created through the DDL statement.
    String functionName=getFunctionName();
    Tngdata tngdata=new Tngdata();
    // klucom je loginname = meno funkcie: zmazu sa vsetky riadky pravidla
    tngdata.deleteOneByPrimaryKey(connection, functionName);
    tngdata.loginname=functionName;
    tngdata.project="*";
    tngdata.key=KEY_PASSWORD_POLICY;
    tngdata.value=getParameters();
    tngdata.insert(connection);
    List<String> queries=new ArrayList<>();
    queries.add(createQuery());
    FormUtils.executeQueries(connection, queries);
    // The id is an SQL condition, for example OBJECT_NAME='VERIFY_FUNCTION_TNG_STRONG'.
    setId("OBJECT_NAME='" + functionName + "'");
    return true;
  }

  @Override
  public boolean doEdit() throws Exception {
    // CREATE OR REPLACE together with delete-then-insert also covers an existing rule, so editing
    // can reuse the insert path.
    return doInsert();
  }

  @Override
  public boolean doCopy() throws Exception {
    // A copy is an insert under a new name, and checkUnique has already rejected an unchanged or
    // already existing name.
    return doInsert();
  }

  /**
   * zobrazi prikaz na vytvorenie funkcie (blok PL/SQL sa konci bodkociarkou, preto nie showQueries)
   * @return vraciam false, aby sa nic neulozilo
   */
  @Override
  public boolean doCustom() throws Exception {
    TngSwing.textShow(Nat.x("SQL príkaz"), createQuery());
    return false;
  }

  /**
   * pri kopirovani musi byt zadane nove meno, pri vkladani a kopirovani musi byt funkcia unikatna
   */
  @Override
  public boolean checkUnique() throws Exception {
    String functionName=getFunctionName();
    // A copy that keeps the loaded name would overwrite the original, so it is refused.
    if (isCopy() && functionName.equals(origFunctionName)) {
      TngSwing.msgNovalid(Nat.x("Zadajte nový názov pravidla"), jPolicyName);
      return false;
    }
    // An edit skips this check because its function is expected to exist already.
    if (!isEdit() && !FormUtils.isVerifyPasswordFunctionUnique(connection, functionName)) {
      TngSwing.msgNovalid(Nat.x("Pravidlo so zadaným názvom už existuje"), jPolicyName);
      return false;
    }
    return true;
  }

  /**
   * meno novej funkcie je bez uvodzoviek v limite profilu, preto len pismena A-Z, cislice a _;
   * pocty nesmu byt zaporne
   */
  @Override
  public void doValidate(TngValidationError errors) {
    // The name is checked only outside edit mode, since in edit mode the field is disabled and
    // keeps the loaded name.
    if (!isEdit() && !jPolicyName.getString().matches("[A-Z0-9_]*")) {
      errors.addError(jPolicyName, Nat.x("Názov pravidla môže obsahovať len písmená A-Z, číslice a _"));
    }
    for (TngFieldInteger count:new TngFieldInteger[] {jMinLength, jMinDigits, jMinUpper, jMinLower, jMinSpecial}) {
      // Every negative count is reported on its own field, so several errors can be shown at once.
      if (count.getIntegerDef(0) < 0) {
        errors.addError(count, Nat.x("Hodnota nesmie byť záporná"));
      }
    }
  }

  private String getFunctionName() {
    // For example, "STRONG" becomes "VERIFY_FUNCTION_TNG_STRONG".
    return FUNCTION_PREFIX + jPolicyName.getString();
  }

  /**
   * @return parametre pravidla ako riadky kluc=hodnota (citane cez Properties)
   */
  private String getParameters() {
    // With the defaults this yields MIN_LENGTH=8, MIN_DIGITS=1, three zero counts, and
    // NOT_USERNAME and NOT_OLD_PASSWORD set to true, one per line. loadRecord reads the same
    // property names back.
    return "MIN_LENGTH=" + jMinLength.getIntegerDef(0) + "\n"
            + "MIN_DIGITS=" + jMinDigits.getIntegerDef(0) + "\n"
            + "MIN_UPPER=" + jMinUpper.getIntegerDef(0) + "\n"
            + "MIN_LOWER=" + jMinLower.getIntegerDef(0) + "\n"
            + "MIN_SPECIAL=" + jMinSpecial.getIntegerDef(0) + "\n"
            + "NOT_USERNAME=" + cNotUsername.isSelected() + "\n"
            + "NOT_OLD_PASSWORD=" + cNotOldPassword.isSelected() + "\n";
  }

  /**
   * funkcia na overenie hesla (parametre ako vyzaduje Oracle pre PASSWORD_VERIFY_FUNCTION):
   * spocita cislice, velke, male pismena a ostatne znaky hesla a pri poruseni pravidla vyhodi chybu
   */
  private String createQuery() {
    StringBuilder sql=new StringBuilder();
    // The loop sorts each character into one class: digits first, then characters that change
    // under LOWER (upper case), then characters that change under UPPER (lower case), and
    // everything else as special. For example, "Ab1!" counts 1 upper, 1 lower, 1 digit and 1
    // special. NVL makes a null password run zero iterations.
    sql.append("CREATE OR REPLACE FUNCTION \"SYS\".\"" + getFunctionName() + "\"\n"
            + "(username VARCHAR2, password VARCHAR2, old_password VARCHAR2)\n"
            + "RETURN BOOLEAN IS\n"
            + "  n_digit INTEGER := 0;\n"
            + "  n_upper INTEGER := 0;\n"
            + "  n_lower INTEGER := 0;\n"
            + "  n_special INTEGER := 0;\n"
            + "  ch VARCHAR2(4);\n"
            + "BEGIN\n"
            + "  FOR i IN 1..NVL(LENGTH(password), 0) LOOP\n"
            + "    ch := SUBSTR(password, i, 1);\n"
            + "    IF INSTR('0123456789', ch) > 0 THEN n_digit := n_digit + 1;\n"
            + "    ELSIF ch <> LOWER(ch) THEN n_upper := n_upper + 1;\n"
            + "    ELSIF ch <> UPPER(ch) THEN n_lower := n_lower + 1;\n"
            + "    ELSE n_special := n_special + 1;\n"
            + "    END IF;\n"
            + "  END LOOP;\n");
    // A count of 0 or less adds no check, so 0 turns that rule off.
    int minLength=jMinLength.getIntegerDef(0);
    int minDigits=jMinDigits.getIntegerDef(0);
    int minUpper=jMinUpper.getIntegerDef(0);
    int minLower=jMinLower.getIntegerDef(0);
    int minSpecial=jMinSpecial.getIntegerDef(0);
    // The checks are appended in a fixed order, and each raises its own error number from -20001
    // to -20007, so the first check that fails decides which error the user sees.
    if (minLength > 0)
      appendCheck(sql, "NVL(LENGTH(password), 0) < " + minLength, 20001, Nat.x("Heslo musí mať aspoň %1 znakov", minLength));
    if (minDigits > 0)
      appendCheck(sql, "n_digit < " + minDigits, 20002, Nat.x("Heslo musí obsahovať aspoň %1 číslic", minDigits));
    if (minUpper > 0)
      appendCheck(sql, "n_upper < " + minUpper, 20003, Nat.x("Heslo musí obsahovať aspoň %1 veľkých písmen", minUpper));
    if (minLower > 0)
      appendCheck(sql, "n_lower < " + minLower, 20004, Nat.x("Heslo musí obsahovať aspoň %1 malých písmen", minLower));
    if (minSpecial > 0)
      appendCheck(sql, "n_special < " + minSpecial, 20005, Nat.x("Heslo musí obsahovať aspoň %1 špeciálnych znakov", minSpecial));
    // The username check is case-insensitive: the password fails if it contains the upper-cased
    // username anywhere.
    if (cNotUsername.isSelected())
      appendCheck(sql, "INSTR(UPPER(password), UPPER(username)) > 0", 20006, Nat.x("Heslo nesmie obsahovať meno používateľa"));
    // When old_password is NULL, the comparison yields NULL, which is not TRUE, so this check does
    // not raise.
    if (cNotOldPassword.isSelected())
      appendCheck(sql, "UPPER(password) = UPPER(old_password)", 20007, Nat.x("Heslo sa musí líšiť od starého hesla"));
    // The function returns TRUE only when none of the appended checks has raised an error.
    sql.append("  RETURN TRUE;\nEND;");
    return sql.toString();
  }

  private static void appendCheck(StringBuilder sql, String condition, int code, String message) {
    // Single quotes in the message are doubled to form a valid PL/SQL literal, for example it's
    // becomes 'it''s'. The condition is inserted unchanged.
    sql.append("  IF " + condition + " THEN\n"
            + "    raise_application_error(-" + code + ", '" + message.replace("'", "''") + "');\n"
            + "  END IF;\n");
  }
}
