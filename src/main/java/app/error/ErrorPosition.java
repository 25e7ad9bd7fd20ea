package app.error;

import text.CharClass;

/**
 * 解析驗證錯誤時所指出的錯誤位置資訊。
 */
public final class ErrorPosition {
  /**
   * The source name.
   */
  private String sourceName;

  /**
   * The index.
   */
  private int index;

  /**
   * The line.
   */
  private int line;

  /**
   * Zero-based column; toString() shows it plus one, as it does for line.
   */
  private int position;
  private String source;
  private int offset;

  /**
   * Initializes a new instance of the ErrorPosition class.
   *
   * @param sourceName name of the source
   * @param index      The index.
   * @param line       The line.
   * @param position   The column.
   * @param source     the source text.
   * @param offset     the char index of the error
   */
  public ErrorPosition(String sourceName, int index, int line, int position, String source, int offset) {
    this.sourceName = sourceName;
    this.index = index;
    this.line = line;
    this.position = position;
    this.source = source;
    this.offset = offset;
  }

  private boolean isBoundaryChar(char ch) {
    return CharClass.BOUNDARY.contains(ch);
  }

  /**
   * Gets the column.
   */
  public int getColumn() {
    return position;
  }

  /**
   * Gets the line.
   */
  public int getLine() {
    return line;
  }

  /**
   * Gets the source name.
   *
   * @return the source name.
   */
  public String getSourceName() {
    return sourceName;
  }

  /**
   * Gets a text snippet showing statement around the error.
   *
   * @return the error snippet
   */
  public String getSnippet() {
    // Example: maxchars 75 gives 75 / 2 - 1 = 36, so up to 36 chars are shown on each side of
    // offset.
    return buildSnippet(4, 75);
  }

  /**
   * Builds a text snippet showing statement around the error.
   * The snippet is pointing to the error position and it has a specified number of preceding
   * spaces.
   *
   * @param indentspaces the indent spaces
   * @param maxchars     the maximum characters allowed
   * @return snippet
   */
  public String buildSnippet(int indentspaces, int maxchars) {
    // Without source text there is no snippet; toString() then leaves it out.
    if (source == null) {
      return null;
    }
    String prefix = "";
    String suffix = "";
    int start = offset, finish = offset;
    // The division is done in int before widening, so an odd maxchars rounds down.
    float maxHalf = maxchars / 2 - 1;
    // search start
    while (start > 0) {
      char prev = source.charAt(start - 1);
      if (isBoundaryChar(prev)) {
        break;
      }
      start--;
      // Past the limit, start moves 5 chars forward to make room for the 5-char " ... " prefix.
      if (offset - start > maxHalf) {
        start += 5;
        prefix = " ... ";
        break;
      }
    }
    // search end
    while (finish < source.length()) {
      char next = source.charAt(finish);
      if (isBoundaryChar(next)) {
        break;
      }
      finish++;
      if (finish - offset > maxHalf) {
        finish -= 5;
        suffix = " ... ";
        break;
      }
    }
    String snippet = source.substring(start, finish);
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < indentspaces; i++) {
      sb.append(" ");
    }
    sb.append(prefix);
    sb.append(snippet);
    sb.append(suffix);
    sb.append("\n");
    // Puts the caret under the char at offset. Example: indent 4, start 10, offset 15, no prefix
    // gives 9 spaces.
    for (int i = 0; i < (offset + indentspaces - start + prefix.length()); i++) {
      sb.append(" ");
    }
    sb.append("^");
    return sb.toString();
  }

  @Override
  public String toString() {
    String snippet = getSnippet();
    StringBuilder sb = new StringBuilder(" in \"");
    sb.append(sourceName);
    sb.append("\", line ");
    sb.append(line + 1);
    sb.append(", column ");
    sb.append(position + 1);
    if (snippet != null) {
      sb.append(":\n");
      sb.append(snippet);
    }
    return sb.toString();
  }
}
