package dfki.km.medico.ontologyclosure;

import dfki.km.medico.common.uriresolver.UriResolver;
import dfki.km.medico.semsearch.DistanceLimitedSearch;
import dfki.km.medico.semsearch.RankedSubclass;
import dfki.km.medico.semsearch.RankedSubclassList;

import org.apache.log4j.Logger;


/**
 * Builds the ranked list of characteristic (observation) classes for a label, used to expand
 * characteristic queries.
 */
public class CharacteristicClosure 
{
	private boolean useQueryExpansion;
	private static final Logger profileLogger = Logger.getLogger("medico.profile");
	
	public CharacteristicClosure(boolean useQueryExpansion)
	{
		this.useQueryExpansion = useQueryExpansion;
	}
	
	/**
	 * Returns null for a null or empty label. The label is resolved through getUriForLabel rather
	 * than a SAYT list, and the timing includes that lookup.
	 */
	public RankedSubclassList getRankedSubclasses(String classLabel) {
		
		if(classLabel == null || classLabel.length() == 0)return null;
		
		// add superclasses and subclasses to cover the generalization of input term
		
		//we need to determine how many classes we have added to the search query in this step 
		long start = System.currentTimeMillis();
		
		RankedSubclassList queryExpansionSubclassList = new RankedSubclassList();
		
		if(useQueryExpansion){
		
			DistanceLimitedSearch characteristicSubclasses = new DistanceLimitedSearch("src/main/resources/config/SemSearchConf/Observations.properties");
			queryExpansionSubclassList = characteristicSubclasses.getMSubclasses(UriResolver.getInstance().getUriForLabel(classLabel));
		}
		// The label's own URI is always appended at rank 0, with or without expansion.
		queryExpansionSubclassList.add(new RankedSubclass(0,UriResolver.getInstance().getUriForLabel(classLabel)));
		
		
		//set log message
		profileLogger.debug("for '" + classLabel + "' added " + queryExpansionSubclassList.size() + " classes; took " + (System.currentTimeMillis() - start)+ " ms");
		
		return queryExpansionSubclassList;
	}
}
