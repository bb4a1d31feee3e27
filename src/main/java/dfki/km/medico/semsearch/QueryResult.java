package dfki.km.medico.semsearch;

import java.util.ArrayList;
import java.util.LinkedList;

import org.ontoware.rdf2go.model.node.URI;

import prefuse.data.Graph;

/**
 * Interface that defines the methods that need to be implemented for any
 * instance of a query result that can be used within the query result list.
 * <p/>
 * <p/>
 * A collection of hits (of instances of arbitrary classes that implement this
 * interface) will finally result in the overall result list that is subject to
 * display and exploration.
 * <p/>
 * <p/>
 * The individual component in charge retrieving the query result needs to fill
 * field 'rank' accordingly.
 */
public interface QueryResult extends Comparable<QueryResult> {

    public abstract int getRank();

    public abstract Graph getPrefuseGraph();

    public abstract String toString();

    public abstract String getHTML();

    /**
     * The implementation in this package orders by ascending rank, and QueryResultList sorts with
     * it.
     */
    public abstract int compareTo(QueryResult otherAnnotation);

    /**
     * QueryResultList uses this URI as its key, so two hits with the same file URI count as one.
     */
    public abstract URI getFileUri();

    public abstract void setFileUri(URI fileUri);

    public abstract void setSimpleMode(boolean simpleMode);

    public abstract ArrayList<String> getAnatomicalAnnotationList();

    public abstract ArrayList<String> getCharacteristicAnnotationList();

    public abstract ArrayList<String> getDiseaseAnnotationList();

    public abstract LinkedList<HyperLink> getAnatomicalAnnotations();

    public abstract LinkedList<HyperLink> getCharacteristicAnnotations();

    public abstract LinkedList<HyperLink> getDiseaseAnnotations();

}
