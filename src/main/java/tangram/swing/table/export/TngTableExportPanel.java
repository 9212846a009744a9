/*
 * Lets the user pick an export format and a destination file, and on save picks the matching
 * exporter and gives it that file. The type combo box is filled from every TngTableExportType
 * value. Its current selection drives both the save dialog's file filter and the exporter chosen
 * in doSave. getExporter returns null until a doSave call has set an exporter, and a doSave that
 * fails on a missing exporter sets it back to null.
 */
package tangram.swing.table.export;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.DefaultComboBoxModel;
import javax.swing.SwingConstants;

import tangram.library.Nat;
import tangram.swing.TngSwing;
import tangram.swing.component.TngComboBox;
import tangram.swing.component.TngLabel;
import tangram.swing.component.field.TngFieldFileSave;
import tangram.swing.panel.TngPanel;

public class TngTableExportPanel extends TngPanel {
    
    private TngLabel jLabel2 = new TngLabel();
    private TngLabel jLabel1 = new TngLabel();
    /**
     * The anonymous subclass refreshes the filter just before the file dialog opens. This way the
     * filter matches the type selected at that moment rather than the one selected when the panel
     * was built.
     */
    private TngFieldFileSave jFileName = new TngFieldFileSave() {
        @Override
        protected void selectFile() {
            applyFilter();
            super.selectFile();
        }
    };
    private TngComboBox jFileType = new TngComboBox();
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    
    /**
     * Holds the exporter from the last doSave call. Only the file is set on it here; the table
     * model still has to be set by the caller before export.
     */
    private TngTableExporter tableExporter;
    
    public TngTableExportPanel() {
        try {
            jbInit();
        } catch (Exception e) {
            TngSwing.exceptionShow(e);
        }
    }

    private void jbInit() throws Exception {
        this.setSize(new Dimension(449, 47));
        setTitle(Nat.x("Zápis do súboru"));
        this.setLayout(gridBagLayout1);
        setAutoMnemonic(true);
        jLabel1.setText(Nat.x("Typ súboru"));
        jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel2.setText(Nat.x("Umiestnenie súboru"));
        jLabel2.setHorizontalAlignment(SwingConstants.RIGHT);
        jFileType.setModel(new DefaultComboBoxModel<TngTableExportType>(TngTableExportType.values()));
        jFileName.setValueCanNull(false);
        this.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, 
            GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 3), 0, 0));
        this.add(jFileType, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, 
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
        this.add(jLabel2, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, 
            GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 3), 0, 0));
        this.add(jFileName, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
        TngSwing.setOptimalHeight(this);
    }
    
    private void applyFilter() {
        TngTableExportType writerType = (TngTableExportType)jFileType.getSelectedItem();
        // The filter is reset first so that extensions from earlier selections do not pile up when
        // the dialog is opened again after the type has changed.
        jFileName.fileFilterReset();
        jFileName.fileFilterAddExtension(writerType.toString(), writerType.getExtension());
    }
    
    @Override
    public boolean doSave() throws Exception {
        TngTableExportType writerType = (TngTableExportType)jFileType.getSelectedItem();
        tableExporter = writerType.getExporter();
        // A type whose getExporter returns null blocks the save. The message is reported against
        // the type combo box and the panel stays open.
        if (tableExporter == null) {
            TngSwing.msgNovalid(Nat.x("Vyberte si typ exportovaného súboru"), jFileType);
            return false;
        }
        File exportFile = jFileName.getFile();
        String exportFileName = exportFile.getName();
        // The extension check ignores case. For a type with extension "csv", "data.CSV" is kept,
        // "data" becomes "data.csv", and "data.txt" becomes "data.txt.csv". The file is rebuilt in
        // the same parent folder.
        if (!exportFileName.toUpperCase().endsWith("." + writerType.getExtension().toUpperCase())) {
            exportFileName = exportFileName + "." + writerType.getExtension();
            exportFile = new File(exportFile.getParentFile(), exportFileName);
        }
        tableExporter.setFile(exportFile);
        return true;
    }
    
    public TngTableExporter getExporter() {
        return tableExporter;
    }
    
}
