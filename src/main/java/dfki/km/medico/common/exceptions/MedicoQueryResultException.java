package dfki.km.medico.common.exceptions;

/**
 * Thrown when a query result can't be built from the triple store.
 */
public class MedicoQueryResultException extends RuntimeException {

	public MedicoQueryResultException(String message) {
		super(message);
	}
}
