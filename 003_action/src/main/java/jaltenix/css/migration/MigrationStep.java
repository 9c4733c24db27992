/*
 * Wraps a property map in a fixed chain of MigrationStep, ModuleStep and StepObject, so callers
 * reach the map through
 * getModuleStep().getBaseTopLevelStepObject().getAdditionalPropertyValuesMap().
 */
package jaltenix.css.migration;

import java.io.Serializable;
import java.util.Map;

/**
 * A step of a migration run; its module step carries the top-level step object and its additional
 * properties (for an EBS step, internalFunctionName).
 */
public class MigrationStep {

    private final ModuleStep mModuleStep;

    public MigrationStep(Map<String, Serializable> pAdditionalPropertyValues) {
        // The map is held as passed, not copied, so later changes by the caller show through the
        // getter. A null map comes back as null.
        mModuleStep = new ModuleStep(new StepObject(pAdditionalPropertyValues));
    }

    public ModuleStep getModuleStep() {
        return mModuleStep;
    }

    public static class ModuleStep {
        private final StepObject mBaseTopLevelStepObject;

        /**
         * Package-private constructors, so outside jaltenix.css.migration a ModuleStep or
         * StepObject comes only from a MigrationStep.
         */
        ModuleStep(StepObject pBaseTopLevelStepObject) {
            mBaseTopLevelStepObject = pBaseTopLevelStepObject;
        }

        public StepObject getBaseTopLevelStepObject() {
            return mBaseTopLevelStepObject;
        }
    }

    public static class StepObject {
        private final Map<String, Serializable> mAdditionalPropertyValues;

        StepObject(Map<String, Serializable> pAdditionalPropertyValues) {
            mAdditionalPropertyValues = pAdditionalPropertyValues;
        }

        public Map<String, Serializable> getAdditionalPropertyValuesMap() {
            return mAdditionalPropertyValues;
        }
    }
}
