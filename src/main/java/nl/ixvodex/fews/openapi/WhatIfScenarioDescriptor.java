/*
 * Marker interface; looked up by id and set on TaskProperties.
 */
package nl.ixvodex.fews.openapi;

public interface WhatIfScenarioDescriptor {
}
