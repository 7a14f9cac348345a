/*
 * Number backed by its decimal string, which each conversion parses afresh. Equality and hashing
 * use the string itself, so "1" and "1.0" are not equal.
 */
package app.util;

import java.math.BigDecimal;

public final class StringNumber extends Number {
    private final String value;

    public StringNumber(String string) {
        this.value = string;
    }

    @Override // java.lang.Number
    public double doubleValue() {
        return Double.parseDouble(this.value);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return (obj instanceof StringNumber) && (this.value == ((StringNumber) obj).value || this.value.equals(((StringNumber) obj).value));
    }

    @Override // java.lang.Number
    public float floatValue() {
        return Float.parseFloat(this.value);
    }

    @Override
    public int hashCode() {
        return this.value.hashCode();
    }

    @Override // java.lang.Number
    public int intValue() {
        try {
            return Integer.parseInt(this.value);
        } catch (NumberFormatException e) {
            // Values outside the int range are parsed wider and then narrowed.
            try {
                // For example, "3000000000" fails as an int, parses as a long and narrows to
                // -1294967296.
                return (int) Long.parseLong(this.value);
            } catch (NumberFormatException longError) {
                // Reached for text such as "1.5" or values beyond the long range; BigDecimal drops
                // the fraction, so "1.5" gives 1.
                return new BigDecimal(this.value).intValue();
            }
        }
    }

    @Override // java.lang.Number
    public long longValue() {
        try {
            return Long.parseLong(this.value);
        } catch (NumberFormatException e) {
            // Same fallback as intValue, so "2.9" gives 2; text that BigDecimal cannot parse still
            // throws NumberFormatException.
            return new BigDecimal(this.value).longValue();
        }
    }

    @Override
    public String toString() {
        return this.value;
    }
}
