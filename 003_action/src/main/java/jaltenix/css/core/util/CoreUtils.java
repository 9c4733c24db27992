package jaltenix.css.core.util;

/**
 * Helpers for SQL text that the code composes itself.
 */
public final class CoreUtils {

    private CoreUtils() {
    }

    /**
     * Doubles single quotes so that the value can stand inside an SQL string literal.
     */
    public static String escapeSqlParameter(String pValue) {
        return pValue == null ? null : pValue.replace("'", "''");
    }
}
