/*
 * Soft-light blends two channel values, halving a first; multiply255 gives a rounded a*b/255.
 */
package ai.filter;

public class SimpleSoftLightFilter
  extends BlendFilter
{
  @Override
  public int combine( int a, int b )
  {
    return (int) (b < 128 ? (2 * (a >> 1) * (b / 255.0)) : (255.0f - 2 * (255 - (a >> 1)) * (255 - b) / 255.0f));
  }

  static int multiply255( int a, int b )
  {
    int t = a * b + 0x80;
    return ((t >> 8) + t) >> 8;
  }

}
