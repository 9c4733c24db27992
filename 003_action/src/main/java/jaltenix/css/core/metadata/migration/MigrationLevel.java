package jaltenix.css.core.metadata.migration;

import java.util.List;

/**
 * One level of a migration and its level actions, in order.
 */
public class MigrationLevel {

    private final List<LevelAction> mLevelActions;

    public MigrationLevel(List<LevelAction> pLevelActions) {
        mLevelActions = pLevelActions;
    }

    public List<LevelAction> getLevelActions() {
        return mLevelActions;
    }
}
