/**
 * Holds a text block's width, height and lines as given.
 */
public final class TextBlock
{
  public short width;
  public short height;
  public String[] lines;
  
  public TextBlock(short width, short height, String[] text)
  {
    this.width = width;
    this.height = height;
    lines = text;
  }
}
