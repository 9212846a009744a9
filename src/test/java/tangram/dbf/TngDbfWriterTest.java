/*
 * Checks that TngDbfWriter cuts text to the byte width of its column and refuses records that do
 * not fit. A three-byte text field and a five-character number field with one decimal get one good
 * record and two bad ones, and the test then reads the bytes of the written table.
 */
package tangram.dbf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

import org.junit.jupiter.api.Test;

class TngDbfWriterTest {

    @Test
    void cutsTextToItsBytesAndRefusesANumberThatDoesNotFit() throws Exception {
        TngDbfWriter writer = new TngDbfWriter();
        writer.setCharactersetName("Windows-1250");
        writer.setFields(new TngDbfField[] {new TngDbfFieldString("TEXT", 3, ""), new TngDbfFieldNumber("SUMA", 5, 1, 0.0)});
        writer.addRecord(new Object[] {"žltý", 999.94});
        // Rounded to one decimal, 999.95 no longer fits in five characters, so the record is
        // refused.
        assertThrows(Exception.class, () -> writer.addRecord(new Object[] {"a", 999.95}));
        // A record with fewer values than there are fields is refused.
        assertThrows(Exception.class, () -> writer.addRecord(new Object[] {"a"}));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writer.write(out);
        byte[] b = out.toByteArray();
        // The dBase header keeps the record count from byte 4 onward, so only the first record was
        // stored.
        assertEquals(1, b[4]);
        // Record data starts after the 32-byte header, two 32-byte field descriptors and one
        // terminator byte, so at 97. Its nine bytes are the deletion flag (a space), then "žlt",
        // which is three single bytes in Windows-1250, then 999.94 written as "999.9".
        assertEquals(" žlt999.9", new String(b, 32 + 2 * 32 + 1, 9, Charset.forName("Windows-1250")));
    }

}
