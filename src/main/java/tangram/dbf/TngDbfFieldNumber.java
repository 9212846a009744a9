package tangram.dbf;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import tangram.library.Nat;

/**
 * Numeric field (N): the number right-aligned with exactly decimalCount places after a '.'; the
 * length counts the sign and the decimal point. A number that does not fit is refused.
 */
public class TngDbfFieldNumber extends TngDbfField {

    public TngDbfFieldNumber(String name, int length, int decimalCount, Double defaultValue) {
        super(name, 'N', length, decimalCount, defaultValue);
    }

    @Override
    protected byte[] formatValue(Object value, Charset charset) throws Exception {
        if (value == null) {
            return pad(new byte[0], true);
        }
        String text = new BigDecimal(value.toString()).setScale(getDecimalCount(), RoundingMode.HALF_UP).toPlainString();
        if (text.length() > getLength()) {
            throw new Exception(Nat.x("Číslo %1 sa nezmestí do poľa %2 dĺžky %3", text, getName(), getLength()));
        }
        return pad(text.getBytes(StandardCharsets.US_ASCII), true);
    }

}
