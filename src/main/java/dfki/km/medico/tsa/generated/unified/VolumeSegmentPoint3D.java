package dfki.km.medico.tsa.generated.unified;

import org.ontoware.rdf2go.model.node.URI;
import org.ontoware.rdf2go.model.node.impl.URIImpl;

/**
 * Vocabulary of the unified annotation ontology (mano): the URIs that the back end uses.
 */
public class VolumeSegmentPoint3D {

	public static final URI RDFS_CLASS = new URIImpl("http://ontologies.example/medico/unified/mano#VolumeSegmentPoint3D", false);
}
