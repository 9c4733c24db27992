/*
 * Changes only the row where the inherited record match starts scanning, reading that row from the
 * action detail's ConstantValue.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.exception.MigrationException;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

/**
 * FIND_MATCHING_RECORD_VIA_ELEMENT_ID_FROM_X - same as the base action, but the
 * start row is read from the action detail's ConstantValue.
 */
public class FindMatchingRecordViaElementIdFromXAction extends FindMatchingRecordViaElementIdAction {

    @Override
    protected int getStartFrom(ActionDetailContext pCtx) {
        String startFrom = pCtx.actionDetail().getConstantValue();
        // A missing value fails with its own message, kept apart from the malformed case below.
        if (FlexCommonUtils.isEmpty(startFrom)) {
            throw new MigrationException(
                    "FIND_MATCHING_RECORD_VIA_ELEMENT_ID_FROM_X requires ConstantValue");
        }
        try {
            // Spaces are trimmed, so " 3 " gives 3, and "-1" also parses since there is no range
            // check here. A value like "3a", or one outside int range, is rethrown with the raw
            // input and the original cause.
            return Integer.parseInt(startFrom.trim());
        } catch (NumberFormatException e) {
            throw new MigrationException(
                    "Invalid start row for FIND_MATCHING_RECORD_VIA_ELEMENT_ID_FROM_X: "
                            + startFrom, e);
        }
    }

    @Override
    public String getActionKey() {
        return "FIND_MATCHING_RECORD_VIA_ELEMENT_ID_FROM_X";
    }
}
