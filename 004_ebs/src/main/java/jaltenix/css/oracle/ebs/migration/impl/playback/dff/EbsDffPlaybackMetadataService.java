/*
 * Reads flexfield metadata through the environment's SQL fetch, turning each row into a small
 * record. getDefinition gives the delimiter, whether the context is user-entered and the context
 * prompt. getSegments gives the prompts of enabled, displayed segments for the global context
 * together with one chosen context. A database failure, and also a flexfield with no definition
 * row, both surface as the unchecked MigrationException.
 */
package jaltenix.css.oracle.ebs.migration.impl.playback.dff;

import jaltenix.css.core.environment.EnvironmentConnectionException;
import jaltenix.css.core.environment.EnvironmentFetchingException;
import jaltenix.css.migration.exception.MigrationException;
import jaltenix.css.oracle.ebs.environment.OracleEBSEnvironment;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Reads a descriptive flexfield's definition from the EBS dictionary: its segment delimiter, whether
 * the user enters its context, and the enabled, displayed segments of a context.
 */
public class EbsDffPlaybackMetadataService {

    private static final FlexLogger LOG = FlexLogger.getLogger(EbsDffPlaybackMetadataService.class.getName());
    /**
     * The context code that getSegments includes on every call, next to the requested one.
     */
    private static final String GLOBAL_CONTEXT = "Global Data Elements";

    public record DffDefinition(String delimiter, boolean contextDisplayed, String contextPrompt) {
    }

    public record DffSegment(String prompt) {
    }

    private final OracleEBSEnvironment mEnvironment;

    public EbsDffPlaybackMetadataService(OracleEBSEnvironment pEnvironment) {
        mEnvironment = pEnvironment;
    }

    public DffDefinition getDefinition(String pFlexfieldName) {
        List<DffDefinition> definitions = fetch("""
                SELECT concatenated_segment_delimiter, context_user_override_flag, form_context_prompt
                  FROM fnd_descriptive_flexs_vl
                 WHERE descriptive_flexfield_name = ?
                """, row -> new DffDefinition((String) row.get("CONCATENATED_SEGMENT_DELIMITER"),
                "Y".equals(row.get("CONTEXT_USER_OVERRIDE_FLAG")), (String) row.get("FORM_CONTEXT_PROMPT")), pFlexfieldName);
        // An unmatched name fails here. When several rows match, the first one returned wins.
        if (definitions.isEmpty()) {
            throw new MigrationException("Descriptive flexfield [" + pFlexfieldName + "] not found");
        }
        return definitions.get(0);
    }

    /**
     * The global segments, then those of the context, each in sequence order.
     */
    public List<DffSegment> getSegments(String pFlexfieldName, String pContextCode) {
        LOG.logFiner("getSegments", "Segments of {0} for context {1}", pFlexfieldName, pContextCode);
        // The global segments sort ahead of the context's segments, then by column_seq_num within
        // each group. Example: global segments at 10 and 20 and a context segment at 5 come back
        // as 10, 20, 5. A null context code matches no row in the IN list under SQL comparison, so
        // only the global segments are returned.
        return fetch("""
                SELECT form_left_prompt
                  FROM fnd_descr_flex_col_usage_vl
                 WHERE descriptive_flexfield_name = ?
                   AND descriptive_flex_context_code IN (?, ?)
                   AND enabled_flag = 'Y'
                   AND display_flag = 'Y'
                 ORDER BY CASE WHEN descriptive_flex_context_code = ? THEN 0 ELSE 1 END, column_seq_num
                """, row -> new DffSegment((String) row.get("FORM_LEFT_PROMPT")),
                pFlexfieldName, GLOBAL_CONTEXT, pContextCode, GLOBAL_CONTEXT);
    }

    /**
     * Narrows the environment's two checked exceptions into MigrationException, keeping the
     * original as its cause.
     */
    private <T> List<T> fetch(String pSql, Function<Map<String, Object>, T> pMapper, Object... pParams) {
        try {
            return mEnvironment.fetchDataForSql(pSql, pMapper, pParams);
        } catch (EnvironmentConnectionException | EnvironmentFetchingException e) {
            throw new MigrationException("Failed to read flexfield metadata", e);
        }
    }
}
