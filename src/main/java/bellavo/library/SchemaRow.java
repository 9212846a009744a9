package bellavo.library;

import java.math.BigDecimal;

/**
 * One conversion of an existing schema (UPGRADE to a newer version of its data model or REPAIR at
 * its present version), as PanelConverter carries it out.
 */
public class SchemaRow {

  /** "UPGRADE" alebo "REPAIR" */
  public String operation;
  /** JDBC URL, user and password of the schema's own login; null = the administrator's connection */
  public String database, user, password;
  public String schema;
  /** adresár súborov štruktúry */
  public String dmDir;
  /** verzia, v ktorej schéma je */
  public BigDecimal dmVersionFrom;
  /** cieľová verzia, null = najnovšia */
  public BigDecimal dmVersionTo;
  /** typ schémy (TNGSCHEMAS.PROJECT) */
  public String dmVersionProject;

  public SchemaRow(String operation) {
    this.operation = operation;
  }

  public boolean isUpgrade() {
    return "UPGRADE".equals(operation);
  }
}
