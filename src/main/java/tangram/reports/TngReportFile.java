package tangram.reports;

import java.io.File;
import java.io.FilenameFilter;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.util.JRLoader;

import tangram.swing.TngSwing;

/**
 * Objekt pre subor JasperReport-u
 */
public class TngReportFile {
    // Tlacova zostava
    private File file;
    private JasperReport jasper;

    /**
     * Konstruktor
     */
    public TngReportFile(File file) {
        this(file, TngReportFile.resolveJasper(file));
    }

    /**
     * Konstruktor
     */
    public TngReportFile(File file, JasperReport jasper) {
        this.file = file;
        this.jasper = jasper;
    }

    /**
     * Vrati file reportu
     */
    public File getFile() {
        return file;
    }

    /**
     * Vrati zoznam vsetkych .jasper suborov v adresari reports, ktore zacinaju
     * zadanym prefixom
     */
    public static TngReportFile[] getFiles(String prefix) {
        // A null or empty prefix returns null, not an empty array, so callers must handle both.
        if (prefix == null || prefix.length() == 0) return null;
        final String lowerPrefix = prefix.toLowerCase();

        // Vytvori filter na vyber iba .jasper suborov
        FilenameFilter filter = new FilenameFilter() {
            // Both the prefix and the ".jasper" extension are matched ignoring case.
            public boolean accept(File dir, String name) {
                name = name.toLowerCase();
                return name.startsWith(lowerPrefix) && name.endsWith(".jasper");
            }
        };

        // "reports" is relative to the working directory. listFiles returns null when the
        // directory is missing or unreadable, and that becomes an empty array.
        File[] files = new File("reports").listFiles(filter);
        if (files == null) {
            files = new File[] { };
        }

        TngReportFile[] res = new TngReportFile[files.length];
        for (int i = 0; i < files.length; i++) {
            // Each report is loaded now. A file that fails to load is still listed, with a null
            // JasperReport.
            res[i] = new TngReportFile(files[i], resolveJasper(files[i]));
        }
        return res;
    }

    /**
     * Prekonvertuje jasper subor na JasperReport a vrati ho cez return
     */
    public static JasperReport resolveJasper(File file) {
        try {
            return (JasperReport) JRLoader.loadObject(file);
        }
        catch (JRException e) {
            // A loading error is shown to the user and gives null, so jasper may be null.
            TngSwing.exceptionShow(e);
            return null;
        }
    }

    /**
     * Vrati reprezentaciu tohoto objektu ako name JasperReport
     * objektu
     */
    public String toString() {
        // Falls back to the full path when the report could not be loaded.
        return jasper == null ? file.getAbsolutePath() : jasper.getName();
    }

    public boolean equals(Object o) {
        // Equality uses the file name only, not the directory. A String with the same name also
        // counts as equal.
        if (o instanceof TngReportFile)
            return ((TngReportFile)o).getFileName().equals(getFileName());
        else if (o instanceof String)
            return ((String)o).equals(getFileName());
        else
            return false;
    }

    public int hashCode() {
        // Rovnake ako hash nazvu suboru, s ktorym je objekt rovny
        return getFileName().hashCode();
    }

    /**
     * Vrati iba nazov suboru reportu
     */
    public String getFileName() {
        if (file == null)
            return "";
        else
            return file.getName();
    }

    /**
     * Vrati index reportu podla mena subora reportu
     */
    public static int getReportIndexByName(TngReportFile[] reportFiles, String reportFileName) {
        for (int i = 0; i < reportFiles.length; i++) {
            TngReportFile r = reportFiles[i];
            if (r.getFileName().equals(reportFileName)) {
                return i;
            }
        }

        // An unknown name yields index 0, the first report. -1 comes only from an empty array.
        return reportFiles.length == 0 ? -1 : 0;
    }

    /**
     * Vrati report podla mena subora reportu
     */
    public static TngReportFile getReportByName(TngReportFile[] reportFiles, String reportFileName) {
        if (reportFiles == null || reportFiles.length == 0) return null;

        for (int i = 0; i < reportFiles.length; i++) {
            TngReportFile r = reportFiles[i];
            if (r.getFileName().equals(reportFileName)) {
                return r;
            }
        }

        // An unknown name falls back to the first report. Names are compared case-sensitively,
        // unlike the filter in getFiles.
        return reportFiles[0];
    }
}
