/*
 * Keeps what-if scenario descriptors in an in-memory list: addAll appends them and continueScan
 * returns all of them as an array, while updating and reading XML are not supported.
 */
package nl.ixvodex.fews.system.data.memory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIfScenariosStorage;

public class WhatIfsMem implements WhatIfScenariosStorage {

	private List<WhatIfScenarioDescriptor> list = new ArrayList<WhatIfScenarioDescriptor>();

	@Override
	public WhatIfScenarioDescriptor[] continueScan(SystemActivityDescriptors systemActivityDescriptors) throws DataStoreException {
		// Returns every stored descriptor in the order added, whatever systemActivityDescriptors
		// holds.
		return list.toArray(new WhatIfScenarioDescriptor[list.size()]);
	}

	@Override
	public void addAll(WhatIfScenarioDescriptor[] descriptors) throws DataStoreException {
		if (descriptors == null)
			throw new IllegalArgumentException("argument taskDescriptors is null.");
		// Descriptors are appended without any duplicate check, so adding the same one twice lists
		// it twice.
		list.addAll(Arrays.asList(descriptors));
	}

	@Override
	public void updateAll(WhatIfScenarioDescriptor[] whatIfScenarios) throws DataStoreException {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getXml(WhatIfScenarioDescriptor whatIfScenarioDescriptor) throws DataStoreException {
		throw new UnsupportedOperationException();
	}

}
