/*
 * Holds one link target with an optional label and an optional Wikipedia link, and renders them as
 * HTML anchors.
 */
package dfki.km.medico.semsearch;

import java.io.File;

public class HyperLink {
	private String description;
	private String url;
	private String wikipediaUrl;
	
	public HyperLink(String url) {
		this.url = url;
	}
	
	public HyperLink(String url, String description) {
		this.url = url;
		this.description = description;
	}
	
	public String getUrl() {
		return url;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setWikipediaUrl(String url) {
		this.wikipediaUrl = url;
	}
	
	public String getWikipediaUrl() {
		return wikipediaUrl;
	}
	
	/**
	 * A missing description is replaced by the URL here and stays replaced, so toString afterwards
	 * reports the URL as the description. When a Wikipedia URL is set, a second anchor showing a
	 * local external-link icon follows the first.
	 */
	public String getHTML() {
		if(description==null) {
			description = url;
		}
		if(wikipediaUrl==null)
			return "<a href=" + url + ">" + description + "</a>";
		else
			return "<a href=" + url + ">" + description + "</a> " +
					"<a href=\"" + wikipediaUrl + "\">" + 
					"<img border=\"0\" src=\"" + (new File("src/main/resources/icons/external_link.png")).toURI() + "\"></a>";
	}
	
	@Override
	public String toString() {
		if (description==null) {
			return "url=" + url + " no description";
		} else {
			return "url=" + url + " description=" + description;
		}
	}
}
