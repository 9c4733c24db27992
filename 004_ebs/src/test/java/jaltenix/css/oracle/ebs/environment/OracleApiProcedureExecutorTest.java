/*
 * Tests OracleApiProcedureExecutor against ECHO_API, an H2 Java alias that returns one row. The
 * row's columns receive the outputs of the parameters in their bind order. The test shows that
 * parameters are bound in map order and that OUT and IN OUT values come back as strings keyed by
 * parameter name.
 */
package jaltenix.css.oracle.ebs.environment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import jaltenix.css.oracle.ebs.EbsTestDatabase;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class OracleApiProcedureExecutorTest {

    @Test
    void bindsInMapOrderAndReturnsOutValuesByName() throws Exception {
        Connection connection = EbsTestDatabase.environment(null, """
                CREATE ALIAS ECHO_API AS $$
                java.sql.ResultSet echo(java.sql.Connection c, java.math.BigDecimal num, String text, String io, java.math.BigDecimal out,
                                        java.math.BigDecimal empty) throws java.sql.SQLException {
                    java.sql.PreparedStatement ps = c.prepareStatement("SELECT ?, ?, ?, ?, ?");
                    ps.setBigDecimal(1, num);
                    ps.setString(2, text);
                    ps.setString(3, io + "|" + text + "|" + (empty == null));
                    ps.setBigDecimal(4, num == null ? null : num.multiply(java.math.BigDecimal.TEN));
                    ps.setBigDecimal(5, empty);
                    return ps.executeQuery();
                }
                $$""").getConnection();
        // A LinkedHashMap keeps insertion order, so P_NUM, P_TEXT, P_IO, P_OUT and P_EMPTY meet
        // the alias's five arguments in that order.
        Map<String, ProcedureParameterValue> parameters = new LinkedHashMap<>();
        parameters.put("P_NUM", new ProcedureParameterValue("12.5", "NUMBER", "IN", null));
        parameters.put("P_TEXT", new ProcedureParameterValue("abc", "VARCHAR2", "IN", null));
        parameters.put("P_IO", new ProcedureParameterValue("x", "VARCHAR2", "IN OUT", null));
        parameters.put("P_OUT", new ProcedureParameterValue(null, "NUMBER", "OUT", null));
        // An empty string for a NUMBER reaches the alias as null, which echo reports as true at
        // the end of P_IO.
        parameters.put("P_EMPTY", new ProcedureParameterValue("", "NUMBER", "IN", null));

        Map<String, String> out = new OracleApiProcedureExecutor(connection).execute("ECHO_API", parameters);

        // Traced: P_IO is "x" + "|" + "abc" + "|" + "true", and P_OUT is 12.5 × 10 = 125.0. The
        // IN-only parameters do not appear in the result.
        assertEquals(Map.of("P_IO", "x|abc|true", "P_OUT", "125.0"), out);
        connection.close();
        // An empty procedure name does not touch the (now closed) connection.
        assertEquals(Map.of(), new OracleApiProcedureExecutor(connection).execute("", parameters));
    }
}
