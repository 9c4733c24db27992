package jaltenix.core.dataaccess.jdbc;

import jaltenix.core.dataaccess.api.FlexAPI;
import jaltenix.core.dataaccess.exceptions.FlexSecurityViolationException;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBOrderByCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBQueryCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexPageInput;
import jaltenix.core.dataaccess.pojo.FlexDataObject;
import jaltenix.core.dataaccess.pojo.common.PaginatedResponse;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Base for one entity's CRUD operations. Each public call checks access before and after a DB
 * access call and uses its own transaction, closed by try-with-resources. Only create, update,
 * patch and delete commit.
 */
public abstract class FlexCrudAPI<DataObject extends FlexDataObject, Row extends FlexDBRow<DataObject, Row>, ID extends Serializable, DBAccess extends FlexCrudDBAccess<DataObject, Row, ID>> extends FlexAPI {
    private static final String  CLZ_NAM = FlexCrudAPI.class.getName();
    private static final FlexLogger LOG    = FlexLogger.getLogger( CLZ_NAM );

    protected abstract DBAccess   getDBAccess( FlexTransaction pTransaction );
    protected abstract boolean    isObjectLevelSecuritySupported(                     );
    protected abstract void       doPreReadAccessCheck(              ID   pId )   throws FlexSecurityViolationException;
    protected abstract void       doPostReadAccessCheck(             DataObject pDataObject ) throws FlexSecurityViolationException;
    protected abstract void       doPreCreateAccessCheck()   throws FlexSecurityViolationException;
    protected        void       doPostCreateAccessCheck(           DataObject pDataObject ) throws FlexSecurityViolationException {}
    protected abstract void       doPreUpdateAccessCheck(     DataObject pDataObject ) throws FlexSecurityViolationException;
    protected        void       doPostUpdateAccessCheck(           DataObject pDataObject ) throws FlexSecurityViolationException {}
    protected abstract void       doPreDeleteAccessCheck(            ID   pId  )   throws FlexSecurityViolationException;
    protected        void       doPostDeleteAccessCheck(           DataObject pDataObject ) throws FlexSecurityViolationException {}

    /**
     * Get a row by its unique id.
     *
     * @param pId The id representing the database row's primary key.
     * @return a pojo created from the database row matching the given ID value. Will be null if there is no matching row.
     */
    @Nullable
    public DataObject getById( ID pId )
    {
        final String methodName = "getById";
        LOG.logInfoEntering(methodName, pId );
        // Without object-level security the pre-read check gets a null id, so it can only judge
        // access to the type as a whole.
        doPreReadAccessCheck( isObjectLevelSecuritySupported() ? pId : null );
        DataObject  pojo = null;

        try ( FlexTransaction transaction = initiateTransaction( methodName ) ) {
            var dbAccess = getDBAccess( transaction );
            pojo = dbAccess.getById( pId );

            // pojo is null when no row matches, so doPostReadAccessCheck implementations must
            // accept null.
            if (isObjectLevelSecuritySupported())
                doPostReadAccessCheck( pojo );

        }

        catch (Exception e) { throw handleException( e ); }

        LOG.logInfoExiting(methodName, pojo );
        return pojo;
    }

    public PaginatedResponse<DataObject> getDataObjectsByQueryAndOrderCriteria( FlexDBQueryCriteria pQueryCriteria,
                                                                           FlexDBOrderByCriteria pOrderByCriteria,
                                                                           FlexPageInput pPageInput )
    {
        final String   methodName = "getDataObjectsByQueryAndOrderCriteria";
        LOG.logFinestEntering( methodName, pQueryCriteria, pOrderByCriteria, pPageInput );

        // Without object level security, check read access up front
        if (!isObjectLevelSecuritySupported())
            doPreReadAccessCheck( null );

        PaginatedResponse<DataObject>   paginatedResponse   = new PaginatedResponse<>() ;

        try ( FlexTransaction transaction = initiateTransaction( methodName ) ) {
            var dbAccess = getDBAccess( transaction );
            // This flag must be set before the query because it decides whether read-permission
            // criteria are added.
            dbAccess.setObjectLevelSecuritySupported( isObjectLevelSecuritySupported() );
            paginatedResponse = dbAccess.getDataObjectsByQueryAndOrderCriteria( pQueryCriteria, pOrderByCriteria, pPageInput );
        }

        catch( Exception e ) { throw handleException( e ); }

        LOG.logFinestExiting( methodName, paginatedResponse.getTotalCount() );
        return paginatedResponse;
    }

    /**
     * Create a row representing the data object.
     *
     * @param pInput a data object containing the data to add to the new database row.
     * @return a pojo containing the result of the creation.
     */
    public DataObject create( DataObject pInput )
    {
        final String   methodName = "create";
        LOG.logInfoEntering( methodName, pInput );
        // The pre-create check runs before any transaction is opened, so a refusal never starts
        // one.
        doPreCreateAccessCheck();
        DataObject   newPojo   = null;

        try ( FlexTransaction transaction = initiateTransaction( methodName ) ) {
            var dbAccess = getDBAccess( transaction );
            newPojo = dbAccess.create( pInput );
            // The post check runs before commit. If it throws, commit is not reached.
            doPostCreateAccessCheck( newPojo );
            transaction.commit();
        } catch (Exception e) { throw handleException( e ); }

        LOG.logInfoExiting( methodName, newPojo );
        return newPojo;
    }

    /**
     * Replace a row representing the passed data object.
     *
     * @param pInput a data object containing the data to replace in the database row.
     * @return a refreshed pojo containing the result of the update.
     */
    public DataObject update( DataObject pInput )
    {
        final String    methodName  =  "update";
        LOG.logInfoEntering( methodName, pInput );
        // Update and patch share the same pre and post update checks; only the DB access call
        // differs.
        doPreUpdateAccessCheck( pInput );
        DataObject  newPojo     = null;

        try ( FlexTransaction transaction = initiateTransaction( methodName ) ) {
            var dbAccess = getDBAccess( transaction );
            newPojo = dbAccess.update( pInput );
            doPostUpdateAccessCheck( newPojo );
            transaction.commit();
        }
        catch( Exception e ) { throw handleException( e ); }

        LOG.logInfoExiting( methodName, newPojo );
        return newPojo;
    }

    public DataObject patch(DataObject pInput)
    {
        final String    methodName  =  "patch";
        LOG.logInfoEntering( methodName, pInput );
        doPreUpdateAccessCheck( pInput );
        DataObject  newPojo     = null;

        try ( FlexTransaction transaction = initiateTransaction( methodName ) ) {
            var dbAccess = getDBAccess( transaction );
            newPojo = dbAccess.patch( pInput );
            doPostUpdateAccessCheck( newPojo );
            transaction.commit();
        }
        catch( Exception e ) { throw handleException( e ); }

        LOG.logInfoExiting( methodName, newPojo );
        return newPojo;
    }

    /**
     * Delete a row matching the given id.
     *
     * @param pId The ID value representing the row's primary key.
     * @return a pojo containing the result of the deletion, or null is there was no row matching the ID.
     */
    @Nullable
    public DataObject delete( ID pId )
    {
        final String    methodName  =  "delete";
        LOG.logInfoEntering( methodName, pId );
        doPreDeleteAccessCheck( pId );
        DataObject  deletedPojo = null;

        try ( FlexTransaction transaction = initiateTransaction( methodName ) ) {
            var dbAccess = getDBAccess( transaction );
            deletedPojo = dbAccess.delete( pId );

            // The post-delete check runs only when a row was actually found and deleted. It also
            // runs before commit.
            if (deletedPojo != null)
                doPostDeleteAccessCheck( deletedPojo );

            transaction.commit();
        }
        catch( Exception e ) { throw handleException( e ); }

        LOG.logInfoExiting( methodName, deletedPojo );
        return deletedPojo;
    }

    /**
     * Get a list of rows whose unique id is included in the given ID list.
     * @param pKeys The list of unique ID values being requested.
     * @return A list of pojos created from the database rows matching the given ID list.
     */
    public List<DataObject>    getDataObjectsIN( List<ID>    pKeys )
    {
        return getDataObjectsIN( pKeys, null );
    }

    /**
     * Get a list of rows whose unique id is included in the given ID list.
     * @param pKeys The list of unique ID values being requested.
     * @param pAdditionalCriteria addition criterias to apply.
     * @return A list of pojos created from the database rows matching the given ID list.
     */
    public List<DataObject>    getDataObjectsIN( List<ID> pKeys, @Nullable FlexDBQueryCriteria pAdditionalCriteria )
    {
        final String    methodName  =  "getDataObjectsIN";
        LOG.logFinestEntering( methodName, pKeys );
        // Without object level security, check read access up front
        if (!isObjectLevelSecuritySupported())
            doPreReadAccessCheck( null );

        List<DataObject> pojoList      = new ArrayList<>();

        try ( FlexTransaction transaction = initiateTransaction( methodName ) ) {
            var dbAccess = getDBAccess( transaction );
            dbAccess.setObjectLevelSecuritySupported( isObjectLevelSecuritySupported() );
            pojoList  = dbAccess.getDataObjectsIN( pKeys, pAdditionalCriteria  );
        }

        catch( Exception e ) { throw handleException( e ); }

        LOG.logFinestExiting( methodName, pojoList.size() );
        return pojoList;
    }
}
