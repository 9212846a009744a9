/*
 * Edits the licences assigned to one or more login names, shown as a checkbox tree with two fixed
 * groups, EKO and EDS. setData supplies the names before showing. doBeforeShow titles the dialog
 * and builds the tree from the licence maps in TngSchemaSysImpl, ticking a licence only when a
 * single name is edited and TNGSYS.tnglicence lists it for that name. doSave collects the text of
 * every ticked node and, after confirmation for bulk edits, replaces each name's licences with
 * that list.
 */
package bellavo.panel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

import bellavo.App;
import bellavo.AppResources;
import bellavo.buffer.Tnglicence;
import bellavo.library.NamedVector;
import bellavo.library.TngSchemaSysImpl;
import bellavo.library.swing.CheckBoxNode;
import bellavo.library.swing.CheckBoxTree;

import tangram.exception.TngExceptionSql;
import tangram.library.Nat;
import tangram.library.TngConnection;
import tangram.swing.TngSwing;
import tangram.swing.panel.TngPanel;

public class PanelUserTnglicence extends TngPanel {

  protected static final App          app = App.getApp();
  protected static final AppResources appResources = app.getResources();

    private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private JScrollPane jScrollPane1 = new JScrollPane();
  private CheckBoxTree jTree1 = new CheckBoxTree();
  private TngConnection conn = appResources.getConn();

  /**
   * Login names being edited; doBeforeShow reads their length, so setData must be called first.
   */
  private String[] names;

    public PanelUserTnglicence() {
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
      this.setTitle(Nat.x("Pridelené licencie"));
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
      dlgTitleSet(Nat.x("Pridelené licencie používateľa %1", names[0]));
    }
    else  {
      dlgTitleSet(Nat.x("Pridelené licencie používateľov [%1]", names.length));
    }

    setTreeModel();
    return true;
  }

  private void setTreeModel() {
    // Stays empty when several names are edited or when the query fails, so no licence is
    // pre-ticked in those cases.
    Vector<String> queryRows = new Vector<String>();
    try {
      if (names.length == 1) {
        // single quotes in the login name are doubled so they stay inside the SQL literal
        final String query = "select licence from TNGSYS.tnglicence where loginname='"+ names[0].replace("'", "''") + "' ORDER BY licence";
        queryRows = conn.queryRows(query);
      }
    }
    catch (TngExceptionSql e) {
      TngSwing.exceptionShow(e);
    }

    // The string given to NamedVector names the group. createChildren later turns each such vector
    // into a branch whose leaves are its CheckBoxNodes.
    final NamedVector<CheckBoxNode> ekoVector = new NamedVector<>("EKO");
    final List<CheckBoxNode>        ekoNodes  = new ArrayList<>();

    // Each map entry becomes one leaf: the key is the licence text that doSave stores, and the
    // value is shown as its detail.
    for (final Map.Entry<String, String> entry : TngSchemaSysImpl.LICENCE_EKO.entrySet()) {
      final CheckBoxNode node = new CheckBoxNode();
      node.setText(entry.getKey());
      node.setDetail(entry.getValue());

      boolean isSelected = false;
      // A licence is ticked when the single user's stored rows contain its key exactly.
      for (final String licence : queryRows) {
        if (licence.equals(entry.getKey())) {
          isSelected = true;
        }
      }

      node.setSelected(isSelected);
      ekoNodes.add(node);
    }

    ekoVector.addAll(ekoNodes);

    final NamedVector<CheckBoxNode> edsVector = new NamedVector<>("EDS");
    final List<CheckBoxNode>        edsNodes  = new ArrayList<>();

    for (final Map.Entry<String, String> entry : TngSchemaSysImpl.LICENCE_EDS.entrySet()) {
      final CheckBoxNode node = new CheckBoxNode();
      node.setText(entry.getKey());
      node.setDetail(entry.getValue());

      boolean isSelected = false;
      for (final String licence : queryRows) {
        if (licence.equals(entry.getKey())) {
          isSelected = true;
        }
      }

      node.setSelected(isSelected);
      edsNodes.add(node);
    }

    edsVector.addAll(edsNodes);

    final NamedVector<NamedVector> rootVector = new NamedVector<>("root");
    rootVector.add(ekoVector);
    rootVector.add(edsVector);

    final DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
    // createChildren adds an EKO branch and an EDS branch under root, each holding the
    // CheckBoxNodes built above as leaf children.
    JTree.DynamicUtilTreeNode.createChildren(root, rootVector);

    jTree1.setModel(new DefaultTreeModel(root, false));


    // getRowCount grows as groups expand, so the loop reaches every row and leaves both groups
    // open.
    for (int i = 0; i < jTree1.getRowCount(); i++) {
      jTree1.expandRow(i);
    }
  }

  @Override
  public boolean doSave() throws Exception {
    final TreeModel model = jTree1.getModel();

    final List<CheckBoxNode> data = new ArrayList<>();

    if (model != null) {
      final Object root = model.getRoot();
      // CheckBoxTree.walk fills data from the model starting at the root; only the ticked nodes
      // among them become licences.
      CheckBoxTree.walk(model, root, data);
    }

    final List<String> licences = new ArrayList<>();

    for (final CheckBoxNode node : data) {
      if (node.isSelected()) {
        licences.add(node.getText());
      }
    }

    // Only a bulk edit asks for confirmation, because the same licence list then overwrites every
    // listed user's licences.
    if (names.length > 1) {
      final String ask = Nat.x("Naozaj si želáte hromadne zmeniť pridelené licencie používateľov?");
      if (!TngSwing.msgAsk(ask)) {
        return false;
      }
    }

    for (final String name : names) {
      final Tnglicence tnglicence = new Tnglicence();
      // Existing licences keyed by this login name are deleted before the ticked ones are
      // inserted, and the same Tnglicence object is reused for each insert.
      tnglicence.deleteOneByPrimaryKey(conn, name);
      for (final String licence : licences) {
        tnglicence.licence  = licence;
        tnglicence.loginname = name;

        tnglicence.insert(conn);
      }
    }
    return true;
  }
}
