package bellavo.library;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import tangram.library.Nat;

/**
 * Filter of data-model files (*.dm) for a file chooser and for File.listFiles.
 */
public class DmFileFilter extends FileFilter implements java.io.FileFilter {

  /** typ schémy, null = každý súbor .dm */
  private String schemaType;
  /** prepúšťa aj adresáre (pre výber súboru) */
  private boolean directories;

  /**
   * @param schemaType only the file of this schema type ("&lt;type&gt;.dm", case ignored), null = any
   * @param directories true = directories pass too, so a chooser can move between folders
   */
  public DmFileFilter(String schemaType, boolean directories) {
    this.schemaType = schemaType;
    this.directories = directories;
  }

  @Override
  public boolean accept(File f) {
    if (f.isDirectory())
      return directories;
    String name = f.getName().toLowerCase();
    return schemaType == null ? name.endsWith(".dm") : name.equals(schemaType.toLowerCase() + ".dm");
  }

  @Override
  public String getDescription() {
    return Nat.x("Súbory štruktúry (*.dm)");
  }
}
