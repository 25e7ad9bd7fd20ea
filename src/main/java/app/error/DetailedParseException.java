package app.error;

/**
 * 解析驗證錯誤時所丟的異常訊息。
 */
public class DetailedParseException extends ParseException {
  /**
   * Fixed so that serialized instances stay readable; changing it breaks deserialization of older
   * data.
   */
  private static final long serialVersionUID = -9119388488683035101L;
  private String header;
  private String message;
  private String footer;
  private ErrorPosition startPosition;
  private ErrorPosition endPosition;

  /**
   * Initializes a new instance of the DetailedParseException class.
   *
   * @param header        The header.
   * @param startPosition The start position.
   * @param message       The message.
   * @param endPosition   The end position.
   */
  protected DetailedParseException(String header, ErrorPosition startPosition, String message,
                                   ErrorPosition endPosition) {
    // The shorter constructors all delegate to the six-argument one, passing null for the footer
    // and/or cause.
    this(header, startPosition, message, endPosition, null, null);
  }

  /**
   * Initializes a new instance of the DetailedParseException class.
   *
   * @param header        The header.
   * @param startPosition The start position.
   * @param message       The message.
   * @param endPosition   The end position.
   * @param cause         The inner exception.
   */
  protected DetailedParseException(String header, ErrorPosition startPosition, String message,
                                   ErrorPosition endPosition, Throwable cause) {
    this(header, startPosition, message, endPosition, null, cause);
  }

  /**
   * Initializes a new instance of the DetailedParseException class.
   *
   * @param header        The header.
   * @param startPosition The start position.
   * @param message       The message.
   * @param endPosition   The end position.
   * @param footer        The footer.
   */
  protected DetailedParseException(String header, ErrorPosition startPosition, String message,
                                   ErrorPosition endPosition, String footer) {
    this(header, startPosition, message, endPosition, footer, null);
  }

  /**
   * Initializes a new instance of the DetailedParseException class.
   *
   * @param header        The header.
   * @param startPosition The start position.
   * @param message       The message.
   * @param endPosition   The end position.
   * @param footer        The footer.
   * @param cause         The inner exception.
   */
  protected DetailedParseException(String header, ErrorPosition startPosition, String message,
                                   ErrorPosition endPosition, String footer, Throwable cause) {
    // The base message is "header; message", and a null part appears as "null" in it.
    super(header + "; " + message, cause);
    this.header = header;
    this.startPosition = startPosition;
    this.message = message;
    this.endPosition = endPosition;
    this.footer = footer;
  }

  /**
   * Returns a string that represents the current object.
   *
   * @return String representation of current object
   */
  @Override
  public String toString() {
    // Parts are printed in a fixed order (header, start position, message, end position, footer),
    // each on its own line and only when non-null.
    StringBuilder sb = new StringBuilder();
    if (header != null) {
      sb.append(header);
      sb.append("\n");
    }
    if (startPosition != null) {
      if (message == null
          || endPosition == null
          || startPosition.getSourceName().equals(endPosition.getSourceName())
          || (startPosition.getLine() != endPosition.getLine())
          || (startPosition.getColumn() != endPosition.getColumn())) {
        sb.append(startPosition.toString());
        sb.append("\n");
      }
    }
    if (message != null) {
      sb.append(message);
      sb.append("\n");
    }
    // endPosition is printed whenever it is present, whatever the condition above decided for
    // startPosition.
    if (endPosition != null) {
      sb.append(endPosition.toString());
      sb.append("\n");
    }
    if (footer != null) {
      sb.append(footer);
      sb.append("\n");
    }
    return sb.toString();
  }
}
