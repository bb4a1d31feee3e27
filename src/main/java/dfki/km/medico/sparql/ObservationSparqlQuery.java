/*
 * Builds the visual-modifier pattern for an observation term. ?imageAnnotation is linked to a
 * modifier instance, which must have one of the classes from getRankedSubclassesForQueryExpansion,
 * joined by UNION. The term is resolved through the observation list. With expansion on, classes
 * found by a DistanceLimitedSearch are added alongside the term's own class.
 */
package dfki.km.medico.sparql;

import dfki.km.medico.common.uriresolver.UriResolver;
import dfki.km.medico.semsearch.DistanceLimitedSearch;
import dfki.km.medico.semsearch.RankedSubclass;
import dfki.km.medico.semsearch.RankedSubclassList;

import java.util.Iterator;

import org.apache.log4j.Logger;
import org.ontoware.rdf2go.vocabulary.RDF;

public class ObservationSparqlQuery extends AbstractSparqlQuery implements SparqlQueryInterface {
	private final static Logger logger = Logger.getLogger(ObservationSparqlQuery.class.getCanonicalName());
	
	public ObservationSparqlQuery() {
		logger.debug("instantiated");
		keyword = "property";
		providedVariables.add("modifierInstanceType");
		requiredVariables.add("imageAnnotation");
		requiredVariables.add("imageRegion");
		requiredVariables.add("confidence");
	}

	@Override
	public String getPatterns() {
		this.buffer.append("?imageAnnotation ");
		this.buffer.append("<http://ontologies.example/medico/unified/mano#hasModifier>");
		this.buffer.append(" ?visualModifierInstance .\n");

		// This call also sets queryExpansionSubclassList, so getQueryExpansionSubclassList
		// afterwards reflects it.
		Iterator<RankedSubclass> it = getRankedSubclassesForQueryExpansion().getList().iterator();
		while (it.hasNext()) {
			this.buffer.append("{ ?visualModifierInstance ");
			this.buffer.append(RDF.type.toSPARQL());
			this.buffer.append(" <");
			this.buffer.append(it.next().getUri());
			this.buffer.append("> }");
			
			if (it.hasNext())
				this.buffer.append(" UNION \n");
			else
				this.buffer.append(" .\n");
		}

		this.buffer.append("?visualModifierInstance ");
		this.buffer.append(RDF.type.toSPARQL());
		this.buffer.append(" ?modifierInstanceType .\n");

		return this.buffer.toString();
	}

	@SuppressWarnings("deprecation")
	private RankedSubclassList getRankedSubclassesForQueryExpansion() {
		// A failed lookup is only logged; the null URI is still added to the list below.
		String conceptUri = UriResolver.getInstance().getSaytList("observation").getUri(value);
		if (conceptUri == null)
			logger.error("conceptUri=" + conceptUri + " value=" + value);

		queryExpansionSubclassList = new RankedSubclassList();
		if (useQueryExpansion) {
			// The properties path is relative, so it resolves against the process's working
			// directory.
			DistanceLimitedSearch dls = new DistanceLimitedSearch("src/main/resources/config/SemSearchConf/Observations.properties");
			queryExpansionSubclassList = dls.getMSubclasses(conceptUri);
			// The term's own class is added with rank 0 in both branches, and without expansion it
			// is the only entry.
			queryExpansionSubclassList.add(new RankedSubclass(0, conceptUri));
		}
		else {
			queryExpansionSubclassList.add(new RankedSubclass(0, conceptUri));
		}

		return queryExpansionSubclassList;
	}
}
