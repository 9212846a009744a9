/*
 * Formats a dBASE logical field as one byte, with the constructor's default standing in for a null
 * value.
 */
package tangram.dbf;

import java.nio.charset.Charset;

/**
 * Logical field (L): 'T' or 'F', '?' for no value.
 */
public class TngDbfFieldBoolean extends TngDbfField {

    public TngDbfFieldBoolean(String name, boolean defaultValue) {
        super(name, 'L', 1, 0, Boolean.valueOf(defaultValue));
    }

    @Override
    protected byte[] formatValue(Object value, Charset charset) {
        return new byte[] {(byte)((value == null) ? '?' : ((Boolean)value).booleanValue() ? 'T' : 'F')};
    }

}
