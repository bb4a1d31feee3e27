package dfki.km.medico.common.exceptions;

/**
 * Thrown when a semantic distance can't be determined.
 */
public class SemanticDistanceException extends RuntimeException {

	public SemanticDistanceException(String message) {
		super(message);
	}
}
