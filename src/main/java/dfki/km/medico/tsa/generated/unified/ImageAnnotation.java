/*
 * Holds four property URIs of the mano ontology as constants. Each URI is built once, when the
 * class loads.
 */
package dfki.km.medico.tsa.generated.unified;

import org.ontoware.rdf2go.model.node.URI;
import org.ontoware.rdf2go.model.node.impl.URIImpl;

/**
 * Vocabulary of the unified annotation ontology (mano): the URIs that the back end uses.
 */
public class ImageAnnotation {

	/**
	 * The false argument skips the URI syntax check, so a malformed string would not fail at this
	 * point.
	 */
	public static final URI ANATOMICALANNOTATION = new URIImpl("http://ontologies.example/medico/unified/mano#hasAnatomicalAnnotation", false);

	public static final URI DISEASEANNOTATION = new URIImpl("http://ontologies.example/medico/unified/mano#hasDiseaseAnnotation", false);

	public static final URI MODIFIER = new URIImpl("http://ontologies.example/medico/unified/mano#hasModifier", false);

	public static final URI CONFIDENCE = new URIImpl("http://ontologies.example/medico/unified/mano#hasConfidence", false);
}
