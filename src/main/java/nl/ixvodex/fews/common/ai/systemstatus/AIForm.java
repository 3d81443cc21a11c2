package nl.ixvodex.fews.common.ai.systemstatus;

import java.util.List;

import nl.ixvodex.util.TripleBox;

/**
 * Base for viewer forms. Both validation hooks accept any input unless a subclass overrides them.
 */
public abstract class AIForm {

    /**
     * Validates the form values.
     *
     * @param params The parameters
     */
    public void validate(List<TripleBox<String,String,String>> params) {
    }


    /**
     * Validates the form data.
     *
     * @param params     The parameters
     * @throws Exception validation error
     */
    public void validateData(List<TripleBox<String,String,String>> params) throws Exception {
    }

}
