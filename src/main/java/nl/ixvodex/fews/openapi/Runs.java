/*
 * Gives the three run-related collections: what-if scenario, task run and task descriptors.
 */
package nl.ixvodex.fews.openapi;

public interface Runs {

    WhatIfScenarioDescriptors getWhatIfScenarioDescriptors();

    TaskRunDescriptors getTaskRunDescriptors();

    TaskDescriptors getTaskDescriptors();
}
