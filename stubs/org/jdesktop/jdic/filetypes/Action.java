// Stand-in for JDIC (org.jdesktop.jdic.filetypes): an action the desktop associates with a file type, a verb and its command line.
package org.jdesktop.jdic.filetypes;

public class Action {
    private String verb;
    private String description;
    private String command;

    public Action(String verb, String command) {
        this(verb, command, null);
    }

    public Action(String verb, String command, String description) {
        this.verb = verb;
        this.command = command;
        this.description = description;
    }

    public String getVerb() {
        return verb;
    }

    public String getCommand() {
        return command;
    }

    public String getDescription() {
        return description;
    }

    public String toString() {
        return verb + ": " + command;
    }
}
