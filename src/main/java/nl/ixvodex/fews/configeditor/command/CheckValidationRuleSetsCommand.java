package nl.ixvodex.fews.configeditor.command;

import nl.ixvodex.fews.castor.ValidationRuleSetsComplexType;

import org.apache.commons.chain.Command;
import org.apache.commons.chain.Context;

/**
 * Makes sure the context holds the validation rule sets under the key ValidationRuleSetsComplexType.class, so the commands after it
 * can work on it. A value already in the context is kept.
 */
public class CheckValidationRuleSetsCommand implements Command {

    private final ValidationRuleSetsComplexType value;

    public CheckValidationRuleSetsCommand(ValidationRuleSetsComplexType value) {
        assert value != null;
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public boolean execute(Context context) throws Exception {
        if (context.get(ValidationRuleSetsComplexType.class) == null) {
            context.put(ValidationRuleSetsComplexType.class, value);
        }
        return false;
    }
}
