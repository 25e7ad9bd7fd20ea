package app.error;

/**
 * 解析規則造成的錯誤。
 */
public class ParseException extends RuntimeException {
  /**
   * Fixed for serialization. This is unchecked, so callers need not declare it.
   */
  private static final long serialVersionUID = -4738336175050337570L;

  /**
   * Initializes a new instance of the ParseException class.
   *
   * @param message The message.
   */
  public ParseException(String message) {
    super(message);
  }

  /**
   * Initializes a new instance of the ParseException class.
   *
   * @param cause the cause
   */
  public ParseException(Throwable cause) {
    super(cause);
  }

  /**
   * Initializes a new instance of the ParseException class.
   *
   * @param message The message.
   * @param cause   the cause
   */
  public ParseException(String message, Throwable cause) {
    super(message, cause);
  }
}
