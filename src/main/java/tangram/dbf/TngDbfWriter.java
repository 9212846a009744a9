package tangram.dbf;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import tangram.library.Nat;

/**
 * Writer of a dBASE III file. The fields are set first; each added record is formatted at once
 * and kept until write(), which writes the header, the records and the end-of-file mark.
 */
public class TngDbfWriter {

    private TngDbfHeader header = new TngDbfHeader();
    private TngDbfField[] fields = new TngDbfField[0];
    private Charset charset = StandardCharsets.ISO_8859_1;
    private ByteArrayOutputStream records = new ByteArrayOutputStream();
    private int recordCount = 0;

    public TngDbfWriter() {
    }

    /**
     * Charset of the text fields; Windows-1250 is also marked in the header as its code page.
     */
    public void setCharactersetName(String charsetName) {
        charset = Charset.forName(charsetName);
        header.setLanguageDriver(charset.name().equals("windows-1250") ? 0xC8 : 0);
    }

    public TngDbfHeader getHeader() {
        return header;
    }

    public void setFields(TngDbfField[] fields) {
        this.fields = fields;
    }

    /**
     * One value per field, in the order of the fields.
     */
    public void addRecord(Object[] values) throws Exception {
        if (values.length != fields.length) {
            throw new Exception(Nat.x("Záznam má %1 hodnôt, súbor DBF má %2 polí", values.length, fields.length));
        }
        records.write(' ');
        for (int i = 0; i < fields.length; i++) {
            records.write(fields[i].format(values[i], charset));
        }
        recordCount++;
    }

    /**
     * Writes the file and closes the stream. The header gets the number of records added.
     */
    public void write(OutputStream os) throws Exception {
        try (OutputStream out = new BufferedOutputStream(os)) {
            header.setNumberOfRecords(recordCount);
            header.write(out, fields, charset);
            records.writeTo(out);
            out.write(0x1A);
        }
    }

}
