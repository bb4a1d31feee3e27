/*
 * Pairs a rank with a URI string and orders instances by ascending rank, with equal ranks
 * comparing as 0; getHTML renders the pair as a div with the rank in parentheses followed by a
 * link to the URI.
 */
package dfki.km.medico.semsearch;

public class RankedSubclass implements Comparable<RankedSubclass>{
	
	private int rank;
	
	private String uri;
	
	public RankedSubclass(int rank, String uri){
		this.rank = rank;
		this.uri = uri;
	}
	
	
	public int getRank() {
		return rank;
	}

	public String getUri() {
		return uri;
	}

	@Override
	public int compareTo(RankedSubclass other) {
		if (this.rank < other.getRank()) {
			return -1;
		} else if (this.rank > other.getRank()) {
			return 1;
		} else {
			return 0;
		}
	}
	
	public String getHTML(){
		return "<div>(" + rank + ") <a href=\"" + uri + "\">" + uri + "</a></div>\n";
	}
	
	public String toString() {
		return "[rank=" + rank + ", uri=" + uri + "]";
	}
	
}
