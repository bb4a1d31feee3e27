/*
 * Looks up concepts below a given ontology concept in the "AllOntologies" triple store and ranks
 * them by how much deeper they sit than that concept. Both constructors need properties naming
 * modelURI, the depth predicates mdistance and sdistance, and hierarchyProperty, and they pick the
 * single model that every query runs against. The getMSubclasses and getSSubclasses overloads all
 * lead into getSubclasses, which reads the start concept's depth with getMdepth and subtracts it
 * from each child's depth to get that child's rank.
 */
package dfki.km.medico.semsearch;

import dfki.km.medico.common.exceptions.SemanticDistanceException;
import dfki.km.medico.common.tsa.TripleStoreConnectionManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.ontoware.aifbcommons.collection.ClosableIterator;
import org.ontoware.rdf2go.model.Model;
import org.ontoware.rdf2go.model.ModelSet;
import org.ontoware.rdf2go.model.QueryResultTable;
import org.ontoware.rdf2go.model.QueryRow;
import org.ontoware.rdf2go.model.node.URI;
import org.ontoware.rdf2go.model.node.impl.URIImpl;

public class DistanceLimitedSearch {

	private ModelSet  modelSet;

	private Model model;
	
	private Properties properties;
	
	private static Logger logger = Logger.getLogger(DistanceLimitedSearch.class.getSimpleName());
	
	/**
	 * Keeps the given properties object itself, so later changes to its predicate entries affect
	 * later queries; the model is chosen once here from modelURI.
	 */
	public DistanceLimitedSearch(Properties properties) {
		this.properties = properties;
		
		modelSet = TripleStoreConnectionManager.getInstance().getConnectionByName("AllOntologies").getModelSet();
		 URI modelURI = new URIImpl(
				properties.getProperty("modelURI"));
		 model =  modelSet.getModel(modelURI);
	}
	
	public DistanceLimitedSearch(String propertiesFileName) {
	 	properties = new Properties();
	 	// A missing or unreadable file is only printed, so construction goes on with whatever
	 	// properties were loaded, possibly none.
	 	try {
			properties.load(new FileInputStream(propertiesFileName));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	 	modelSet = TripleStoreConnectionManager.getInstance().getConnectionByName("AllOntologies").getModelSet();
	 	URI modelURI = new URIImpl(
	 			properties.getProperty("modelURI"));
	 	model =  modelSet.getModel(modelURI);
	 }

	/**
	 * Reads the integer depth stored under the mdistance predicate from the first result row only;
	 * a non-numeric literal makes parseInt throw NumberFormatException. With no row it throws
	 * SemanticDistanceException, which needs no throws clause here, so it is unchecked.
	 */
	public int getMdepth(String uri) 
	{			
		String mDepthSearchConceptQuery = "SELECT ?depth WHERE {";
		
		mDepthSearchConceptQuery += "<" + uri 
				+ "> <" + properties.getProperty("mdistance")
				+ "> ?depth . }";
		
		QueryResultTable results = model.sparqlSelect(mDepthSearchConceptQuery);
		
		ClosableIterator<QueryRow> resultIterator = results.iterator();
		 
		if (resultIterator.hasNext()) {
			int result = Integer.parseInt(resultIterator.next().getLiteralValue("depth"));
			resultIterator.close();
			return result;
		} else {
			throw new SemanticDistanceException("Could not retrieve M-Depth of concept " + uri + "!\n"
					+ "Query was: " + mDepthSearchConceptQuery);
		}
	}
	
	/**
	 * Same query shape as getMdepth but under the sdistance predicate, returning the first row's
	 * literal as text without parsing it.
	 */
	public String getSdepth(String uri) 
	{			
		String sDepthSearchConceptQuery = "SELECT ?label WHERE {";
		
		sDepthSearchConceptQuery += "<" + uri 
				+ "> <" + properties.getProperty("sdistance")
				+ "> ?label . }";
		
		QueryResultTable results = model.sparqlSelect(sDepthSearchConceptQuery);
		
		String result = results.iterator().next().getLiteralValue("label");
		
		results.iterator().close();
		
		return result;
	}

	
	public RankedSubclassList getMSubclasses(String uri) 
	{			
		// 1000 is the value getSubclasses treats as no limit, so no depth filter is added to the
		// query.
		return getSubclasses(uri, properties.getProperty("mdistance"), 1000);
	}
	
	public RankedSubclassList getMSubclasses(String uri, int distanceLimit) 
	{			
		return getSubclasses(uri, properties.getProperty("mdistance"), distanceLimit);
	}
	
	public RankedSubclassList getSSubclasses(String uri) 
	{			
		return getSubclasses(uri, properties.getProperty("sdistance"), 1000);
	}
	
	public RankedSubclassList getSSubclasses(String uri, int depthLimit) 
	{			
		return getSubclasses(uri, properties.getProperty("sdistance"), depthLimit);
	}


	/**
	 * Only a predicate equal to the mdistance property is handled; any other ends in
	 * SemanticDistanceException. A start concept whose depth can't be read gives an empty list
	 * instead of an error. Example: start depth 4 and depthLimit 2 give the filter ?depth <= 6,
	 * and a child with depth 5 is added with distance 1.
	 */
	public RankedSubclassList getSubclasses(String uri, String predicate, int depthLimit) 
	{			
		// create ranked list
		RankedSubclassList rankedSubclassList = new RankedSubclassList();
		
		int initialDepth;
		
		if (predicate.equals(properties.getProperty("mdistance"))) {
			
			// retrieve M-Depth of initial concept
			try {
				initialDepth = getMdepth(uri);
			} catch (SemanticDistanceException e) {
				logger.debug(e.getMessage());
				return rankedSubclassList;
			}
			
			// construct query string
			StringBuffer relatedQueryString = new StringBuffer();
			
			relatedQueryString.append("SELECT ?class ?depth WHERE {");
			
			// clause for sub-concepts via hierarchy property
			relatedQueryString.append("?class <" 
					+ properties.getProperty("hierarchyProperty") 
					+ "> " + "<" + uri + "> . ");
			
			// clause for M-Depth of concepts
			relatedQueryString.append("?class <" 
					+ properties.getProperty("mdistance") 
					+ "> ?depth . ");

			// if a distance limit was set, add filter clause
			if (depthLimit != 1000) {
				// The bound is start depth plus limit, written as an xsd:integer typed literal.
				relatedQueryString.append("FILTER (?depth <= '" 
					+ (initialDepth + depthLimit) 
					+ "'^^<http://www.w3.org/2001/XMLSchema#integer>) .");
			}
			// don't return the input URI
			relatedQueryString.append("FILTER (?class != <" + uri + ">)");
			
			relatedQueryString.append("      }");
			
			QueryResultTable results = model.sparqlSelect(relatedQueryString.toString());
			for (QueryRow row : results) {
				// The rank is how much deeper the child's stored depth is than the start concept's
				// depth.
				int distance = Integer.parseInt(row.getLiteralValue("depth").toString()) - initialDepth;
				RankedSubclass rankedSubclass = new RankedSubclass(distance, row.getValue("class").toString());
				rankedSubclassList.add(rankedSubclass);
			}
			
			results.iterator().close();
			
			return rankedSubclassList;
			
		} 
		
		throw new SemanticDistanceException("Distance '" + predicate + "' not implemented yet!");
	}

}
