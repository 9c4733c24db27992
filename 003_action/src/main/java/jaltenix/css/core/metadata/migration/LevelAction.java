package jaltenix.css.core.metadata.migration;

import java.util.List;

/**
 * One action of a level: the Oracle API it calls, if any, and its action details.
 */
public class LevelAction {

    private final String mOracleApiName;
    private final List<ActionDetail> mActionDetails;

    public LevelAction(String pOracleApiName, List<ActionDetail> pActionDetails) {
        mOracleApiName = pOracleApiName;
        mActionDetails = pActionDetails;
    }

    public String getOracleApiName() {
        return mOracleApiName;
    }

    public List<ActionDetail> getActionDetails() {
        return mActionDetails;
    }
}
