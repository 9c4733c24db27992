package jaltenix.css.migration.type;

import jaltenix.css.core.metadata.migration.ActionDetail;
import jaltenix.css.report.process.datafetching.DataRecord;

import java.util.function.Function;

/**
 * An action detail being processed, the record it is processed for, and the step's Groovy
 * evaluation.
 */
public record ActionDetailContext(ActionDetail actionDetail, DataRecord dataRecord, Function<String, Object> runGroovy) {
}
