/*
 * Asks for the target directory of a schema export. Before each showing, the directory field and
 * its file chooser are pointed at the export directory configured in AppResources, so the dialog
 * opens with that path filled in. The field is marked as not accepting an empty value, and
 * getExportDir returns whatever directory the field holds when it is called.
 */
package bellavo.panel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import bellavo.App;
import bellavo.AppResources;

import tangram.library.Nat;
import tangram.swing.TngSwing;
import tangram.swing.component.TngFileChooser;
import tangram.swing.component.TngLabel;
import tangram.swing.component.field.TngFieldDirectory;
import tangram.swing.panel.TngPanel;

public class PanelXmlExportSchema extends TngPanel {

  protected static final App          app          = App.getApp();
  protected static final AppResources appResources = app.getResources();

    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private TngLabel jLabel1 = new TngLabel();
  private TngFieldDirectory jDirectory = new TngFieldDirectory();

    public PanelXmlExportSchema() {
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
      this.setTitle(Nat.x("Export schém"));
      jLabel1.setText(Nat.x("Cieľový adresár"));
        jLabel1.setLabelFor(jDirectory);
        jDirectory.setValueCanNull(false);
        this.add(jLabel1,
                 new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                        GridBagConstraints.EAST,
                                        GridBagConstraints.NONE,
                                        new Insets(0, 0, 3, 3), 0, 0));
        this.add(jDirectory,
                 new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0,
                                        GridBagConstraints.CENTER,
                                        GridBagConstraints.HORIZONTAL,
                                        new Insets(0, 0, 3, 0), 0, 0));
      TngSwing.setOptimalHeight(this);
  }

    @Override
    public boolean doBeforeShow() {
        // A new File is built on every show from the configured export path, so a directory picked
        // during an earlier showing is replaced by that path.
        final File exportDir = new File(appResources.getDirExport());
        final TngFileChooser fChooser = jDirectory.getFileChooser();

      fChooser.setDialogTitle(Nat.x("Cieľový adresár"));
      // The chooser's starting directory and the field's value are both set to the same export
      // directory.
      jDirectory.setDefaultDirectory(exportDir);
        jDirectory.setFile(exportDir);
        return true;
    }

    public File getExportDir() {
        // Reads the field's current file, so it reflects the user's choice only when called after
        // the dialog has been confirmed.
        return jDirectory.getFileDef(null);
    }
}
