/*
 * Builds SELECT statements from the column list in attribute order, with optional criteria,
 * ordering and paging, and runs them on the transaction's connection. Each result row becomes a
 * Row through createNewRow and FlexDBRow.load. Criteria values are bound from index 1, and any
 * further parameters (primary key, offset, limit) follow them. Subclasses pass the table name, the
 * key index and the column names, and supply createNewRow.
 */
package jaltenix.core.dataaccess.jdbc.framework;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexPageInput;
import jaltenix.core.dataaccess.pojo.common.PaginatedResponse;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * One table: its name, its columns by attribute index and the index of its primary key.
 */
public abstract class FlexDBTable<Row extends FlexDBRow<?, Row>>
{
    private final String   mTableName;
    private final String[] mColumnNames;
    private final int      mPrimaryKeyIndex;

    /**
     * The position of each column name is its attribute index, both for FlexDBRow and for the
     * select lists built here.
     */
    protected FlexDBTable( String pTableName, int pPrimaryKeyIndex, String... pColumnNames )
    {
        mTableName       = pTableName;
        mPrimaryKeyIndex = pPrimaryKeyIndex;
        mColumnNames     = pColumnNames;
    }

    public abstract Row createNewRow( FlexTransaction pTransaction );

    public String getTableName()                    { return mTableName; }
    public String getColumnName( int pIndex )       { return mColumnNames[pIndex]; }
    public int getColumnCount()                     { return mColumnNames.length; }
    public int getPrimaryKeyIndex()                 { return mPrimaryKeyIndex; }

    public FlexDBQueryCriteria createQueryCriteria()
    {
        return new FlexDBQueryCriteria( this );
    }

    /**
     * Returns null when no row has the key.
     */
    @Nullable
    public Row selectByPrimaryKey( FlexTransaction pTransaction, Object pId ) throws SQLException
    {
        return selectOne( pTransaction, pId, "" );
    }

    @Nullable
    public Row selectByPrimaryKeyForUpdate( FlexTransaction pTransaction, Object pId ) throws SQLException
    {
        // " FOR UPDATE" locks the selected row until the transaction ends.
        return selectOne( pTransaction, pId, " FOR UPDATE" );
    }

    public List<Row> selectAll( FlexTransaction pTransaction, @Nullable FlexDBQueryCriteria pCriteria ) throws SQLException
    {
        return selectAll( pTransaction, pCriteria, -1 );
    }

    /**
     * @param pMaxRows the most rows to return; -1 returns all.
     */
    public List<Row> selectAll( FlexTransaction pTransaction, @Nullable FlexDBQueryCriteria pCriteria, int pMaxRows ) throws SQLException
    {
        String sql = selectSql() + whereSql( pCriteria );
        try ( PreparedStatement stmt = pTransaction.getConnection().prepareStatement( sql ) ) {
            // A negative count sets no limit. JDBC also reads 0 as no limit, so 0 returns all rows
            // too.
            if ( pMaxRows >= 0 )
                stmt.setMaxRows( pMaxRows );
            bind( stmt, pCriteria, 1 );
            return readRows( pTransaction, stmt );
        }
    }

    /**
     * Returns the page of rows in the given order and the count of all rows that match.
     */
    public PaginatedResponse<Row> selectAll2( FlexTransaction pTransaction, @Nullable FlexDBQueryCriteria pCriteria,
                                              @Nullable FlexDBOrderByCriteria pOrderBy, @Nullable FlexPageInput pPageInput ) throws SQLException
    {
        PaginatedResponse<Row> response = new PaginatedResponse<>();
        // ORDER BY goes before the OFFSET/FETCH clause added below, as SQL requires.
        String sql = selectSql() + whereSql( pCriteria ) + ( pOrderBy == null ? "" : pOrderBy.toSql( this ) );
        if ( pPageInput != null )
            sql += " OFFSET ? ROWS FETCH NEXT ? ROWS ONLY";

        try ( PreparedStatement stmt = pTransaction.getConnection().prepareStatement( sql ) ) {
            // Page values follow the criteria values, e.g. with two criteria values the offset is
            // bound at 3 and the limit at 4.
            int index = bind( stmt, pCriteria, 1 );
            if ( pPageInput != null ) {
                stmt.setInt( index++, pPageInput.offset() );
                stmt.setInt( index, pPageInput.limit() );
            }
            response.setItems( readRows( pTransaction, stmt ) );
        }

        // The count reuses the same WHERE clause and values but has no ordering or paging, so it
        // counts every matching row, not just the page.
        try ( PreparedStatement stmt = pTransaction.getConnection().prepareStatement( "SELECT COUNT(*) FROM " + mTableName + whereSql( pCriteria ) ) ) {
            bind( stmt, pCriteria, 1 );
            try ( ResultSet rs = stmt.executeQuery() ) {
                // COUNT(*) always returns exactly one row, so the result of next is not checked.
                rs.next();
                response.setTotalCount( rs.getLong( 1 ) );
            }
        }
        return response;
    }

    @Nullable
    private Row selectOne( FlexTransaction pTransaction, Object pId, String pSuffix ) throws SQLException
    {
        String sql = selectSql() + " WHERE " + mColumnNames[mPrimaryKeyIndex] + " = ?" + pSuffix;
        try ( PreparedStatement stmt = pTransaction.getConnection().prepareStatement( sql ) ) {
            stmt.setObject( 1, pId );
            List<Row> rows = readRows( pTransaction, stmt );
            // When several rows share the key value, the first one returned is used.
            return rows.isEmpty() ? null : rows.get( 0 );
        }
    }

    private String selectSql()
    {
        // Columns are listed in attribute order, which FlexDBRow.load relies on when reading by
        // position.
        return "SELECT " + String.join( ", ", mColumnNames ) + " FROM " + mTableName;
    }

    private static String whereSql( @Nullable FlexDBQueryCriteria pCriteria )
    {
        return pCriteria == null ? "" : pCriteria.toSql();
    }

    private static int bind( PreparedStatement pStatement, @Nullable FlexDBQueryCriteria pCriteria, int pFirstIndex ) throws SQLException
    {
        return pCriteria == null ? pFirstIndex : pCriteria.bind( pStatement, pFirstIndex );
    }

    private List<Row> readRows( FlexTransaction pTransaction, PreparedStatement pStatement ) throws SQLException
    {
        List<Row> rows = new ArrayList<>();
        try ( ResultSet rs = pStatement.executeQuery() ) {
            while ( rs.next() ) {
                // Each result row gets a new row object from the subclass, filled by position.
                Row row = createNewRow( pTransaction );
                row.load( rs );
                rows.add( row );
            }
        }
        return rows;
    }
}
