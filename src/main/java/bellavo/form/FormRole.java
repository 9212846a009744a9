package bellavo.form;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import bellavo.App;
import bellavo.AppResources;

import tangram.library.Nat;
import tangram.library.TngConnection;
import tangram.library.TngUtilities;
import tangram.swing.TngSwing;
import tangram.swing.component.TngCheckBox;
import tangram.swing.component.TngLabel;
import tangram.swing.component.field.TngFieldString;
import tangram.swing.panel.TngPanelForm;

// formular pre vytvorenie a kopirovanie role.
// Identifikator role = meno role
public class FormRole extends TngPanelForm {
  // globalne premenne, konstanty
  protected static final App app=App.getApp();
  protected static final AppResources appResources=app.getResources();

  // connection
  private TngConnection connection=appResources.getConn();

  // komponenty
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private GridBagLayout gridBagLayout2 = new GridBagLayout();
  private TngLabel jLabel1 = new TngLabel();
  private TngFieldString jRoleName = new TngFieldString();
  private JPanel pCopySettings = new JPanel();
  private TngCheckBox cCopyRole = new TngCheckBox();
  private TngCheckBox cCopyObject = new TngCheckBox();
  private TngCheckBox cCopySystem = new TngCheckBox();

  // ostatne premenne
  private String origRoleName="";



  // konstruktor a inicializacne procedury
  public FormRole() {
    try {
      jbInit();
    }

    catch(Exception e) {
      TngSwing.exceptionShow(e);
    }
  }

  private void jbInit() throws Exception {
    setSize(new Dimension(406, 265));
    setLayout(gridBagLayout1);
    setTitle(Nat.x("Rola"));
    setAutoMnemonic(true);
    jLabel1.setText(Nat.x("Názov roly"));
    jRoleName.setValueCanNull(false);
    jRoleName.setValueFormat(TngFieldString.FORMAT_UPPER);
    cCopyRole.setSelected(true);
    cCopyObject.setSelected(true);
    cCopySystem.setSelected(true);
    cCopyRole.setText(Nat.x("Kopírovať roly"));
    cCopyObject.setText(Nat.x("Kopírovať objektové práva"));
    cCopySystem.setText(Nat.x("Kopírovať systémové práva"));
    add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 3), 0, 0));
    add(jRoleName, new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
    pCopySettings.setBorder(BorderFactory.createTitledBorder(Nat.x("Možnosti kopírovania")));
    pCopySettings.setLayout(gridBagLayout2);
    pCopySettings.add(cCopySystem, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    pCopySettings.add(cCopyObject, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    pCopySettings.add(cCopyRole, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 10), 0, 0));

    setOptimalHeight();
  }


  // **** PREKRYTE UDALOSTI ****
  // ----------------------------

  /**
   * pred zobrazenim formulara pri vkladani novej role predvyplni meno role prefixom z nastaveni
   * @return true ak sa ma zobrazit formular
   */
  @Override
  public boolean doBeforeShow() {
    // The configured prefix is filled in only for a new role, and only if it is non-empty. Edit
    // and copy get the name from loadRecord instead.
    if (isInsert() && !TngUtilities.isEmpty(appResources.getRolePrefix())) {
      jRoleName.setString(appResources.getRolePrefix());
    }
    return true;
  }

  /**
   * pripravenie formulara pred nacitanim zaznamu
   * aktivacia / deaktivacia prvkov formulara
   */
  @Override
  protected void beforeLoadRecord() {
    if (isEdit()) {
      // pri editacii nie je mozne menit meno roly
      jRoleName.setEnabled(false);
    }
    // The copy options panel is added to the form only in copy mode. setOptimalHeight then resizes
    // the form to fit it.
    if (isCopy()) {
      // pridanie voliteľných možností kopírovania
      add(pCopySettings, new GridBagConstraints(0, 7, 6, 1, 1.0, 0.0
              , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL
              , new Insets(0, 0, 0, 0), 0, 0));
    }
    setOptimalHeight();
  }

  /**
   * nacitanie mena role z primarneho kluca
   * @return true ak nacitanie prebehlo OK
   */
  @Override
  protected boolean loadRecord() {
    jRoleName.setString(primaryKeys[0]);
    // Keeps the loaded key apart from the field, so copy and checkUnique still know the source
    // role after the user types a new name. It stays "" when no record is loaded.
    origRoleName=primaryKeys[0];
    return true;
  }


  /**
   * vlastna cast pre ulozenie novej role
   * @return true ak vsetko OK a sa normalne pokracuje dalej
   * @throws Exception
   */
  @Override
  public boolean doInsert() throws Exception {
    List<String> queries = createQueriesInsert();
    FormUtils.executeQueries(connection, queries);
    // The id is built from the name as typed, wrapped in apostrophes.
    setId("role='" + jRoleName.getString() + "'");
    return true;
  }


  /**
   * vlastna metoda pre ulozenie kopie role
   * podla zvolenych moznosti sa skopiruju roly, objektove a systemove prava povodnej role
   * @return true ak vsetko OK a sa normalne pokracuje dalej
   * @throws Exception
   */
  @Override
  public boolean doCopy() throws Exception {
    // The role is created first, since the copy calls below grant into it. Roles, object
    // privileges and system privileges follow in that order, each only when its checkbox is
    // ticked. jbInit ticks all three by default.
    List<String> queries = createQueriesInsert();
    FormUtils.executeQueries(connection, queries);
    String roleName = jRoleName.getString();
    if (cCopyRole.isSelected()) {
      FormUtils.copyRoles(connection, origRoleName, roleName);
    }
    if (cCopyObject.isSelected()) {
      FormUtils.copyObjects(connection, origRoleName, roleName);
    }
    if (cCopySystem.isSelected()) {
      FormUtils.copySystems(connection, origRoleName, roleName);
    }
    setId("role='" + jRoleName.getString() + "'");
    return true;
  }

  /**
   * vlastna cast formulara pre zobrazenie SQL prikazov na vytvorenie role
   * @return vraciam false, aby som sa nepokusal ulozit data methodou doInsert()
   * @throws Exception
   */
  @Override
  public boolean doCustom() throws Exception {
    if (isInsert() || isCopy()) {
      List<String> queries = createQueriesInsert();
      FormUtils.showQueries(queries);
    }
    else
    if (isEdit()) {
      // Edit mode has no script to show. Passing null makes showQueries warn that the function is
      // not supported.
      FormUtils.showQueries(null);
    }
    return false;
  }

  /**
   * kontrola validity mena role
   * pri kopirovani musi byt zadane nove meno, pri vkladani a kopirovani musi byt meno unikatne
   * @return true ak je vsetko OK, false inac
   * @throws Exception
   */
  @Override
  public boolean checkUnique() throws Exception {
    String roleName = jRoleName.getString();
    // In copy mode the new name must differ from the original, because doCopy creates a role under
    // this name and then copies grants from origRoleName into it.
    if (isCopy() && roleName.equals(origRoleName)) {
      TngSwing.msgNovalid(Nat.x("Zadajte nové meno roly"), jRoleName);
      return false;
    }
    else {
      // Edit mode skips the existence check because the name field is disabled there and the role
      // already exists. Insert and copy must use a name that no user or role has yet.
      if (!isEdit() && !FormUtils.isObjectUnique(connection, roleName)) {
        TngSwing.msgNovalid(Nat.x("Používateľ alebo rola so zadaným menom už existuje"), jRoleName);
        return false;
      }
    }
    return true;
  }

  /**
   * vytvorenie SQL prikazov pre vytvorenie role
   * @return list SQL prikazov
   * @throws Exception
   */
  private List<String> createQueriesInsert() throws Exception {
    String roleName = jRoleName.getString();
    List<String> queries = new ArrayList<>();
    // doInsert, doCopy and doCustom all build this one list, so the shown script matches what
    // runs. The name is double-quoted, so Oracle keeps its exact case. Every new or copied role
    // also gets these three grants.
    queries.add("CREATE ROLE \"" + roleName + "\" NOT IDENTIFIED");
    queries.add("GRANT EXECUTE ANY PROCEDURE TO \"" + roleName + "\"");
    queries.add("GRANT CONNECT TO \"" + roleName + "\"");
    queries.add("GRANT CREATE TABLE TO \"" + roleName + "\"");
    return queries;
  }


}
