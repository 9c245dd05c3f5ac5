/**
 * Runs one loading task on its own thread and reports back through result and progress. Task 0
 * loads options, packs, session data, fonts, sprites and the loader. Every task then starts its
 * scene, keeping any scene result other than -1, finishes loading, resumes the session unless it
 * is task 3, and sets progress to 100. Any throwable leaves result at -1.
 */
final class InitTask
  extends Thread
{
  protected int taskId;
  protected int arg;
  protected int result;
  protected int progress = 0;
  
  protected InitTask(int taskId, int arg)
  {
    this.taskId = taskId;
    this.arg = arg;
    result = -1;
  }
  
  public final void run()
  {
    try
    {
      int i = 0;
      switch (taskId)
      {
      case 0: 
        HG.loadOptions();
        Display.init();
        Display.loadPack("/gt");
        Display.loadPack("/c");
        Display.loadPack("/f");
        HG.resourcesLoaded = true;
        Session.init();
        Session.load();
        
        Display.loadFonts();
        Display.loadSprites();
        Loader.load();
        break;
      }
      if ((i = GameScreen.startScene(taskId)) != -1) {
        result = i;
      }
      Display.finishLoading();
      if (taskId != 3) {
        Session.resume();
      }
      progress = 100;
      
      HG.onLoaded();
      
      System.gc();
      
      // Restarting the tick clock keeps time spent loading out of the next measured interval.
      HG.instance.lastTick = System.currentTimeMillis();
    }
    catch (Throwable e)
    {
      result = -1;
      
      e.getMessage();
    }
  }
}
