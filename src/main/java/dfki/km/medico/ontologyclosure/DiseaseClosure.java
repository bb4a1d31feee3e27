/*
 * Turns a disease label into a ranked list of ICD concept URIs. The label is resolved through the
 * "disease" lookup list and optionally expanded by a distance-limited search over the ICD
 * configuration. The resolved concept itself is always added with rank 0, and the elapsed time and
 * list size go to the profile log.
 */
package dfki.km.medico.ontologyclosure;

import dfki.km.medico.common.exceptions.SemanticQueryException;
import dfki.km.medico.common.uriresolver.UriResolver;
import dfki.km.medico.semsearch.DistanceLimitedSearch;
import dfki.km.medico.semsearch.RankedSubclass;
import dfki.km.medico.semsearch.RankedSubclassList;

import org.apache.log4j.Logger;

public class DiseaseClosure {

	private boolean useQueryExpansion;
	private static final Logger profileLogger = Logger.getLogger("medico.profile");
	
	public DiseaseClosure(boolean useQueryExpansion)
	{
		this.useQueryExpansion = useQueryExpansion;
	}
	
	public RankedSubclassList getRankedSubclasses(String classLabel) {
		
		// A null or empty label yields null rather than an empty list, so callers must check for
		// it.
		if(classLabel == null || classLabel.length() == 0)return null;
		
		long start = System.currentTimeMillis();
		
		String conceptUri = UriResolver.getInstance().getSaytList("disease").getUri(classLabel);
		if(conceptUri == null)
			throw new SemanticQueryException("Could not resolve label '" + classLabel + "' to a URI!");
			
		RankedSubclassList queryExpansionSubclassList = new RankedSubclassList();
		
		if(useQueryExpansion){
			DistanceLimitedSearch dls = new DistanceLimitedSearch("src/main/resources/config/SemSearchConf/ICD.properties");
			// The search result replaces the empty list created above, and rank 0 is then appended
			// to it.
			queryExpansionSubclassList = dls.getMSubclasses(conceptUri);
			//add rank 0
			queryExpansionSubclassList.add(new RankedSubclass(0,conceptUri));
		}	
		else{
			//add rank 0
			queryExpansionSubclassList.add(new RankedSubclass(0,conceptUri));
		}
		//set log message
		profileLogger.debug("for '" + classLabel + "' added " + queryExpansionSubclassList.size() + " classes; took " + (System.currentTimeMillis() - start)+ " ms");
		
		return queryExpansionSubclassList;
	}
}
