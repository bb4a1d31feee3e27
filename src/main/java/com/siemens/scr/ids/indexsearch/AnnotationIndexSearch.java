/*
 * Looks up the OWL min and max cardinality stored for one IRI in the "AllOntologies" triple store
 * and returns them as a "min:max" string. The constructor fetches that store's model set once.
 * Each lookup validates the IRI with checkIri before splicing it into the SPARQL text.
 */
package com.siemens.scr.ids.indexsearch;

import dfki.km.medico.common.tsa.TripleStoreConnection;
import dfki.km.medico.common.tsa.TripleStoreConnectionManager;

import org.apache.log4j.Logger;
import org.ontoware.rdf2go.model.ModelSet;
import org.ontoware.rdf2go.model.QueryResultTable;
import org.ontoware.rdf2go.model.QueryRow;

public class AnnotationIndexSearch 
{
	
	private ModelSet modelSet;

	private static Logger logger = Logger.getLogger(AnnotationIndexSearch.class.getSimpleName());

	
	public AnnotationIndexSearch()
	{
		TripleStoreConnection tsConnection = TripleStoreConnectionManager.getInstance().getConnectionByName("AllOntologies");
		this.modelSet = tsConnection.getModelSet();
	}
	
	public String getIndexForAnnotation(String selectedURI) {
		
		// Both values stay -1 when the query returns no row, giving "-1:-1". When there are
		// several rows, the last one wins.
		int minIndex = -1, maxIndex = -1;
		
		String iri = checkIri(selectedURI);
		
		String spSelectIndex = "SELECT ?minIndex ?maxIndex WHERE { <" + iri + "> " +
				"<http://www.w3.org/2002/07/owl#minCardinality> ?minIndex ." +
				"<" + iri + "> " +
						"<http://www.w3.org/2002/07/owl#maxCardinality> ?maxIndex ." +
				"}";
		
		logger.debug(spSelectIndex);
		
		QueryResultTable table = this.modelSet.sparqlSelect(spSelectIndex);
		
		for (QueryRow row : table) {
			minIndex = Integer.parseInt(row.getValue("minIndex").asDatatypeLiteral().getValue());
			maxIndex = Integer.parseInt(row.getValue("maxIndex").asDatatypeLiteral().getValue());
		}
	
		return minIndex + ":" + maxIndex;
	}
	
	private static String checkIri(String uri) {
		if (uri != null) {
			for (int i = 0; i < uri.length(); i++) {
				char c = uri.charAt(i);
				if (c <= 0x20 || "<>\"{}|^`\\".indexOf(c) >= 0)
					throw new IllegalArgumentException("Invalid URI: " + uri);
			}
		}
		return uri;
	}

}
