/*
 * Formats a dBASE date field as eight ASCII digits, year then month then day, or as eight spaces
 * when no date is available.
 */
package tangram.dbf;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date field (D): yyyyMMdd, eight spaces for no date.
 */
public class TngDbfFieldDate extends TngDbfField {

    public TngDbfFieldDate(String name, Date defaultValue) {
        super(name, 'D', 8, 0, defaultValue);
    }

    @Override
    protected byte[] formatValue(Object value, Charset charset) {
        if (value == null) {
            return pad(new byte[0], false);
        }
        // The formatter uses the JVM default time zone, so the digits give the local calendar day.
        return new SimpleDateFormat("yyyyMMdd").format((Date)value).getBytes(StandardCharsets.US_ASCII);
    }

}
