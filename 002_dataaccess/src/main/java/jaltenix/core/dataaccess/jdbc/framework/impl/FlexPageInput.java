package jaltenix.core.dataaccess.jdbc.framework.impl;

/**
 * A page of a query: skip offset rows, then return at most limit rows.
 */
public record FlexPageInput( int offset, int limit )
{
}
