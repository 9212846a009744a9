/*
 * Panel for choosing which report layout to print and how many copies. initialize() asks
 * TngReportFile for the files matching parent.params.prefix and lists them in a combo. readParams
 * and writeParams move the chosen file and copy count between the GUI and the shared
 * parent.params. The copies field cannot be null and starts at 1.
 */
package tangram.reports;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;

import tangram.library.Nat;
import tangram.swing.TngSwing;
import tangram.swing.component.TngComboBox;
import tangram.swing.component.TngLabel;
import tangram.swing.component.field.TngFieldInteger;
import tangram.swing.panel.TngPanel;

/**
 * <p>Title: TngReportPanelPrinter</p>
 *
 * <p>Description: Zobrazuje nastavenie tlace zostavy</p>
 */

public class TngReportPanelPrinter extends TngPanel
{
    private TngLabel jLabel1               = new TngLabel();
    private TngLabel jLabel2               = new TngLabel();
    private GridBagLayout    gridBagLayout1    = new GridBagLayout();

    private TngComboBox  jReports          = new TngComboBox();
    private TngFieldInteger  jCopies           = new TngFieldInteger();

    /** Parent form */
    private TngReportPanelFilter parent;

    /** List of report files for this document */
    private TngReportFile[] reportFiles;

    public TngReportPanelPrinter(TngReportPanelFilter parent)
    {
        this.parent = parent;
        try
        {
            jbInit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Must run after parent.params.prefix is set. Each call reloads the file list and rebuilds the
     * combo.
     */
    public void initialize()
    {
        reportFiles = TngReportFile.getFiles(parent.params.prefix);
        populateReports();
    }

    public TngReportFile[] getReportFiles()
    {
        // Returns the array loaded by the last initialize(). It is null before the first call.
        return reportFiles;
    }
    
    ////////////////////////////////////////////////////////////////////////////////
    // Serializácia parametrov
    // ak sa niekde volá readParams, znamená to, že sa
    // aktuálny stav GUI zapíše do parametrov.
    ////////////////////////////////////////////////////////////////////////////////
    public void readParams()
    {
        // When no report files exist the combo is empty and this stores null. The copy count falls
        // back to 1 through getIntegerDef when the field has no value.
        parent.params.reportFile = (TngReportFile)jReports.getSelectedItem();
        parent.params.copies     = jCopies.getIntegerDef(1);
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Zápis parametrov do GUI
    // ak sa niekde volá writeParams, znamená to, že sa nastavia
    // hodnoty premennej parent.params do príslušných GUI prvkov tohto panelu.
    ////////////////////////////////////////////////////////////////////////////////
    public void writeParams()
    {
        // Selection goes through JComboBox.setSelectedItem. A file that is not in the list does
        // not change the current item.
        jReports.setSelectedItem(parent.params.reportFile);
        jCopies.setInteger(parent.params.copies);
    }

    /**
     * With no report files it shows a warning and leaves the combo empty. Otherwise the first file
     * is preselected, so a report is always chosen.
     */
    private void populateReports()
    {
        jReports.removeAllItems();
        if (reportFiles==null || reportFiles.length==0)
        {
            TngSwing.msgWarning(Nat.x("Nie s\u00fa definovan\u00e9 \u017eiadne tla\u010dov\u00e9 zostavy"));
            return ;
        }

        for (TngReportFile f : reportFiles)
            jReports.addItem(f);
        jReports.setSelectedIndex(0);
    }

    private void jbInit() throws Exception
    {
        this.setSize(new Dimension(650, 74));
        this.setTitle(Nat.x("Nastavenia tla\u010de"));
        this.setLayout(gridBagLayout1);
        this.setOpaque(false);
        this.setBorder(BorderFactory.createTitledBorder(""));
        jLabel1.setText(Nat.x("Tla\u010dov\u00e1 zostava"));
        jLabel2.setText(Nat.x("Po\u010det v\u00fdtla\u010dkov"));
        jCopies.setValueCanNull(false);
        jCopies.setInteger(1);
        this.add(jLabel2, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
        this.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 10), 0, 0));
        this.add(jReports, new GridBagConstraints(1, 0, 3, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
        // The internal x padding of 50 widens the copies field, which otherwise has no horizontal
        // weight.
        this.add(jCopies, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 50, 0));
        
        TngSwing.setOptimalHeight(this);
    }
}
