/*
 * Groups fixed int identifiers into five public static arrays, filled once by their static
 * initializers and read by index.
 */
package android.support.drawerlayout;

public final class R$styleable {
  public static final int[] a = new int[] { 16843173, 16843551, 2130837543 };
  public static final int[] c = new int[] { 16844082, 16844083, 16844095, 16844143, 16844144, 2130837629, 2130837637, 2130837638, 2130837639, 2130837800 };
  public static final int[] d = new int[] { 16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051 };
  public static final int[] b = new int[] { 2130837631, 2130837632, 2130837633, 2130837634, 2130837635, 2130837636 };
  public static final int[] e = new int[] { 16843173, 16844052 };
  /**
   * The private constructor keeps the class from being instantiated.
   */
  private R$styleable() {}
}
