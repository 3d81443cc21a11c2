/*
 * Contract for any validation finding that can report itself as text.
 */
package nl.ixvodex.fews.configeditor.validation;

public interface ValidationMessage {
    String getMessage();
}
