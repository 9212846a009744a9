/*
 * Builds the fixed dBASE III header from the field list and writes it to a stream. TngDbfWriter
 * sets the record count and the code-page byte before calling write. Record and header lengths are
 * derived from the fields on each call, and the current date is stamped in.
 */
package tangram.dbf;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Calendar;

/**
 * Header of a dBASE III file (no memo): the 32 header bytes, one 32-byte descriptor per field and
 * the 0x0D terminator.
 */
public class TngDbfHeader {

    private int numberOfRecords;
    private int languageDriver;

    public void setNumberOfRecords(int numberOfRecords) {
        this.numberOfRecords = numberOfRecords;
    }

    public int getNumberOfRecords() {
        return numberOfRecords;
    }

    /** identifikator kodovej stranky (bajt 29) */
    void setLanguageDriver(int languageDriver) {
        this.languageDriver = languageDriver;
    }

    void write(OutputStream os, TngDbfField[] fields, Charset charset) throws IOException {
        // Starts at 1 for the flag byte that TngDbfWriter puts before each record.
        int recordLength = 1;
        for (TngDbfField field : fields) {
            recordLength += field.getLength();
        }
        // For example, 3 fields give 32 + 96 + 1 = 129, counting the 0x0D terminator.
        int headerLength = 32 + 32 * fields.length + 1;
        Calendar today = Calendar.getInstance();
        byte[] header = new byte[32];
        header[0] = 0x03;
        // The year is stored in one byte as an offset from 1900, and Calendar months are
        // zero-based, hence the +1.
        header[1] = (byte)(today.get(Calendar.YEAR) - 1900);
        header[2] = (byte)(today.get(Calendar.MONTH) + 1);
        header[3] = (byte)today.get(Calendar.DAY_OF_MONTH);
        putLittleEndian(header, 4, numberOfRecords, 4);
        putLittleEndian(header, 8, headerLength, 2);
        putLittleEndian(header, 10, recordLength, 2);
        header[29] = (byte)languageDriver;
        os.write(header);
        for (TngDbfField field : fields) {
            byte[] descriptor = new byte[32];
            // nazov najviac 10 znakov, doplneny nulami
            byte[] name = field.getName().getBytes(charset);
            // Longer names are cut to 10 bytes, and the remaining bytes stay zero.
            System.arraycopy(name, 0, descriptor, 0, Math.min(name.length, 10));
            descriptor[11] = (byte)field.getType();
            descriptor[16] = (byte)field.getLength();
            descriptor[17] = (byte)field.getDecimalCount();
            os.write(descriptor);
        }
        os.write(0x0D);
    }

    /**
     * Writes the least significant byte first, so 129 in 2 bytes becomes 0x81, 0x00.
     */
    private static void putLittleEndian(byte[] bytes, int offset, int value, int size) {
        for (int i = 0; i < size; i++) {
            bytes[offset + i] = (byte)(value >>> (8 * i));
        }
    }

}
