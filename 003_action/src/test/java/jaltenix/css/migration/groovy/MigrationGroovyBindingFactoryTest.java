/*
 * Checks the Groovy binding that the migration factory builds over an in-memory H2 database in
 * Oracle mode. A variable that was never set evaluates to null. The COMMON function set runs SQL
 * with positional binds taken from script variables and literals. The binding and its environment
 * come from the fields, which JUnit creates anew for each test.
 */
package jaltenix.css.migration.groovy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.metadata.cache.MetadataCache;
import jaltenix.css.migration.MigrationExecutionContext;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class MigrationGroovyBindingFactoryTest {

    /**
     * DB_CLOSE_DELAY=-1 keeps the named in-memory database when its connections close, so the
     * table created through one connection remains for the binding's queries.
     */
    private final CSSEnvironment mEnvironment = new CSSEnvironment("jdbc:h2:mem:groovy;MODE=Oracle;DB_CLOSE_DELAY=-1", "sa", "");
    private final MigrationGroovyBinding mBinding = new MigrationGroovyBindingFactory<>(new MetadataCache(), new MigrationExecutionContext(Map.of()))
            .createBinding(null, null, mEnvironment);

    @Test
    void variableNeverSetReadsAsNull() {
        assertNull(mBinding.evaluate("FUNCTION_NAME"));
    }

    @Test
    void cmExecuteSqlRunsWithTheBindsGiven() throws Exception {
        mEnvironment.getConnection().createStatement().execute(
                "CREATE TABLE person (name VARCHAR(20), city VARCHAR(20)); INSERT INTO person VALUES ('ann', 'Oslo'), ('bob', 'Rome'), ('cy', 'Oslo')");
        mBinding.setVariable("CITY", "Oslo");

        // Traced: the Oslo rows are ann and cy, and the second bind 'ann' removes ann, leaving cy.
        // The unquoted column comes back upper-cased as NAME, in a list of one row map.
        assertEquals(List.of(Map.of("NAME", "cy")),
                mBinding.evaluate("COMMON.cmExecuteSQL(\"SELECT name FROM person WHERE city = ? AND name <> ? ORDER BY name\", CITY, 'ann')"));
    }
}
