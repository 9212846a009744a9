/*
 * Shows an e-mail form for sending a report: recipients, subject, message text and the attachment
 * format. The format list comes from one insertion-ordered map, and the combo box is filled from
 * it in the same order, so a combo index and a map key index always refer to the same format.
 * setData fills the fields, and the getters read them back. getFileType, getContributor and
 * getAttachment turn the selected index back into a format key, which picks the export class and
 * the attachment file name and extension. The attachment folder comes from the Windows registry
 * when possible, otherwise from the user's home directory.
 */
package tangram.reports;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.Set;

import javax.swing.SwingConstants;

import tangram.library.Nat;
import tangram.library.TngUtilities;
import tangram.library.TngWindowsRegistry;
import tangram.swing.component.TngComboBox;
import tangram.swing.component.TngLabel;
import tangram.swing.component.field.TngFieldArea;
import tangram.swing.component.field.TngFieldString;
import tangram.swing.container.TngScrollPane;
import tangram.swing.panel.TngPanel;

////////////////////////////////////////////////////////////////////////////////

public class TngReportPanelMail extends TngPanel
{
    public static final String  TYPE_PDF                            = "PDF";
    public static final String  TYPE_ODT                            = "ODT";
    public static final String  TYPE_DOCX                           = "DOCX";
    
    
    /**
     * Keys are the upper-case format codes and values are the display descriptions. LinkedHashMap
     * keeps insertion order, so the indexes are PDF=0, ODT=1, DOCX=2. getTypeIndex, getTypeName
     * and populateTypes all rely on that order.
     */
    private static final LinkedHashMap<String,String> SUPPORTED_TYPES;
    static 
    {
        SUPPORTED_TYPES = new LinkedHashMap<String,String>();
        SUPPORTED_TYPES.put(TYPE_PDF,   Nat.x("prenosn\u00fd form\u00e1t dokumentu"));
        SUPPORTED_TYPES.put(TYPE_ODT,   Nat.x("Open Office dokument"));
        SUPPORTED_TYPES.put(TYPE_DOCX,  Nat.x("Microsoft Word 2007 dokument"));
    }
    
    /**
     * Null or empty input returns false before the lookup. Other input is upper-cased so that
     * "pdf" matches the "PDF" key.
     */
    public static boolean isTypeSupported(String type)
    {
        if (type==null || 
            type.length()==0)
            return false;
        
        return SUPPORTED_TYPES.containsKey(type.toUpperCase());
    }
    
    /**
     * Copies the keys to an array in map order and returns the position of the first key equal to
     * type, ignoring case, for example "docx" gives 2. It returns -1 for an unknown type, and also
     * for null, because equalsIgnoreCase(null) is false.
     */
    public static int getTypeIndex(String type)
    {
        Set  keySet = SUPPORTED_TYPES.keySet();
        String[] keys = new String[keySet.size()];
        keys = (String[])keySet.toArray(keys);
        
        for(int i=0;i<keys.length;i++)
        {
            if (keys[i].equalsIgnoreCase(type))
                return i;
        }
        
        return -1;
    }
    
    /**
     * This is the inverse of getTypeIndex. Any index outside 0..size-1, including the -1 that
     * JComboBox reports when nothing is selected, yields null instead of an exception.
     */
    public static String getTypeName(int typeIndex)
    {
        Set  keySet = SUPPORTED_TYPES.keySet();
        String[] keys = new String[keySet.size()];
        keys = (String[])keySet.toArray(keys);
        
        return typeIndex>=0 && typeIndex<keys.length ? keys[typeIndex] : null;
    }

    
    
    
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private TngLabel      jLabel1        = new TngLabel();
    private TngFieldString  jReceivers     = new TngFieldString();
    private TngLabel      jLabel2        = new TngLabel();
    private TngLabel      jLabel3        = new TngLabel();
    private TngLabel      jLabel4        = new TngLabel();
    private TngLabel      jLabel5        = new TngLabel();
    private TngFieldString  jSubject       = new TngFieldString();
    private TngScrollPane  jScrollPane1   = new TngScrollPane ();
    private TngFieldArea   jMessage       = new TngFieldArea();
    private TngComboBox   jType          = new TngComboBox();
    
    /**
     * Base name of the attachment without extension. When it is null, getAttachment falls back to
     * the subject text.
     */
    private String fileName;

    public TngReportPanelMail()
    {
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
     * The format selection changes only when fileType is a known key. Otherwise the combo keeps
     * its current item, which after construction is the first added entry, PDF.
     */
    public void setData(String receivers, String subject, String message, 
            String fileName, String fileType)
    {
        this.fileName = fileName;
        
        jReceivers.setString(receivers);
        jSubject.setString(subject);
        jMessage.setString(message);
        
        int typeIndex = getTypeIndex(fileType);
        if (typeIndex!=-1)
            jType.setSelectedIndex(typeIndex);
    }
    
    private void jbInit() throws Exception
    {
        // Grid rows: 0 recipients, 1 a hint label under the recipients field, 2 subject, 3
        // message, 4 attachment type. Labels sit in column 0 and editors in column 1.
        this.setSize(new Dimension(639, 179));
        this.setTitle(Nat.x("Odoslanie tla\u010dovej zostavy e-mailom"));
        this.setLayout(gridBagLayout1);
        jLabel1.setText(Nat.x("Pr\u00edjemcovia"));
        jReceivers.setValueCanNull(false);
        jLabel2.setText(Nat.x("Predmet"));
        jLabel3.setText(Nat.x("Text spr\u00e1vy"));
        jLabel4.setText(Nat.x("Typ pr\u00edlohy"));
        jMessage.setRows(6);
        jLabel5.setText(Nat.x("(viacer\u00fdch pr\u00edjemcov odde\u013ete bodko\u010diarkou)"));
        jLabel5.setHorizontalAlignment(SwingConstants.LEFT);
        this.add(jLabel1,      new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 10), 0, 0));
        this.add(jReceivers,    new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
        this.add(jLabel2,     new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 10), 0, 0));
        this.add(jLabel3,    new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(3, 0, 3, 10), 0, 0));
        this.add(jLabel4,    new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 10), 0, 0));
        this.add(jSubject,   new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
        jScrollPane1.getViewport().add(jMessage, null);
        // This is the only component with vertical weight 1.0, so the message area takes any extra
        // height of the panel.
        this.add(jScrollPane1,      new GridBagConstraints(1, 3, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
        this.add(jType,      new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
        this.add(jLabel5,     new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
        
        populateTypes();
        setOptimalHeight();
    }

    /**
     * Items read "CODE - description". The combo holds only these strings, so callers work with
     * the selected index, never with the item text.
     */
    private void populateTypes()
    {
        Set  keySet = SUPPORTED_TYPES.keySet();
        String[] keys = new String[keySet.size()];
        keys = (String[])keySet.toArray(keys);
        
        for (String key : keys)
        {
            jType.addItem(key+" - "+SUPPORTED_TYPES.get(key));
        }
    }

    /**
     * Hands the raw field text and the ';' separator to strTokenizeNotNull, so several recipients
     * are typed in one field.
     */
    public String[] getReceivers()
    {
        return TngUtilities.strTokenizeNotNull(jReceivers.getText(), ';');
    }

    public String getSubject()
    {
        return jSubject.getText();
    }

    public String getMessage()
    {
        return jMessage.getText();
    }

    public String getFileType()
    {
        // With no selection the index is -1, getTypeName returns null, and PDF is returned as the
        // default.
        int selType = jType.getSelectedIndex();
        String typeName = getTypeName(selType);
        return typeName==null ? TYPE_PDF : typeName;
    }

    /**
     * Maps the selected format to the fully qualified name of a JasperReports save contributor
     * class. PDF, no selection, or any other key falls through to the PDF contributor.
     */
    public String getContributor()
    {
        int selType = jType.getSelectedIndex();
        String typeName = getTypeName(selType);

        if (TYPE_ODT.equals(typeName))
            return "net.sf.jasperreports.view.save.JROdtSaveContributor";
        
        if (TYPE_DOCX.equals(typeName))
            return "net.sf.jasperreports.view.save.JRDocxSaveContributor";
        
        return "net.sf.jasperreports.view.save.JRPdfSaveContributor";
    }
    
    /**
     * The extension is the upper-case format key. For example, fileName "invoice" with DOCX
     * selected gives "invoice.DOCX" inside getDefaultPath(). With fileName null and subject
     * "Sales", it gives "Sales.DOCX".
     */
    public File getAttachment()
    {
        String fName = fileName==null ? jSubject.getText() : fileName; 
        fName += "." + getFileType();
        return new File(getDefaultPath(), fName);
    }

    /**
     * Only on an os.name starting with "Windows" does this read the shared application-data folder
     * from the registry and append a "Tangram" subfolder. Any Throwable from the registry access
     * is logged and leaves path null.
     */
    private String getDefaultPath()
    {
        String path = null;
        String os = System.getProperty("os.name");
        
        if (os.startsWith("Windows"))
        {
            try
            {
                // HKEY_LOCAL_MACHINE
                path = TngWindowsRegistry.getKeySz(-2147483646
                        ,"SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders"
                        ,"Common AppData");

                path += File.separator+"Tangram";
            } 
            catch (Throwable e)
            {
                TngUtilities.exceptionLog(e);
            }
        }
        
        // Covers non-Windows systems and a failed registry read.
        if (path==null)
            path = System.getProperty("user.home");
        
        return path;
    }
    
}
