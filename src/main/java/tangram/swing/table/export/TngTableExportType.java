package tangram.swing.table.export;

import tangram.library.Nat;

/**
 * File types offered by TngTableExportPanel. Each type names its extension (without the dot) and
 * creates a new exporter for every export, because exporters keep state. XLS and XLSX share the
 * exporter; the workbook picks HSSF or SXSSF by the file's extension.
 */
public enum TngTableExportType {

    CSV("csv", Nat.x("Text oddelený bodkočiarkou (CSV)")),
    XLS("xls", Nat.x("Zošit Excel 97-2003 (XLS)")),
    XLSX("xlsx", Nat.x("Zošit Excel (XLSX)")),
    DBF("dbf", Nat.x("Databáza dBASE III (DBF)")),
    TDF("tdf", Nat.x("Text s popisom stĺpcov (TDF)"));

    private final String extension;
    private final String description;

    private TngTableExportType(String extension, String description) {
        this.extension = extension;
        this.description = description;
    }

    public String getExtension() {
        return extension;
    }

    public TngTableExporter getExporter() {
        switch (this) {
        case CSV:
            return new TngTableExporterCSV();
        case XLS:
        case XLSX:
            return new TngTableExporterXLS();
        case DBF:
            return new TngTableExporterDBF();
        case TDF:
            return new TngTableExporterTDF();
        default:
            return null;
        }
    }

    /** popis typu v zozname a vo filtri suborov */
    @Override
    public String toString() {
        return description;
    }

}
