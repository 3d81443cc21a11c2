package nl.ixvodex.webservice.common;

import java.util.ArrayList;
import java.util.List;

/**
 * The errors found while checking the parameters of a web service request. The validators add
 * each error; the service answers with the error message when any was found. Thrown when the
 * parameters of a request can not be read at all.
 */
public class ValidationErrors extends Exception {

	private final List<String> errors = new ArrayList<>();

	public ValidationErrors() {
	}

	public void add(String error) {
		errors.add(error);
	}

	public boolean containsErrors() {
		return !errors.isEmpty();
	}

	/**
	 * The errors, one per line, in the order they were found.
	 */
	public String getErrorMessage() {
		return String.join("\n", errors);
	}

	@Override
	public String getMessage() {
		return getErrorMessage();
	}
}
