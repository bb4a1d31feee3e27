/*
 * Adds an optional confidence triple for ?imageAnnotation and sets no keyword.
 */
package dfki.km.medico.sparql;

import dfki.km.medico.tsa.generated.unified.ImageAnnotation;

public class ConfidenceSparqlQuery extends AbstractSparqlQuery implements SparqlQueryInterface {
	public ConfidenceSparqlQuery() {
		requiredVariables.add("imageAnnotation");
		providedVariables.add("confidence");
	}

	@Override
	public String getPatterns() {
		// OPTIONAL keeps annotations that have no confidence value in the results, leaving
		// ?confidence unbound for them.
		buffer.append("OPTIONAL {\n");
		buffer.append("?imageAnnotation");
		buffer.append(" ");
		buffer.append(ImageAnnotation.CONFIDENCE.toSPARQL());
		buffer.append(" ?confidence . \n");
		buffer.append("}\n");
		
		return buffer.toString();
	}
}
