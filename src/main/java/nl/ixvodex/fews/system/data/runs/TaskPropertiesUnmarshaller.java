/*
 * Callback producing task properties for a descriptor; the implementation in TaskDescriptors
 * returns null when loading fails.
 */
package nl.ixvodex.fews.system.data.runs;

public interface TaskPropertiesUnmarshaller {

	TaskProperties unmarshal(
		final TaskDescriptor taskDescriptor,
		final WhatIfScenarioDescriptor whatIfScenarioDescriptor);

}
