package jaltenix.css.migration.type.impl.browser;

/**
 * An action's value and selector after the runner resolved their tokens.
 */
public record ResolvedValue(String value, String selector) {
}
