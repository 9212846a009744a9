/*
 * Buttons and a popup menu that act on the users in a user table, whose login names sit in the
 * column TablePanelUser.IDX_LOGINNAME. Most actions first take names from the marked rows or,
 * failing that, the selected row. They then open a modal panel and either run statements on the
 * connection held in the field conn or let the panel do the work. Most actions finish by
 * committing or refreshing the table. The popup is filled with items in the constructor and opened
 * by one of the buttons, so role and privilege editing takes a single toolbar slot.
 */
package bellavo.toolbar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

import bellavo.App;
import bellavo.AppResources;
import bellavo.buffer.Tnglogins;
import bellavo.data.OracleObject;
import bellavo.form.FormUtils;
import bellavo.function.ExportObject;
import bellavo.panel.PanelExportObject;
import bellavo.panel.PanelGrantObject;
import bellavo.panel.PanelGrantPrivs;
import bellavo.panel.PanelProfileChange;
import bellavo.panel.PanelSchema;
import bellavo.panel.PanelUserTngaccess;
import bellavo.panel.PanelUserTnglicence;
import bellavo.table.TablePanelUser;

import tangram.library.Nat;
import tangram.library.TngConnection;
import tangram.library.TngUtilities;
import tangram.swing.TngSwing;
import tangram.swing.TngWaiter;
import tangram.swing.component.button.TngButton;
import tangram.swing.component.button.TngButtonToolbar;
import tangram.swing.container.TngMenuItem;
import tangram.swing.container.TngPopupMenu;
import tangram.swing.icon.TngIcon;
import tangram.swing.panel.TngDlg;
import tangram.swing.panel.TngPanel;
import tangram.swing.table.component.TngTableToolbarSql;
import tangram.swing.table.model.TngTableModelSql;

/**
 * Toolbar zoznamu pouzivatelov: heslo, profil, pristupy k schemam, licencie, nacitanie
 * pouzivatelov zo schemy, roly a prava pouzivatela, export pouzivatelov. Meno pouzivatela je
 * v 2. stlpci (TablePanelUser.IDX_LOGINNAME).
 */
public class ToolbarUser extends TngTableToolbarSql {

  protected static final App app = App.getApp();
  protected static final AppResources appResources = app.getResources();

  /**
   * Every commit and rollback here, and every statement this class builds itself, goes through
   * this one connection taken when the toolbar is built.
   */
  private TngConnection conn = appResources.getConn();

  /**
   * Holds the four role and privilege items that jbInit adds; the edit_roles button shows it on
   * mouse press.
   */
  private TngPopupMenu popup = new TngPopupMenu();

  public ToolbarUser() {
    try {
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  // roly a prava pouzivatela su v jednom popup menu, aby sa tlacidla zmestili do okna
  private void jbInit() throws Exception {
    addMenuItem(Nat.x("Editovať roly používateľa"), new Runnable() {
      public void run() {
        editPrivs(PanelGrantPrivs.TYPE_ROLE);
      }
    });
    addMenuItem(Nat.x("Editovať systémové práva používateľa"), new Runnable() {
      public void run() {
        editPrivs(PanelGrantPrivs.TYPE_SYS);
      }
    });
    addMenuItem(Nat.x("Editovať tabuľkové práva používateľa"), new Runnable() {
      public void run() {
        // 0 edits table privileges and 1 edits view privileges, as editObjectPrivs documents.
        editObjectPrivs(0);
      }
    });
    addMenuItem(Nat.x("Editovať pohľadové práva používateľa"), new Runnable() {
      public void run() {
        editObjectPrivs(1);
      }
    });
  }

  /**
   * Wraps the Runnable in an ActionListener so that every popup item is declared the same way.
   */
  private void addMenuItem(String text, final Runnable action) {
    TngMenuItem item = new TngMenuItem();
    item.setText(text);
    item.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        action.run();
      }
    });
    popup.add(item);
  }

  // Klavesove skratky nie su: Ctrl+F7.. su v tom istom okne uz zaregistrovane toolbarom rol.
  @Override
  public void createUserButtons() {
    addUserButton(createButton(Nat.x("Zmena hesla"), "toolbar/password.png", new Runnable() {
      public void run() {
        ToolbarUtils.passwordChange(ToolbarUser.this, TablePanelUser.IDX_LOGINNAME);
      }
    }));
    addUserButton(createButton(Nat.x("Hromadná zmena profilu používateľov"), "toolbar/profile.png", new Runnable() {
      public void run() {
        changeProfile();
      }
    }));
    addUserButton(createButton(Nat.x("Prístupy k schémam"), "toolbar/access.png", new Runnable() {
      public void run() {
        PanelUserTngaccess p = new PanelUserTngaccess();
        // The method reference hands the chosen names to this same panel before editUsers opens
        // it.
        editUsers(p, p::setData);
      }
    }), 12);
    addUserButton(createButton(Nat.x("Pridelené licencie"), "toolbar/licence.png", new Runnable() {
      public void run() {
        PanelUserTnglicence p = new PanelUserTnglicence();
        editUsers(p, p::setData);
      }
    }));
    addUserButton(createButton(Nat.x("Načítanie používateľských mien zo schémy"), "toolbar/import.png", new Runnable() {
      public void run() {
        loadUsersFromSchema();
      }
    }));
    // A null action leaves the button without an action listener; the mouse listener below opens
    // the popup instead.
    TngButton privs = createButton(Nat.x("Editovať roly a práva používateľa"), "toolbar/edit_roles.png", null);
    // ako v toolbare rol: popup sa otvori stlacenim mysi
    privs.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        popup.show(e.getComponent(), e.getX(), e.getY());
      }
    });
    addUserButton(privs, 12);
    addUserButton(createButton(Nat.x("Export používateľov do súboru"), "toolbar/export.png", new Runnable() {
      public void run() {
        exportUsers();
      }
    }));
  }

  private TngButton createButton(String toolTip, String icon, final Runnable action) {
    TngButtonToolbar button = new TngButtonToolbar();
    button.setToolTipText(toolTip);
    button.setIcon(TngIcon.getIcon(icon));
    if (action != null) {
      button.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          action.run();
        }
      });
    }
    return button;
  }

  /**
   * @return mena oznacenych pouzivatelov, inak vybraneho; null ak nie je ziaden
   */
  private String[] getUserNames() {
    TngTableModelSql model = getTablePanel().getTableModel();
    List<String> names = new ArrayList<String>();
    Iterator<Integer> iter = model.getIteratorMarkSelect();
    while (iter.hasNext()) {
      // The marked index is converted with getTabularRow before the value is read, and rows with a
      // null name are skipped.
      Object name = model.getObject(model.getTabularRow(iter.next()), TablePanelUser.IDX_LOGINNAME);
      if (name != null) names.add(name.toString());
    }
    // Falls back to the selected row only when no marked row gave a name. For example, no marks
    // and a selected row "ABC" give {"ABC"}, while no marks and no selection give null.
    if (names.isEmpty()) {
      if (!isRowSelected()) return null;
      String name = getSelectedRowValue(TablePanelUser.IDX_LOGINNAME);
      if (TngUtilities.isEmpty(name)) return null;
      names.add(name);
    }
    return names.toArray(new String[0]);
  }

  // panel pristupov alebo licencii pre oznacenych pouzivatelov; po ulozeni sa zoznam obnovi
  private void editUsers(TngPanel panel, Consumer<String[]> setData) {
    String[] names = getUserNames();
    if (names == null) return;
    setData.accept(names);
    // The commit and refresh run only when the dialog reports OK; on Cancel nothing is committed
    // here.
    if (TngDlg.runModal(panel, TngDlg.BUTTON_OK | TngDlg.BUTTON_CANCEL)) {
      commitAndRefresh();
    }
  }

  private void changeProfile() {
    String[] names = getUserNames();
    if (names == null) return;
    PanelProfileChange p = new PanelProfileChange();
    if (!TngDlg.runModal(p, TngDlg.BUTTON_OK | TngDlg.BUTTON_CANCEL)) return;
    List<String> queries = new ArrayList<String>();
    for (String name : names) {
      // One statement per user, with names quoted so their case is kept. For example, two users A
      // and B give two ALTER USER statements that set the same profile.
      queries.add("ALTER USER \"" + name + "\" PROFILE \"" + p.getProfileName() + "\"");
    }
    try {
      FormUtils.executeQueries(conn, queries);
    } catch (Exception e) {
      // chybu pouzivatel videl v executeQueries a zmenu ukoncil
    }
    // The table is refreshed whether the statements succeeded or not, so it shows the profiles the
    // database really holds.
    getTablePanel().tableRefresh();
  }

  /**
   * Prida do TNGLOGINS (typ T) prihlasovacie mena z tabulky TNGUSERS zvolenej schemy, ktore tam nie su.
   */
  private void loadUsersFromSchema() {
    PanelSchema p = new PanelSchema();
    if (!TngDlg.runModal(p, TngDlg.BUTTON_OK | TngDlg.BUTTON_CANCEL)) return;
    String schema = p.getSchema();
    try {
      TngWaiter.start(this);
      // Embedded quotes are doubled so the schema name stays one quoted identifier. The subquery
      // skips names already in TNGLOGINS, so running the load twice adds nothing the second time.
      List<String> names = conn.queryRows("select loginname from \"" + schema.replace("\"", "\"\"")
          + "\".tngusers where loginname not in (select loginname from TNGSYS.tnglogins)");
      for (String name : names) {
        Tnglogins login = new Tnglogins();
        login.loginname = name;
        // T marks a login taken from a schema's TNGUSERS, next to the S and 0 that
        // synchronizeTnglogins writes.
        login.work = "T";
        login.insert(conn);
      }
      // All inserts are committed together. On any failure the rollback below discards the rows
      // this run had inserted, so a load is all or nothing.
      conn.commit();
      TngSwing.msgOK(Nat.x("Zo schémy %1 boli načítaní používatelia: %2", schema, names.size()));
    } catch (Exception e) {
      conn.rollback();
      TngSwing.exceptionShow(Nat.x("Chyba pri načítaní používateľov zo schémy %1", schema), e);
    } finally {
      TngWaiter.stop(this);
    }
    // Runs after both success and failure, outside the waiter.
    getTablePanel().tableRefresh();
  }

  private void commitAndRefresh() {
    try {
      conn.commit();
    } catch (Exception e) {
      TngSwing.exceptionShow(e);
    }
    getTablePanel().tableRefresh();
  }

  // roly (0) alebo systemove prava (1) vybraneho pouzivatela
  private void editPrivs(int type) {
    String name = getSelectedRowValue(TablePanelUser.IDX_LOGINNAME);
    if (TngUtilities.isEmpty(name)) return;
    PanelGrantPrivs p = new PanelGrantPrivs();
    p.setData(type, name);
    // Only a confirmed role edit reloads the selected row; system privileges are not reflected in
    // the row, so nothing is reloaded for them.
    if (TngDlg.runModal(p, 7) && type == PanelGrantPrivs.TYPE_ROLE) {
      getTablePanel().getTableModel().updateRow(getSelectedRowIndex(), null);
    }
  }

  // tabulkove (0) alebo pohladove (1) prava vybraneho pouzivatela
  private void editObjectPrivs(int type) {
    String name = getSelectedRowValue(TablePanelUser.IDX_LOGINNAME);
    if (TngUtilities.isEmpty(name)) return;
    PanelGrantObject p = new PanelGrantObject();
    p.setData(type, name);
    TngDlg.runModal(p, 7);
  }

  private void exportUsers() {
    TngTableModelSql model = getTablePanel().getTableModel();
    // Export requires at least one marked row, unlike the other actions, which fall back to the
    // selected row.
    if (model.getCountMarkSelect() == 0) {
      TngSwing.msgWarning(Nat.x("Neoznačili ste žiadne záznamy"));
      return;
    }
    PanelExportObject p = new PanelExportObject();
    if (!TngDlg.runModal(p, TngDlg.BUTTON_OK | TngDlg.BUTTON_CANCEL)) return;
    File exportFile = p.getExportFile();
    try {
      TngWaiter.start(this);
      ExportObject export = new ExportObject();
      export.setData(exportFile, OracleObject.OracleType.USER, Arrays.asList(getUserNames()));
      export.execute();
      TngSwing.msgOK(Nat.x("Export používateľov do súboru %1 prebehol úspešne", exportFile));
    } catch (Exception e) {
      // The error goes to the log as well as to the message box, so the failed file name and
      // exception text are kept after the dialog is closed.
      TngUtilities.errorLog(Nat.nox("Chyba pri exporte používateľov do súboru %1:", exportFile) + "\n" + e);
      TngSwing.exceptionShow(Nat.x("Chyba pri exporte používateľov do súboru %1", exportFile), e);
    } finally {
      TngWaiter.stop(this);
    }
  }
}
