/*
 * Holds the organic-traffic status enum, whose toString keeps the default constant name.
 */
package app.attribution;

public class AttributionTypes {
  public enum OrganicStatus {
    /** 初始狀態 */
    UNKNOWN,
    /** 自然流量 */
    ORGANIC,
    /** 非自然流量 */
    NON_ORGANIC;

    @Override
    public String toString() {
      return super.toString();
    }
  }
}
