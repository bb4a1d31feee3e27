package dfki.km.medico.ontologyclosure;

import dfki.km.medico.common.config.Config;
import dfki.km.medico.common.exceptions.SemanticQueryException;
import dfki.km.medico.common.uriresolver.UriResolver;
import dfki.km.medico.semsearch.DistanceLimitedSearch;
import dfki.km.medico.semsearch.RankedSubclass;
import dfki.km.medico.semsearch.RankedSubclassList;

import org.apache.log4j.Logger;

/**
 * Resolves an anatomy label to a concept URI and returns it, plus its expanded subclasses when
 * enabled, as a ranked list.
 */
public class AnatomyClosure {
	
	
	private static final Logger logger = Logger.getLogger(AnatomyClosure.class.getCanonicalName());
	private static final Logger profileLogger = Logger.getLogger("medico.profile");
	
	private boolean useQueryExpansion;
	
	public AnatomyClosure(boolean useQueryExpansion)
	{
		this.useQueryExpansion = useQueryExpansion;
	}
	
	/**
	 * Returns null for a null or empty label, and throws SemanticQueryException when neither SAYT
	 * list knows the label. Otherwise the result always holds the concept itself at rank 0.
	 */
	public RankedSubclassList getRankedSubclasses(String classLabel) {
		
		if(classLabel == null || classLabel.length() == 0)return null;
		
		// The "fma" list is tried before "extraFmaClasses". Both lookups use the label with its
		// first letter upper-cased.
		String conceptUri = UriResolver.getInstance().getSaytList("fma").getUri(fixConceptLabel(classLabel));
		if (conceptUri == null) {
			conceptUri = UriResolver.getInstance().getSaytList("extraFmaClasses").getUri(fixConceptLabel(classLabel));
		}
		if(conceptUri == null)
			throw new SemanticQueryException("Could not resolve label '" + classLabel + "' to a URI!");
		
		// add superclasses and subclasses to cover the generalization of input term
		
		//we need to determine how many classes we have added to the search query in this step 
		long start = System.currentTimeMillis();
		
		RankedSubclassList queryExpansionSubclassList = new RankedSubclassList();
		
		// With RadLex configured, the list keeps only the rank 0 entry. For FMA the three
		// configurations are tried in order until one yields a non-empty list.
		if(useQueryExpansion){
			
			//for RadLex: the search is created but its result is not used
			if(Config.getInstance().getProperty("annotationOntologiesSet")!=null && 
			   Config.getInstance().getProperty("annotationOntologiesSet").equals("saytMapping-radlex.properties")){
				new DistanceLimitedSearch("src/main/resources/config/SemSearchConf/RadLex.properties");
			}else{
				DistanceLimitedSearch dls = new DistanceLimitedSearch("src/main/resources/config/SemSearchConf/FMA.properties");
				queryExpansionSubclassList = dls.getMSubclasses(conceptUri);
				
				// Fallback for FMA: if no subclasses found, try 'systemic-part-of':
				if(queryExpansionSubclassList == null || queryExpansionSubclassList.size() == 0){
					logger.debug("Falling back to FMA-systemic-part-of for query expansion.");
					dls = new DistanceLimitedSearch("src/main/resources/config/SemSearchConf/FMA-systemic-part.properties");
					queryExpansionSubclassList = dls.getMSubclasses(conceptUri);
				}
				// Fallback for FMA: if still no subclasses found, try 'subClassOf':
				if(queryExpansionSubclassList == null || queryExpansionSubclassList.size() == 0){
					logger.debug("Falling back to FMA-subClassOf for query expansion.");
					dls = new DistanceLimitedSearch("src/main/resources/config/SemSearchConf/FMA-subClassOf.properties");
					queryExpansionSubclassList = dls.getMSubclasses(conceptUri);
				}
			}
			
			//add 0 for original concept
			queryExpansionSubclassList.add(new RankedSubclass(0,conceptUri));
		
		// Don't use query expansion
		}else{
		   //add rank 0 for original concept
			queryExpansionSubclassList.add(new RankedSubclass(0,conceptUri));
		}
		
		//set log message
		profileLogger.debug("for '" + classLabel + "' added " + queryExpansionSubclassList.size() + " classes; took " + (System.currentTimeMillis() - start)+ " ms");
		
		return queryExpansionSubclassList;
	}
	
	/**
	 * Upper-cases only the first character, e.g. "liver" becomes "Liver". The label must be
	 * non-empty, which getRankedSubclasses guarantees before calling this.
	 */
	private String fixConceptLabel(String label) {
		return label.substring(0,1).toUpperCase() + label.substring(1,label.length());
	}
	
}
