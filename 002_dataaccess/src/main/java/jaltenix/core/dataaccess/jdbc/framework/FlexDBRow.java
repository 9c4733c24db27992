/*
 * Holds one row's values in an array sized to the table's column count, with a changed flag per
 * column. setValue and the two fromDataObject methods set the flags. update writes only the
 * flagged columns, insert writes every column and delete matches on the primary key. After each
 * statement runs, all flags are reset. load, called by FlexDBTable while reading, fills the values
 * without setting flags, so a freshly read row has nothing to update.
 */
package jaltenix.core.dataaccess.jdbc.framework;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.core.dataaccess.pojo.FlexDataObject;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * One row of a FlexDBTable: its values by attribute index, and which of them changed since it was
 * read or written.
 */
public abstract class FlexDBRow<DataObject extends FlexDataObject, Row extends FlexDBRow<DataObject, Row>>
{
    private final FlexDBTable<Row> mTable;
    private final Object[]         mValues;
    private final boolean[]        mChanged;

    /**
     * Attribute index i is column i of the table and column i + 1 of the result set in load.
     */
    protected FlexDBRow( FlexDBTable<Row> pTable )
    {
        mTable   = pTable;
        mValues  = new Object[pTable.getColumnCount()];
        mChanged = new boolean[pTable.getColumnCount()];
    }

    public abstract DataObject toDataObject() throws SQLException;

    /**
     * The data object's value for one attribute index.
     */
    protected abstract Object getDataObjectValue( DataObject pDataObject, int pAttributeIndex );

    public Object getValue( int pAttributeIndex )
    {
        return mValues[pAttributeIndex];
    }

    public void setValue( int pAttributeIndex, Object pValue )
    {
        // Objects.equals counts null equal to null, so writing an unchanged value does not set the
        // flag. Setting a value and then setting it back leaves the flag set.
        if ( !Objects.equals( mValues[pAttributeIndex], pValue ) ) {
            mValues[pAttributeIndex]  = pValue;
            mChanged[pAttributeIndex] = true;
        }
    }

    public void fromDataObject( DataObject pDataObject ) throws SQLException
    {
        // Copies every attribute, nulls included, so a null in the data object clears that column.
        for ( int i = 0; i < mValues.length; i++ )
            setValue( i, getDataObjectValue( pDataObject, i ) );
    }

    /**
     * Takes only the input's non-null values; the others keep the row's.
     */
    public void fromDataObjectPatch( DataObject pDataObject ) throws SQLException
    {
        for ( int i = 0; i < mValues.length; i++ ) {
            Object value = getDataObjectValue( pDataObject, i );
            // A null is read as "not given", so a patch can never set a column to null.
            if ( value != null )
                setValue( i, value );
        }
    }

    /**
     * Writes every column, primary key included, and binds no key afterwards.
     */
    public void insert( FlexTransaction pTransaction ) throws SQLException
    {
        List<Integer> all = allIndexes();
        String sql = "INSERT INTO " + mTable.getTableName() + " (" + columns( all, "" ) + ") VALUES ("
                     + String.join( ", ", Collections.nCopies( all.size(), "?" ) ) + ")";
        execute( pTransaction, sql, all, false );
    }

    /**
     * Writes the changed columns. With nothing changed it writes only when forced, and then every
     * column.
     */
    public void update( FlexTransaction pTransaction, boolean pForce ) throws SQLException
    {
        List<Integer> changed = new ArrayList<>();
        for ( int i = 0; i < mValues.length; i++ )
            if ( mChanged[i] )
                changed.add( i );

        if ( changed.isEmpty() ) {
            if ( !pForce )
                return;
            // A forced update with nothing changed writes every column, including the key, which
            // is set to its own value.
            changed = allIndexes();
        }

        // For example, on columns a, b, c, d with key a and columns 1 and 3 changed, this gives
        // "UPDATE t SET b = ?, d = ? WHERE a = ?".
        String sql = "UPDATE " + mTable.getTableName() + " SET " + columns( changed, " = ?" ) + keyCondition();
        execute( pTransaction, sql, changed, true );
    }

    public void delete( FlexTransaction pTransaction ) throws SQLException
    {
        // No column values come first, so the key is bound at index 1.
        execute( pTransaction, "DELETE FROM " + mTable.getTableName() + keyCondition(), List.of(), true );
    }

    void load( ResultSet pResultSet ) throws SQLException
    {
        // Reads by position, so the SELECT must list the columns in attribute order, as
        // FlexDBTable.selectSql does.
        for ( int i = 0; i < mValues.length; i++ )
            mValues[i] = pResultSet.getObject( i + 1 );
    }

    private List<Integer> allIndexes()
    {
        return IntStream.range( 0, mValues.length ).boxed().toList();
    }

    private String columns( List<Integer> pIndexes, String pSuffix )
    {
        return pIndexes.stream().map( i -> mTable.getColumnName( i ) + pSuffix ).collect( Collectors.joining( ", " ) );
    }

    private String keyCondition()
    {
        return " WHERE " + mTable.getColumnName( mTable.getPrimaryKeyIndex() ) + " = ?";
    }

    private void execute( FlexTransaction pTransaction, String pSql, List<Integer> pIndexes, boolean pBindKey ) throws SQLException
    {
        // Column values are bound from index 1 in list order, then the key after them, matching
        // the WHERE clause at the end of the text.
        try ( PreparedStatement stmt = pTransaction.getConnection().prepareStatement( pSql ) ) {
            int index = 1;
            for ( int i : pIndexes )
                stmt.setObject( index++, mValues[i] );
            if ( pBindKey )
                stmt.setObject( index, mValues[mTable.getPrimaryKeyIndex()] );
            stmt.executeUpdate();
        }
        // Runs only when executeUpdate returns; an exception leaves the flags set, so another
        // update writes the same columns.
        Arrays.fill( mChanged, false );
    }
}
