/*
 * Builds a panel with a labelled file-save field where the user chooses where an export file is
 * written. Before the panel is shown, doBeforeShow proposes a timestamped .sql file in the
 * application's export directory and points the field's chooser there. Afterwards a caller reads
 * the chosen file through getExportFile. doSave does no work and returns true, so this panel only
 * collects the file location.
 */
package bellavo.panel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import bellavo.App;
import bellavo.AppResources;

import tangram.library.Nat;
import tangram.library.TngUtilities;
import tangram.swing.TngSwing;
import tangram.swing.component.TngFileChooser;
import tangram.swing.component.TngLabel;
import tangram.swing.component.field.TngFieldFileSave;
import tangram.swing.panel.TngPanel;

/**
 * Panel na nastavenie exportu
 */
public class PanelExportObject extends TngPanel
{

    // =========================================================================
    // Variables
    // =========================================================================
    // App + resource + user = static
    protected final static App app = App.getApp();
    /**
     * The resources are taken once per class load from the shared App instance. The export
     * directory is read from them again on each doBeforeShow call.
     */
    protected final static AppResources appResources = app.getResources();
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private TngLabel jLabel1 = new TngLabel();
    private TngFieldFileSave jFileName = new TngFieldFileSave();

    // =========================================================================
    // Constructor
    // =========================================================================
    /**
     * Konstruktor
     */
    public PanelExportObject()
    {
        try {
            jbInit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    // =========================================================================
    // Inicializácia objektov
    // =========================================================================
    /**
     * Inicializácia
     *
     * @throws Exception
     */
    private void jbInit() throws Exception
    {
        this.setSize(new Dimension(450, 265));
        this.setLayout(gridBagLayout1);
        this.setTitle(Nat.x("Export rolí/používateľov"));

        jLabel1.setText(Nat.x("Umiestnenie súboru"));
        // Linking the label to the field lets the label's mnemonic, if one is set, move focus to
        // the file field.
        jLabel1.setLabelFor(jFileName);

        jFileName.setValueCanNull(false);

        this.add(
                jLabel1,
                new GridBagConstraints(
                        0, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.EAST, GridBagConstraints.NONE,
                        new Insets(0, 0, 3, 3), 0, 0
                )
        );

        this.add(
                jFileName,
                new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 3, 0), 0, 0
                )
        );
        // This call runs last, after both the label and the field have been added, so it works on
        // the finished layout.
        TngSwing.setOptimalHeight(this);
    }
    // =========================================================================

    // =========================================================================
    // metódy javného rozhrania
    // =========================================================================
    /**
     * Príprava predvoleného súboru pred zobrazením
     *
     * @return
     */
    @Override
    public boolean doBeforeShow()
    {

        // The timestamp uses the local clock in yyyyMMddHHmmss form. A time of 14:05:09 gives a
        // name ending in 140509.sql, and two openings within the same second propose the same
        // name.
        String daytime = TngUtilities.dateTimeToStr(
                new Date(),
                new SimpleDateFormat("yyyyMMddHHmmss")
        );
        // The name is export_<timestamp>.sql in the configured export directory.
        File exportFile = new File(appResources.getDirExport(), "export_" + daytime + ".sql");

        // The file field's own chooser is retitled so that browsing shows the same caption as the
        // label.
        TngFileChooser fChooser = jFileName.getFileChooser();
        fChooser.setDialogTitle(Nat.x("Umiestnenie súboru"));

        // The default directory and the proposed file both point to the export directory, so
        // browsing starts in the folder that holds the suggested file.
        jFileName.setDefaultDirectory(new File(appResources.getDirExport()));
        jFileName.setFile(exportFile);

        return true;
    }

    /**
     * Ulož.
     *
     * @return
     * @throws java.lang.Exception
     */
    @Override
    public boolean doSave() throws Exception
    {
        return true;
    }

    // =========================================================================
    // akcie nad panelom
    // =========================================================================
    /**
     * Súbor na export
     *
     * @return
     */
    public File getExportFile()
    {
        // Returns whatever file the field holds when called, passing null to getFileDef. Call it
        // after the dialog is accepted so that the user's edits are included.
        return jFileName.getFileDef(null);
    }
    // =========================================================================
}
