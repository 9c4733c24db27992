package jaltenix.css.core.metadata.migration;

import java.util.List;

/**
 * A migration: the core module it belongs to and its levels, in order.
 */
public class MigrationObject {

    private final String mCoreModuleName;
    private final List<MigrationLevel> mMigrationLevels;

    public MigrationObject(String pCoreModuleName, List<MigrationLevel> pMigrationLevels) {
        mCoreModuleName = pCoreModuleName;
        mMigrationLevels = pMigrationLevels;
    }

    public String getCoreModuleName() {
        return mCoreModuleName;
    }

    public List<MigrationLevel> getMigrationLevels() {
        return mMigrationLevels;
    }
}
