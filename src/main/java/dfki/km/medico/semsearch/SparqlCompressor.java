package dfki.km.medico.semsearch;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * <p/>
 * <p/>
 * Compresses a SPARQL query by constructing prefix expressions for long
 * namespaces. The prefixes are retrieved from a Properties file.
 */
public class SparqlCompressor {

  /**
   * One shared instance. The first getInstance call fixes the config file, and a later call with a
   * different path still returns the existing instance.
   */
  private static SparqlCompressor instance = null;

  private static final String defaultConfigFilePath = "src/main/resources/config/sparql-compressor.properties";

  private Properties nsAbbreviations = new Properties();

  private int minLength;

  private static final Logger logger = Logger
      .getLogger(SparqlCompressor.class.getCanonicalName());

  /**
   * Return a SparqlCompressor instance using the default config file.
   *
   * @return
   */
  public static SparqlCompressor getInstance() {
    if (instance == null) {
      instance = new SparqlCompressor(defaultConfigFilePath);
    }
    return instance;
  }

  /**
   * Return a SparqlCompressor instance using the supplied config file.
   *
   * @param configFilePath
   * @return
   */
  public static SparqlCompressor getInstance(String configFilePath) {
    if (instance == null) {
      instance = new SparqlCompressor(configFilePath);
    }
    return instance;
  }

  /**
   * Loads the properties file with the specified name and
   * reads the namespaces from the file.
   *
   * @param configFilePath
   */
  protected SparqlCompressor(String configFilePath) {
    // A missing or unreadable file only logs a warning. The instance then has no namespaces, adds
    // no PREFIX lines and copies tokens through unchanged.
    try {
      nsAbbreviations.load(new FileReader(configFilePath));
    } catch (FileNotFoundException e) {
      logger.warn("SparqlCompresser not available because config file "
                  + "coult not be loaded from '" + configFilePath + "'");
    } catch (IOException e) {
      logger.warn("SparqlCompresser not available because config file "
                  + "coult not be loaded from '" + configFilePath + "'");
    }

    int min = Integer.MAX_VALUE;
    for (Object value : nsAbbreviations.values()) {
      if (value.toString().length() < min) {
        min = value.toString().length();
      }
    }
    minLength = min;
  }

  /**
   * Compresses a SPARQL query by constructing prefix expressions for long
   * namespaces.
   *
   * @param query
   * @return
   */
  public String compress(String query) {
    StringBuffer prefix = new StringBuffer();
    StringBuffer result = new StringBuffer();
    // A PREFIX line is declared for every namespace that occurs anywhere in the query, even where
    // no token ends up rewritten.
    for (Object key : nsAbbreviations.keySet()) {
      if (query.contains(nsAbbreviations.getProperty(key.toString()))) {
        prefix.append("PREFIX ");
        prefix.append(key.toString());
        prefix.append(":<");
        prefix.append(nsAbbreviations.getProperty(key.toString()));
        prefix.append(">\n");
      }
    }
    // Tokens are split on single spaces only, so a namespace is rewritten only where its bracketed
    // URI lies inside a space-delimited token. Every output token gets a trailing space.
    String[] queryTokens = query.split(" ");
    for (String currentToken : queryTokens) {
      // A token shorter than the shortest namespace plus three cannot hold "<", a namespace, at
      // least one local character and ">", so it is copied as is.
      if (currentToken.length() < minLength + 3) {
        result.append(currentToken);
        result.append(" ");
      } else {
        boolean isReplaced = false;
        // Only the first matching namespace in property order, and only its first occurrence in
        // the token, is replaced. For example, key k for namespace N turns "<Nfoo>." into
        // "k:foo.".
        for (Object key : nsAbbreviations.keySet()) {
          if (!isReplaced) {
            int start = currentToken.indexOf("<"
                + nsAbbreviations.getProperty(key.toString()));
            int end = currentToken.indexOf(">", start);
            if (start >= 0 && end >= 0) {
              result.append(currentToken.substring(0, start));
              result.append(key.toString());
              result.append(":");
              result
                  .append(currentToken.subSequence(start + nsAbbreviations.getProperty(
                      key.toString()).length() + 1, end));
              result.append(currentToken.substring(end + 1));
              result.append(" ");
              isReplaced = true;
            }
          }
        }
        if (!isReplaced) {
          result.append(currentToken);
          result.append(" ");
        }
      }
    }
    return prefix.toString() + result.toString();
  }

}
