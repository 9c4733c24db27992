/*
 * Collects condition text with ? placeholders and, in the same order, the values for them.
 * FlexDBTable appends toSql after its SELECT and then calls bind from the first free parameter
 * index. Each method adds its placeholders and its values together, because bind sets the values
 * strictly in insertion order.
 */
package jaltenix.core.dataaccess.jdbc.framework;

import jaltenix.core.dataaccess.utils.FlexCoreContext;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Conditions of a query on one table, joined by AND. Values are bound as parameters.
 */
public class FlexDBQueryCriteria
{
    /** Schema: src/main/resources/jaltenix/core/dataaccess/flex_read_permission.sql */
    private static final String READ_PERMISSION_SQL = " IN (SELECT object_id FROM flex_read_permission WHERE object_type = ? AND user_id = ?)";

    private final FlexDBTable<?> mTable;
    private final List<String>   mConditions = new ArrayList<>();
    private final List<Object>   mBinds      = new ArrayList<>();

    public FlexDBQueryCriteria( FlexDBTable<?> pTable )
    {
        mTable = pTable;
    }

    public FlexDBQueryCriteria andIN( int pAttributeIndex, List<?> pKeys )
    {
        // No key matches no row.
        if ( pKeys.isEmpty() ) {
            // "1 = 0" is never true, so an empty key list matches no row instead of producing the
            // invalid "IN ()".
            mConditions.add( "1 = 0" );
            return this;
        }

        // One placeholder per key, e.g. three keys give "col IN (?, ?, ?)", with the keys bound in
        // list order.
        mConditions.add( mTable.getColumnName( pAttributeIndex ) + " IN (" + String.join( ", ", Collections.nCopies( pKeys.size(), "?" ) ) + ")" );
        mBinds.addAll( pKeys );
        return this;
    }

    /**
     * Keeps the rows whose attribute value the current user of FlexCoreContext may read.
     */
    public FlexDBQueryCriteria andHasReadPermission( String pObjectType, int pAttributeIndex )
    {
        // The subquery has two placeholders, object type first and then user; the two values below
        // are added in that order.
        mConditions.add( mTable.getColumnName( pAttributeIndex ) + READ_PERMISSION_SQL );
        mBinds.add( pObjectType );
        // The user is read from the calling thread when the criteria are built, not when the query
        // runs. With no user set, null is bound.
        mBinds.add( FlexCoreContext.singleton().getCurrentUser() );
        return this;
    }

    String toSql()
    {
        return mConditions.isEmpty() ? "" : " WHERE " + String.join( " AND ", mConditions );
    }

    /**
     * Returns the next free index, e.g. starting at 1 with three values it returns 4, and
     * selectAll2 binds OFFSET there.
     */
    int bind( PreparedStatement pStatement, int pFirstIndex ) throws SQLException
    {
        int index = pFirstIndex;
        for ( Object bind : mBinds )
            pStatement.setObject( index++, bind );

        return index;
    }
}
