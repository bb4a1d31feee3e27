/*
 * Links a series to the images it contains and to each image's reference file. It provides
 * ?mdoImageInstance and requires ?seriesInstance from another fragment.
 */
package dfki.km.medico.sparql;

import org.apache.log4j.Logger;

public class MdoImageSparqlQuery extends AbstractSparqlQuery implements SparqlQueryInterface {
	private final static Logger logger = Logger.getLogger(MdoImageSparqlQuery.class.getCanonicalName());

	public MdoImageSparqlQuery() {
		logger.debug("instantiated");
		providedVariables.add("mdoImageInstance");
		requiredVariables.add("seriesInstance");
	}

	@Override
	public String getPatterns() {

		this.buffer.append("?seriesInstance ");
		this.buffer.append("<http://ontologies.example/medico/unified/mdo#containsImage>");
		this.buffer.append(" ?mdoImageInstance .\n");

		// The reference file is bound to ?imageURL, the same variable name that
		// ImageAnnotationSparqlQuery binds.
		this.buffer.append("?mdoImageInstance ");
		this.buffer.append("<http://ontologies.example/medico/unified/mdo#referenceFile>");
		this.buffer.append(" ?imageURL .\n");
		
		return this.buffer.toString();
	}
}
