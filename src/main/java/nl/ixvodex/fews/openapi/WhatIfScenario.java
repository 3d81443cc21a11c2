/*
 * Marker interface; DelftFewsObjectFactory creates it and WhatIfScenarioDescriptors takes it in
 * add and update.
 */
package nl.ixvodex.fews.openapi;

public interface WhatIfScenario {
}
