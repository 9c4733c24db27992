/*
 * Calls an Oracle stored procedure through the JDBC {call ...} escape syntax, binding arguments by
 * position and returning OUT values as strings keyed by parameter name. execute builds a call with
 * one placeholder per map entry. It walks the entries in the map's iteration order to register OUT
 * slots and bind IN values, runs the call, and then reads back each registered OUT slot. Only two
 * SQL types are used: a data type of NUMBER, trimmed and in any case, maps to NUMERIC and
 * BigDecimal, and everything else maps to VARCHAR and String.
 */
package jaltenix.css.oracle.ebs.environment;

import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class OracleApiProcedureExecutor
  {
  private static final FlexLogger LOG = FlexLogger.getLogger(OracleApiProcedureExecutor.class.getName());

  private final Connection mConnection;

  /**
   * Remembers where each OUT parameter was registered, so its value can be read after the call and
   * stored under the caller's key.
   */
  private record OutParameterBinding(String parameterName,
                                     int parameterIndex,
                                     String dataType) {}

  public OracleApiProcedureExecutor(Connection pConnection)
    {
    mConnection = Objects.requireNonNull(pConnection, "connection");
    }

  public Map<String, String> execute(String pProcedureName,
                                     Map<String, ProcedureParameterValue> pParameters) throws SQLException
    {
    String methodName = "execute";
    // An empty procedure name returns an immutable empty map without touching the database; a null
    // pParameters throws NullPointerException on the next line.
    if (FlexCommonUtils.isEmpty(pProcedureName))
      return Map.of();

    // Position comes from iteration order, so the map's order must match the procedure's parameter
    // order. Example: entries a, b, c bind to placeholders 1, 2, 3.
    List<Map.Entry<String, ProcedureParameterValue>> parameterEntries = new ArrayList<>(pParameters.entrySet());
    String callSql = buildProcedureCallSql(pProcedureName, parameterEntries.size());
    LOG.logFiner(methodName, "Execute {0}", new Object[]{callSql});

    Map<String, String> outputValues = new LinkedHashMap<>();
    try (CallableStatement stmt = mConnection.prepareCall(callSql))
      {
      List<OutParameterBinding> outParameterBindings = new ArrayList<>();
      int parameterIndex = 1;
      for (Map.Entry<String, ProcedureParameterValue> entry : parameterEntries)
        {
        ProcedureParameterValue parameter = entry.getValue();
        // Mode checks are substring tests, so "IN OUT" or "INOUT" is both registered and bound at
        // the same index, while a null or empty mode is neither.
        if (isOutParameter(parameter.parameterMode()))
          {
          stmt.registerOutParameter(parameterIndex, resolveSqlType(parameter.dataType()));
          outParameterBindings.add(new OutParameterBinding(entry.getKey(),
                                                           parameterIndex,
                                                           parameter.dataType()));
          }
        if (isInParameter(parameter.parameterMode()))
          bindInParameter(stmt,
                          parameterIndex,
                          parameter.value(),
                          parameter.dataType());
        parameterIndex++;
        }

      // OUT values are available only after the call runs, hence the separate loop below.
      stmt.execute();

      for (OutParameterBinding outParameterBinding : outParameterBindings)
        {
        // Keys are inserted in parameter order, and a SQL NULL output is stored as a null map
        // value.
        outputValues.put(
          outParameterBinding.parameterName(),
          readOutParameterValue(stmt,
                                outParameterBinding.parameterIndex(),
                                outParameterBinding.dataType()));
        }
      }

    return outputValues;
    }

  private String buildProcedureCallSql(String pProcedure, int pParameterCount)
    {
    String placeholders = pParameterCount > 0
      ? String.join(", ", Collections.nCopies(pParameterCount, "?"))
      : "";

    // Example: "PKG.PROC" with 3 parameters gives {call PKG.PROC(?, ?, ?)}, and with zero
    // parameters gives {call PKG.PROC()}.
    return "{call " + pProcedure + "(" + placeholders + ")}";
    }

  private boolean isInParameter(String pParameterMode)
    {
    return FlexCommonUtils.isNotEmpty(pParameterMode)
             && pParameterMode.toUpperCase().contains("IN");
    }

  private boolean isOutParameter(String pParameterMode)
    {
    return FlexCommonUtils.isNotEmpty(pParameterMode)
             && pParameterMode.toUpperCase().contains("OUT");
    }

  private void bindInParameter(CallableStatement pStatement,
                               int pParameterIndex,
                               String pValue,
                               String pDataType) throws SQLException
    {
    // An empty or null value is bound as a typed SQL NULL rather than as an empty string.
    if (FlexCommonUtils.isEmpty(pValue))
      {
      pStatement.setNull(pParameterIndex, resolveSqlType(pDataType));
      return;
      }

    // NUMBER values are parsed with new BigDecimal, so a non-numeric string such as "12a" throws
    // NumberFormatException before the call runs.
    if (isNumberType(pDataType))
      pStatement.setBigDecimal(pParameterIndex, new BigDecimal(pValue));
    else
      pStatement.setString(pParameterIndex, pValue);
    }

  private String readOutParameterValue(CallableStatement pStatement,
                                       int pParameterIndex,
                                       String pDataType) throws SQLException
    {
    if (isNumberType(pDataType))
      {
      BigDecimal value = pStatement.getBigDecimal(pParameterIndex);
      // toPlainString avoids exponent notation, so a value of 1E+3 is returned as "1000".
      return value != null ? value.toPlainString() : null;
      }

    return pStatement.getString(pParameterIndex);
    }

  private int resolveSqlType(String pDataType)
    {
    return isNumberType(pDataType)
      ? Types.NUMERIC
      : Types.VARCHAR;
    }

  /**
   * A null or blank data type is not NUMBER, so it falls back to VARCHAR handling.
   */
  private boolean isNumberType(String pDataType)
    {
    return FlexCommonUtils.isNotEmpty(pDataType)
             && "NUMBER".equalsIgnoreCase(pDataType.trim());
    }
  }
