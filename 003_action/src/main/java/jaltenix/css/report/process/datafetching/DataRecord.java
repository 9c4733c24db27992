package jaltenix.css.report.process.datafetching;

import java.util.Map;

/**
 * One record of the data a migration runs over: its field values by field name.
 */
public class DataRecord {

    private final Map<String, Object> mFieldValues;

    public DataRecord(Map<String, Object> pFieldValues) {
        mFieldValues = pFieldValues;
    }

    /**
     * The field's value, or pDefault when the record has no value for it.
     */
    public Object getRecordFieldValue(String pField, Object pDefault) {
        Object value = mFieldValues.get(pField);
        return value != null ? value : pDefault;
    }
}
