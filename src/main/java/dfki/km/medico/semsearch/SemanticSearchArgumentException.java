package dfki.km.medico.semsearch;

/**
 * <p/>
 * <p/>
 * Thrown when illegal arguments are passed to the semantic search.
 */
public class SemanticSearchArgumentException extends IllegalArgumentException {

  /**
   * Null unless set through the two-argument constructor or the setter. The array is stored as
   * given, so later changes by the caller show through.
   */
  private String[] illegalArguments;

  public SemanticSearchArgumentException() {
    super();
  }

  /**
   * @param message
   */
  public SemanticSearchArgumentException(String message) {
    super(message);
  }

  /**
   * @param message
   * @param illegalArguments
   */
  public SemanticSearchArgumentException(String message,
                                         String[] illegalArguments) {
    super(message);
    this.illegalArguments = illegalArguments;
  }

  /**
   * @param cause
   */
  public SemanticSearchArgumentException(Throwable cause) {
    super(cause);
  }

  /**
   * @param message
   * @param cause
   */
  public SemanticSearchArgumentException(String message, Throwable cause) {
    super(message, cause);
  }

  /**
   * @return the illegalArguments
   */
  public String[] getIllegalArguments() {
    return illegalArguments;
  }

  /**
   * @param illegalArguments the illegalArguments to set
   */
  public void setIllegalArguments(String[] illegalArguments) {
    this.illegalArguments = illegalArguments;
  }

}
