package jaltenix.css.migration.playwright;

/**
 * Builds the XPath selectors with which browser actions find their elements.
 */
public final class BrowserSelectorUtils {

    private BrowserSelectorUtils() {
    }

    /**
     * The value as an XPath string literal: in single quotes, else in double quotes, else (when it
     * holds both) as a concat() of pieces.
     */
    public static String xpathLiteral(String pValue) {
        if (!pValue.contains("'")) {
            return "'" + pValue + "'";
        }
        if (!pValue.contains("\"")) {
            return "\"" + pValue + "\"";
        }
        return "concat('" + pValue.replace("'", "', \"'\", '") + "')";
    }

    /**
     * An XPath selector for the element named by pValue in the way pType says.
     */
    public static String buildSelector(String pValue, SelectorType pType) {
        return switch (pType) {
            case ID -> "//*[@id=" + xpathLiteral(pValue) + "]";
            case NAME -> "//*[@name=" + xpathLiteral(pValue) + "]";
            case TEXT -> "//*[normalize-space(text())=" + xpathLiteral(pValue.trim()) + "]";
            case BUTTON_TEXT -> "//button[normalize-space(.)=" + xpathLiteral(pValue.trim()) + "]";
            case BUTTON_TITLE -> "//button[@title=" + xpathLiteral(pValue) + "]";
            case RAW -> pValue;
        };
    }
}
