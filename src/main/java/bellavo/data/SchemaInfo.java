package bellavo.data;

/**
 * Schéma zvolená v zozname schém: meno, typ (projekt) a verzia.
 */
public class SchemaInfo {
  public String schema;
  public String template;
  public String version;
}
