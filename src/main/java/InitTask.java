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
        Settings.load();
        Sprites.init();
        Gfx.loadPack("/gt");
        Gfx.loadPack("/c");
        Gfx.loadPack("/f");
        HG.resourcesLoaded = true;
        Audio.init();
        Audio.load();
        
        Fonts.load();
        Sprites.load();
        Levels.load();
        break;
      }
      if ((i = Stage.startScene(taskId)) != -1) {
        result = i;
      }
      Gfx.finishLoading();
      if (taskId != 3) {
        Audio.resume();
      }
      progress = 100;
      
      HG.onLoaded();
      
      System.gc();
      
      HG.instance.lastTick = System.currentTimeMillis();
    }
    catch (Throwable e)
    {
      result = -1;
      
      e.getMessage();
    }
  }
}
