/*
 * Checks the order of the script that ExportObject writes for roles. Two roles are created, EXP_B
 * is granted to EXP_A, and EXP_A gets a system and an object privilege; the file must list every
 * CREATE ROLE first, then role grants, system privileges and object privileges, each ended by a
 * semicolon.
 */
package bellavo.function;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import bellavo.App;
import bellavo.data.OracleObject;
import tangram.library.TngConnection;

class ExportObjectTest {

  @Test
  void scriptCreatesRolesBeforeGrantingRolesSystemAndObjectPrivileges(@TempDir File dir) throws Exception {
    TngConnection conn = App.getApp().getResources().getConn();
    conn.exec("CREATE ROLE \"EXP_A\" NOT IDENTIFIED");
    conn.exec("CREATE ROLE \"EXP_B\" NOT IDENTIFIED");
    conn.exec("GRANT \"EXP_B\" TO \"EXP_A\"");
    conn.exec("GRANT CREATE SESSION TO \"EXP_A\"");
    conn.exec("GRANT SELECT ON \"TNGSYS\".\"TNGLOGINS\" TO \"EXP_A\"");
    File file = new File(dir, "roles.sql");

    ExportObject export = new ExportObject();
    // Both roles are passed by name; the script goes to a file in the JUnit temporary directory
    // and is read back as UTF-8 lines.
    export.setData(file, OracleObject.OracleType.ROLE, List.of("EXP_A", "EXP_B"));
    export.execute();

    assertEquals(List.of(
        "CREATE ROLE \"EXP_A\" NOT IDENTIFIED;",
        "CREATE ROLE \"EXP_B\" NOT IDENTIFIED;",
        "GRANT \"EXP_B\" TO \"EXP_A\";",
        "GRANT CREATE SESSION TO \"EXP_A\";",
        "GRANT SELECT ON \"TNGSYS\".\"TNGLOGINS\" TO \"EXP_A\";"),
        Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
  }
}
