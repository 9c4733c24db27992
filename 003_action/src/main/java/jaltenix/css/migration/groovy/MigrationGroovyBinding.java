package jaltenix.css.migration.groovy;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;

import java.util.Map;

/**
 * The variables of a migration run, over which Groovy expressions are evaluated. A variable never
 * set reads as null.
 */
public class MigrationGroovyBinding {

    private final Binding mBinding = new Binding() {
        @Override
        public Object getVariable(String pName) {
            return hasVariable(pName) ? super.getVariable(pName) : null;
        }
    };
    private final GroovyShell mShell = new GroovyShell(mBinding);

    public MigrationGroovyBinding(Map<String, Object> pVariables) {
        pVariables.forEach(mBinding::setVariable);
    }

    public Object evaluate(String pExpression) {
        return mShell.evaluate(pExpression);
    }

    public Object getVariable(String pName) {
        return mBinding.getVariable(pName);
    }

    public void setVariable(String pName, Object pValue) {
        mBinding.setVariable(pName, pValue);
    }
}
