/*
 * Extends a parameter-location pair with an ensemble member, forming a key whose equality and
 * cached hash combine the pair with the member; the constructors substitute EnsembleMember.MAIN
 * when no member is given, so a key built without a member equals one built with MAIN.
 */
package nl.ixvodex.fews.system.data.timeseries;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;

public class ParameterLocationEnsemble {

    /**
     * Zero marks the hash as uncomputed, as in ParameterLocation, so a true hash of zero is
     * recomputed on each call.
     */
    private transient int cachedHashCode = 0;

    private final ParameterLocation parameterLocation;
    private final EnsembleMember ensembleMember;

    public ParameterLocationEnsemble(Parameter parameter, Location location) {
        parameterLocation = new ParameterLocation(parameter, location);
        this.ensembleMember = EnsembleMember.MAIN;
    }

    public ParameterLocationEnsemble(Parameter parameter, Location location, EnsembleMember ensembleMember) {
        parameterLocation = new ParameterLocation(parameter, location);
        // Replacing null with MAIN keeps equals, hashCode and toString from dereferencing a null
        // member.
        if (ensembleMember == null) {
            this.ensembleMember = EnsembleMember.MAIN;
        } else {
            this.ensembleMember = ensembleMember;
        }
    }

    public ParameterLocation getParameterLocation() {
        return parameterLocation;
    }

    public EnsembleMember getEnsembleMember() {
        return ensembleMember;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (!(o instanceof ParameterLocationEnsemble)) return false;

        final ParameterLocationEnsemble parameterLocationEnsemble = (ParameterLocationEnsemble) o;

        // The member comes from a constructor that never leaves it null, so this call is on a
        // non-null value.
        if (!ensembleMember.equals(parameterLocationEnsemble.ensembleMember)) return false;
        if (!parameterLocation.equals(parameterLocationEnsemble.parameterLocation)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        if (cachedHashCode == 0) {
            cachedHashCode = parameterLocation.hashCode();
            // Folds the member in after the pair's hash; for example, a pair hash of 92 and a
            // member hash of 1 give 29*92+1 = 2669.
            cachedHashCode = 29 * cachedHashCode + ensembleMember.hashCode();
        }
        return cachedHashCode;
    }

    @Override
    public String toString() {
        return parameterLocation.toString() + ":" + ensembleMember.toString();
    }
}
