/*
 * Three validation outcomes; toString returns each one's display title, for example SUCCESS prints
 * "Validation Successful".
 */
package nl.ixvodex.fews.configmanagement;

public enum ValidationEnum
{
    UNTRIED("Not Tried"),
    SUCCESS("Validation Successful"),
    FAILURE("Validation Failed");

    private final String title;

    ValidationEnum(String title)
    {
        this.title = title;
    }

    public String toString()
    {
        return title;
    }
}
