package dfki.km.medico.common.exceptions;

import java.util.HashSet;
import java.util.Set;

/**
 * Thrown when a semantic query names a keyword or a label that can't be
 * resolved. The illegal arguments name the problem.
 */
public class SemanticQueryException extends RuntimeException {

	private Set<String> illegalArguments = new HashSet<String>();

	public SemanticQueryException(String message) {
		super(message);
		illegalArguments.add(message);
	}

	public SemanticQueryException(Set<String> illegalArguments) {
		super("Illegal arguments: " + illegalArguments);
		this.illegalArguments.addAll(illegalArguments);
	}

	public Set<String> getIllegalArguments() {
		return illegalArguments;
	}
}
