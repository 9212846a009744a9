/*
 * Tests saving, printing and mailing one report filled with 120 rows. The filled report is shared
 * by every test. Each test gets its own temporary directory for files, printed pages and received
 * mail. The printing and mail tests steer TngReportPrinter and TngReportViewer through system
 * properties.
 */
package tangram.reports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;
import net.sf.jasperreports.view.JRSaveContributor;

import tangram.exception.TngException;

/** Saving, printing and mailing a filled report (120 rows, 3 pages). */
class TngReportOutputTest {

    /**
     * Filled once before all tests and only read by them.
     */
    static JasperPrint print;
    /**
     * A new empty directory for each test, so the counts of files made are exact.
     */
    @TempDir
    Path dir;

    @BeforeAll
    static void fill() throws Exception {
        List<Map<String, ?>> rows = new ArrayList<Map<String, ?>>();
        // Each row fills the report's Kod and Nazov fields.
        for (int i = 1; i <= 120; i++)
            rows.add(Map.of("Kod", "K" + i, "Nazov", "Položka " + i));
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("TABLE", "Veľký číselník");
        // The TABLE parameter is the heading shown on each page.
        print = JasperFillManager.fillReport("reports/cis_opis.jasper", params, new JRMapCollectionDataSource(rows));
    }

    /** Each contributor adds its extension. */
    @Test
    void everySaveContributorWritesItsFile() throws Exception {
        TngReportViewer viewer = new TngReportViewer();
        viewer.setJasperPrint(print);
        String[] names = {"Pdf", "Odt", "Docx", "Html", "Print", "Xml"};
        for (String name : names) {
            // Each contributor is built by reflection from its class name, with a null locale and
            // resource bundle.
            JRSaveContributor c = (JRSaveContributor) Class.forName("net.sf.jasperreports.view.save.JR" + name + "SaveContributor")
                    .getConstructor(Locale.class, ResourceBundle.class).newInstance(null, null);
            // The path has no extension; the contributor adds its own, so all six files can share
            // the name "r".
            assertTrue(viewer.jasperSaveFile(dir.resolve("r").toFile(), c));
        }
        for (String ext : new String[] {"pdf", "odt", "docx", "html", "jrprint", "jrpxml"})
            assertTrue(Files.size(dir.resolve("r." + ext)) > 1000, ext);
        PdfReader pdf = new PdfReader(dir.resolve("r.pdf").toString());
        // 120 rows span three pages, with the first row on page 1 and the last on page 3.
        assertEquals(3, pdf.getNumberOfPages());
        String page1 = PdfTextExtractor.getTextFromPage(pdf, 1);
        assertTrue(page1.contains("Veľký číselník") && page1.contains("Položka 1") && page1.contains("Strana 1"), page1);
        assertTrue(PdfTextExtractor.getTextFromPage(pdf, 3).contains("Položka 120"));
    }

    /** The JDK's printer job onto the default service, the printer stand-in: one PNG per printed page and copy. */
    @Test
    void printerJobPrintsTheRangeAndCopiesOnTheDefaultPrinter() throws Exception {
        // This property tells the printer where to write one PNG for each printed page.
        System.setProperty("standin.printer.dir", dir.toString());
        TngReportPrinter printer = new TngReportPrinter(print);
        printer.setData(null, 2, 0, 2, false);
        assertTrue(printer.printPages());
        File[] pages = dir.toFile().listFiles();
        // Four images: two copies of two pages, named c1 or c2 for the copy and p1 or p2 for the
        // page.
        assertEquals(4, pages.length);
        assertTrue(pages[0].getName().matches("Tangram_-_Číselník-.*-c[12]-p[12]\\.png"), pages[0].getName());

        printer = new TngReportPrinter(print);
        printer.setData(null, 3, 2, 1, false);
        // These two settings make printPages throw TngException.
        assertThrows(TngException.class, printer::printPages);
        printer.setData(null, 1, 4, 1, false);
        assertThrows(TngException.class, printer::printPages);
    }

    /** One message to both receivers with the attachment, through the SMTP stand-in; no server gives an error. */
    @Test
    void mailGoesToEveryReceiverWithTheAttachment() throws Exception {
        // Both ports are free when the sockets close; only the first gets a server, so the second
        // stays closed.
        int port, closedPort;
        try (ServerSocket a = new ServerSocket(0); ServerSocket b = new ServerSocket(0)) {
            port = a.getLocalPort();
            closedPort = b.getLocalPort();
        }
        Path mails = dir.resolve("mail");
        // Starts an SMTP server on the port that writes each message it receives as a file under
        // mails.
        standin.SmtpStandin.main(new String[] {String.valueOf(port), mails.toString()});
        File attachment = dir.resolve("Zostava.PDF").toFile();
        Files.write(attachment.toPath(), "%PDF-1.4 test".getBytes());
        // sendMail takes the SMTP host, port and sender from these properties.
        System.setProperty("mail.smtp.host", "127.0.0.1");
        System.setProperty("mail.smtp.port", String.valueOf(port));
        System.setProperty("mail.from", "zostavy@example.com");
        TngReportViewer viewer = new TngReportViewer();
        viewer.sendMail(new String[] {"jano@example.com", "fero@example.com"}, "Číselník", "Viď príloha", attachment);
        File[] files = mails.toFile().listFiles();
        // The two receivers get one message, not one each.
        assertEquals(1, files.length);
        String mail = Files.readString(files[0].toPath());
        // Both addresses are recipients of the message envelope, and both are listed in the To
        // header; the attachment keeps its file name.
        assertTrue(mail.contains("X-Envelope-To: jano@example.com") && mail.contains("X-Envelope-To: fero@example.com"), mail);
        assertTrue(mail.contains("To: jano@example.com, fero@example.com") && mail.contains("filename=Zostava.PDF"), mail);

        System.setProperty("mail.smtp.port", String.valueOf(closedPort));
        // With no server on the port, sendMail throws.
        assertThrows(Exception.class, () -> viewer.sendMail(new String[] {"jano@example.com"}, "x", "y", attachment));
    }
}
