/*
 * Links ?imageAnnotation to ?diseaseInstance and requires that instance to have one of the ranked
 * subclasses that DiseaseClosure returns for the term; useQueryExpansion switches the closure's
 * expansion.
 */
package dfki.km.medico.sparql;

import dfki.km.medico.ontologyclosure.DiseaseClosure;
import dfki.km.medico.semsearch.RankedSubclass;

import java.util.Iterator;

import org.ontoware.rdf2go.vocabulary.RDF;

public class DiseaseSparqlQuery extends AbstractSparqlQuery implements SparqlQueryInterface {
	public DiseaseSparqlQuery() {
		keyword = "disease";
		providedVariables.add("diseaseInstanceType");
		requiredVariables.add("imageAnnotation");
		requiredVariables.add("imageRegion");
		requiredVariables.add("confidence");
	}

	@Override
	public String getPatterns() {
		this.buffer.append("?imageAnnotation ");
		this.buffer.append("<http://ontologies.example/medico/unified/mano#hasDiseaseAnnotation>");
		this.buffer.append(" ?diseaseInstance .\n");

		DiseaseClosure closure = new DiseaseClosure(getUseQueryExpansion());
		// The list is kept in the field so getQueryExpansionSubclassList can expose the ranking
		// once this method has run.
		queryExpansionSubclassList = closure.getRankedSubclasses(value);
		Iterator<RankedSubclass> it = queryExpansionSubclassList.getList().iterator();
		// Each URI becomes a braced type group, groups are joined with UNION, and the last one
		// ends with " .". A single URI therefore yields one plain group, and an empty list yields
		// none.
		while (it.hasNext()) {
			this.buffer.append("{ ?diseaseInstance ");
			this.buffer.append(RDF.type.toSPARQL());
			this.buffer.append(" <");
			this.buffer.append(it.next().getUri());
			this.buffer.append("> }");
			if (it.hasNext())
				this.buffer.append(" UNION \n");
			else
				this.buffer.append(" .\n");
		}

		this.buffer.append("?diseaseInstance ");
		this.buffer.append(RDF.type.toSPARQL());
		this.buffer.append(" ?diseaseInstanceType .\n");

		return this.buffer.toString();
	}
}
