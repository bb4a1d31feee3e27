/*
 * Checks the ontology closures, which expand a label into ranked subclasses, and the
 * distance-limited search they rest on, against the sample ontologies. Each closure takes a flag:
 * with true the tests expect descendants ranked by distance from the concept, with false the
 * concept alone at rank 0. An unknown label is expected to raise SemanticQueryException, and an
 * empty label to give null.
 */
package dfki.km.medico.ontologyclosure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import dfki.km.medico.common.exceptions.SemanticDistanceException;
import dfki.km.medico.common.exceptions.SemanticQueryException;
import dfki.km.medico.semsearch.DistanceLimitedSearch;
import dfki.km.medico.semsearch.RankedSubclass;
import dfki.km.medico.semsearch.RankedSubclassList;

import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

public class ClosureTest {

	private static final String FMA = "http://ontologies.example/medico/fma.owl#";

	/** the ranked list as local name to rank */
	private static String ranked(RankedSubclassList list) {
		// TreeMap sorts the entries by local name, so the expected strings don't depend on the
		// list's order; two URIs with the same local name would share one key and the later one
		// would win.
		Map<String, Integer> result = new TreeMap<String, Integer>();
		for (RankedSubclass rankedSubclass : list.getList()) {
			// The local name is the text after the first '#', so FMA + "Heart" gives "Heart"; a
			// URI with no '#' gets indexOf -1, and substring(0) keeps the whole URI.
			result.put(rankedSubclass.getUri().substring(rankedSubclass.getUri().indexOf('#') + 1), rankedSubclass.getRank());
		}
		return result.toString();
	}

	@Test
	public void anatomyClosureRanksPartOfDescendantsByDistance() {
		assertEquals("{Heart=0, Left_ventricle=1, Wall_of_left_ventricle=2}",
				ranked(new AnatomyClosure(true).getRankedSubclasses("heart")));
		assertEquals("{Heart=0}", ranked(new AnatomyClosure(false).getRankedSubclasses("heart")));
	}

	@Test
	public void anatomyClosureFallsBackToSystemicPartOfThenSubClassOf() {
		assertEquals("{Aorta=1, Cardiovascular_system=0}",
				ranked(new AnatomyClosure(true).getRankedSubclasses("Cardiovascular system")));
		// Both kinds of vertebra sit one step below Vertebra, so they share rank 1.
		assertEquals("{Lumbar_vertebra=1, Thoracic_vertebra=1, Vertebra=0}",
				ranked(new AnatomyClosure(true).getRankedSubclasses("Vertebra")));
	}

	@Test
	public void conceptWithoutDepthExpandsToItself() {
		assertEquals("{Region_of_interest=0}", ranked(new AnatomyClosure(true).getRankedSubclasses("region of interest")));
	}

	@Test
	public void unknownOrEmptyLabels() {
		// An empty label gives null instead of throwing, unlike the unknown label below.
		assertNull(new AnatomyClosure(true).getRankedSubclasses(""));
		try {
			new AnatomyClosure(true).getRankedSubclasses("Nothing");
			fail();
		} catch (SemanticQueryException e) {
			// The single-string constructor stores its message as the only illegal argument, so
			// the set prints as a one-element list.
			assertEquals("[Could not resolve label 'Nothing' to a URI!]", e.getIllegalArguments().toString());
		}
		try {
			new DiseaseClosure(false).getRankedSubclasses("Nothing");
			fail();
		} catch (SemanticQueryException e) {
			assertEquals("Could not resolve label 'Nothing' to a URI!", e.getMessage());
		}
	}

	@Test
	public void diseaseAndCharacteristicClosures() {
		assertEquals("{Bacterial_pneumonia=1, Pneumonia=0}", ranked(new DiseaseClosure(true).getRankedSubclasses("Pneumonia")));
		assertEquals("{Pneumonia=0}", ranked(new DiseaseClosure(false).getRankedSubclasses("Pneumonia")));
		assertEquals("{RID3874=0, RID5722=1}", ranked(new CharacteristicClosure(true).getRankedSubclasses("Mass")));
		assertEquals("{RID3874=0}", ranked(new CharacteristicClosure(false).getRankedSubclasses("Mass")));
	}

	@Test
	public void distanceLimitedSearch() {
		DistanceLimitedSearch search = new DistanceLimitedSearch("src/main/resources/config/SemSearchConf/FMA.properties");
		// getMdepth returns an int and getSdepth a String, which is why the expected values differ
		// in type.
		assertEquals(3, search.getMdepth(FMA + "Heart"));
		assertEquals("2", search.getSdepth(FMA + "Heart"));
		// Unlike the closures, this list leaves out Heart itself and starts at distance 1; passing
		// 1 as the limit keeps only the rank-1 subclass.
		assertEquals("{Left_ventricle=1, Wall_of_left_ventricle=2}", ranked(search.getMSubclasses(FMA + "Heart")));
		assertEquals("{Left_ventricle=1}", ranked(search.getMSubclasses(FMA + "Heart", 1)));
		// The catch is left empty because the SemanticDistanceException itself is what makes the
		// test pass.
		try {
			search.getMdepth(FMA + "Nothing");
			fail();
		} catch (SemanticDistanceException e) {
		}
	}
}
