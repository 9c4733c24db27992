package jaltenix.css.plugin;

/**
 * The context a plug-in runs in.
 */
public class ExecutionContext {
}
