package bellavo.function;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import bellavo.App;
import bellavo.AppResources;

import tangram.library.Nat;
import tangram.library.TngConnection;
import tangram.library.TngUtilities;
import tangram.swing.TngSwing;
import tangram.swing.component.TngFileChooser;

/**
 * Runs a script written by ExportObject: the user picks the file, its statements run one by one
 * on the main connection and the run stops at the first error.
 */
public class ImportRole {

  protected static final App app = App.getApp();
  protected static final AppResources appResources = app.getResources();

  private TngConnection conn = appResources.getConn();

  /**
   * @return true ak sa vykonali vsetky prikazy suboru, false pri zruseni vyberu alebo chybe
   */
  public boolean execute() {
    // vyber suboru
    TngFileChooser fileChooser = new TngFileChooser();
    fileChooser.setDialogTitle(Nat.x("Import rolí zo súboru"));
    fileChooser.setFileSelectionMode(TngFileChooser.FILES_ONLY);
    fileChooser.setCurrentDirectory(new File(appResources.getDirExport()));
    fileChooser.addFileFilterExtension(Nat.x("SQL súbory"), "sql");
    if (fileChooser.showOpenDialog(TngSwing.mainWindow) != TngFileChooser.APPROVE_OPTION) {
      return false;
    }
    File file = fileChooser.getSelectedFile();

    // vykonanie prikazov
    try {
      for (String query : readQueries(file)) {
        conn.exec(query);
      }
      return true;
    } catch (Exception e) {
      TngUtilities.errorLog(Nat.nox("Chyba pri importe rolí zo súboru %1:", file) + "\n" + e);
      TngSwing.exceptionShow(Nat.x("Chyba pri importe rolí zo súboru %1", file), e);
      return false;
    }
  }

  /**
   * Prikazy skriptu: prikaz konci znakom ";" na konci riadku; prazdne riadky a komentare "--"
   * sa preskocia.
   */
  private static List<String> readQueries(File file) throws Exception {
    List<String> queries = new ArrayList<String>();
    StringBuilder query = new StringBuilder();
    for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
      String text = line.trim();
      if (query.length() == 0 && (text.isEmpty() || text.startsWith("--"))) {
        continue;
      }
      if (query.length() > 0) {
        query.append('\n');
      }
      if (text.endsWith(";")) {
        query.append(text, 0, text.length() - 1);
        queries.add(query.toString());
        query.setLength(0);
      } else {
        query.append(text);
      }
    }
    if (query.length() > 0) {
      queries.add(query.toString());
    }
    return queries;
  }
}
