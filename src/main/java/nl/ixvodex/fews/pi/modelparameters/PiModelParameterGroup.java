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
    private String name;
    private boolean modified;
    private String description = null;
    private String locationId = null;
    /**
     * The period in which the group's values apply; ANY_PERIOD when the file gives none.
     */
    private nl.ixvodex.fews.pi.PiPeriodCondition validPeriod = nl.ixvodex.fews.pi.PiPeriodCondition.ANY_PERIOD;
    private PiModelParameters modelParameters = new PiModelParameters();

    private PiModelParameterGroup(String id, String name, boolean modified) {
        this.id = id;
        this.name = name;
        this.modified = modified;
    }

    // (used by PiModifiersReader): a group of a modifier, by its id, valid in the given period; its parameters are set
    // when they are made (each points to the group)
    public PiModelParameterGroup(String id, nl.ixvodex.fews.pi.PiPeriodCondition validPeriod) {
        this(id, null, false);
        this.validPeriod = validPeriod;
    }

    public void setModelParameters(PiModelParameters modelParameters) {
        this.modelParameters = modelParameters;
    }

    /**
     * A copy of this group (id, name, description, location, valid period, modified) holding the
     * given parameters, each re-pointed to the copy.
     */
    public PiModelParameterGroup createCopyNewParameters(PiModelParameters parameters) {
        PiModelParameterGroup res = new PiModelParameterGroup(id, name, modified);
        res.description = description;
        res.locationId = locationId;
        res.validPeriod = validPeriod;
        for (int i = 0, n = parameters.size(); i < n; i++) {
            res.modelParameters.add(parameters.get(i).createCopyNewGroup(res));
        }
        return res;
    }

    /**
     * fileName names the file in the message when a parameter id occurs twice in the group.
     */
    public static PiModelParameterGroup createFromCastor(ModelParameterGroupComplexType castor, TimeZone timeZone, String fileName) throws IOException {
        Arguments.require.notNull(castor).notNull(timeZone).notNull(fileName);
        PiModelParameterGroup group = new PiModelParameterGroup(castor.getId(), castor.getName(), castor.hasModified() && castor.getModified());
        group.description = castor.getDescription();
        group.locationId = castor.getLocationId();
        if (castor.getValidPeriod() != null) group.validPeriod = nl.ixvodex.fews.pi.PiPeriodCondition.createFromCastor(castor.getValidPeriod());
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
        castor.setDescription(description);
        castor.setLocationId(locationId);
        if (validPeriod != nl.ixvodex.fews.pi.PiPeriodCondition.ANY_PERIOD) castor.setValidPeriod(validPeriod.getCastorObject());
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

    public void setName(String name) {
        this.name = name;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public String getDescription() {
        return description;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public nl.ixvodex.fews.pi.PiPeriodCondition getValidPeriod() {
        return validPeriod;
    }

    public void setValidPeriod(nl.ixvodex.fews.pi.PiPeriodCondition validPeriod) {
        Arguments.require.notNull(validPeriod);
        this.validPeriod = validPeriod;
    }

    public PiModelParameters getParameters() {
        return modelParameters;
    }
}
