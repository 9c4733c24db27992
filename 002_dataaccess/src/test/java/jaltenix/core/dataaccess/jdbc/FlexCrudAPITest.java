/*
 * Exercises FlexCrudAPI end to end against an in-memory H2 database in Oracle mode, through a
 * three-column widget table whose id is both the primary key and the read-permission attribute.
 * TABLE creates WidgetRow instances, and WidgetRow maps columns by index to the Widget record and
 * back. WidgetDBAccess names the table, the key and the security type. WidgetAPI lets each test
 * switch on object-level security and make either create check refuse. FlexAPI's data source is
 * static, so setUp resets the database and installs it again before every test.
 */
package jaltenix.core.dataaccess.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import jaltenix.core.dataaccess.api.FlexAPI;
import jaltenix.core.dataaccess.exceptions.FlexSecurityViolationException;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBOrderByCriteria;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBRow;
import jaltenix.core.dataaccess.jdbc.framework.FlexDBTable;
import jaltenix.core.dataaccess.jdbc.framework.impl.FlexPageInput;
import jaltenix.core.dataaccess.pojo.FlexDataObject;
import jaltenix.core.dataaccess.utils.FlexCoreContext;

import java.sql.Connection;
import java.util.List;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FlexCrudAPITest
{
    /**
     * Attribute indexes follow the column order given to TABLE: 0 is id, 1 is name, 2 is color.
     */
    record Widget( Long id, String name, String color ) implements FlexDataObject {}

    static final FlexDBTable<WidgetRow> TABLE = new FlexDBTable<>( "widget", 0, "id", "name", "color" )
    {
        @Override
        public WidgetRow createNewRow( FlexTransaction pTransaction ) { return new WidgetRow(); }
    };

    static class WidgetRow extends FlexDBRow<Widget, WidgetRow>
    {
        WidgetRow() { super( TABLE ); }

        @Override
        public Widget toDataObject() { return new Widget( (Long) getValue( 0 ), (String) getValue( 1 ), (String) getValue( 2 ) ); }

        @Override
        protected Object getDataObjectValue( Widget pWidget, int pIndex ) { return pIndex == 0 ? pWidget.id() : pIndex == 1 ? pWidget.name() : pWidget.color(); }
    }

    static class WidgetDBAccess extends FlexCrudDBAccess<Widget, WidgetRow, Long>
    {
        WidgetDBAccess( FlexTransaction pTransaction ) { super( pTransaction ); }

        @Override protected FlexDBTable<WidgetRow> getTableDef()      { return TABLE; }
        @Override protected Long getId( Widget pWidget )               { return pWidget.id(); }
        /**
         * Index 0 makes id both the primary key and the attribute matched against the
         * read-permission rows.
         */
        @Override protected int getPrimaryKeyAttributeIndex()          { return 0; }
        /**
         * Must equal the object type stored in flex_read_permission rows; the security test
         * inserts its rows with WIDGET.
         */
        @Override public String getSecurityObjectType()                { return "WIDGET"; }
        @Override public int getReadPermissionCheckAttributeIndex()    { return 0; }
    }

    static class WidgetAPI extends FlexCrudAPI<Widget, WidgetRow, Long, WidgetDBAccess>
    {
        /**
         * Tests set these flags directly. They start false, so by default security is off and both
         * create checks pass.
         */
        boolean mObjectLevelSecurity;
        boolean mRefusePreCreate;
        boolean mRefusePostCreate;

        @Override protected WidgetDBAccess getDBAccess( FlexTransaction pTransaction ) { return new WidgetDBAccess( pTransaction ); }
        @Override protected boolean isObjectLevelSecuritySupported()  { return mObjectLevelSecurity; }
        @Override protected void doPreReadAccessCheck( Long pId )     {}
        @Override protected void doPostReadAccessCheck( Widget pWidget ) {}
        @Override protected void doPreUpdateAccessCheck( Widget pWidget ) {}
        @Override protected void doPreDeleteAccessCheck( Long pId )   {}

        @Override
        protected void doPreCreateAccessCheck()
        {
            if ( mRefusePreCreate )
                throw new FlexSecurityViolationException( "no create" );
        }

        @Override
        protected void doPostCreateAccessCheck( Widget pWidget )
        {
            if ( mRefusePostCreate )
                throw new FlexSecurityViolationException( "no create" );
        }
    }

    private final JdbcDataSource mDataSource = new JdbcDataSource();
    private final WidgetAPI      mApi        = new WidgetAPI();

    @BeforeEach
    void setUp() throws Exception
    {
        // DB_CLOSE_DELAY=-1 keeps the named in-memory database alive between connections, which is
        // why DROP ALL OBJECTS is needed to start each test from an empty schema.
        mDataSource.setURL( "jdbc:h2:mem:crud;MODE=Oracle;DB_CLOSE_DELAY=-1" );
        try ( Connection c = mDataSource.getConnection() ) {
            c.createStatement().execute( "DROP ALL OBJECTS" );
            c.createStatement().execute( "CREATE TABLE widget (id BIGINT PRIMARY KEY, name VARCHAR(50), color VARCHAR(50))" );
            // Creates the flex_read_permission table from a classpath script; the object-level
            // security test fills it.
            c.createStatement().execute( "RUNSCRIPT FROM 'classpath:jaltenix/core/dataaccess/flex_read_permission.sql'" );
        }
        FlexAPI.setDataSource( mDataSource );
    }

    @Test
    void crudRoundTrip()
    {
        // create returns the stored object, which here equals the one passed in.
        assertEquals( new Widget( 1L, "one", "red" ), mApi.create( new Widget( 1L, "one", "red" ) ) );
        mApi.create( new Widget( 2L, "two", "blue" ) );
        mApi.create( new Widget( 3L, "three", "green" ) );
        assertEquals( "one", mApi.getById( 1L ).name() );
        // A missing id gives null, not an exception.
        assertNull( mApi.getById( 99L ) );

        // update writes every column, so the null color is stored as null.
        mApi.update( new Widget( 1L, "uno", null ) );
        assertEquals( new Widget( 1L, "uno", null ), mApi.getById( 1L ) );
        // patch skips null values: the name stays "two" and only color changes to navy.
        mApi.patch( new Widget( 2L, null, "navy" ) );
        assertEquals( new Widget( 2L, "two", "navy" ), mApi.getById( 2L ) );

        // Id 42 does not exist and is simply left out; sorting keeps the check independent of the
        // order rows come back in.
        assertEquals( List.of( 1L, 3L ), mApi.getDataObjectsIN( List.of( 1L, 3L, 42L ) ).stream().map( Widget::id ).sorted().toList() );

        // The names are now uno, two and three. Ordered by attribute 1 (name), two sits in the
        // middle in either direction, the one-row page returns it, and getTotalCount still counts
        // all three rows.
        var page = mApi.getDataObjectsByQueryAndOrderCriteria( null, new FlexDBOrderByCriteria().orderBy( 1, false ), new FlexPageInput( 1, 1 ) );
        assertEquals( 3, page.getTotalCount() );
        assertEquals( List.of( "two" ), page.getItems().stream().map( Widget::name ).toList() );

        assertEquals( "two", mApi.delete( 2L ).name() );
        assertNull( mApi.getById( 2L ) );
        // A second delete of the same id returns null instead of failing.
        assertNull( mApi.delete( 2L ) );
    }

    @Test
    void refusedChecksOpenOrCommitNothing()
    {
        mApi.mRefusePreCreate = true;
        // No data source: a transaction opened before the check would fail otherwise.
        FlexAPI.setDataSource( null );
        // Getting this exception rather than a connection failure proves the pre-create check runs
        // before any transaction opens.
        assertThrows( FlexSecurityViolationException.class, () -> mApi.create( new Widget( 1L, "one", "red" ) ) );

        FlexAPI.setDataSource( mDataSource );
        mApi.mRefusePreCreate  = false;
        mApi.mRefusePostCreate = true;
        // The post-create check runs after the insert; the null read below shows the insert did
        // not persist.
        assertThrows( FlexSecurityViolationException.class, () -> mApi.create( new Widget( 1L, "one", "red" ) ) );
        assertNull( mApi.getById( 1L ) );
    }

    @Test
    void objectLevelSecurityListsOnlyReadableRows() throws Exception
    {
        mApi.create( new Widget( 1L, "one", "red" ) );
        mApi.create( new Widget( 2L, "two", "blue" ) );
        try ( Connection c = mDataSource.getConnection() ) {
            // Each permission row pairs the object type WIDGET and an id as text with a user, so
            // ann may read widget 2 and bob may read widget 1.
            c.createStatement().execute( "INSERT INTO flex_read_permission VALUES ('WIDGET', '2', 'ann'), ('WIDGET', '1', 'bob')" );
        }
        mApi.mObjectLevelSecurity = true;
        // Sets the user whose permission rows filter the reads below.
        FlexCoreContext.singleton().setCurrentUser( "ann" );

        // With security on, id 1 is dropped from the IN lookup because only bob may read it.
        assertEquals( List.of( 2L ), mApi.getDataObjectsIN( List.of( 1L, 2L ) ).stream().map( Widget::id ).toList() );
        // Null query, order and page inputs are accepted, and the count covers only the rows ann
        // may read.
        var page = mApi.getDataObjectsByQueryAndOrderCriteria( null, null, null );
        assertEquals( 1, page.getTotalCount() );
        assertEquals( 2L, page.getItems().get( 0 ).id() );
    }
}
