package nl.ixvodex.fews.pi.modelparameters;

import java.io.IOException;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.pi.ModelParameterComplexType;
import nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexType;
import nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexTypeChoice;
import nl.ixvodex.util.Arguments;

/**
 * A group of model parameters of a PI model parameters file, with its id, optional name and
 * whether it holds modified values.
 */
public final class PiModelParameterGroup {
    private final String id;
    private final String name;
    private final boolean modified;
    private PiModelParameters modelParameters = new PiModelParameters();

    private PiModelParameterGroup(String id, String name, boolean modified) {
        this.id = id;
        this.name = name;
        this.modified = modified;
    }

    /**
     * fileName names the file in the message when a parameter id occurs twice in the group.
     */
    public static PiModelParameterGroup createFromCastor(ModelParameterGroupComplexType castor, TimeZone timeZone, String fileName) throws IOException {
        Arguments.require.notNull(castor).notNull(timeZone).notNull(fileName);
        PiModelParameterGroup group = new PiModelParameterGroup(castor.getId(), castor.getName(), castor.hasModified() && castor.getModified());
        ModelParameterGroupComplexTypeChoice choice = castor.getModelParameterGroupComplexTypeChoice();
        int n = choice == null ? 0 : choice.getParameterCount();
        PiModelParameter[] parameters = new PiModelParameter[n];
        for (int i = 0; i < n; i++) {
            parameters[i] = PiModelParameter.createFromCastor(choice.getParameter(i), timeZone, group);
        }
        try {
            for (PiModelParameter parameter : parameters) group.modelParameters.add(parameter);
        } catch (IllegalStateException e) {
            throw new IOException(fileName + ": " + e.getMessage(), e);
        }
        return group;
    }

    public ModelParameterGroupComplexType getCastorObject() {
        ModelParameterGroupComplexType castor = new ModelParameterGroupComplexType();
        castor.setId(id);
        castor.setName(name);
        if (modified) castor.setModified(true);
        ModelParameterGroupComplexTypeChoice choice = new ModelParameterGroupComplexTypeChoice();
        for (PiModelParameter parameter : modelParameters.toList()) {
            ModelParameterComplexType parameterCastor = parameter.getCastorObject();
            choice.addParameter(parameterCastor);
        }
        castor.setModelParameterGroupComplexTypeChoice(choice);
        return castor;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isModified() {
        return modified;
    }

    public PiModelParameters getParameters() {
        return modelParameters;
    }
}
