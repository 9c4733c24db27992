package jaltenix.css.migration.playwright;

/**
 * How an action's element names what it works on.
 */
public enum SelectorType {
    /** The element's id. */
    ID,
    /** The element's name attribute. */
    NAME,
    /** The element's own text. */
    TEXT,
    /** The text of a button. */
    BUTTON_TEXT,
    /** The title of a button. */
    BUTTON_TITLE,
    /** A selector used exactly as given. */
    RAW
}
