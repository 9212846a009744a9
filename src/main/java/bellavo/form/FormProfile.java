/*
 * Edits a database profile, which is identified by its name. beforeLoadRecord fills the
 * verify-function combo. loadRecord reads the profile's rows from dba_profiles into origLimits,
 * keyed by resource name. Insert, copy, edit and the statement preview all go through
 * createQueries, which builds a single CREATE or ALTER PROFILE statement with the password
 * lifetime and verify function taken from the form. When copying, the other limits come from
 * origLimits, so loadRecord must have run on the source profile first.
 */
package bellavo.form;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

import bellavo.App;
import bellavo.AppResources;

import tangram.library.Nat;
import tangram.library.TngConnection;
import tangram.swing.TngSwing;
import tangram.swing.TngValidationError;
import tangram.swing.component.TngComboBox;
import tangram.swing.component.TngLabel;
import tangram.swing.component.field.TngFieldString;
import tangram.swing.panel.TngPanelForm;

// formular pre vytvorenie, upravu a kopirovanie profilu.
// Identifikator profilu = meno profilu
public class FormProfile extends TngPanelForm {
  // globalne premenne, konstanty
  protected static final App app=App.getApp();
  protected static final AppResources appResources=app.getResources();

  /**
   * These strings are Oracle resource names, used both as keys into origLimits and as keywords in
   * the generated LIMIT clause.
   */
  private static final String PASSWORD_LIFE_TIME="PASSWORD_LIFE_TIME";
  private static final String PASSWORD_VERIFY_FUNCTION="PASSWORD_VERIFY_FUNCTION";

  // connection
  private TngConnection connection=appResources.getConn();

  // komponenty
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private TngLabel jLabel1 = new TngLabel();
  private TngLabel jLabel2 = new TngLabel();
  private TngLabel jLabel3 = new TngLabel();
  private TngFieldString jProfileName = new TngFieldString();
  private TngComboBox jPasswordLifeTime = new TngComboBox();
  private TngComboBox jPasswordVerifyFunction = new TngComboBox();

  // ostatne premenne
  private String origProfileName="";
  // limity povodneho profilu (RESOURCE_NAME -> LIMIT), pri kopirovani sa prenesu do noveho profilu
  private Map<String,String> origLimits=new LinkedHashMap<>();

  // konstruktor a inicializacne procedury
  public FormProfile() {
    try {
      // A failure while building the layout is shown to the user rather than thrown, so the form
      // object is still created.
      jbInit();
    }
    catch(Exception e) {
      TngSwing.exceptionShow(e);
    }
  }

  private void jbInit() throws Exception {
    setSize(new Dimension(406, 265));
    setLayout(gridBagLayout1);
    setTitle(Nat.x("Profil"));
    setAutoMnemonic(true);
    jLabel1.setText(Nat.x("Názov profilu"));
    jLabel2.setText(Nat.x("Platnosť hesla (dni)"));
    jLabel3.setText(Nat.x("Pravidlo pre overenie hesla"));
    // Upper case matters because createQueries puts the name in double quotes, where Oracle keeps
    // the case exactly as written.
    jProfileName.setValueCanNull(false);
    jProfileName.setValueFormat(TngFieldString.FORMAT_UPPER);
    // pocet dni sa da aj napisat
    jPasswordLifeTime.setModel(new DefaultComboBoxModel<Object>(new String[] {"DEFAULT", "UNLIMITED"}));
    // The combo is editable so a number of days can be typed in. The editor upper-cases the text,
    // so a typed "unlimited" becomes UNLIMITED, the form that doValidate's pattern accepts.
    jPasswordLifeTime.setEditable(true);
    jPasswordLifeTime.getEditorComponent().setValueFormat(TngFieldString.FORMAT_UPPER);
    // Column 0 holds the right-aligned labels. Column 1 holds the fields, which take all extra
    // width (weightx 1.0).
    add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 3), 0, 0));
    add(jProfileName, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
    add(jLabel2, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 3), 0, 0));
    add(jPasswordLifeTime, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
    add(jLabel3, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 3), 0, 0));
    add(jPasswordVerifyFunction, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));

    setOptimalHeight();
  }


  // **** PREKRYTE UDALOSTI ****
  // ----------------------------

  /**
   * pripravenie formulara pred nacitanim zaznamu: ponuka pravidiel pre heslo (DEFAULT, NULL a
   * funkcie VERIFY_FUNCTION_TNG_% schemy SYS), pri editacii nie je mozne menit meno profilu
   */
  @Override
  protected void beforeLoadRecord() {
    // DEFAULT and NULL are always offered ahead of the queried functions. A Vector is used because
    // that is what the DefaultComboBoxModel constructor takes.
    Vector<Object> functions=new Vector<>();
    functions.add("DEFAULT");
    functions.add("NULL");
    try {
      functions.addAll(connection.queryRows("select OBJECT_NAME from ALL_OBJECTS where OWNER='SYS' AND OBJECT_TYPE='FUNCTION'"
              +" AND OBJECT_NAME like 'VERIFY_FUNCTION_TNG_%' order by OBJECT_NAME"));
    }
    catch(Exception e) {
      // If the query fails, the combo still offers the two fixed entries.
      TngSwing.exceptionShow(e);
    }
    // A fresh model is built on each call, which drops any function that loadRecord added earlier.
    jPasswordVerifyFunction.setModel(new DefaultComboBoxModel<Object>(functions));
    jPasswordLifeTime.setSelectedItem("DEFAULT");
    // The name cannot change in edit mode because ALTER PROFILE uses it to find the profile.
    if (isEdit()) {
      jProfileName.setEnabled(false);
    }
  }

  /**
   * nacitanie limitov profilu z primarneho kluca
   * @return true ak profil existuje
   */
  @Override
  protected boolean loadRecord() {
    jProfileName.setString(primaryKeys[0]);
    origProfileName=primaryKeys[0];
    PreparedStatement ps=null;
    try {
      // Sorting by resource_name, together with the LinkedHashMap, fixes the order in which copied
      // limits appear in the CREATE statement.
      ps=connection.prepareStatement("select resource_name, limit from dba_profiles where profile=? order by resource_name");
      ps.setString(1, primaryKeys[0]);
      ResultSet rs=ps.executeQuery();
      while (rs.next()) {
        origLimits.put(rs.getString(1), rs.getString(2));
      }
    }
    catch(Exception e) {
      TngSwing.exceptionShow(e);
    }
    finally {
      connection.close(ps);
    }
    jPasswordLifeTime.setSelectedItem(origLimits.get(PASSWORD_LIFE_TIME));
    // funkcia mimo ponuky (napr. ina ako VERIFY_FUNCTION_TNG_%) sa do ponuky prida
    String function=origLimits.get(PASSWORD_VERIFY_FUNCTION);
    // The cast only works if the model is the DefaultComboBoxModel installed by beforeLoadRecord.
    // A function not in the list, such as one outside VERIFY_FUNCTION_TNG_%, is appended so that
    // it can be selected.
    if (function!=null && ((DefaultComboBoxModel<Object>)jPasswordVerifyFunction.getModel()).getIndexOf(function)<0) {
      jPasswordVerifyFunction.addItem(function);
    }
    jPasswordVerifyFunction.setSelectedItem(function);
    // Returns false when no limit row was read, either because the profile does not exist or
    // because the query failed.
    return !origLimits.isEmpty();
  }

  @Override
  public boolean doInsert() throws Exception {
    FormUtils.executeQueries(connection, createQueriesInsert());
    // Quotes are doubled for the id filter. For example, O'X becomes PROFILE='O''X'.
    setId("PROFILE='" + jProfileName.getString().replace("'", "''") + "'");
    return true;
  }

  @Override
  public boolean doEdit() throws Exception {
    FormUtils.executeQueries(connection, createQueriesEdit());
    setId("PROFILE='" + jProfileName.getString().replace("'", "''") + "'");
    return true;
  }

  /**
   * kopia profilu sa vytvori s limitmi povodneho profilu, platnost hesla a pravidlo pre heslo su z formulara
   */
  @Override
  public boolean doCopy() throws Exception {
    // Copy uses the insert path; createQueriesInsert checks isCopy to add the source profile's
    // limits.
    return doInsert();
  }

  /**
   * vlastna cast formulara pre zobrazenie SQL prikazov
   * @return vraciam false, aby sa nic neulozilo
   */
  @Override
  public boolean doCustom() throws Exception {
    FormUtils.showQueries(isEdit() ? createQueriesEdit() : createQueriesInsert());
    return false;
  }

  /**
   * pri kopirovani musi byt zadane nove meno, pri vkladani a kopirovani musi byt meno unikatne
   */
  @Override
  public boolean checkUnique() throws Exception {
    String profileName = jProfileName.getString();
    // A copy that keeps the source name would clash with the source profile, so it is rejected
    // before the uniqueness check.
    if (isCopy() && profileName.equals(origProfileName)) {
      TngSwing.msgNovalid(Nat.x("Zadajte nový názov profilu"), jProfileName);
      return false;
    }
    // Edit skips this check because the name is locked.
    if (!isEdit() && !FormUtils.isProfileUnique(connection, profileName)) {
      TngSwing.msgNovalid(Nat.x("Profil so zadaným názvom už existuje"), jProfileName);
      return false;
    }
    return true;
  }

  /**
   * platnost hesla je pocet dni, UNLIMITED alebo DEFAULT
   */
  @Override
  public void doValidate(TngValidationError errors) {
    // Accepts a whole or decimal number of days, UNLIMITED, or DEFAULT. For example, "180" and
    // "0.5" pass, while "-1" and "1." fail.
    if (!jPasswordLifeTime.getText().matches("\\d+(\\.\\d+)?|UNLIMITED|DEFAULT")) {
      errors.addError(jPasswordLifeTime, Nat.x("Platnosť hesla je počet dní, UNLIMITED alebo DEFAULT"));
    }
  }

  /**
   * vytvorenie profilu: pri kopirovani s limitmi povodneho profilu
   */
  private List<String> createQueriesInsert() {
    StringBuilder limits=new StringBuilder();
    // The two password limits are skipped here because createQueries always appends them from the
    // form. For example, {FAILED_LOGIN_ATTEMPTS=10, PASSWORD_LIFE_TIME=180} yields
    // "\nFAILED_LOGIN_ATTEMPTS 10".
    if (isCopy()) {
      for (Map.Entry<String,String> limit:origLimits.entrySet()) {
        if (!limit.getKey().equals(PASSWORD_LIFE_TIME) && !limit.getKey().equals(PASSWORD_VERIFY_FUNCTION)) {
          limits.append("\n" + limit.getKey() + " " + limit.getValue());
        }
      }
    }
    return createQueries("CREATE", limits.toString());
  }

  private List<String> createQueriesEdit() {
    // With no extra limits, an edit changes only the password lifetime and verify function.
    return createQueries("ALTER", "");
  }

  private List<String> createQueries(String command, String limits) {
    List<String> queries = new ArrayList<>();
    // A copy might produce: CREATE PROFILE "P2" LIMIT, FAILED_LOGIN_ATTEMPTS 10,
    // PASSWORD_LIFE_TIME 180, PASSWORD_VERIFY_FUNCTION NULL, each clause on its own line. The
    // result is a one-element list for FormUtils.
    queries.add(command + " PROFILE \"" + jProfileName.getString() + "\" LIMIT" + limits
            + "\n" + PASSWORD_LIFE_TIME + " " + jPasswordLifeTime.getText()
            + "\n" + PASSWORD_VERIFY_FUNCTION + " " + jPasswordVerifyFunction.getText());
    return queries;
  }
}
