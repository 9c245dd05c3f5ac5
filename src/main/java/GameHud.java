/*
 * Draws the in-game heads-up display onto a MIDP Graphics context, using static layout values and
 * GameState fields. initLayout must run first, because it fixes the margins, panel bounds, slot
 * positions and arrow positions that showText and drawHud read. showText builds a scrolling text
 * panel in GameScreen.hudSprite and sizes it to its text. drawHud paints the background, the
 * roulette in state 1, each player slot with its icon and level badge, the text panel, the
 * selection arrows, the round counter, the score and the power bar. drawCounter and drawScore draw
 * small digit displays.
 */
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
  /**
   * Top of the list area; this class reads it but does not assign it, and listBottom is derived
   * from it.
   */
  public static int listTop;
  private static int listBottom;
  public static int arrowLeftX;
  public static int arrowRightX;
  /**
   * Per-player slot origins, allocated by initLayout with GameState.playerCount entries.
   */
  public static int[] slotLeft;
  public static int[] slotTop;
  
  public static void initLayout()
  {
    margin = 3;
    // The text panel is at least three font lines tall, and its limit bottomY leaves room for
    // images 28 and 2 plus two margins.
    topY = 3 * Display.getFontHeight(1);
    bottomY = Display.height - (Display.getImageHeight(28) + 2 * margin + Display.getImageHeight(2));
    panelY = topY;
    hudY = Display.getImageHeight(28) + margin;
    hudX = margin;
    rightX = Display.width - 2 * margin;
    slotLeft = new int[GameState.playerCount];
    slotTop = new int[GameState.playerCount];
    int slotWidth = Display.getImageWidth(34);
    int num2 = GameState.playerCount * slotWidth;
    // Spreads the slots evenly by splitting the free width into playerCount + 1 equal gaps; for
    // example, width 240 with two slots 60 wide gives gaps of 40 and slots at x 40 and 140.
    int y = (Display.width - num2) / (GameState.playerCount + 1);
    int spacing = y;
    Roulette.layoutBoard();
    // This runs after Roulette.layoutBoard(), so it uses whatever listTop holds at that point; the
    // list is at most 48 pixels tall and ends at least 3 pixels above the screen bottom.
    listBottom = Math.min(listTop + 48, Display.height - 3);
    arrowLeftX = Display.width / 2 - 18;
    arrowRightX = Display.width / 2 + 18;
    for (int i = 0; i < GameState.playerCount; i++)
    {
      slotLeft[i] = y;
      y += slotWidth + spacing;
    }
  }
  
  public static void showText(String text)
  {
    // Each call replaces the previous panel object.
    GameScreen.hudSprite = new ScrollPanel(rightX - 12, panelY - 12, 0);
    GameScreen.hudSprite.setScrollDelay(0);
    GameScreen.hudSprite.scrollBarX = rightX - 18 + (Display.getImageWidth(298) << 1) / 2 - 2;
    int[] redAttr = new int[7];
    redAttr[0] = 17;
    redAttr[2] = Display.getFontHeight(1);
    redAttr[3] = 2;
    redAttr[4] = 0;
    redAttr[5] = Display.getColor(27);
    redAttr[6] = 0;
    GameScreen.hudSprite.addText(text, redAttr);
    // panel height follows the text, kept between the minimum and the available space
    panelY = topY;
    // With a font 10 high, topY is 30: text 80 tall gives a height of 80, while text 250 tall
    // against a bottomY of 200 gives 200.
    if (GameScreen.hudSprite.contentHeight > panelY) {
      panelY = GameScreen.hudSprite.contentHeight;
    }
    if (panelY > bottomY) {
      panelY = bottomY;
    }
    GameScreen.hudSprite.height = panelY;
  }
  
  public static void drawHud(Graphics g)
  {
    Display.fill(g, 2972989);
    if (GameState.state == 1) {
      Roulette.paint(g);
    }
    for (int i = 0; i < GameState.playerCount; i++)
    {
      Display.drawSprite(g, slotLeft[i], slotTop[i], i + 34, 0, 20);
      int xPosition = slotLeft[i] + 7;
      int yPosition = slotTop[i] + 9;
      // The class level of the slot's item is decremented below to get a badge frame, so level 0
      // draws no badge.
      int frameCount = ItemTable.getClassLevel(ItemTable.units[GameState.slotItems[i]][22]);
      
      int levelImage = -1;
      int iconImage = -1;
      // Groups 0 and 1 choose their icon and badge images, and group 1 sits 2 pixels higher; any
      // other group keeps -1 for both.
      switch (ItemTable.getGroup(ItemTable.units[GameState.slotItems[i]][22]))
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
      Display.drawSprite(g, xPosition, yPosition, iconImage, 0, 3);
      if (--frameCount >= 0) {
        Display.drawSprite(g, xPosition, yPosition - 1, levelImage, frameCount, 3);
      }
    }
    // The panel box is 12 pixels taller than the text height, framing the 6-pixel inset the panel
    // is painted at.
    if ((GameState.textShown) && (!GameState.textBlocked))
    {
      Display.drawBox(g, hudX, hudY, rightX, panelY + 12, 298, 16316141, true);
      if (GameScreen.hudSprite != null) {
        GameScreen.hudSprite.paint(g, hudX + 6, hudY + 6);
      }
    }
    if ((!GameState.inputLocked) && (GameState.resultReady) && (!GameState.textShown))
    {
      int pulse = 0;
      // The pulse cycles from 0 to 4 every ten frames, pushing the side arrows outward and the top
      // arrow upward.
      pulse += GameScreen.frameCounter / 2 % 5;
      
      Display.drawSprite(g, arrowLeftX - pulse, (listTop + listBottom) / 2, 33, 1, 10);
      Display.drawSprite(g, arrowRightX + pulse, (listTop + listBottom) / 2, 33, 2, 6);
      Display.drawSprite(g, (arrowLeftX + arrowRightX) / 2, listTop - pulse, 33, 0, 33);
    }
    int px = 0;
    int py = 0;
    
    // wave counter on the left of the top strip
    Display.drawBar(g, px, py, Display.width, 28);
    // Shows the current round as roundCount + 1, capped at roundLimit, followed by a separator
    // frame and the limit.
    Display.drawNumber(g, px + 3, py + 9, Math.min(GameState.roundCount + 1, GameState.roundLimit), 6, 62);
    px += 3 + Display.getImageWidth(62);
    Display.drawSprite(g, px, py + 9, 65, 8, 6);
    px += Display.getImageWidth(65);
    Display.drawNumber(g, px, py + 9, GameState.roundLimit, 6, 62);
    
    // score on the right, with a minus sign when negative
    px = Display.width - 3;
    // The number is anchored at the right edge; px then steps left by the digit width plus one so
    // the minus sign and score icon sit before it, e.g. score -120 with digits 8 wide moves px
    // back 25.
    Display.drawNumber(g, px, py + 9, Math.abs(GameState.score), 10, 62);
    int pointLength = GameRenderer.digitCount(Math.abs(GameState.score));
    px -= pointLength * Display.getImageWidth(62) + 1;
    if (GameState.score < 0)
    {
      Display.drawSprite(g, px, py + 9, 65, 5, 10);
      px -= Display.getImageWidth(65);
    }
    Display.drawSprite(g, px, py + 9, 30, 0, 10);
    
    // power bar
    int BORDER = 3;
    int bx = Display.width / 4 + Display.getImageWidth(30) - 2 * BORDER;
    int bw = Display.width / 2 - margin - Display.getImageWidth(30);
    int wInit = bw - 2 * BORDER;
    int hInit = Display.getImageHeight(31) - 2 * BORDER;
    int by = py + 9 - Display.getImageHeight(31) / 2;
    int yInit = by + BORDER;
    int xInit = bx + BORDER;
    
    Display.drawBar(g, bx, by, bw, 31);
    Display.drawSprite(g, bx - margin / 2, py + 9, 30, 1, 10);
    // Clipping to the powerLimit share of the inner width keeps the fill and its tail from drawing
    // past that cap.
    g.setClip(xInit, yInit, GameState.powerLimit * wInit / GameState.powerMax, hInit);
    
    // The colour shifts from green to red as overheat rises as a percentage, with negatives
    // clamped to 0; overheat 25 gives red 63 and green 144.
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
    Display.resetClip(g);
    g.setColor(0, 0, 0);
    
    // A dark line marks the powerLimit cap inside the bar.
    g.drawLine(xInit + GameState.powerLimit * wInit / GameState.powerMax, yInit, xInit + GameState.powerLimit * wInit / GameState.powerMax, yInit + hInit - 1);
    px = Display.width / 4 + Display.getImageWidth(30) - 2 * BORDER;
    // The marker sits at the power fraction of the full bar width bw, measured from the bar's left
    // edge.
    Display.drawSprite(g, px + GameState.power * bw / GameState.powerMax, py + 9, 32, 0, 3);
  }
  
  /**
   * Draws the item icon (image itemId + 37) with its count. A two-digit count splits into tens and
   * units drawn half a digit width either side of the centre, and a single digit is centred.
   */
  public static void drawCounter(Graphics g, int xPosition, int yPosition, int count, int itemId)
  {
    int offset = 0;
    Display.drawSprite(g, xPosition, yPosition, itemId + 37, 0, 3);
    if (count >= 10)
    {
      Display.drawSprite(g, xPosition + -Display.getImageWidth(63) / 2, yPosition - 1, 63, count / 10, 3);
      
      offset = Display.getImageWidth(63) / 2;
    }
    Display.drawSprite(g, xPosition + offset, yPosition - 1, 63, count % 10, 3);
  }
  
  /**
   * Draws a 0 digit, separator frame 7 and the two digits of count, starting left of centerX by
   * half of two digit widths plus the separator width.
   */
  public static void drawScore(Graphics g, int centerX, int y, int count)
  {
    int startX = centerX - (2 * Display.getImageWidth(62) + Display.getImageWidth(65)) / 2;
    
    Display.drawSprite(g, startX, y - 1, 62, 0, 3);
    
    startX += Display.getImageWidth(62);
    Display.drawSprite(g, startX + (Display.getImageWidth(65) - Display.getImageWidth(62)) / 2, y - 1, 65, 7, 3);
    
    startX += Display.getImageWidth(65);
    Display.drawSprite(g, startX, y - 1, 62, count / 10, 3);
    
    Display.drawSprite(g, startX + Display.getImageWidth(62), y - 1, 62, count % 10, 3);
  }
}
