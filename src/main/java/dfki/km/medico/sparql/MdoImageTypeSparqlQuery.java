/*
 * Restricts series by modality: the series' modality is bound to ?modality and filtered for
 * equality with the search value.
 */
package dfki.km.medico.sparql;

import org.apache.log4j.Logger;

public class MdoImageTypeSparqlQuery extends AbstractSparqlQuery implements SparqlQueryInterface {
	private final static Logger logger = Logger.getLogger(MdoImageTypeSparqlQuery.class.getCanonicalName());

	public MdoImageTypeSparqlQuery() {
		logger.debug("instantiated");
		keyword = "modality";
		providedVariables.add("seriesInstance");
		requiredVariables.add("mdoImageInstance");
	}

	@Override
	public String getPatterns() {
		this.buffer.append("?seriesInstance ");
		this.buffer.append("<http://ontologies.example/medico/unified/mdo#modality>");
		this.buffer.append(" ?modality . \n");
		
		// For the value CT this emits FILTER (?modality = "CT" ) . and a null value appends the
		// text null inside the quotes.
		this.buffer.append("FILTER (?modality = \"");
		// escape the value for use inside a SPARQL string literal
		this.buffer.append(value == null ? null : value.replace("\\", "\\\\").replace("\"", "\\\""));
		this.buffer.append("\" ) .\n");
		
		return this.buffer.toString();
	}
}
