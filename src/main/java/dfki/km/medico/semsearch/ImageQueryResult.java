/*
 * Builds one search hit for an image region. The constructor resolves the region to its file URI,
 * creates a prefuse graph rooted at that file, then runs one annotation query each for anatomy,
 * disease and modifier concepts. Each concept found becomes a child node of the root and is also
 * stored twice: as a plain URI string and as a HyperLink with a label and a web address. toString
 * picks the full or the short HTML by simpleMode. The central-store flag decides whether the
 * "AllOntologies" connection is fetched and whether Wikipedia and ICD-10 addresses are looked up.
 */
package dfki.km.medico.semsearch;

import dfki.km.medico.common.exceptions.MedicoQueryResultException;
import dfki.km.medico.common.filesystem.FileNameUtils;
import dfki.km.medico.common.tsa.TripleStoreConnection;
import dfki.km.medico.common.tsa.TripleStoreConnectionManager;
import dfki.km.medico.common.uriresolver.UriResolver;
import dfki.km.medico.tsa.generated.unified.ImageAnnotation;
import dfki.km.medico.tsa.generated.unified.ImageRegion;
import dfki.km.medico.tsa.generated.unified.InformationElement;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.ontoware.aifbcommons.collection.ClosableIterator;
import org.ontoware.rdf2go.model.QueryResultTable;
import org.ontoware.rdf2go.model.QueryRow;
import org.ontoware.rdf2go.model.Statement;
import org.ontoware.rdf2go.model.node.URI;
import org.ontoware.rdf2go.model.node.Variable;
import org.ontoware.rdf2go.model.node.impl.URIImpl;
import org.ontoware.rdf2go.vocabulary.RDF;

import prefuse.data.Graph;
import prefuse.data.Node;

public class ImageQueryResult implements QueryResult {
	
	private int rank;
	private String comment;
	
	/**
	 * Display links for each annotation kind, filled during construction and rendered by the HTML
	 * methods.
	 */
	private LinkedList<HyperLink> anatomicalAnnotations = new LinkedList<HyperLink>();
	private LinkedList<HyperLink> diseaseAnnotations = new LinkedList<HyperLink>();
	private LinkedList<HyperLink> characteristicAnnotations = new LinkedList<HyperLink>();
	
	private URI fileUri;
	
	private Node rootNode;

	/**
	 * ImageAnnotations serves the file and annotation queries. AllOntologies is fetched only when
	 * the central store is enabled, so otherwise it stays null, and every use of it sits behind
	 * that flag during construction.
	 */
	private TripleStoreConnection tscImageAnnotations = null;
	private TripleStoreConnection tscAllOntologies = null;

	/**
	 * After construction this flag only decides whether getHTML adds the Explanation link; the
	 * lookups it guards have already run.
	 */
	private boolean isCentralTripleStoreEnabled = true;
	
	/**
	 * Plain concept URIs for each kind, in the same order as the matching HyperLink lists.
	 */
	private ArrayList<String> anatomicalAnnotationList = new ArrayList<String>();
	private ArrayList<String> diseaseAnnotationList = new ArrayList<String>();
	private ArrayList<String> characteristicAnnotationList = new ArrayList<String>();
	
	/**
	 * Receives query timings in milliseconds.
	 */
	private final Logger profileLogger = Logger.getLogger("medico.profile");
	
	private static Logger logger = Logger.getLogger(ImageQueryResult.class.getSimpleName());
		
	private boolean simpleMode = false;
	
	/**
	 * Node columns are name, uri, url, an integer type (0 file root, 1 anatomy, 2 disease, 3
	 * modifier) and an integer status (0 root, 1 annotation).
	 */
	private Graph g;

	/**
	 * Defaults to the central store being enabled.
	 */
	public ImageQueryResult(int rank, URI imageRegionUri) {
		this(rank, imageRegionUri, true);
	}
	
	public ImageQueryResult(int rank, URI imageRegionUri, boolean isCentralTripleStoreEnabled) {
		
		this.isCentralTripleStoreEnabled = isCentralTripleStoreEnabled;
		
		if (isCentralTripleStoreEnabled) {
			tscAllOntologies = TripleStoreConnectionManager.getInstance().getConnectionByName("AllOntologies");
		}
		tscImageAnnotations = TripleStoreConnectionManager.getInstance().getConnectionByName("ImageAnnotations");
		this.rank = rank;
		// Order matters: the file URI must be resolved before the graph is built, because the
		// graph's root is labelled with it, and the graph must exist before the annotation queries
		// add nodes to it. An unresolvable region throws MedicoQueryResultException, so no object
		// is built.
		fileUri = resolveFileUri(imageRegionUri);
		initializePrefuseGraph();
		retrieveAnnotations(ImageAnnotation.ANATOMICALANNOTATION);
		retrieveAnnotations(ImageAnnotation.DISEASEANNOTATION);
		retrieveAnnotations(ImageAnnotation.MODIFIER);
	}
	
	/**
	 * The root node stands for the file, with the file URI as its name and url and an empty uri.
	 */
	private void initializePrefuseGraph() {
		g = new Graph();
		g.addColumn("name",String.class);
		g.addColumn("uri",String.class);
        g.addColumn("url",String.class);
        g.addColumn("type",Integer.class);
        g.addColumn("status",Integer.class);
		rootNode = g.addNode();
		rootNode.set("name",  fileUri.toString());
		rootNode.set("uri", "");
		rootNode.set("url", fileUri.toString());
        rootNode.set("type", 0);
        rootNode.set("status", 0);
	}

	@Override
	public int getRank() {
		return this.rank;
	}

	@Override
	public void setFileUri(URI fileUri) {
		this.fileUri = fileUri;
	}

	@Override
	public URI getFileUri() {
		return this.fileUri;
	}
	
	/**
	 * Orders by ascending rank, so smaller semantic distances sort first; equal ranks compare as
	 * 0.
	 */
	@Override
	public int compareTo(QueryResult otherAnnotation) {
		if (this.rank < otherAnnotation.getRank()) {
			return -1;
		} else
		if (this.rank == otherAnnotation.getRank()) {
			return 0;
		} else {
			return 1;
		}
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	@Override
	public String toString() {
		if (simpleMode) {
			return getSimpleHTML();
		} else {
			return getHTML();
		}
	}
	
	@Override
	public String getHTML() {			
		StringBuffer html = new StringBuffer();
		html.append("<div>\n");
		html.append("<table border=\"0\"><tr valign=\"top\"><td>\n");
		
		if (fileUri.toString().startsWith("file:/") && fileUri.toString().endsWith(".dcm")) {
			html.append("<img src=" + fileUri + ".png>" + "</img>\n");
		} else if (fileUri.toString().startsWith("file:/") && fileUri.toString().endsWith(".ima")) {
			html.append("<img src=" + fileUri + ".png>" + "</img>\n");
		} else if (fileUri.toString().startsWith("file:/") && fileUri.toString().endsWith(".swf")) {
			html.append("<img src=" + (new File("src/main/resources/icons/swf.png")).toURI() + ">" + "</img>\n");
		} else if (fileUri.toString().startsWith("file:/") && fileUri.toString().endsWith(".pdf")) {
			html.append("<img src=" + (new File("src/main/resources/icons/pdf.png")).toURI() + ">" + "</img>\n");
		} else {
			html.append("<img border=\"0\" src=");
			html.append((new File("src/main/resources/icons/dicom.png")).toURI());
			html.append(">" + "</img>\n");
		}
		
		html.append("</td><td>");
		html.append("<b>2D Image</b><br/>");
		
		html.append("<table border=\"0\"><tr><td>");
		html.append("<a href=\"" + fileUri + "\">" + FileNameUtils.abbreviateFilename(fileUri.toString(), 15) + "</a></td> ");
		html.append("<td><a href=prefuse://" + fileUri + ">" +  "<img border=\"0\" src=");
		html.append((new File("src/main/resources/icons/rdf.png")).toURI());
		html.append(">" + "</a></td>");
		html.append("</tr></table>");
		html.append("Semantic distance: ");
		if (rank==0) {
			html.append("exact match<br/>\n");
		} else {
			html.append(rank + "<br/>\n");
		}
		html.append("Anatomical annotations: ");
		html.append(prettyPrintAnnotationList(anatomicalAnnotations));
		html.append("<br/>\n");
		html.append("Disease annotations: ");
		html.append(prettyPrintAnnotationList(diseaseAnnotations));
		html.append("<br/>\n");
		
		html.append("[<a href=metadata://" + fileUri + ">Metadata</a>] ");
		if (isCentralTripleStoreEnabled) {
			html.append("[<a href=explain://" + fileUri + ">Explanation</a>]");
			html.append("</div>\n");
		}
		
		html.append("</td></tr></table>\n");
		
		return html.toString();
	}
	
	/**
	 * A shorter view with no icon, distance or action links; anatomy is capped with 3 and disease
	 * uses the default cap of 1000.
	 */
	public String getSimpleHTML() {			
		StringBuffer html = new StringBuffer();
		html.append("<div>\n");
				
		html.append("<a href=\"" + fileUri + "\">" + FileNameUtils.abbreviateFilename(fileUri.toString(), 15) + "</a><br/> ");
		html.append("Anatomical annotations: ");
		html.append(prettyPrintAnnotationList(anatomicalAnnotations, 3));
		html.append("<br/>\n");
		html.append("Disease annotations: ");
		html.append(prettyPrintAnnotationList(diseaseAnnotations));
		html.append("</div>\n");
		
		return html.toString();
	}
	
	/**
	 * Under this cap a list of up to 1002 links is printed whole, as traced in the two-argument
	 * form.
	 */
	private String prettyPrintAnnotationList(List<HyperLink> list) {
		return prettyPrintAnnotationList(list, 1000);
	}

	/**
	 * Each link is appended before the cap is checked, and count rises only while it is at most
	 * the cap, so up to cap+2 links appear. Example with cap 3 and six links: links one to four
	 * each get a following comma and raise count to 4; link five is appended, then count 4 exceeds
	 * 3, so ", ..." is added and the loop stops.
	 */
	private String prettyPrintAnnotationList(List<HyperLink> list, int maxNoAnnotations) {
		String resultString = "";
		int count = 0;
		Iterator<HyperLink> it = list.iterator();
		while (it.hasNext()) {
			resultString += it.next().getHTML();
			if(count <= maxNoAnnotations) {
				if(it.hasNext()) {
					resultString += ", ";
				}
				count++;
			} else {
				if(it.hasNext()) {
					resultString += ", ...";
				}
				break;
			}
		}
		return resultString;
	}
	
	/**
	 * Selects concepts typed by annotation instances that hang off the file's image regions
	 * through the given property, using the ImageAnnotations store. Each row becomes a graph node
	 * with status 1 and, depending on the property, an edge from the root plus entries in the
	 * matching URI and HyperLink lists; a property matching none of the three kinds leaves an
	 * unconnected node with only uri and status set.
	 */
	private void retrieveAnnotations(URI property) {
		
		String queryString = 
			"SELECT ?anatomyConcept ?wikipediaUrl" +
			"WHERE {\n" +
			fileUri.toSPARQL() + " " +
			ImageRegion.COMPONENT.toSPARQL() + " ?imageRegion .\n" + 
			"?imageRegion " + ImageRegion.ANNOTATION.toSPARQL() + " ?imageAnnotationInstance .\n" +
			"?imageAnnotationInstance " + property.toSPARQL() + " ?anatomyAnnotationInstance.\n" +
			"?anatomyAnnotationInstance " + RDF.type.toSPARQL() + " ?anatomyConcept .\n" +
			"      }";
				
		// The timing covers the query call only, not reading the rows.
		long start = System.currentTimeMillis();
		
		QueryResultTable results = tscImageAnnotations.getSparqlQueryResult(SparqlCompressor.getInstance().compress(queryString));
		
		profileLogger.info(System.currentTimeMillis()-start + " for retrieval of annotations for property " + property);
		
		for (QueryRow row : results) {
			String uri = row.getValue("anatomyConcept").toString();
			Node n = g.addNode();
			n.set("uri", uri);
			n.set("status", 1);
			if (property.equals(ImageAnnotation.ANATOMICALANNOTATION)) {
				anatomicalAnnotationList.add(uri);
				// Anatomy links point to an address built from the concept URI and are labelled
				// from the fma label list; the Wikipedia link is added only when the central store
				// is enabled.
				String websiteUrl = retrieveFmaUrl(uri);
				String description = UriResolver.getInstance().getSaytList("fma").getLabel(uri);
				HyperLink newHyperLink = new HyperLink(websiteUrl, description);
				
				if (isCentralTripleStoreEnabled) {
					newHyperLink.setWikipediaUrl(getWikipediaUrl(uri));
				}
				
				anatomicalAnnotations.add(newHyperLink);
				n.set("name",  description);
				n.set("url", websiteUrl);
				n.set("type", 1);
				g.addEdge(rootNode, n);
			}
			else
			if (property.equals(ImageAnnotation.DISEASEANNOTATION)) {
				diseaseAnnotationList.add(uri);
				String description = UriResolver.getInstance().getSaytList("disease").getLabel(uri);		
				// Stays null without the central store, and also when retrieveICD10Url finds no
				// URL; the HyperLink is then built with a null address.
				String websiteUrl = null;
				if (isCentralTripleStoreEnabled) {
					websiteUrl = retrieveICD10Url(uri);
				}

				HyperLink newHyperLink = new HyperLink(websiteUrl, description);
				diseaseAnnotations.add(newHyperLink);
				n.set("name",  description);
				n.set("url", websiteUrl);
				n.set("type", 2);
				g.addEdge(rootNode, n);
			} 
			else
			if (property.equals(ImageAnnotation.MODIFIER)) {
				characteristicAnnotationList.add(uri);
				// The code is the text after '#', or the whole URI when there is no '#', because
				// indexOf then gives -1 and substring starts at 0.
				String radlexCode = uri.substring(uri.indexOf("#")+1);
				String description = UriResolver.getInstance().getSaytList("observation").getLabel(uri);
				String url = "http://radlex.org/viewer/" + radlexCode;
				characteristicAnnotations.add(new HyperLink(url, description));
				n.set("name",  description);
				n.set("url", url);
				n.set("type", 3);
				g.addEdge(rootNode, n);
			}
		}
		results.iterator().close();
	}

	@Override
	public Graph getPrefuseGraph() {
		return g;
	}
	
	/**
	 * Finds the resource that lists the region as a component through InformationElement.COMPONENT
	 * and takes the first match. With no match it throws MedicoQueryResultException, which is
	 * unchecked because no throws clause is declared.
	 */
	private URI resolveFileUri(URI uri) {
		String query = "SELECT ?fileuri WHERE {\n";
		query += "?fileuri " + InformationElement.COMPONENT.toSPARQL() + " " + uri.toSPARQL() + ".\n";
		query += "}";

		QueryResultTable sparqlResult = tscImageAnnotations.getSparqlQueryResult(query);
		if (sparqlResult.iterator().hasNext()) {
			URI result = sparqlResult.iterator().next().getValue("fileuri").asURI();
			sparqlResult.iterator().close();
			return result;
		} else {
			throw new MedicoQueryResultException("The image region URI could not be resolved to a file URI.\n Query was: " + query);
		}
	}
	
	/**
	 * Reads the Wikipedia resource property across the models of the AllOntologies store. If
	 * several rows match, the last one read wins, and no row gives null. The value is read as a
	 * language-tagged literal.
	 */
	private String getWikipediaUrl(String conceptUri) {
		String queryString = 
			"SELECT ?wikipediaUrl " +
			"WHERE {\n" +
			"<" + conceptUri + "> <http://ontologies.example/medico/unified/mmo#hasExternalResourceWikipedia> ?wikipediaUrl .\n" +			
			"      }";
		
		QueryResultTable results = tscAllOntologies.getModelSet().sparqlSelect(queryString);
		String result = null;
		while (results.iterator().hasNext()) {
			result = results.iterator().next().getValue("wikipediaUrl").asLanguageTagLiteral().getValue();
		}
		results.iterator().close();
		
		return result;
	}
	
	/**
	 * These getters return the internal lists themselves, not copies, so a caller's changes show
	 * up in this result.
	 */
	@Override
	public LinkedList<HyperLink> getAnatomicalAnnotations() {
		return anatomicalAnnotations;
	}

	@Override
	public LinkedList<HyperLink> getDiseaseAnnotations() {
		return diseaseAnnotations;
	}

	@Override
	public LinkedList<HyperLink> getCharacteristicAnnotations() {
		return characteristicAnnotations;
	}
	
	@Override
	public ArrayList<String> getAnatomicalAnnotationList() {
		return anatomicalAnnotationList;
	}

	@Override
	public ArrayList<String> getDiseaseAnnotationList() {
		return diseaseAnnotationList;
	}

	@Override
	public ArrayList<String> getCharacteristicAnnotationList() {
		return characteristicAnnotationList;
	}

	/**
	 * Switches toString between getHTML and getSimpleHTML.
	 */
	@Override
	public void setSimpleMode(boolean simpleMode) {
		this.simpleMode = simpleMode;
	}

	public void setCentralTripleStoreEnabled(boolean isCentralTripleStoreEnabled) {
		this.isCentralTripleStoreEnabled = isCentralTripleStoreEnabled;
	}

	/**
	 * Matches statements in any context with the concept as subject and the ICD-10 hasUrl
	 * predicate, and returns the first object's datatype literal text. When there is none, it logs
	 * a warning and returns null.
	 */
	private String retrieveICD10Url(String conceptUri) {
		String resultUrl = null;
		ClosableIterator<Statement> icd10URLs = tscAllOntologies.getModelSet().findStatements(
				Variable.ANY,
				new URIImpl(conceptUri), 
				new URIImpl("http://ontologies.example/medico/icd10.owl#hasUrl"), 
				Variable.ANY
		);
		if(icd10URLs.hasNext())  
			resultUrl = icd10URLs.next().getObject().asDatatypeLiteral().getValue();
		else
			logger.warn("Could not retrieve URL for ICD-10 concept " + conceptUri);
		return resultUrl;
	}
	
	/**
	 * Uses the text after '#' with underscores turned into '+'; for example, a fragment Left_lung
	 * becomes Left+lung in the sel parameter, and the selID value is fixed.
	 */
	private String retrieveFmaUrl(String conceptUri) { 
		return "http://fme.biostr.washington.edu:8089/FME/body.jsp?sel=" + 
				conceptUri.substring(conceptUri.indexOf("#")+1).replace("_", "+") +
				"&selID=1234";
		
	}

}
