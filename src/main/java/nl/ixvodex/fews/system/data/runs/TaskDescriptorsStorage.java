/*
 * Storage contract used by TaskDescriptors: scanning for descriptors, given the unmarshaller
 * TaskDescriptors also gives to descriptors it creates; writing new descriptors; and reading one
 * task's properties as XML text.
 */
package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.fews.system.data.DataStoreException;

public interface TaskDescriptorsStorage {

	TaskDescriptor[] continueScan(
			SystemActivityDescriptors systemActivityDescriptors,
			WhatIfScenarioDescriptors whatIfScenarioDescriptors,
			TaskPropertiesUnmarshaller taskPropertiesUnmarshaller) throws DataStoreException;

	void addAll(TaskDescriptor[] descriptors) throws DataStoreException;

	String loadTaskPropertiesAsXmlText(TaskDescriptor taskDescriptor) throws DataStoreException;

}
