package dfki.km.medico.tsa.generated.unified;

import org.ontoware.rdf2go.model.node.URI;
import org.ontoware.rdf2go.model.node.impl.URIImpl;

/**
 * Vocabulary of the unified annotation ontology (mano): the URIs that the back end uses.
 */
public class ImageRegion {

	public static final URI ANNOTATION = new URIImpl("http://ontologies.example/medico/unified/mano#hasAnnotation", false);

	public static final URI COMPONENT = new URIImpl("http://ontologies.example/medico/unified/mano#hasComponent", false);
}
