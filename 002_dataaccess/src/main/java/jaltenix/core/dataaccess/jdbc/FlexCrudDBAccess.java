package jaltenix.core.dataaccess.jdbc;

import jaltenix.core.dataaccess.exceptions.FlexFrameworkException;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBOrderByCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexPageInput;
import jaltenix.core.dataaccess.pojo.FlexDataObject;
import jaltenix.core.dataaccess.pojo.common.PaginatedResponse;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Table-level CRUD bound to one FlexTransaction. Every read and write goes through getTableDef()
 * on that transaction.
 */
public abstract class FlexCrudDBAccess<DataObject extends FlexDataObject, Row extends FlexDBRow<DataObject,Row>, ID extends Serializable > extends FlexDBAccess {
    private static final String         CLZ_NAM = FlexCrudDBAccess.class.getName();
    private static final FlexLogger LOG     = FlexLogger.getLogger( CLZ_NAM );
    /**
     * Defaults to false. FlexCrudAPI sets it before list queries. When true, subclasses must
     * override getSecurityObjectType and getReadPermissionCheckAttributeIndex, because the
     * defaults here throw.
     */
    private              boolean        mObjectLevelSecuritySupported;

    public FlexCrudDBAccess( FlexTransaction pFlexTransaction ){

        super(pFlexTransaction);
    }

    protected abstract FlexDBTable<Row> getTableDef();
    protected abstract ID               getId( DataObject pDataObject );
    protected abstract int              getPrimaryKeyAttributeIndex(                 );
    public void setObjectLevelSecuritySupported( boolean pObjectLevelSecuritySupported ){
        mObjectLevelSecuritySupported = pObjectLevelSecuritySupported;
    }
    public String getSecurityObjectType(  ){
        throw new FlexFrameworkException( "not implemented" );
    }
    public int getReadPermissionCheckAttributeIndex(  ){
        throw new FlexFrameworkException( "not implemented" );
    }
    
    /**
     * Handle child row management (insert/update/delete) when processing the given parent row.
     * @param pRow The database row representing data in a parent table (ex: order).
     * @param pDataObject The dataObject representing data managed in a parent table and child table (ex: order and orderItems).
     * @param pIsPatch Whether the caller intend to only patch attributes and not replace attributes when there is no value to assign to an attribute.
     * @return false (default implementation) if the parent row does not need to be explicitly updated in the database.
     *              The actual update query will not occur if there were no changes made to the parent row, so a true return value is only necessary when
     *              the parent table has only auto-update attributes (ex: auto-maintained audit triggers), which would not otherwise result in an actual database update.
     *         true if the parent row should be force updated (ex: mandatory Audit attributes).
     *         
     */
    protected boolean              manageChildRows( Row pRow, DataObject pDataObject,  boolean pIsPatch ) throws SQLException { return false; }

    protected DataObject mapToDataObject( Row pRow) throws SQLException { return pRow.toDataObject(); }
    protected List<DataObject> mapToDataObjects( List<Row> pRows) throws SQLException {

        List<DataObject>  objects = new ArrayList<>();

        for ( Row row : pRows )
            objects.add( mapToDataObject( row ) );

        return objects;
    }

    /**
     * Create a row representing the data object.
     *
     * @param pInput a data object containing the data to add to the new database row.
     * @return a pojo containing the result of the creation.
     */
    public DataObject create( DataObject pInput ) throws SQLException {
        final String   methodName = "create";
        LOG.logFinerEntering( methodName, pInput );

        Row              row = getTableDef().createNewRow( this.getTransaction() );
        row.fromDataObject( pInput );
        row.insert( this.getTransaction() );

        // The parent row is inserted before child rows are managed. The force-update result is
        // ignored because the row was just inserted.
        manageChildRows( row, pInput, false );
        // The result is mapped from the row after insert, so values set on the row by the insert
        // are included.
        DataObject     result = mapToDataObject( row );
        LOG.logFinerExiting( methodName, result );
        return result;
    }

    /**
     * Replace a row representing the passed data object.
     *
     * @param pInput a data object containing the data to replace in the database row.
     * @return a refreshed pojo containing the result of the update.
     */
    public DataObject update( DataObject pInput ) throws SQLException
    {
        final String methodName = "update";
        LOG.logFinerEntering(methodName, pInput );
        DataObject result = null;
        // The row is selected for update so it stays locked until the transaction ends.
        Row row = getTableDef().selectByPrimaryKeyForUpdate( this.getTransaction(), getId( pInput) );

        // Replace semantics: every attribute is taken from the input. Contrast patch, which uses
        // fromDataObjectPatch.
        row.fromDataObject( pInput );
        // Child rows are handled before the parent update so their return value can force it. Per
        // manageChildRows, an unchanged parent is otherwise not written.
        boolean forceUpdate = manageChildRows( row, pInput, false );
        row.update( this.getTransaction(), forceUpdate );

        result  = mapToDataObject( row );
        LOG.logFinerExiting( methodName, result );
        return result;
    }

    public DataObject patch( DataObject pInput ) throws SQLException
    {
        final String methodName = "patch";
        LOG.logFinerEntering(methodName, pInput );
        Row row = getTableDef().selectByPrimaryKeyForUpdate( this.getTransaction(), getId( pInput) );

        // Per manageChildRows, patch leaves an attribute as it is when the input has no value for
        // it.
        row.fromDataObjectPatch( pInput );
        boolean forceUpdate = manageChildRows( row, pInput, true );
        row.update( this.getTransaction(), forceUpdate );

        DataObject     result = mapToDataObject( row );
        LOG.logFinerExiting( methodName, result );
        return result;
    }

    /**
     * Get a row by its unique id.
     *
     * @param pId The id representing the database row's primary key.
     * @return a pojo created from the database row matching the given ID value. Will be null if there is no matching row.
     */
    @Nullable
    public DataObject getById( ID pId ) throws SQLException
    {
        final String methodName = "getById";
        LOG.logFinerEntering(methodName, pId );
        DataObject  pojo = null;
        var         row  = getTableDef().selectByPrimaryKey( this.getTransaction(), pId);

        if (row != null)
            pojo = mapToDataObject( row );

        LOG.logFinerExiting(methodName, pojo );
        return pojo;
    }

    /**
     * Delete a row matching the given id.
     *
     * @param pId The ID value representing the row's primary key.
     * @return a pojo containing the result of the deletion, or null is there was no row matching the ID.
     */
    @Nullable
    public DataObject delete( ID pId ) throws SQLException
    {
        final String    methodName  =  "delete";
        LOG.logFinerEntering( methodName, pId );
        DataObject  pojo  = null;
        Row row           =  getTableDef().selectByPrimaryKey( this.getTransaction(), pId);

        if (row != null) {
            // The snapshot is taken before the delete. It is built with toDataObject directly, not
            // through mapToDataObject.
            pojo  = row.toDataObject();
            row.delete( this.getTransaction() );
        }

        LOG.logFinerExiting( methodName, pojo );
        return pojo;
    }

    public DataObject getByIdForUpdate( ID pId ) throws SQLException
    {
        final String methodName = "getByIdForUpdate";
        LOG.logFinerEntering(methodName, pId );

        // Locks the row for the rest of the transaction, like update and patch do.
        Row  row = getTableDef().selectByPrimaryKeyForUpdate( this.getTransaction(), pId);
        DataObject pojo = mapToDataObject( row );

        LOG.logFinerExiting(methodName, pojo );
        return pojo;
    }

    public PaginatedResponse<DataObject> getDataObjectsByQueryAndOrderCriteria( FlexDBQueryCriteria pQueryCriteria, FlexDBOrderByCriteria pOrderByCriteria, FlexPageInput pPageInput )    throws SQLException
    {
        final String   methodName =  "getDataObjectsByQueryAndOrderCriteria";
        LOG.logFinerEntering( methodName, pQueryCriteria, pOrderByCriteria, pPageInput );

        // With object-level security a criteria object is needed to attach the permission
        // condition. Without it, null criteria pass straight through.
        if ( pQueryCriteria == null && mObjectLevelSecuritySupported)
            pQueryCriteria = getTableDef().createQueryCriteria();

        if ( mObjectLevelSecuritySupported )
            pQueryCriteria.andHasReadPermission( getSecurityObjectType(), getReadPermissionCheckAttributeIndex() );

        PaginatedResponse<Row> rows = getTableDef().selectAll2( this.getTransaction(), pQueryCriteria, pOrderByCriteria, pPageInput );
        PaginatedResponse<DataObject> results = new PaginatedResponse<>( rows );
        results.setItems( mapToDataObjects( rows.getItems() ) );

        LOG.logFinerExiting( methodName, results );
        return results;
    }

    /**
     * Get a list of rows whose unique id is included in the given ID list.
     * @param pKeys The list of unique ID values being requested.
     * @return A list of pojos created from the database rows matching the given ID list.
     */
    public List<DataObject>    getDataObjectsIN( List<ID> pKeys, @Nullable FlexDBQueryCriteria pAdditionalCriteria ) throws SQLException
    {
        final String methodName = "getDataObjectsIN";
        LOG.logFinerEntering( methodName, pKeys );

        // Caller-supplied criteria are changed in place: the permission and IN conditions are
        // appended to that same object.
        FlexDBQueryCriteria criteria = pAdditionalCriteria != null ? pAdditionalCriteria : getTableDef().createQueryCriteria();

        if ( mObjectLevelSecuritySupported )
            criteria.andHasReadPermission( getSecurityObjectType(), getReadPermissionCheckAttributeIndex() );

        // The IN condition is on the primary key column, so the result holds at most one row per
        // key.
        criteria.andIN( getPrimaryKeyAttributeIndex(), pKeys );

        List<Row> rows    = getTableDef().selectAll( this.getTransaction(), criteria );
        List<DataObject> pojoList   = mapToDataObjects( rows );

        LOG.logFinerExiting( methodName, pojoList );
        return pojoList;
    }

    /**
     * Get a list of rows whose unique id is included in the given ID list.
     * @param pKeys The list of unique ID values being requested.
     * @return A list of pojos created from the database rows matching the given ID list.
     */
    public List<DataObject>    getDataObjectsIN( List<ID> pKeys ) throws SQLException
    {
        return getDataObjectsIN( pKeys, null );
    }

    protected List<Row>    selectAllRows() throws SQLException
    {
        final String   methodName =  "selectAllRows";
        LOG.logFinerEntering( methodName );
        List<Row> rows = getTableDef().selectAll( this.getTransaction(), null, -1  );
        LOG.logFinerExiting( methodName, rows.size() );
        return rows;
    }

}
