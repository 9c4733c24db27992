/*
 * Collects pairs of attribute index and direction in call order and renders them as an ORDER BY
 * clause using the table's column names. orderBy returns this, so calls can be chained.
 */
package jaltenix.core.dataaccess.jdbc.framework;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Sort order of a query, by attribute index.
 */
public class FlexDBOrderByCriteria
{
    private record OrderBy( int attributeIndex, boolean ascending ) {}

    private final List<OrderBy> mOrderBys = new ArrayList<>();

    public FlexDBOrderByCriteria orderBy( int pAttributeIndex, boolean pAscending )
    {
        mOrderBys.add( new OrderBy( pAttributeIndex, pAscending ) );
        return this;
    }

    String toSql( FlexDBTable<?> pTable )
    {
        // No entries give an empty string, so callers can append the result without a check.
        if ( mOrderBys.isEmpty() )
            return "";

        // For example, on columns a, b, c, orderBy(2, true).orderBy(0, false) renders " ORDER BY c
        // ASC, a DESC".
        return " ORDER BY " + mOrderBys.stream()
                .map( o -> pTable.getColumnName( o.attributeIndex() ) + ( o.ascending() ? " ASC" : " DESC" ) )
                .collect( Collectors.joining( ", " ) );
    }
}
