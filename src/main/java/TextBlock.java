public final class TextBlock
{
  public short width;
  public short height;
  public String[] lines;
  
  public TextBlock(short width, short heigth, String[] text)
  {
    this.width = width;
    height = heigth;
    lines = text;
  }
}
