/*
 * Fires three kinds of events through three listener sets: each attach method adds to one set, and
 * the start, end and delete methods call performed(null) on every listener in the matching set.
 * Being hash sets, they ignore a second registration of an equal listener and give no fixed call
 * order. Nothing is ever removed.
 */
package nl.ixvodex.fews.gui.plugin.whatif.controller;

import java.util.HashSet;
import java.util.Set;

import nl.ixvodex.util.Listener;

public class WhatIfTemplateController implements IWhatIfTemplateController {

    private final Set<Listener> whatIfTemplateStartEditSession = new HashSet<>();
    /**
     * Holds listeners for the end of a create session, fired by endWhatIfCreateSession.
     */
    private final Set<Listener> saveWhatIfListeners = new HashSet<>();
    private final Set<Listener> deleteWhatIfListener = new HashSet<>();

    public void attachStartWhatIfCreateSession(Listener listener) {
        whatIfTemplateStartEditSession.add(listener);
    }

    public void attachEndWhatIfCreateSession(Listener listener) {
        saveWhatIfListeners.add(listener);
    }

    public void attachDeleteWhatIfListener(Listener listener) {
        deleteWhatIfListener.add(listener);
    }

    public void endWhatIfCreateSession() {
        saveWhatIfListeners.forEach(listener -> listener.performed(null));
    }

    public void startWhatIfCreateSession() {
        whatIfTemplateStartEditSession.forEach(listener -> listener.performed(null));
    }

    @Override
    public void deleteWhatIf() {
        deleteWhatIfListener.forEach(listener -> listener.performed(null));
    }
}
