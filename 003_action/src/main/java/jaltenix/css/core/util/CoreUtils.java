package jaltenix.css.core.util;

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
