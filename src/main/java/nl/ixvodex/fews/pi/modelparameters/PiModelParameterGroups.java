/*
 * Holds an ordered list of model parameter groups with a version, and converts between it and the
 * castor ModelParametersComplexType. One constructor fills the list from a castor object,
 * converting each group with PiModelParameterGroup.createFromCastor, and getCastorObject builds a
 * new castor object from the list in the same order. Lookups scan the list in order and match
 * group names without regard to case. getModifiedOrDefaultParameterGroups returns, for each
 * matching name, a modified group in place of an unmodified one with the same name and id.
 */
package nl.ixvodex.fews.pi.modelparameters;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexType;
import nl.ixvodex.fews.castor.pi.ModelParametersComplexType;
import nl.ixvodex.fews.castor.pi.types.VersionString;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.TimeZoneUtils;

public class PiModelParameterGroups {
    private final VersionString version;
    /**
     * Insertion order is kept, and the lookups that return the first match depend on it.
     */
    private ArrayList<PiModelParameterGroup> list = new ArrayList<PiModelParameterGroup>();

    public PiModelParameterGroups(VersionString version) {
        if (version == null) {
            throw new IllegalArgumentException("version == null");
        }
        this.version = version;
    }

    /**
     * Groups keep the order they have in castor, and each is given the time zone of its date/time
     * values and fileName.
     */
    public PiModelParameterGroups(ModelParametersComplexType castor, TimeZone timeZone, String fileName) throws IOException {
        if (castor == null) {
            throw new IllegalArgumentException("castor == null");
        }
        if (fileName == null) {
            throw new IllegalArgumentException("fileName == null");
        }
        this.version = castor.getVersion();
        int n = castor.getGroupCount();
        for (int i = 0; i < n; i++) {
            ModelParameterGroupComplexType parameterGroupComplexType = castor.getGroup(i);
            PiModelParameterGroup paramGroup = PiModelParameterGroup.createFromCastor(parameterGroupComplexType, timeZone, fileName);
            this.list.add(paramGroup);
        }
    }

    public String getVersion() {
        return this.version.toString();
    }

    public int size() {
        return this.list.size();
    }

    public PiModelParameterGroup get(int index) {
        if (index < 0 || index >= this.list.size()) {
            // An empty list rejects every index.
            throw new IllegalArgumentException("index < 0 or index > " + (this.list.size() - 1));
        }
        return this.list.get(index);
    }

    public PiModelParameterGroup[] toArray() {
        // The array is new on each call, but its elements are the same group objects held in the
        // list.
        return this.list.toArray(new PiModelParameterGroup[this.list.size()]);
    }

    public void add(PiModelParameterGroup piModelParameterGroup) {
        if (piModelParameterGroup == null) {
            throw new IllegalArgumentException("piModelParameterGroup == null");
        }
        this.list.add(piModelParameterGroup);
    }

    public ModelParametersComplexType getCastorObject() throws IOException {
        ModelParametersComplexType castor = new ModelParametersComplexType();
        castor.setVersion(this.version);
        int n = this.list.size();
        for (int i = 0; i < n; i++) {
            PiModelParameterGroup group = this.list.get(i);
            // Each group converts itself, so the output keeps the list order that the castor
            // constructor read in.
            castor.addGroup(group.getCastorObject());
        }
        return castor;
    }

	public PiModelParameter getParameter(String groupName, String parameterName) {
		for (PiModelParameterGroup group : this.list) {
			// Groups without a name are skipped. The first matching group that holds the parameter
			// wins, and null is returned if none does.
			if (group.getName() != null && group.getName().equalsIgnoreCase(groupName)) {
				for (PiModelParameter parameter : group.getParameters().toList()) {
					if (parameter.getName().equalsIgnoreCase(parameterName)) {
						return parameter;
					}
				}
			}
		}
		return null;
	}

	public PiModelParameterGroup getParameterGroup(String groupName) {
		for (PiModelParameterGroup group : this.list) {
			if (group.getName() != null && group.getName().equalsIgnoreCase(groupName)) {
				return group;
			}
		}
		return null;
	}

	/**
	 * For example, with groups A (id 1, unmodified) and A (id 1, modified), asking for "a" returns
	 * only the modified one, while an unmodified A (id 2) with no modified twin is returned as it
	 * is.
	 */
	public List<PiModelParameterGroup> getModifiedOrDefaultParameterGroups(String groupName) {
		List<PiModelParameterGroup> groups = new ArrayList<PiModelParameterGroup>();
		for (PiModelParameterGroup group : this.list) {
			if (group.getName() != null && group.getName().equalsIgnoreCase(groupName)) {
				PiModelParameterGroup modifiedGroup = null;
				for (PiModelParameterGroup group2 : this.list) {
					// Here the name compare is case-sensitive, and the first modified group in
					// list order is taken.
					if (group.getName().equals(group2.getName()) && group.getId().equals(group2.getId())) {
						if (group2.isModified()) {
							modifiedGroup = group2;
							break;
						}
					}
			    }
				if (group.isModified()) {
					// Modified groups are not added directly here; they only enter the result as
					// the replacement for an unmodified twin.
					continue;
				}
				else if (modifiedGroup != null){
					groups.add(modifiedGroup);
				}
				else {
					groups.add(group);
				}
			}
		}
		return groups;
	}

	public PiModelParameter getFirstOccurance(String parameterId) {
		return getFirstOccurance(parameterId, false);
	}

	public PiModelParameter getFirstOccuranceIgnoreCase(String parameterId) {
		return getFirstOccurance(parameterId, true);
	}

	private PiModelParameter getFirstOccurance(String parameterId, boolean ignoreCase) {
		PiModelParameter res = null;
		int n = this.list.size();
	    for (int i = 0; i < n; i++){
	    	PiModelParameterGroup group = this.list.get(i);
	    	// Parameters are keyed by the parameter id together with the owning group's id, so
	    	// each group is probed with its own key.
	    	CompoundKey<String, String> key = new CompoundKey<String, String>(parameterId, group.getId());
	    	if(ignoreCase) {
	    		res = group.getParameters().getIgnoreCase(key);
	   		}
	    	else {
	    		res = group.getParameters().get(key);
	    	}
	    	if(res != null) {
	    		return res;
	    	}
	    }
		// This is reached only when no group holds the key, so the result is null, including for
		// an empty list.
		return res;
	}

    // S5a (ModuleParameterModifier): date/time values in GMT, as the other copies of that caller pass
    public PiModelParameterGroups(ModelParametersComplexType castor, String fileName) throws IOException {
        this(castor, TimeZoneUtils.GMT, fileName);
    }
}
