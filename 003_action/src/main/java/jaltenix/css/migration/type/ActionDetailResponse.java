package jaltenix.css.migration.type;

/**
 * What processing one action detail gave back to the engine.
 */
public class ActionDetailResponse {
}
