/**
 * Declares the page, selection and lifecycle calls (start, stop, reset, update) that an
 * implementing controller must supply.
 */
public abstract interface Controller
{
  public abstract void showPage(int page);
  
  public abstract void hidePage(int page);
  
  public abstract void selectItem(int index);
  
  public abstract void start();
  
  public abstract void stop();
  
  public abstract void reset();
  
  public abstract void update();
}
