package tangram.dbf;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Field of a dBASE III record: name, type character, length and decimal count. A subclass formats
 * one value to exactly length bytes; a null value is written as the field's default value.
 */
public abstract class TngDbfField {

    private String name;
    private char type;
    private int length;
    private int decimalCount;
    protected Object defaultValue;

    protected TngDbfField(String name, char type, int length, int decimalCount, Object defaultValue) {
        this.name = name;
        this.type = type;
        this.length = length;
        this.decimalCount = decimalCount;
        this.defaultValue = defaultValue;
    }

    public String getName() {
        return name;
    }

    public char getType() {
        return type;
    }

    public int getLength() {
        return length;
    }

    public int getDecimalCount() {
        return decimalCount;
    }

    /**
     * The value (or the default for null) as exactly getLength() bytes.
     */
    byte[] format(Object value, Charset charset) throws Exception {
        return formatValue((value == null) ? defaultValue : value, charset);
    }

    /** hodnota moze byt null, ak je null aj predvolena hodnota */
    protected abstract byte[] formatValue(Object value, Charset charset) throws Exception;

    /** text zarovnany vlavo alebo vpravo, doplneny medzerami na dlzku pola */
    protected byte[] pad(byte[] text, boolean right) {
        byte[] bytes = new byte[length];
        Arrays.fill(bytes, (byte)' ');
        int n = Math.min(text.length, length);
        System.arraycopy(text, 0, bytes, right ? length - n : 0, n);
        return bytes;
    }

}
