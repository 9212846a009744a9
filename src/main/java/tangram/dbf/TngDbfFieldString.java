package tangram.dbf;

import java.nio.charset.Charset;

/**
 * Character field (C): text encoded in the writer's charset, left-aligned, cut to the length in
 * bytes.
 */
public class TngDbfFieldString extends TngDbfField {

    public TngDbfFieldString(String name, int length, String defaultValue) {
        super(name, 'C', length, 0, defaultValue);
    }

    @Override
    protected byte[] formatValue(Object value, Charset charset) {
        return pad((value == null) ? new byte[0] : value.toString().getBytes(charset), false);
    }

}
