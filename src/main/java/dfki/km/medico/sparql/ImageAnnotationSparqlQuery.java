/*
 * Acts as the root fragment for image search: it binds ?imageAnnotation, ?imageRegion and the
 * image instance that has the region as a component, and it requires no variables from other
 * fragments.
 */
package dfki.km.medico.sparql;

import org.apache.log4j.Logger;
import org.ontoware.rdf2go.vocabulary.RDF;

public class ImageAnnotationSparqlQuery extends AbstractSparqlQuery implements SparqlQueryInterface {
	private final static Logger logger = Logger.getLogger(ImageAnnotationSparqlQuery.class.getCanonicalName());

	public ImageAnnotationSparqlQuery() {
		logger.debug("instantiated");
		providedVariables.add("imageAnnotation");
		providedVariables.add("imageRegion");
		providedVariables.add("imageRegionType");
		providedVariables.add("imageURL");
	}

	@Override
	public String getPatterns() {
		// These two triples are mandatory, so only regions that carry an annotation and belong to
		// an image will match.
		buffer.append("?imageRegion ");
		buffer.append("<http://ontologies.example/medico/unified/mano#hasAnnotation>");
		buffer.append(" ");
		buffer.append("?imageAnnotation");
		buffer.append(" .\n");
		
		buffer.append("?imageInstance ");
		buffer.append("<http://ontologies.example/medico/unified/mano#hasComponent>");
		buffer.append(" ?imageRegion .\n");

		// Region type and image URL are optional, so matches that lack either one still appear,
		// with that variable unbound.
		buffer.append(" OPTIONAL {\n");
		buffer.append("?imageRegion ");
		buffer.append(RDF.type.toSPARQL());
		buffer.append(" ?imageRegionType .\n");
		buffer.append("}\n");

		buffer.append(" OPTIONAL {\n");
		buffer.append("?imageInstance ");
		buffer.append("<http://ontologies.example/medico/unified/mano#hasImageURL>");
		buffer.append("?imageURL .\n");
		buffer.append("}\n");

		return buffer.toString();
	}

}
