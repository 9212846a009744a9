/*
 * Edits which schemas and projects one or more login names may access, shown as a tree of
 * checkboxes. setData supplies the names and must come before showing. doBeforeShow titles the
 * dialog and builds the tree from Tngschemas grouped by project, ticking entries from
 * TNGSYS.tngaccess only when a single name is edited. doSave walks the tree and turns ticked
 * project nodes into '*'-prefixed entries and ticked schema nodes into plain schema names. For
 * every name it deletes the existing access and inserts that set, after a confirmation when
 * several names are edited.
 */
package bellavo.panel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

import bellavo.App;
import bellavo.AppResources;
import bellavo.buffer.Tngaccess;
import bellavo.buffer.Tngschemas;
import bellavo.library.swing.CheckBoxNode;
import bellavo.library.swing.CheckBoxTree;

import tangram.library.Nat;
import tangram.library.TngBuffer;
import tangram.library.TngConnection;
import tangram.swing.TngSwing;
import tangram.swing.panel.TngPanel;

public class PanelUserTngaccess extends TngPanel {

  protected static final App          app = App.getApp();
  protected static final AppResources appResources = app.getResources();

    private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private JScrollPane jScrollPane1 = new JScrollPane();
  private CheckBoxTree jTree1 = new CheckBoxTree();
  private TngConnection conn = appResources.getConn();

  /**
   * Login names being edited; doBeforeShow reads their length, so setData must be called before
   * the panel is shown.
   */
  private String[] names;

    public PanelUserTngaccess() {
        try {
            jbInit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception {
        this.setSize(new Dimension(425, 344));
        this.setLayout(gridBagLayout1);
      this.setTitle(Nat.x("Prístupy k schémam"));
      jScrollPane1.getViewport().add(jTree1, null);
        this.add(jScrollPane1,
                 new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                                        GridBagConstraints.CENTER,
                                        GridBagConstraints.BOTH,
                                        new Insets(0, 0, 0, 0), 0, 0));
    }

    public void setData(final String[] names) {
    this.names = names;
  }

  @Override
  public boolean doBeforeShow() {
    if (names.length == 1) {
      // A single name is placed in the title; for several names only their count is shown.
      dlgTitleSet(Nat.x("Prístupy k schémam používateľa %1", names[0]));
    }
    else  {
      dlgTitleSet(Nat.x("Prístupy k schémam používateľov [%1]", names.length));
    }

    setTreeModel();
    return true;
  }

  private void setTreeModel() {
    final DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
    // Stays empty when several names are edited, so every checkbox starts unticked in that case.
    Vector<String> queryRows = new Vector<String>();
    try {
      if (names.length == 1) {
        // single quotes in the login name are doubled so they stay inside the SQL literal
        final String query = "select schema from TNGSYS.tngaccess where loginname='"+ names[0].replace("'", "''") + "' ORDER BY schema";
        queryRows = conn.queryRows(query);
      }
      // Schemas with no project or with the placeholder project '???' are left out. Ordering by
      // project keeps each project's schemas adjacent, which the grouping loop below relies on.
      final List<Tngschemas> tngschemas = TngBuffer.loadAll(conn, new Tngschemas(),
                                                            "WHERE project is not null AND project!='???'",
                                                            "ORDER BY project,schema");
      String lastProjectName = null;
      DefaultMutableTreeNode lastProjectTreeNode = null;
      CheckBoxNode lastProjectCheckBoxNode = null;

      for (final Tngschemas tngschema : tngschemas) {
        // A new project node starts whenever the project differs from the previous row. For
        // example, rows (A,s1), (A,s2), (B,s3) give project A with two children and project B with
        // one.
        if (lastProjectName == null || !lastProjectName.equals(tngschema.project)) {
          lastProjectName = tngschema.project;

          boolean isSelectedProject = false;
          for (final String schema : queryRows) {
            // Project-wide access is stored as '*' followed by the project name, for example '*A',
            // which matches what doSave writes for a ticked project node.
            if (schema.equals("*" + lastProjectName)) {
              isSelectedProject = true;
            }
          }

          lastProjectCheckBoxNode = new CheckBoxNode();
          lastProjectCheckBoxNode.setText(lastProjectName);
          lastProjectCheckBoxNode.setDetail("projekt");
          lastProjectCheckBoxNode.setSelected(isSelectedProject);

          lastProjectTreeNode = new DefaultMutableTreeNode();
          lastProjectTreeNode.setUserObject(lastProjectCheckBoxNode);
          root.add(lastProjectTreeNode);
        }

        boolean isSelectedSchema = false;
        for (final String schema : queryRows) {
          if (schema.equals(tngschema.schema)) {
            isSelectedSchema = true;
          }
        }

        final DefaultMutableTreeNode schemaTreeNode = new DefaultMutableTreeNode();
        final CheckBoxNode schemaCheckBoxNode = new CheckBoxNode();

        // Linking the schema to its project node is how doSave tells schemas, which have a parent,
        // from projects, which have none.
        schemaCheckBoxNode.setParent(lastProjectCheckBoxNode);
        schemaCheckBoxNode.setText(tngschema.schema);
        schemaCheckBoxNode.setDetail(tngschema.name);
        schemaCheckBoxNode.setSelected(isSelectedSchema);

        schemaTreeNode.setUserObject(schemaCheckBoxNode);

        lastProjectTreeNode.add(schemaTreeNode);
      }
    }
    catch (final Exception e) {
      // On failure the error is shown, and the tree is still installed with whatever nodes were
      // built before it.
      TngSwing.exceptionShow(e);
    }

    jTree1.setModel(new DefaultTreeModel(root, false));


    // getRowCount grows as rows expand, so the loop also reaches schema rows revealed by earlier
    // expansions, leaving the whole tree open.
    for (int i = 0; i < jTree1.getRowCount(); i++) {
      jTree1.expandRow(i);
    }
  }

  @Override
  public boolean doSave() throws Exception {
    final TreeModel model = jTree1.getModel();

    final List<CheckBoxNode> data = new ArrayList<CheckBoxNode>();

    if (model != null) {
      final Object root = model.getRoot();
      // CheckBoxTree.walk fills data from the model starting at the root, and each collected node
      // is classified below.
      CheckBoxTree.walk(model, root, data);
    }

    final List<String> accessSchemas = new ArrayList<String>();

    for (final CheckBoxNode child : data) {
      final CheckBoxNode parent = child.getParent();
      if (!child.isSelected()) {
        continue;
      }
      // A ticked node without a parent is a project and is saved as '*' plus its name; a ticked
      // node with a parent is saved by its schema name.
      if (parent == null) {
        accessSchemas.add("*" + child.getText());
      }
      else {
        accessSchemas.add(child.getText());
      }
    }

    // Only a bulk edit asks for confirmation, because the same set then overwrites the access of
    // every listed user.
    if (names.length > 1) {
      final String ask = Nat.x("Naozaj si želáte hromadne zmeniť prístupy k schémam používateľov?");
      if (!TngSwing.msgAsk(ask)) {
        return false;
      }
    }

    for (final String name : names) {
      final Tngaccess tngaccess = new Tngaccess();
      // Existing access keyed by this login name is deleted before the ticked entries are
      // inserted, so the stored set follows the tree.
      tngaccess.deleteOneByPrimaryKey(conn, name);
      for (final String schema : accessSchemas) {
        // The same Tngaccess object is reused, with schema and loginname overwritten before each
        // insert.
        tngaccess.schema = schema;
        tngaccess.loginname = name;

        tngaccess.insert(conn);
      }
    }
    return true;
  }
}
