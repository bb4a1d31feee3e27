/*
 * Builds one SPARQL SELECT from up to three ranked concept lists (anatomy, disease,
 * characteristic), runs it on the image-annotation store and turns each matching image region into
 * a ranked query result. The setters fill the shared state and must be called before search(),
 * which needs at least one list. Every URI in a list becomes a braced group, and the groups are
 * joined by UNION. An optional characteristic type further constrains the anatomy and disease
 * groups, and optional confidence and region-type patterns are appended. Rows are ranked by the
 * first list holding their ?a type, filtered by the confidence threshold, and wrapped as volume or
 * image results.
 */
package dfki.km.medico.semsearch;

import dfki.km.medico.common.tsa.TripleStoreConnection;
import dfki.km.medico.tsa.generated.unified.ImageAnnotation;
import dfki.km.medico.tsa.generated.unified.ImageRegion;
import dfki.km.medico.tsa.generated.unified.VolumeSegmentPoint3D;

import java.util.Iterator;

import org.apache.log4j.Logger;
import org.ontoware.rdf2go.model.QueryResultTable;
import org.ontoware.rdf2go.model.QueryRow;
import org.ontoware.rdf2go.vocabulary.RDF;

public class CompoundSearch 
{
	
	private static  Logger sparqlLogger = Logger.getLogger("dfki.km.medico.demo.sparql");
	private static final Logger logger = Logger.getLogger(CompoundSearch.class.getSimpleName());
	
	private RankedSubclassList rankedRadlexSubclasses;
	private RankedSubclassList rankedIcdSubclasses;

	private RankedSubclassList rankedCharacteristicSubclasses;
	private String characteristicAnnotation = null;
	
	private boolean enableSemanticSearch = true;
	
	/**
	 * A negative value disables confidence handling. Any value >= 0 adds the optional confidence
	 * pattern to the query and also drops rows whose confidence is below it.
	 */
	private float certaintyValue = -1;
	public void setCertaintyValue(float certaintyValue)
	{
		this.certaintyValue = certaintyValue;
		logger.debug("certaintyValue set to "+ this.certaintyValue);
	}

	/**
	 * Applies to ordinary image results only; volume results are always put in simple mode.
	 */
	private boolean simpleMode = false;
	
	private TripleStoreConnection imageAnnotationsTSC;
	
	public CompoundSearch(TripleStoreConnection imageAnnotationsTSC)
	{
		this.imageAnnotationsTSC = imageAnnotationsTSC;
	}
	
	/**
	 * The anatomy list is kept in rankedRadlexSubclasses and drives the anatomy part of the query.
	 */
	public void setAnatomySubclasses(RankedSubclassList rankedAnatomySubclasses)
	{
		this.rankedRadlexSubclasses = rankedAnatomySubclasses;
	}
	
	public void setCharacteristicSubclasses(RankedSubclassList rankedCharacteristicSubclasses) {
		this.rankedCharacteristicSubclasses = rankedCharacteristicSubclasses;
	}


	public void setCharacteristicAnnotation(String characteristicAnnotation) {
		this.characteristicAnnotation = characteristicAnnotation;
	}


	public void setIcdSubclasses(RankedSubclassList rankedIcdSubclasses)
	{
		this.rankedIcdSubclasses = rankedIcdSubclasses;
	}
	
	public QueryResultList search()
	{
		// With all three lists null, the WHERE clause would hold no group to match, so this case
		// is rejected up front.
		if(rankedRadlexSubclasses == null && rankedIcdSubclasses == null && rankedCharacteristicSubclasses == null)
			throw new IllegalArgumentException("Please initialize one of rankedRadlexSubclasses, rankedIcdSubclasses or rankedCharacteristicSubclasses.");
		
		QueryResultList queryResultList = new QueryResultList();
		
		
		StringBuffer characteristicStringBuffer = new StringBuffer();
		// The characteristic fragment is built once and pasted into every anatomy and disease
		// group. It uses its own ?iAB, so the characteristic may sit on a different annotation of
		// the same region than the one the group matched.
		if (characteristicAnnotation != null) {
			characteristicStringBuffer.append(" ?iR ");
			characteristicStringBuffer.append(ImageRegion.ANNOTATION.toSPARQL());
			characteristicStringBuffer.append(" ?iAB. \n");
			
			characteristicStringBuffer.append(" ?iAB ");
			characteristicStringBuffer.append(ImageAnnotation.MODIFIER.toSPARQL());
			characteristicStringBuffer.append(" ?characteristicAnnotationInstance. \n");
			
			characteristicStringBuffer.append(" ?characteristicAnnotationInstance ");
			characteristicStringBuffer.append(RDF.type.toSPARQL());
			characteristicStringBuffer.append(" <");
			characteristicStringBuffer.append(checkIri(characteristicAnnotation));
			characteristicStringBuffer.append(">. \n");
		}
		
		String characteristicString = characteristicStringBuffer.toString();
		
		//initialize sparql string
		StringBuffer annotationsQueryString = new StringBuffer();
		
		// ?a, ?iR, ?type and ?confidence are read back when the rows are converted below.
		annotationsQueryString.append("SELECT ?type ?iR ?a ?confidence WHERE {\n");
	
		
		
		// ####################################   anatomy part   ####################################
		
		if(rankedRadlexSubclasses != null)
		{
			for(Iterator<RankedSubclass> it = rankedRadlexSubclasses.getList().iterator(); it.hasNext(); )
			{
				RankedSubclass rankedSubclass = it.next();
				// Each group binds ?aAI to an instance of the listed class and links it to an
				// image annotation and a region. It lets ?a range over every rdf:type of ?aAI, and
				// rows whose ?a is in no list are dropped later.
				annotationsQueryString.append("{ ?aAI ");
				annotationsQueryString.append(RDF.type.toSPARQL());
				annotationsQueryString.append(" <");
				annotationsQueryString.append(checkIri(rankedSubclass.getUri()));
				annotationsQueryString.append(">. \n");
				
				annotationsQueryString.append(" ?iA ");
				annotationsQueryString.append(ImageAnnotation.ANATOMICALANNOTATION.toSPARQL());
				annotationsQueryString.append(" ?aAI. \n");
				
				annotationsQueryString.append(" ?aAI ");
				annotationsQueryString.append(RDF.type.toSPARQL());
				annotationsQueryString.append(" ?a. \n");
				
				//add possible additional characteristic here to optimize query
				if (characteristicAnnotation != null) {
					annotationsQueryString.append(characteristicString);
				}
				
				
				annotationsQueryString.append(" ?iR ");
				annotationsQueryString.append(ImageRegion.ANNOTATION.toSPARQL());
				annotationsQueryString.append(" ?iA. }\n");
				
				// UNION goes only between groups, never after the last one, so each following part
				// writes its own separator.
				if(it.hasNext())
					annotationsQueryString.append("UNION ");
			}
		}
		
		// Without this UNION, the disease groups would be joined to the anatomy groups as a
		// conjunction instead of an alternative.
		if (rankedRadlexSubclasses != null && rankedIcdSubclasses != null) {
			annotationsQueryString.append("UNION ");
		}
		
		// ####################################    disease part   ####################################
		
		if(rankedIcdSubclasses != null)
		{
			for(Iterator<RankedSubclass> it = rankedIcdSubclasses.getList().iterator(); it.hasNext(); )
			{
				RankedSubclass rankedSubclass = it.next();
				annotationsQueryString.append("{ ?dAI ");
				annotationsQueryString.append(RDF.type.toSPARQL());
				annotationsQueryString.append(" <");
				annotationsQueryString.append(checkIri(rankedSubclass.getUri()));
				annotationsQueryString.append(">. \n");
				
				annotationsQueryString.append("?iA ");
				annotationsQueryString.append(ImageAnnotation.DISEASEANNOTATION.toSPARQL());
				annotationsQueryString.append(" ?dAI. \n");
				
				annotationsQueryString.append("?dAI ");
				annotationsQueryString.append(RDF.type.toSPARQL());
				annotationsQueryString.append(" ?a. \n");
				
				//add possible additional characteristic here to optimize query
				if (characteristicAnnotation != null) {
					annotationsQueryString.append(characteristicString);
				}
				
				
				annotationsQueryString.append("?iR ");
				annotationsQueryString.append(ImageRegion.ANNOTATION.toSPARQL());
				annotationsQueryString.append(" ?iA. }\n");
				if(it.hasNext())
					annotationsQueryString.append("UNION ");
			}
		}
		
		
		//####################################  characteristics part ####################################
		
		if (rankedRadlexSubclasses != null && rankedIcdSubclasses == null && rankedCharacteristicSubclasses != null) {
			// Covers anatomy followed directly by characteristics. When disease groups exist, the
			// next check writes the separator instead, so at most one UNION lands before this
			// part.
			annotationsQueryString.append("UNION ");
		}
		if (rankedIcdSubclasses != null && rankedCharacteristicSubclasses != null) {
			annotationsQueryString.append("UNION ");
		}
		
		if (rankedCharacteristicSubclasses != null) {
			for(Iterator<RankedSubclass> it = rankedCharacteristicSubclasses.getList().iterator(); it.hasNext(); )
			{
				RankedSubclass rankedSubclass = it.next();
				// Characteristic groups link the instance through the modifier property instead of
				// an anatomical or disease annotation property, and they never include the
				// characteristic fragment.
				annotationsQueryString.append("{ ?dAI ");
				annotationsQueryString.append(RDF.type.toSPARQL());
				annotationsQueryString.append(" <");
				annotationsQueryString.append(checkIri(rankedSubclass.getUri()));
				annotationsQueryString.append(">. \n");
				
				annotationsQueryString.append("?iA ");
				annotationsQueryString.append(ImageAnnotation.MODIFIER.toSPARQL());
				annotationsQueryString.append(" ?dAI. \n");
				
				annotationsQueryString.append("?dAI ");
				annotationsQueryString.append(RDF.type.toSPARQL());
				annotationsQueryString.append(" ?a. \n");
				
				annotationsQueryString.append("?iR ");
				annotationsQueryString.append(ImageRegion.ANNOTATION.toSPARQL());
				annotationsQueryString.append(" ?iA. }\n");
				if(it.hasNext())
					annotationsQueryString.append("UNION ");
			}
		}
		
		//####################################    certainty part   ####################################
		
		String certaintyQuerySubstring = "";
		if(certaintyValue >= 0) {
			logger.debug("creating certaintyQuerySubstring");
			// OPTIONAL keeps annotations that have no confidence value; such rows are later
			// accepted regardless of the threshold.
			certaintyQuerySubstring += " OPTIONAL { \n";
			certaintyQuerySubstring += " ?iA ";
			certaintyQuerySubstring += ImageAnnotation.CONFIDENCE.toSPARQL();
			certaintyQuerySubstring += " ?confidence . \n";
			certaintyQuerySubstring += " } \n";
		}
		
		annotationsQueryString.append(certaintyQuerySubstring);
		
		//####################################    type part   ####################################
		
		String typeCheckString = " OPTIONAL {\n";
		// Binds each rdf:type of the region, so a region with several types yields one row per
		// type. The volume check below relies on this binding.
		typeCheckString += "?iR ";
		typeCheckString += RDF.type.toSPARQL();
		typeCheckString += " ?type .";
		typeCheckString += "}";
		
		annotationsQueryString.append(typeCheckString);
		
		//CLOSE BRACE
		annotationsQueryString.append("}");
		
		
		// The query is compressed the same way for the log and for execution, so the logged text
		// matches what is sent.
		sparqlLogger.debug(SparqlCompressor.getInstance().compress(annotationsQueryString.toString()));
		
		QueryResultTable imageAnnotations = imageAnnotationsTSC.getSparqlQueryResult(SparqlCompressor.getInstance().compress(annotationsQueryString.toString()));
		
		for(QueryRow queryRow : imageAnnotations)
		{
			int rank;
			// Ranks are looked up in a fixed order: anatomy, then disease, then characteristic.
			// For example, a URI with rank 2 in the anatomy list and rank 1 in the disease list
			// gets rank 2.
			if(rankedRadlexSubclasses != null && rankedRadlexSubclasses.containsUri(queryRow.getValue("a").toString()))
				rank = rankedRadlexSubclasses.getRank(queryRow.getValue("a").toString());				
			else if(rankedIcdSubclasses != null && rankedIcdSubclasses.containsUri(queryRow.getValue("a").toString()))
				rank = rankedIcdSubclasses.getRank(queryRow.getValue("a").toString());				
			else if(rankedCharacteristicSubclasses != null && rankedCharacteristicSubclasses.containsUri(queryRow.getValue("a").toString())) {
				rank = rankedCharacteristicSubclasses.getRank(queryRow.getValue("a").toString());
			}
			else {
				// Rows whose ?a type appears in none of the lists produce no result.
				continue;
			}
			
			//now: check certainty
			boolean aboveThreashold = true;
			
			//check certainty threashold
			logger.debug("confidence=" + queryRow.getValue("confidence"));

			if (certaintyValue >= 0 && queryRow.getValue("confidence") != null) {
				// Only a value strictly below the threshold fails. With certaintyValue 0.5, a
				// confidence of "0.5" passes and "0.3" is dropped.
				if (Float.parseFloat(queryRow.getValue("confidence").asDatatypeLiteral().getValue()) < certaintyValue) {
					aboveThreashold = false;
				}
			}

			if(aboveThreashold) {
				//create QueryResult of the appropriate type
				QueryResult queryResult = null;
				// Regions typed as VolumeSegmentPoint3D become volume results. All others,
				// including rows with no ?type, fall back to image results.
				if(queryRow.getValue("type") != null && queryRow.getValue("type").asURI().equals(VolumeSegmentPoint3D.RDFS_CLASS))
				{
					logger.debug("Found a mieo:Volume");
					queryResult = new ImgVolumeQueryResult(rank,queryRow.getValue("iR").asURI(), enableSemanticSearch);
					queryResult.setSimpleMode(true);
				}
				else
				{
					logger.debug("falling back to default ImageHandler for type " + queryRow.getValue("type"));
					queryResult = new ImageQueryResult(rank,queryRow.getValue("iR").asURI(), enableSemanticSearch);
					queryResult.setSimpleMode(this.simpleMode);
				}
				
				// Each result carries the rank found above, together with the current
				// enableSemanticSearch flag.
				queryResultList.add(queryResult);
			}
		}
		
		// Closes the table's iterator after all rows have been consumed.
		imageAnnotations.iterator().close();		
		
		return queryResultList;
		
	}

	/**
	 * Applied to every URI spliced between < and >. Control characters, space and <>"{}|^`\ throw,
	 * and null is returned as is.
	 */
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

	public void setSimpleMode(boolean simpleMode)
	{
		this.simpleMode = simpleMode;
	}
	
	/**
	 * Passed to every result created in search(), so set it before calling search().
	 */
	public boolean isEnableSemanticSearch() {
		return enableSemanticSearch;
	}

	public void setEnableSemanticSearch(boolean enableSemanticSearch) {
		this.enableSemanticSearch = enableSemanticSearch;
	}
	
}
