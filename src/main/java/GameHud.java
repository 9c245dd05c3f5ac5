import javax.microedition.lcdui.Graphics;

public final class GameHud
{
  private static int margin;
  private static int panelY;
  private static int topY;
  private static int bottomY;
  private static int rightX;
  private static int hudY;
  private static int hudX;
  public static int listTop;
  private static int listBottom;
  public static int arrowLeftX;
  public static int arrowRightX;
  public static int[] slotYs;
  public static int[] slotXs;
  
  public static void initLayout()
  {
    margin = 3;
    topY = 3 * Gfx.fontHeight(1);
    bottomY = Gfx.screenHeight - (Gfx.imageHeight(28) + 2 * margin + Gfx.imageHeight(2));
    panelY = topY;
    hudY = Gfx.imageHeight(28) + margin;
    hudX = margin;
    rightX = Gfx.screenWidth - 2 * margin;
    slotYs = new int[GameState.slotCount];
    slotXs = new int[GameState.slotCount];
    int slotWidth = Gfx.imageWidth(34);
    int num2 = GameState.slotCount * slotWidth;
    int y = (Gfx.screenWidth - num2) / (GameState.slotCount + 1);
    int spacing = y;
    Scenery.layout();
    listBottom = Math.min(listTop + 48, Gfx.screenHeight - 3);
    arrowLeftX = Gfx.screenWidth / 2 - 18;
    arrowRightX = Gfx.screenWidth / 2 + 18;
    for (int i = 0; i < GameState.slotCount; i++)
    {
      slotYs[i] = y;
      y += slotWidth + spacing;
    }
  }
  
  public static void showText(String text)
  {
    Stage.textBox = new TextBox(rightX - 12, panelY - 12, 0);
    Stage.textBox.setStyle(0);
    Stage.textBox.lineWidth = rightX - 18 + (Gfx.imageWidth(298) << 1) / 2 - 2;
    int[] blueAttr = new int[7];
    int[] redAttr = new int[7];
    blueAttr[0] = 17;
    blueAttr[2] = Gfx.fontHeight(1);
    blueAttr[3] = 1;
    blueAttr[4] = 0;
    blueAttr[5] = Gfx.fontColor(27);
    blueAttr[6] = 0;
    redAttr[0] = 17;
    redAttr[2] = Gfx.fontHeight(1);
    redAttr[3] = 2;
    redAttr[4] = 0;
    redAttr[5] = Gfx.fontColor(27);
    redAttr[6] = 0;
    Stage.textBox.setText(text, redAttr);
    // panel height follows the text, kept between the minimum and the available space
    panelY = topY;
    if (Stage.textBox.textHeight > panelY) {
      panelY = Stage.textBox.textHeight;
    }
    if (panelY > bottomY) {
      panelY = bottomY;
    }
    Stage.textBox.visibleHeight = panelY;
  }
  
  public static void drawHud(Graphics g)
  {
    Gfx.clearScreen(g, 2972989);
    if (GameState.mode == 1) {
      Scenery.paint(g);
    }
    for (int i = 0; i < GameState.slotCount; i++)
    {
      Gfx.drawFrame(g, slotYs[i], slotXs[i], i + 34, 0, 20);
      int xPosition = slotYs[i] + 7;
      int yPosition = slotXs[i] + 9;
      int frameCount = Items.levelOf(Items.data[GameState.slotItems[i]][22]);
      
      int levelImage = -1;
      int iconImage = -1;
      switch (Items.typeOf(Items.data[GameState.slotItems[i]][22]))
      {
      case 0: 
        levelImage = 216;
        iconImage = 220;
        break;
      case 1: 
        levelImage = 217;
        iconImage = 221;
        yPosition -= 2;
        break;
      default: 
        break;
      }
      Gfx.drawFrame(g, xPosition, yPosition, iconImage, 0, 3);
      if (--frameCount >= 0) {
        Gfx.drawFrame(g, xPosition, yPosition - 1, levelImage, frameCount, 3);
      }
    }
    if ((GameState.textVisible) && (!GameState.textBlocked))
    {
      Gfx.drawPanel(g, hudX, hudY, rightX, panelY + 12, 298, 16316141, true);
      if (Stage.textBox != null) {
        Stage.textBox.paint(g, hudX + 6, hudY + 6);
      }
    }
    if ((!GameState.inputLocked) && (GameState.arrowsEnabled) && (!GameState.textVisible))
    {
      int pulse = 0;
      pulse += GameState.frameCounter / 2 % 5;
      
      Gfx.drawFrame(g, arrowLeftX - pulse, (listTop + listBottom) / 2, 33, 1, 10);
      Gfx.drawFrame(g, arrowRightX + pulse, (listTop + listBottom) / 2, 33, 2, 6);
      Gfx.drawFrame(g, (arrowLeftX + arrowRightX) / 2, listTop - pulse, 33, 0, 33);
    }
    int px = 0;
    int py = 0;
    
    // wave counter on the left of the top strip
    Gfx.drawStrip(g, px, py, Gfx.screenWidth, 28);
    Gfx.drawNumber(g, px + 3, py + 9, Math.min(GameState.waveIndex + 1, GameState.waveCount), 6, 62);
    px += 3 + Gfx.imageWidth(62);
    Gfx.drawFrame(g, px, py + 9, 65, 8, 6);
    px += Gfx.imageWidth(65);
    Gfx.drawNumber(g, px, py + 9, GameState.waveCount, 6, 62);
    
    // score on the right, with a minus sign when negative
    px = Gfx.screenWidth - 3;
    Gfx.drawNumber(g, px, py + 9, Math.abs(GameState.score), 10, 62);
    int pointLength = GameRenderer.digitCount(Math.abs(GameState.score));
    px -= pointLength * Gfx.imageWidth(62) + 1;
    if (GameState.score < 0)
    {
      Gfx.drawFrame(g, px, py + 9, 65, 5, 10);
      px -= Gfx.imageWidth(65);
    }
    Gfx.drawFrame(g, px, py + 9, 30, 0, 10);
    
    // power bar
    int BORDER = 3;
    int bx = Gfx.screenWidth / 4 + Gfx.imageWidth(30) - 2 * BORDER;
    int bw = Gfx.screenWidth / 2 - margin - Gfx.imageWidth(30);
    int wInit = bw - 2 * BORDER;
    int hInit = Gfx.imageHeight(31) - 2 * BORDER;
    int by = py + 9 - Gfx.imageHeight(31) / 2;
    int yInit = by + BORDER;
    int xInit = bx + BORDER;
    
    Gfx.drawStrip(g, bx, by, bw, 31);
    Gfx.drawFrame(g, bx - margin / 2, py + 9, 30, 1, 10);
    g.setClip(xInit, yInit, GameState.powerLimit * wInit / GameState.powerMax, hInit);
    
    int red = Math.max(GameState.overheat, 0);
    int green = 100 - red;
    g.setColor(red * 255 / 100, (0 + green * 192) / 100, 0);
    g.fillRect(xInit, yInit, wInit * GameState.power / GameState.powerMax, hInit);
    int xTemp = wInit * GameState.power / GameState.powerMax;
    byte MAX = 8;
    // fading tail after the filled part
    for (int i = 0; i < MAX; i++)
    {
      g.setColor((red * 255 + green * (24 * i + 64)) / 100, (0 + green * (192 - 24 * i)) / 100, 0);
      
      g.fillRect(xInit + xTemp, yInit, 3, hInit);
      xTemp += 3;
      if (xTemp > wInit) {
        break;
      }
    }
    if (xTemp < wInit)
    {
      g.setColor(255, red * 63 / 100, red * 63 / 100);
      
      g.fillRect(xInit + xTemp, yInit, wInit - xTemp, wInit);
    }
    Gfx.resetClip(g);
    g.setColor(0, 0, 0);
    
    g.drawLine(xInit + GameState.powerLimit * wInit / GameState.powerMax, yInit, xInit + GameState.powerLimit * wInit / GameState.powerMax, yInit + hInit - 1);
    px = Gfx.screenWidth / 4 + Gfx.imageWidth(30) - 2 * BORDER;
    Gfx.drawFrame(g, px + GameState.power * bw / GameState.powerMax, py + 9, 32, 0, 3);
  }
  
  public static void drawCounter(Graphics g, int xPosition, int yPosition, int count, int itemId)
  {
    int offset = 0;
    Gfx.drawFrame(g, xPosition, yPosition, itemId + 37, 0, 3);
    if (count >= 10)
    {
      Gfx.drawFrame(g, xPosition + -Gfx.imageWidth(63) / 2, yPosition - 1, 63, count / 10, 3);
      
      offset = Gfx.imageWidth(63) / 2;
    }
    Gfx.drawFrame(g, xPosition + offset, yPosition - 1, 63, count % 10, 3);
  }
  
  public static void drawScore(Graphics g, int centerX, int y, int count)
  {
    int startX = centerX - (2 * Gfx.imageWidth(62) + Gfx.imageWidth(65)) / 2;
    
    Gfx.drawFrame(g, startX, y - 1, 62, 0, 3);
    
    startX += Gfx.imageWidth(62);
    Gfx.drawFrame(g, startX + (Gfx.imageWidth(65) - Gfx.imageWidth(62)) / 2, y - 1, 65, 7, 3);
    
    startX += Gfx.imageWidth(65);
    Gfx.drawFrame(g, startX, y - 1, 62, count / 10, 3);
    
    Gfx.drawFrame(g, startX + Gfx.imageWidth(62), y - 1, 62, count % 10, 3);
  }
}
