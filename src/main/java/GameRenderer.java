/*
 * Draws the game view through a MIDP Graphics: drawMap paints the isometric board, drawHud the top
 * bar, and the other public methods the option row, message box, soft-key markers and status
 * message. A board cell (c, r) lands (c - r) * tileWidth / 2 across and (c + r) * tileHeight / 2
 * down from the camera origin. During drawMap, findActiveFrom walks OrderedList and leaves the
 * next unit in the static selected* fields. drawUnitMarker may park a seated unit in the pending*
 * arrays so the row pass draws it later at another cell. drawMap zeroes pendingCount before its
 * passes and clears any slots still in use when it ends.
 */
import javax.microedition.lcdui.Graphics;

public final class GameRenderer {

    /**
     * Size in pixels of one isometric cell. Every board-to-screen conversion uses half of each, so
     * with 24 and 12 cell (3, 1) sits (3 - 1) * 12 = 24 px right and (3 + 1) * 6 = 24 px down from
     * the camera origin.
     */
    public static int tileWidth = 24;
    public static int tileHeight = 12;

    /**
     * Cell and in-cell offsets of the unit findActiveFrom last resolved, copied from columns 1 to
     * 4 of its ItemTable.units row. drawMap's unit loop compares selectedX and selectedY with the
     * cell it is visiting.
     */
    private static int selectedX;
    private static int selectedY;
    /**
     * OrderedList id of the current entry, or -1 once no positive id remains, which ends drawMap's
     * unit loop. selectedIndex is the ItemTable.units row resolved from that id, or -1 when the
     * scan cannot map it.
     */
    private static int selectedType;
    private static int selectedOffsetX;
    private static int selectedOffsetY;
    private static int selectedIndex;
    /**
     * Scratch values for the decoration drawn over a standing object in drawMap: its x shift from
     * the object's left edge and its sprite id, which is the object's sprite number plus the
     * decoration id.
     */
    private static int labelOffsetX;
    private static int spriteIndex;

    public static int flashTimer;
    public static int flashPause;

    /**
     * Number of seated units parked in pending slots during the current drawMap call. drawMap
     * zeroes it before its passes and decrements it as each parked unit is drawn.
     */
    public static int pendingCount = 0;

    /**
     * Parallel arrays with one slot per parked unit: its unit row, the screen point it was to be
     * drawn at, and the board cell after whose contents it must be drawn. A slot counts as free
     * when pendingUnits holds 0, so unit row 0 can never be parked.
     */
    public static int[] pendingUnits;
    public static int[] pendingX;
    public static int[] pendingY;
    public static int[] pendingDestX;
    public static int[] pendingDestY;

    // Number of cells in the placement footprint.
    public static int pathLength;

    public static byte[] spriteInfo = { 0x1, 0x1, 0x1, 0x2, 0x3, 0xa, 0x15, 0x64, 0x10, 0x64, 0xd, 0x64 };

    /**
     * Walk frame ids indexed by move = (10000 - units[unit][16]) % 6 in drawUnitMarker. The value
     * 2, at index 2, makes the layers drawn with ringOffset sit one pixel lower.
     */
    private static int[] frameSequence = { 0x1, 0x0, 0x2, 0x3, 0x0, 0x4 };

    /**
     * Scans OrderedList.ids from start for the first positive id and loads it into the selected*
     * fields. Id 1 maps to unit row 0, and ids 100 to 199 map to the row stored in
     * BetTable.entries[id - 100][0]. Ids 2 to 99 set selectedType but leave selectedIndex at -1.
     * Returns the index of the entry found; when none is found it returns start unchanged and
     * selectedType stays -1.
     */
    private static int findActiveFrom(int start) {
        selectedType = -1;
        selectedIndex = -1;

        int idx = start;
        for (; start < OrderedList.count; start++) {
            if (OrderedList.ids[start] <= 0) {
                continue;
            }
            if (OrderedList.ids[start] == 1) {
                selectedIndex = 0;
            }
            if (OrderedList.ids[start] >= 100 && OrderedList.ids[start] < 200) {
                selectedIndex = BetTable.entries[OrderedList.ids[start] - 100][0];
            }
            if (OrderedList.ids[start] >= 200) {
                selectedIndex = ((short[]) null)[0];
            }
            selectedType = OrderedList.ids[start];
            idx = start;
            // Setting the loop variable to count stops the scan after the first hit, while idx
            // keeps that hit's index for the return value.
            start = OrderedList.count;
        }
        // Position and offsets are copied only when a unit row was resolved, so an unmapped id
        // leaves selectedX and selectedY at the previous unit's cell.
        if (selectedIndex >= 0) {
            selectedX = ItemTable.units[selectedIndex][1];
            selectedY = ItemTable.units[selectedIndex][2];
            selectedOffsetX = ItemTable.units[selectedIndex][3];
            selectedOffsetY = ItemTable.units[selectedIndex][4];
        }
        return idx;
    }

    /**
     * Draws one ItemTable.units row at screen point (x, y), where its layered sprites are centred
     * horizontally. Column 22 is decoded into group, classLevel, role and hair; columns 12 and 13
     * hold motion, column 21 the facing kept from the last move, and column 16 the walk counter.
     * When drawNow is false, a seated unit that is not on its seat's far corner is parked in a
     * pending slot instead, and drawMap later calls back with drawNow true.
     */
    private static void drawUnitMarker(Graphics graphics, int unit, int x, int y, boolean drawNow) {
        int modelId = 1;
        int flipH = 1;
        int seated = 0;
        int animated = 0;
        int direction = -1;
        int paletteFlags = 0;
        int yOffset = 0;
        int diamondX = 0;
        int diamondY = 0;
        int ringOffsetX = 0;
        int ringOffsetY = 0;
        int group = ItemTable.getGroup(ItemTable.units[unit][22]);
        int classLevel = ItemTable.getClassLevel(ItemTable.units[unit][22]);
        int role = ItemTable.getRole(ItemTable.units[unit][22]);
        int hair = ItemTable.getHair(ItemTable.units[unit][22]);
        int hatId = 0;
        // Only group 0 gets a hat frame, and only for roles above 3: role 5 gives hat frame 2. It
        // is used when modelId is 0.
        if (group == 0 && role > 3) {
            hatId = role - 3;
        }
        // Subtracting from 10000 keeps the remainder non-negative while column 16 is at most
        // 10000. For example, 9997 gives 3 % 6 = 3 and frame frameSequence[3] = 3.
        int move = (10000 - ItemTable.units[unit][16]) % 6;
        // Units with bit 0 of column 26 set are neither drawn nor parked.
        if ((ItemTable.units[unit][26] & 1) == 0) {
            int frameId;
            // Zero motion on both axes is the standing case: frame 0, optional seating, and a
            // facing read back from column 21 further down.
            if (ItemTable.units[unit][12] == 0 && ItemTable.units[unit][13] == 0) {
                frameId = 0;
                // A unit with column 0 from 100 to 199 and column 14 equal to 11 or 20 sits only
                // if its cell holds an object and the flag for its tile (column 25) in
                // LevelData.values[6] is 1. Sitting switches to frame 5.
                if (ItemTable.units[unit][0] >= 100 && ItemTable.units[unit][0] < 200
                        && (ItemTable.units[unit][14] == 11 || ItemTable.units[unit][14] == 20)) {
                    short tileIndex = ItemTable.units[unit][25];
                    byte levelFlag = LevelData.values[6][tileIndex];
                    if (Board.objectAt(ItemTable.units[unit][1], ItemTable.units[unit][2], false) > 0 && levelFlag == 1) {
                        frameId = 5;
                        seated = 1;
                        if (!drawNow) {
                            if (levelFlag == 1) {
                                // find a free pending slot
                                int slot;
                                // Takes the first slot whose pendingUnits entry is 0. The scan has
                                // no upper bound, so a zero entry must exist.
                                for (slot = 0; pendingUnits[slot] > 0; slot++) {
                                }
                                // Far corner of the seat: the base cell, or that of the tile named
                                // in values[8] when that is not negative, plus the footprint size
                                // minus one, with width and depth swapped when bit 0 of values[5]
                                // is set. Base (4, 6) with a 1 by 2 footprint, not rotated, gives
                                // corner (4, 7).
                                int rotated = LevelData.values[5][tileIndex] & 1;
                                byte baseX = LevelData.values[1][tileIndex];
                                byte baseY = LevelData.values[2][tileIndex];
                                byte overrideTile;
                                if ((overrideTile = LevelData.values[8][tileIndex]) >= 0) {
                                    baseX = LevelData.values[1][overrideTile];
                                    baseY = LevelData.values[2][overrideTile];
                                }
                                int tileX;
                                int tileY;
                                if (rotated == 0) {
                                    tileX = baseX + (SpriteTable.defs[LevelData.values[0][tileIndex]][0] - 1);
                                    tileY = baseY + (SpriteTable.defs[LevelData.values[0][tileIndex]][1] - 1);
                                } else {
                                    tileX = baseX + (SpriteTable.defs[LevelData.values[0][tileIndex]][1] - 1);
                                    tileY = baseY + (SpriteTable.defs[LevelData.values[0][tileIndex]][0] - 1);
                                }
                                // A unit off the far corner is parked with the next cell along the
                                // seat as its destination (y + 1, or x + 1 when rotated), so
                                // drawMap paints it after that cell's object. A unit already on
                                // the far corner is drawn at once.
                                if (tileX != ItemTable.units[unit][1] || tileY != ItemTable.units[unit][2]) {
                                    // defer drawing until the far corner of the seat is drawn
                                    pendingUnits[slot] = unit;
                                    pendingX[slot] = x;
                                    pendingY[slot] = y;
                                    if (rotated == 0) {
                                        pendingDestX[slot] = ItemTable.units[unit][1];
                                        pendingDestY[slot] = ItemTable.units[unit][2] + 1;
                                    } else {
                                        pendingDestX[slot] = ItemTable.units[unit][1] + 1;
                                        pendingDestY[slot] = ItemTable.units[unit][2];
                                    }
                                    pendingCount++;
                                } else {
                                    drawNow = true;
                                }
                            } else {
                                drawNow = true;
                            }
                        }
                    }
                }
                // Column 0 of 200 or more, standing with column 14 equal to 11, selects the
                // animated body sprites chosen below.
                if (ItemTable.units[unit][0] >= 200 && ItemTable.units[unit][14] == 11) {
                    animated = 1;
                }
            } else if ((frameId = frameSequence[move]) == 2 || frameId == 5) {
                yOffset = 1;
            }

            // A parked seated unit skips all drawing here until drawMap calls back with drawNow
            // true.
            if (seated == 0 || drawNow) {
                // Facing comes from the dominant motion axis: positive column 13 gives 0, negative
                // column 12 gives 1, negative column 13 gives 2, positive column 12 gives 3. Later
                // tests overwrite earlier ones, so a tie of (3, 3) ends as 3 and (-3, -3) ends as
                // 2.
                if (ItemTable.units[unit][13] > 0 && ItemTable.units[unit][13] >= Math.abs(ItemTable.units[unit][12])) {
                    flipH = 0;
                    modelId = 1;
                    direction = 0;
                }
                if (ItemTable.units[unit][12] < 0 && ItemTable.units[unit][12] <= -Math.abs(ItemTable.units[unit][13])) {
                    flipH = 1;
                    modelId = 0;
                    direction = 1;
                }
                if (ItemTable.units[unit][13] < 0 && ItemTable.units[unit][13] <= -Math.abs(ItemTable.units[unit][12])) {
                    flipH = 0;
                    modelId = 0;
                    direction = 2;
                }
                if (ItemTable.units[unit][12] > 0 && ItemTable.units[unit][12] >= Math.abs(ItemTable.units[unit][13])) {
                    flipH = 1;
                    modelId = 1;
                    direction = 3;
                }
                // Moving units store the new facing in column 21. Standing units, whose direction
                // is still -1, read it back so they keep the facing of their last move.
                if (direction >= 0) {
                    ItemTable.units[unit][21] = (short) direction;
                } else {
                    switch (ItemTable.units[unit][21]) {
                    case 0:
                        flipH = 0;
                        modelId = 1;
                        break;
                    case 1:
                        flipH = 1;
                        modelId = 0;
                        break;
                    case 2:
                        flipH = 0;
                        modelId = 0;
                        break;
                    case 3:
                        flipH = 1;
                        modelId = 1;
                        break;
                    default:
                        break;
                    }
                    // Seated units always use modelId 1 and shift their layers by fixed offsets.
                    // Seat sprites 115 and 132 add (-3, 5) scaled by 3/4 with truncation toward
                    // zero: -9/4 = -2 and 15/4 = 3. For groups 0 and 1 the body therefore moves by
                    // (-2, 3) and the upper layers by (0, 6), and a mirrored unit negates both x
                    // values.
                    if (seated != 0) {
                        modelId = 1;
                        switch (group) {
                        case 0:
                            ringOffsetX = 2;
                            ringOffsetY = 3;
                            break;
                        case 1:
                            ringOffsetX = 2;
                            ringOffsetY = 3;
                            break;
                        default:
                            break;
                        }
                        short tileIndex = ItemTable.units[unit][25];
                        byte seatType = LevelData.values[0][tileIndex];
                        int seatSprite = SpriteTable.defs[seatType][4];
                        int seatShiftX = 0;
                        int seatShiftY = 0;
                        switch (seatSprite) {
                        case 115:
                            seatShiftX = -3;
                            seatShiftY = 5;
                            break;
                        case 132:
                            seatShiftX = -3;
                            seatShiftY = 5;
                            break;
                        default:
                            break;
                        }
                        diamondX = 0 + seatShiftX * 3 / 4;
                        diamondY = 0 + seatShiftY * 3 / 4;
                        ringOffsetX += seatShiftX * 3 / 4;
                        ringOffsetY += seatShiftY * 3 / 4;
                        if (flipH != 0) {
                            ringOffsetX = -ringOffsetX;
                            diamondX = -diamondX;
                        }
                    }
                }

                int skip;
                int xSquash;
                int ySquash;
                // skip is drawn with classLevel - 1 as frame, xSquash with role (modelId 1) or
                // hatId (modelId 0), and ySquash plus hair with frameId. In the animated case the
                // body id changes, hair is forced to 0, and the frame alternates between 0 and 1
                // every two frames.
                if (modelId != 0) {
                    if (group == 0) {
                        skip = 0xd8;
                        xSquash = 0xdc;
                        ySquash = 0xe0;
                        if (animated != 0 && GameScreen.frameCounter % 40 < 40) {
                            ySquash = 0xfc;
                            hair = 0;
                            frameId = GameScreen.frameCounter % 4 / 2;
                        }
                    } else {
                        skip = 0xd9;
                        xSquash = 0xdd;
                        ySquash = 0xe7;
                        if (animated != 0 && GameScreen.frameCounter % 40 < 40) {
                            ySquash = 0xfd;
                            hair = 0;
                            frameId = GameScreen.frameCounter % 4 / 2;
                        }
                    }
                } else if (group == 0) {
                    skip = 0xda;
                    xSquash = 0xde;
                    ySquash = 0xee;
                } else {
                    skip = 0xdb;
                    xSquash = 0xdf;
                    ySquash = 0xf5;
                }

                // Mirroring is passed as 0x200 added to the frame argument, the same bit
                // drawUnitFrames uses for its direction-1 frames.
                if (flipH != 0) {
                    paletteFlags = 0x200;
                }

                // Both branches end with midY at y - frameHeight(ySquash, 0) - 12, so class
                // sprite, icons and bar sit at the same height for either model. Only the layering
                // differs: modelId 1 draws the body first, while modelId 0 draws it over the
                // xSquash layer.
                int midY;
                if (modelId != 0) {
                    midY = y - Display.frameHeight(ySquash, 0);
                    midY -= 3;
                    Display.drawFrame(graphics, x - Display.spriteWidth(ySquash) / 2 + diamondX, midY + diamondY, ySquash + hair, frameId + paletteFlags);
                    midY -= 6;
                    Display.drawFrame(graphics, x - Display.spriteWidth(xSquash) / 2 + ringOffsetX, midY + yOffset + ringOffsetY, xSquash, paletteFlags + role);
                    midY -= 3;
                } else {
                    midY = y - Display.frameHeight(ySquash, 0);
                    midY -= 3;
                    midY -= 6;
                    Display.drawFrame(graphics, x - Display.spriteWidth(xSquash) / 2 + ringOffsetX, midY + yOffset + ringOffsetY, xSquash, paletteFlags + hatId);
                    midY += 6;
                    Display.drawFrame(graphics, x - Display.spriteWidth(ySquash) / 2 + diamondX, midY + diamondY, ySquash + hair, frameId + paletteFlags);
                    midY -= 9;
                }

                // classLevel 0 draws no skip sprite; level n uses frame n - 1.
                if (classLevel > 0) {
                    Display.drawFrame(graphics, x - Display.spriteWidth(skip) / 2 + ringOffsetX, midY + yOffset + ringOffsetY, skip, paletteFlags + classLevel - 1);
                }

                int statusIcon = -1;
                int statusValue = -1;

                // Units 100 to 199 show their bet entry's icon (column 19, when not negative) once
                // fewer than 20 frames remain until the time in columns 20 and 21, read as low
                // part plus high part times 10000. For example, 500 and 2 give 20500, so the icon
                // appears from frame 20481 and stays while remaining is negative.
                if (ItemTable.units[unit][0] >= 100 && ItemTable.units[unit][0] < 200) {
                    int betIndex = ItemTable.units[unit][0] - 100;
                    int remaining;
                    if ((remaining = BetTable.entries[betIndex][20] + BetTable.entries[betIndex][21] * 10000 - GameScreen.frameCounter) < 20
                            && BetTable.entries[betIndex][19] >= 0) {
                        drawUnitIcon(graphics, x, midY, BetTable.entries[betIndex][19], remaining);
                    }
                }

                // Unit row 0 also shows the effect icon while GameScreen.effectTimer is positive,
                // passing effectTimer - 1 as its tick count.
                if (unit == 0) {
                    if (GameScreen.mode == 11 && GameScreen.subMode == 12) {
                        statusValue = 21 - ((int[]) null)[GameScreen.progressIndex] * 21 / (((int[]) null)[0] * 100);
                        statusIcon = 0;
                    }
                    if (GameScreen.effectTimer > 0) {
                        drawUnitIcon(graphics, x, midY, GameScreen.effectCode, GameScreen.effectTimer - 1);
                    }
                }

                // Bar above the unit: a 24 by 7 outline, a 23 by 6 background, and a white fill
                // whose width is statusValue, clamped to at most 21 pixels.
                if (statusIcon >= 0) {
                    if (statusValue > 21) {
                        statusValue = 21;
                    }
                    graphics.setColor(0x634e2f);
                    graphics.drawRect(x - 10 - 2, midY - 15 - 1, 24, 7);
                    graphics.setColor(0xb3cc8b);
                    graphics.fillRect(x - 10 - 1, midY - 15, 23, 6);
                    graphics.setColor(0xffffff);
                    graphics.fillRect(x - 10, midY - 15 + 1, statusValue, 4);
                }

                // In pickup mode the hovered unit gets sprite 325, bobbing by frameCounter % 5 * 3
                // / 2, that is 0, 1, 3, 4 or 6 pixels.
                if (GameScreen.pickupMode && GameScreen.hoveredUnit == unit) {
                    Display.drawFrameAnchored(graphics, x, midY - 37 + GameScreen.frameCounter % 5 * 3 / 2, 325, 0, 17);
                }
            }
        }
    }

    /**
     * Draws an icon above a unit at (x, y). Codes below 1000 take a background frame of sprite 61
     * from the hundreds digit and an ItemTable.iconFrames row from the last two digits, so 316
     * uses row 16 on background frame 3. Codes above 1500 show icon - 1500 over sprite 326,
     * alternating frames 0 and 2. Codes 1000 to 1499 show 1500 - icon with frame 5 of sprite 65
     * before it, and 1500 itself draws nothing.
     */
    private static void drawUnitIcon(Graphics graphics, int x, int y, int icon, int ticks) {
        if (icon < 1000) {
            int spriteId = 66;
            int frame;
            // A row whose column 0 is -1 has no still frame; row 16 alone replaces it with frame 1
            // of sprite 30.
            if ((frame = ItemTable.iconFrames[icon % 100][0]) == -1) {
                if (icon % 100 == 0x10) {
                    spriteId = 0x1e;
                    frame = 1;
                }
            } else {
                int step;
                // Animated rows with length L in column 2 step through 0, 0, 1, 1, ..., L-1, L-1
                // over 2L ticks. Step 0 keeps the still frame on sprite 66. Step s uses sprite 67
                // and frame n = column 1 + s - 1, laid out seven per row with the row in bits 4
                // and up: n = 9 gives (1 << 4) + 2 = 18.
                if ((step = ticks % (ItemTable.iconFrames[icon % 100][2] << 1) / 2) > 0) {
                    spriteId++;
                    frame = ((ItemTable.iconFrames[icon % 100][1] + step - 1) / 7 << 4) + (ItemTable.iconFrames[icon % 100][1] + step - 1) % 7;
                }
            }
            // The background is centred half of sprite 61's height above y, and the symbol 4
            // pixels higher.
            Display.drawFrameAnchored(graphics, x, y - Display.frameHeight(61, 0) / 2, 61, icon % 1000 / 100, 3);
            Display.drawFrameAnchored(graphics, x, y - Display.frameHeight(61, 0) / 2 - 4, spriteId, frame, 3);
            return;
        }
        if (icon > 1500) {
            Display.drawFrameAnchored(graphics, x, y - Display.frameHeight(61, 0) / 3 - 6, 326, 0 + 2 * (GameScreen.frameCounter % 4 / 2), 3);
            Display.drawNumber(graphics, x, y - Display.frameHeight(61, 0) / 3 - 4, icon - 1500, 3, 62);
        }
        if (icon < 1500) {
            Display.drawFrameAnchored(graphics, x, y - Display.frameHeight(61, 0) / 3 - 6, 326, 1, 3);
            Display.drawFrameAnchored(graphics, x - digitCount(1500 - icon) * Display.spriteWidth(62) / 2, y - Display.frameHeight(61, 0) / 3 - 4, 65, 5, 10);
            Display.drawNumber(graphics, x, y - Display.frameHeight(61, 0) / 3 - 4, 1500 - icon, 3, 62);
        }
    }

    /**
     * Draws the slice of a multi-cell object that belongs to the cell at (x, y). pos is the object
     * number stored in that cell, and pos - ItemMenu.anchorPositions[id] gives its place in the
     * footprint. For each footprint size in columns 0 and 1 of SpriteTable.defs (2x3, 1x3, 2x2,
     * 1x2, 1x1), the code lists which frames go with which place, so the sprite is painted piece
     * by piece as the row pass reaches each cell. Returns 50 for these sizes and 0 otherwise.
     */
    private static int drawUnitFrames(Graphics graphics, int x, int y, int pos, int id, int spriteNum, int direction) {
        int ret = 0;

        // Direction 0 uses plain frames 0 to 4. Direction 1 uses 0x200 plus the frame, with the
        // frames assigned to places in reverse order. Any other facing draws nothing and returns
        // 0.
        switch (direction) {
        case 0:
            // y - spriteHeight + tileHeight puts a slice's bottom one tile below the cell's top.
            // Each extra tileHeight / 2 (6 px) lowers it by a further half cell, and a second
            // slice sits one frame width to the right.
            if ((SpriteTable.defs[id][0] == 2) && (SpriteTable.defs[id][1] == 3)) {
                if (pos == ItemMenu.anchorPositions[id] + 4) {
                    Display.drawFrame(graphics, x, y - Display.spriteHeight(spriteNum) + (tileHeight << 1) + tileHeight / 2, spriteNum, 0);
                }
                if (pos == ItemMenu.anchorPositions[id] + 5) {
                    Display.drawFrame(graphics, x, y - Display.spriteHeight(spriteNum) + tileHeight + tileHeight / 2, spriteNum, 1);
                }
                if (pos == ItemMenu.anchorPositions[id] + 3) {
                    Display.drawFrame(graphics, x, y - Display.spriteHeight(spriteNum) + tileHeight + tileHeight / 2, spriteNum, 2);
                }
                if (pos == ItemMenu.anchorPositions[id] + 1) {
                    Display.drawFrame(graphics, x, y - Display.spriteHeight(spriteNum) + tileHeight + tileHeight / 2, spriteNum, 3);
                    Display.drawFrame(graphics, x + Display.frameWidth(spriteNum, 0), y - Display.spriteHeight(spriteNum) + tileHeight, spriteNum, 4);
                }
                ret = 50;
            }
            if ((SpriteTable.defs[id][0] == 1) && (SpriteTable.defs[id][1] == 3)) {
                if (pos == ItemMenu.anchorPositions[id]) {
                    Display.drawFrame(graphics, x + Display.frameWidth(spriteNum, 1), y - Display.spriteHeight(spriteNum) + tileHeight, spriteNum, 3);
                }
                if (pos == ItemMenu.anchorPositions[id] + 1) {
                    Display.drawFrame(graphics, x + Display.frameWidth(spriteNum, 1), y - Display.spriteHeight(spriteNum) + tileHeight, spriteNum, 2);
                }
                if (pos == ItemMenu.anchorPositions[id] + 2) {
                    Display.drawFrame(graphics, x, y - Display.spriteHeight(spriteNum) + tileHeight + tileHeight / 2, spriteNum, 0);
                    Display.drawFrame(graphics, x + Display.frameWidth(spriteNum, 0), y - Display.spriteHeight(spriteNum) + tileHeight, spriteNum, 1);
                }
                ret = 50;
            }
            if ((SpriteTable.defs[id][0] == 2) && (SpriteTable.defs[id][1] == 2)) {
                if (pos == ItemMenu.anchorPositions[id] + 2) {
                    Display.drawFrame(graphics, x, y - Display.spriteHeight(spriteNum) + tileHeight + tileHeight / 2, spriteNum, 0);
                }
                if (pos == ItemMenu.anchorPositions[id] + 3) {
                    Display.drawFrame(graphics, x, y - Display.spriteHeight(spriteNum) + tileHeight, spriteNum, 1);
                }
                if (pos == ItemMenu.anchorPositions[id] + 1) {
                    Display.drawFrame(graphics, x, y - Display.spriteHeight(spriteNum) + tileHeight + tileHeight / 2, spriteNum, 2);
                    Display.drawFrame(graphics, x + Display.frameWidth(spriteNum, 0), y - Display.spriteHeight(spriteNum) + tileHeight + tileHeight / 2, spriteNum, 3);
                }
                ret = 50;
            }
            if ((SpriteTable.defs[id][0] == 1) && (SpriteTable.defs[id][1] == 2)) {
                if (pos == ItemMenu.anchorPositions[id]) {
                    Display.drawFrame(graphics, x + Display.frameWidth(spriteNum, 1), y - Display.spriteHeight(spriteNum) + tileHeight + tileHeight / 2, spriteNum, 2);
                }
                if (pos == ItemMenu.anchorPositions[id] + 1) {
                    Display.drawFrame(graphics, x, y - Display.spriteHeight(spriteNum) + tileHeight, spriteNum, 0);
                    Display.drawFrame(graphics, x + Display.frameWidth(spriteNum, 0), y - Display.spriteHeight(spriteNum) + tileHeight, spriteNum, 1);
                }
                ret = 50;
            }
            if ((SpriteTable.defs[id][0] == 1) && (SpriteTable.defs[id][1] == 1)) {
                if (pos == ItemMenu.anchorPositions[id]) {
                    Display.drawFrame(graphics, x, y - Display.spriteHeight(spriteNum) + tileHeight, spriteNum, 0);
                }
                ret = 50;
            }
            break;
        case 1:
            if ((SpriteTable.defs[id][0] == 2) && (SpriteTable.defs[id][1] == 3)) {
                if (pos == ItemMenu.anchorPositions[id] + 3) {
                    Display.drawFrame(graphics, x, y - Display.spriteHeight(spriteNum) + tileHeight, spriteNum, 0x204);
                }
                if (pos == ItemMenu.anchorPositions[id] + 4) {
                    Display.drawFrame(graphics, x, y - Display.spriteHeight(spriteNum) + tileHeight, spriteNum, 0x203);
                }
                if (pos == ItemMenu.anchorPositions[id] + 5) {
                    Display.drawFrame(graphics, x, y - Display.spriteHeight(spriteNum) + tileHeight, spriteNum, 0x202);
                }
                if (pos == ItemMenu.anchorPositions[id] + 2) {
                    Display.drawFrame(graphics, x, y - Display.spriteHeight(spriteNum) + (tileHeight << 1), spriteNum, 0x201);
                    Display.drawFrame(graphics, x + Display.frameWidth(spriteNum, 0), y - Display.spriteHeight(spriteNum) + (tileHeight << 1) + tileHeight / 2, spriteNum, 0x200);
                }
                ret = 50;
            }
            if ((SpriteTable.defs[id][0] == 1) && (SpriteTable.defs[id][1] == 3)) {
                if (pos == ItemMenu.anchorPositions[id]) {
                    Display.drawFrame(graphics, x, y - Display.spriteHeight(spriteNum) + tileHeight, spriteNum, 0x203);
                }
                if (pos == ItemMenu.anchorPositions[id] + 1) {
                    Display.drawFrame(graphics, x, y - Display.spriteHeight(spriteNum) + tileHeight, spriteNum, 0x202);
                }
                if (pos == ItemMenu.anchorPositions[id] + 2) {
                    Display.drawFrame(graphics, x, y - Display.spriteHeight(spriteNum) + tileHeight, spriteNum, 0x201);
                    Display.drawFrame(graphics, x + Display.frameWidth(spriteNum, 0), y - Display.spriteHeight(spriteNum) + tileHeight + tileHeight / 2, spriteNum, 0x200);
                }
                ret = 50;
            }
            if ((SpriteTable.defs[id][0] == 2) && (SpriteTable.defs[id][1] == 2)) {
                if (pos == ItemMenu.anchorPositions[id] + 2) {
                    Display.drawFrame(graphics, x, y - Display.spriteHeight(spriteNum) + tileHeight + tileHeight / 2, spriteNum, 0x203);
                }
                if (pos == ItemMenu.anchorPositions[id] + 3) {
                    Display.drawFrame(graphics, x, y - Display.spriteHeight(spriteNum) + tileHeight, spriteNum, 0x202);
                }
                if (pos == ItemMenu.anchorPositions[id] + 1) {
                    Display.drawFrame(graphics, x, y - Display.spriteHeight(spriteNum) + tileHeight + tileHeight / 2, spriteNum, 0x201);
                    Display.drawFrame(graphics, x + Display.frameWidth(spriteNum, 0), y - Display.spriteHeight(spriteNum) + tileHeight + tileHeight / 2, spriteNum, 0x200);
                }
                ret = 50;
            }
            if ((SpriteTable.defs[id][0] == 1) && (SpriteTable.defs[id][1] == 2)) {
                if (pos == ItemMenu.anchorPositions[id]) {
                    Display.drawFrame(graphics, x, y - Display.spriteHeight(spriteNum) + tileHeight + tileHeight / 2, spriteNum, 0x202);
                }
                if (pos == ItemMenu.anchorPositions[id] + 1) {
                    Display.drawFrame(graphics, x, y - Display.spriteHeight(spriteNum) + tileHeight, spriteNum, 0x201);
                    Display.drawFrame(graphics, x + Display.frameWidth(spriteNum, 0), y - Display.spriteHeight(spriteNum) + tileHeight, spriteNum, 0x200);
                }
                ret = 50;
            }
            if ((SpriteTable.defs[id][0] == 1) && (SpriteTable.defs[id][1] == 1)) {
                if (pos == ItemMenu.anchorPositions[id]) {
                    Display.drawFrame(graphics, x, y - Display.spriteHeight(spriteNum) + tileHeight, spriteNum, 0x200);
                }
                ret = 50;
            }
            break;
        default:
            break;
        }

        return ret;
    }

    /**
     * Paints the board with the camera at (targetCameraX - startX, targetCameraY - startY). The
     * passes run in a fixed order so later ones cover earlier ones. First come floor regions, then
     * the placement footprint, then flat objects. A row-major pass (rows outer, columns inner)
     * then draws walls, standing objects, parked seated units, OrderedList units and the selection
     * marker cell by cell. The cursor is drawn last.
     */
    public static void drawMap(Graphics graphics, int startX, int startY) {
        int baseX = GameScreen.targetCameraX;
        int baseY = GameScreen.targetCameraY;
        int index = 0;
        int offset = 0;
        int show = 0;

        // Loads the first unit before the passes, and zeroes pendingCount so that only this
        // frame's parked units are counted.
        int index2 = findActiveFrom(0);
        pendingCount = 0;

        // floor tiles
        for (int i = 0; i < Board.regionCount; i++) {
            // Columns 1 to 4 of a region row are left, top, right and bottom, with right and
            // bottom exclusive. c and r are relative to the region's corner.
            int start = Board.regions[i][1];
            int startB = Board.regions[i][2];
            int end = Board.regions[i][3];
            int endB = Board.regions[i][4];
            for (int r = 0; r < endB - startB; r++) {
                for (int c = 0; c < end - start; c++) {
                    boolean tri = false;
                    int length = 1;
                    byte floor;
                    // Floor codes below 90 pick one of three frames per tens group from sprite 191
                    // onward: 23 gives 191 + (2 - 1) * 3 + 3 = 197. These images are two cells
                    // wide, so only the cell with even c and r in the region draws one, shifted
                    // left half a tile. The other cells of each 2 by 2 block draw only their
                    // overlays.
                    if ((floor = Board.floorAt(start + c, startB + r)) < 90) {
                        index = 191 + (floor / 10 - 1) * 3 + floor % 10;
                        offset = 0;
                        length = 2;
                        if ((c % 2 == 1) || (r % 2 == 1)) {
                            tri = true;
                        }
                    } else {
                        // Codes 90 to 109 use sprite 207 and codes from 110 use 208. The frame
                        // keeps the column in the low four bits and the row above them: 97 gives n
                        // = 7 and frame 2 + 16 = 18, while 115 gives n = 5 and frame 1 + 16 = 17.
                        if (floor < 110) {
                            index = 207;
                            int n;
                            offset = (n = floor - 90) % 5 + (n / 5 << 4);
                        }
                        if (floor >= 110) {
                            index = 208;
                            int n;
                            offset = (n = floor - 110) % 4 + (n / 4 << 4);
                        }
                    }
                    int x = baseX - startX + (c + start) * (tileWidth / 2) - (r + startB) * (tileWidth / 2);
                    int y = baseY - startY + (r + startB) * (tileHeight / 2) + (c + start) * (tileHeight / 2);
                    // Code 0 draws nothing. The left and top bounds leave room for double-width
                    // tiles that start off screen.
                    if (floor > 0 && x >= -tileWidth * length && y >= -tileHeight * length && x < Display.width + tileWidth / 2 && y < Display.height) {
                        if (Board.isRevealed(start + c, startB + r)) {
                            // Overlays on revealed cells, in order of precedence. Inside the
                            // selection rectangle, outside editor and place modes, the cell gets
                            // sprite 212. On the cursor cell, or inside the placement area while
                            // editing or placing, it gets 212, or 213 when editing or placing on
                            // an unreachable cell; this needs cell state 1 and no options, pause,
                            // dialog or map screen open. Otherwise reachable cells get 209.
                            // Unrevealed cells show sprite 206 in place of the floor.
                            if (!GameScreen.editorMode && !GameScreen.placeMode && start + c >= Board.selectionLeft && startB + r >= Board.selectionTop
                                    && start + c <= Board.selectionRight && startB + r <= Board.selectionBottom) {
                                if (!tri) {
                                    Display.drawFrame(graphics, x - (length - 1) * (tileWidth / 2), y, index, offset);
                                }
                                Display.drawFrame(graphics, x, y, 212, 0);
                            } else if (start + c == GameScreen.tileX && startB + r == GameScreen.tileY && !GameScreen.editorMode && !GameScreen.placeMode
                                    || start + c >= GameScreen.tileX && startB + r >= GameScreen.tileY
                                    && start + c < GameScreen.tileX + GameScreen.placeWidth && startB + r < GameScreen.tileY + GameScreen.placeHeight
                                    && (GameScreen.editorMode || GameScreen.placeMode)) {
                                if (!tri) {
                                    Display.drawFrame(graphics, x - (length - 1) * (tileWidth / 2), y, index, offset);
                                }
                                if (Board.isCellState(GameScreen.cellIndex, 1) && !GameScreen.optionsOpen && !GameScreen.pauseOpen && !GameScreen.dialogOpen && !GameScreen.mapOpen) {
                                    if (!GameScreen.editorMode && !GameScreen.placeMode || Board.isReachable(start + c, startB + r)) {
                                        Display.drawFrame(graphics, x, y, 212, 0);
                                    } else {
                                        Display.drawFrame(graphics, x, y, 213, 0);
                                    }
                                }
                            } else if (Board.isReachable(start + c, startB + r)) {
                                if (!tri) {
                                    Display.drawFrame(graphics, x - (length - 1) * (tileWidth / 2), y, index, offset);
                                }
                                Display.drawFrame(graphics, x, y, 209, 0);
                            } else if (!tri) {
                                Display.drawFrame(graphics, x - (length - 1) * (tileWidth / 2), y, index, offset);
                            }
                        } else if (!tri) {
                            Display.drawFrame(graphics, x - (length - 1) * (tileWidth / 2), y, 206, 0);
                        }
                    }
                }
            }
        }

        // placement footprint
        if (GameScreen.tileX >= 0 && GameScreen.tileY >= 0 && GameScreen.tileX < Board.width && GameScreen.tileY < Board.height
                && (GameScreen.editorMode || GameScreen.placeMode) && Board.isValidPlacement(GameScreen.tileX, GameScreen.tileY)) {
            // Draws sprite 210 for each of the pathLength offsets in Board.footprintX and
            // footprintY, measured from the cursor cell. A cell is mirrored (512) when its x
            // offset reaches the item's size for the current selectionIndex (defs column 0 when it
            // is 0, column 1 otherwise), or is negative while selectionIndex is 0.
            for (int i = 0; i < pathLength; i++) {
                int transform = 0;
                int px = baseX - startX + (GameScreen.tileX + Board.footprintX[i]) * (tileWidth / 2) - (Board.footprintY[i] + GameScreen.tileY) * (tileWidth / 2);
                int py = baseY - startY + (GameScreen.tileY + Board.footprintY[i]) * (tileHeight / 2) + (Board.footprintX[i] + GameScreen.tileX) * (tileHeight / 2);
                if (Board.footprintX[i] >= SpriteTable.defs[GameScreen.selectedItemId][0] && GameScreen.selectionIndex == 0
                        || Board.footprintX[i] >= SpriteTable.defs[GameScreen.selectedItemId][1] && GameScreen.selectionIndex > 0
                        || Board.footprintX[i] < 0 && GameScreen.selectionIndex == 0) {
                    transform = 512;
                }
                if (px >= -tileWidth && py >= -tileHeight && px < Display.width + tileWidth / 2 && py < Display.height) {
                    Display.drawFrame(graphics, px, py, 210, transform);
                }
            }
        }

        // flat objects
        for (int r = 0; r < Board.height; r++) {
            // Flat objects get their own pass before the row pass, so walls, standing objects and
            // units are drawn over them.
            for (int c = 0; c < Board.width; c++) {
                byte tile_id;
                if ((tile_id = Board.objectAt(c, r, false)) > 0 && Board.isFlatObject(c, r)) {
                    int x = baseX - startX + c * (tileWidth / 2) - r * (tileWidth / 2);
                    int y = baseY - startY + r * (tileHeight / 2) + c * (tileHeight / 2);
                    if (x >= -tileWidth && y >= -tileHeight && x < Display.width && y < Display.height + 30) {
                        byte id = Board.objectTypes[tile_id];
                        drawUnitFrames(graphics, x, y, tile_id, id, SpriteTable.defs[id][4], Board.facingAt(c, r));
                    }
                }
            }
        }

        // walls, standing objects and units
        for (int r = 0; r < Board.height; r++) {
            for (int c = 0; c < Board.width; c++) {
                // lift is the marker height above the selection centre. It is 50 by default, or an
                // object's drawUnitFrames result times 3/4 (50 becomes 37), plus 15 for each unit
                // drawn on that cell. raise lifts objects of type 0xd.
                int lift = 50;
                int raise = 0;
                int x = baseX - startX + c * (tileWidth / 2) - r * (tileWidth / 2);
                int y = baseY - startY + r * (tileHeight / 2) + c * (tileHeight / 2);
                // -tileWidth << 1 is (-24) << 1 = -48. The 81-pixel bottom margin keeps tall
                // sprites whose cell lies below the screen.
                if (x >= -tileWidth << 1 && y >= -tileHeight && x < Display.width && y < Display.height + 81) {
                    byte wall;
                    // Wall codes: the tens digit picks a sprite from 89 onward (code 23 gives 90)
                    // and the units digit the style. Codes of 100 and up use sprite 93 with style
                    // (code - 100) % 10. When Board.dangerLevel is positive, styles 7 and 8 switch
                    // to sprite 93 + dangerLevel and drop to 6 and 7. On unrevealed cells, styles
                    // 1 to 4 fold into 1 and style 5 into 2.
                    if ((wall = Board.rightWallAt(c, r)) > 0) {
                        int wallSprite = 89 + wall / 10 - 1;
                        byte b1_index;
                        if (Board.isRevealed(c, r)) {
                            if (wall < 100) {
                                b1_index = (byte) (wall % 10);
                            } else {
                                wallSprite = 93;
                                b1_index = (byte) ((wall - 100) % 10);
                                if (Board.dangerLevel > 0 && (b1_index - 6 == 1 || b1_index - 6 == 2)) {
                                    wallSprite = 93 + Board.dangerLevel;
                                    b1_index--;
                                }
                            }
                        } else {
                            if ((b1_index = (byte) (wall % 10)) > 0 && b1_index < 5) {
                                b1_index = 1;
                            }
                            if (b1_index == 5) {
                                b1_index = 2;
                            }
                        }
                        // Styles below 6 draw only two white lines, one 57 px up at the wall top
                        // and one along its base. Styles 6 and up draw the sprite, using sprite 92
                        // when this cell or the one at r - 1 is unrevealed, with a transform from
                        // Display.transformFor(style - 6).
                        if (b1_index < 6) {
                            graphics.setColor(255, 255, 255);
                            graphics.drawLine(x + tileWidth / 2, y + tileHeight / 2 - 57 + 1, x + tileWidth / 2 + tileWidth / 2,
                                    y + tileHeight / 2 - 57 + tileHeight / 2 + 1);
                            graphics.drawLine(x + tileWidth / 2, y - 1, x + tileWidth / 2 + tileWidth / 2, y + tileHeight / 2 - 1);
                        } else {
                            if (!Board.isRevealed(c, r) || !Board.isRevealed(c, r - 1)) {
                                wallSprite = 92;
                            }
                            short alpha = Display.transformFor(b1_index % 10 - 6);
                            Display.drawFrame(graphics, x + tileWidth / 2, y + tileHeight / 2 - Display.spriteHeight(wallSprite), wallSprite, alpha);
                        }
                    }

                    // Left walls decode the same way as right walls, with three differences: the
                    // lines run toward the cell's left corner, the neighbour checked is c - 1, and
                    // style - 6 is passed directly as the frame argument.
                    if ((wall = Board.leftWallAt(c, r)) > 0) {
                        int wallSprite = 89 + wall / 10 - 1;
                        byte b1_index;
                        if (Board.isRevealed(c, r)) {
                            if (wall < 100) {
                                b1_index = (byte) (wall % 10);
                            } else {
                                wallSprite = 93;
                                b1_index = (byte) ((wall - 100) % 10);
                                if (Board.dangerLevel > 0 && (b1_index - 6 == 1 || b1_index - 6 == 2)) {
                                    wallSprite = 93 + Board.dangerLevel;
                                    b1_index--;
                                }
                            }
                        } else {
                            if ((b1_index = (byte) (wall % 10)) > 0 && b1_index < 5) {
                                b1_index = 1;
                            }
                            if (b1_index == 5) {
                                b1_index = 2;
                            }
                        }
                        if (b1_index < 6) {
                            graphics.setColor(255, 255, 255);
                            graphics.drawLine(x - 1 + tileWidth / 2, y + tileHeight / 2 - 57 + 1, x,
                                    y + tileHeight / 2 - 57 + tileHeight / 2 + 1);
                            graphics.drawLine(x - 1 + tileWidth / 2, y - 1, x - 1, y + tileHeight / 2 - 1);
                        } else {
                            if (!Board.isRevealed(c, r) || !Board.isRevealed(c - 1, r)) {
                                wallSprite = 92;
                            }
                            Display.drawFrame(graphics, x, y + tileHeight / 2 - Display.spriteHeight(wallSprite), wallSprite, b1_index - 6);
                        }
                    }

                    byte tile_id = Board.objectAt(c, r, false);
                    byte item_id = Board.decorationAt(c, r);

                    if (tile_id > 0) {
                        byte id = Board.objectTypes[tile_id];
                        int spriteNum = SpriteTable.defs[id][4];
                        byte direction = Board.facingAt(c, r);
                        if (!Board.isFlatObject(c, r)) {
                            // Objects with column 17 equal to 0xd are raised by 57 - (spriteHeight
                            // - (tileSpan - 2) * 6) - 9. For example, height 50 with span 4 gives
                            // 57 - 38 - 9 = 10 pixels up.
                            if (SpriteTable.defs[id][17] == 0xd) {
                                raise = 57 - (Display.spriteHeight(spriteNum) - (Display.tileSpan(spriteNum) - 2) * (tileHeight / 2));
                                raise -= 9;
                            }
                            lift = drawUnitFrames(graphics, x, y - raise, tile_id, id, spriteNum, direction) * 3 / 4;
                            // A decoration in the same cell adds its id to the object's sprite
                            // number and is drawn over the object. For facing 0 it is offset by
                            // column 25 * 3 / 4 from the left; for facing 1 it is mirrored (512)
                            // and measured from the right edge. Other facings draw no decoration.
                            if (item_id > 0) {
                                spriteIndex = spriteNum + item_id;
                                switch (direction) {
                                case 0:
                                    labelOffsetX = SpriteTable.defs[id][25] * 3 / 4;
                                    Display.drawFrame(graphics, x + labelOffsetX, y - Display.spriteHeight(spriteNum) + tileHeight - raise, spriteIndex, 0);
                                    break;
                                case 1:
                                    labelOffsetX = Display.spriteWidth(spriteNum) - Display.spriteWidth(spriteIndex) - SpriteTable.defs[id][25] * 3 / 4;
                                    Display.drawFrame(graphics, x + labelOffsetX, y - Display.spriteHeight(spriteNum) + tileHeight - raise, spriteIndex, 512);
                                    break;
                                default:
                                    break;
                                }
                            }
                        }
                        // The marker is scheduled only at the selection's bottom-right cell, the
                        // last cell of the rectangle in pass order, and only if that cell holds an
                        // object.
                        if (Board.selectionRight == c && Board.selectionBottom == r && !GameScreen.editorMode && !GameScreen.placeMode) {
                            show = 1;
                        }
                    }
                    // Parked units whose destination is this cell are drawn here, after the cell's
                    // walls and object, and their slots are freed. Only visible cells are checked,
                    // so units whose destination is off screen stay parked until the final clear.
                    if (pendingCount > 0) {
                        for (int t = 0; t < pendingUnits.length; t++) {
                            if (pendingUnits[t] > 0 && pendingDestX[t] == c && pendingDestY[t] == r) {
                                drawUnitMarker(graphics, pendingUnits[t], pendingX[t], pendingY[t], true);
                                pendingUnits[t] = 0;
                                pendingCount--;
                            }
                        }
                    }
                }

                // Draws each OrderedList unit standing on this cell, then advances to the next.
                // This loop sits outside the visibility test, so the list keeps advancing on
                // off-screen cells. It moves on only when the current unit's cell is reached, so
                // the list must follow this pass's row-then-column order; a unit behind the
                // current cell holds back every later one.
                while (c == selectedX && r == selectedY && selectedType != -1) {
                    short unitIndex = 0;
                    if (selectedType == 1) {
                        unitIndex = 0;
                    }
                    if (selectedType >= 100 && selectedType < 200) {
                        unitIndex = BetTable.entries[selectedType - 100][0];
                    }
                    if (selectedType >= 200) {
                        unitIndex = ((short[]) null)[0];
                    }
                    // In-cell offsets are projected like cells, scaled by 1/tileWidth: offset (12,
                    // 0) gives 12 * 12 / 24 = 6 px right and 12 * 6 / 24 = 3 px down from (x +
                    // tileWidth / 2, y + tileHeight).
                    int tempX = selectedOffsetX * (tileWidth / 2) / tileWidth - selectedOffsetY * (tileWidth / 2) / tileWidth;
                    int tempY = selectedOffsetY * (tileHeight / 2) / tileWidth + selectedOffsetX * (tileHeight / 2) / tileWidth;
                    drawUnitMarker(graphics, unitIndex, x + tileWidth / 2 + tempX, y + tempY + tileHeight, false);
                    index2 = findActiveFrom(index2 + 1);
                    // Each unit drawn on the selection's last cell raises the marker by a further
                    // 15 pixels.
                    if (show != 0) {
                        lift += 15;
                    }
                }

                if (show != 0) {
                    // With c and r at the bottom-right corner, (2c - (right - left)) / 2 is the
                    // middle column: left 2 and right 4 give 3. The marker therefore floats over
                    // the rectangle's centre rather than its last cell.
                    int iconX = baseX - startX + ((c << 1) - (Board.selectionRight - Board.selectionLeft)) * (tileWidth / 4)
                            - ((r << 1) - (Board.selectionBottom - Board.selectionTop)) * (tileWidth / 4);
                    int iconY = baseY - startY + ((r << 1) - (Board.selectionBottom - Board.selectionTop)) * (tileHeight / 4)
                            + ((c << 1) - (Board.selectionRight - Board.selectionLeft)) * (tileHeight / 4);
                    int centerX = iconX + tileWidth / 2;
                    if (show != 0) {
                        Display.drawFrame(graphics, centerX - Display.frameWidth(325, 0) / 2, iconY - lift + GameScreen.frameCounter % 5 * 3 / 2, 325, 0);
                        show = 0;
                    }
                }
            }
        }

        // Draws the cursor at the camera point. Sprite 215 is used when editing or placing over a
        // tile that is not highlighted. Anchor 24 matches MIDP's TOP | RIGHT.
        if (!GameScreen.optionsOpen && !GameScreen.pauseOpen && !GameScreen.dialogOpen && !GameScreen.mapOpen) {
            int cursorSprite = 214;
            if ((GameScreen.editorMode || GameScreen.placeMode) && !GameScreen.tileHighlighted) {
                cursorSprite = 215;
            }
            Display.drawFrameAnchored(graphics, GameScreen.cameraX + 3, GameScreen.cameraY - 3, cursorSprite, 0, 24);
        }

        // Entries not reached this frame are discarded, so the next call starts with every slot
        // free.
        if (pendingCount > 0) {
            for (int n = 0; n < pendingUnits.length; n++) {
                pendingUnits[n] = 0;
            }
            pendingCount = 0;
        }
    }

    /**
     * Draws the top bar: centre panel 0x136 with tiles of 0x137 filling both sides, the time
     * value, experience, a meter revealed from its bottom, and the slot cursor. Two side panels
     * follow, whose positions come from GameScreen.messageAnim and GameScreen.pulseAnim.
     */
    public static void drawHud(Graphics graphics) {
        int startX = (Display.width - Display.spriteWidth(0x136)) / 2;
        Display.drawFrameAnchored(graphics, startX, 0, 0x136, 0, 20);
        // Tiles run leftward until one lies fully off screen, and rightward from the panel's right
        // edge until past the screen width.
        for (int x = startX - Display.spriteWidth(0x137); x > -Display.spriteWidth(0x137); x -= Display.spriteWidth(0x137)) {
            Display.drawFrameAnchored(graphics, x, 0, 0x137, 0, 20);
        }
        for (int x = startX + Display.spriteWidth(0x136); x < Display.width; x += Display.spriteWidth(0x137)) {
            Display.drawFrameAnchored(graphics, x, 0, 0x137, 0, 20);
        }
        // Clamps GameScreen.timeLimit itself to 99999 before drawing it.
        if (GameScreen.timeLimit > 99999) {
            GameScreen.timeLimit = 99999;
        }
        if (GameScreen.timeLimit >= 0) {
            Display.drawNumber(graphics, startX + 0x27, 0x03, GameScreen.timeLimit, 0x11, 62);
        } else {
            // A negative value is drawn as its magnitude, with frame 5 of sprite 0x41 placed
            // digitCount digits to the left. The number's centre moves right by half that sprite's
            // width.
            Display.drawFrameAnchored(graphics, startX + 0x27 + Display.spriteWidth(0x41) / 2 - digitCount(GameScreen.timeLimit) * Display.spriteWidth(62) / 2, 0x01, 0x41, 5, 24);
            Display.drawNumber(graphics, startX + 0x27 + Display.spriteWidth(0x41) / 2, 0x03, -GameScreen.timeLimit, 0x11, 62);
        }
        if (GameScreen.experience >= 0) {
            Display.drawNumber(graphics, startX + 0x7c, 0x03, GameScreen.experience, 0x11, 62);
        }
        // The clip cuts sprite 0x138 from the top so that the visible share matches stepCounter /
        // stepThreshold. For example, height 20 at 5 of 10 clips from y = 20 - 10 + 7 = 17,
        // leaving the lower 10 pixels of an image drawn at y 7. stepThreshold must be nonzero.
        graphics.clipRect(0, Display.spriteHeight(0x138) - Display.spriteHeight(0x138) * GameScreen.stepCounter / GameScreen.stepThreshold + 7, Display.width, Display.spriteHeight(0x138));
        Display.drawImage(graphics, startX + 0x46, 0x07, 0x138);
        Display.resetClip(graphics);
        Display.drawNumber(graphics, startX + 0x51, 0x0a, GameScreen.slotCursor, 0x11, 0x13b);
        if (GameScreen.messageAnim > 0) {
            Display.drawFrameAnchored(graphics, GameScreen.messageAnim, 0x12, 0x139, 0, 24);
        }
        // A positive delta gets frame 6 and a negative one frame 5 of sprite 65 beside its
        // magnitude. A zero delta shows nothing.
        if (GameScreen.timeDelta > 0) {
            Display.drawNumber(graphics, GameScreen.messageAnim - (18 + Display.spriteWidth(65)), 21, GameScreen.timeDelta, 17, 62);
            Display.drawFrameAnchored(graphics, GameScreen.messageAnim - (18 + Display.spriteWidth(65)) - digitCount(GameScreen.timeDelta) * Display.spriteWidth(62) / 2, 19, 65, 6, 24);
        }
        if (GameScreen.timeDelta < 0) {
            Display.drawNumber(graphics, GameScreen.messageAnim - (18 + Display.spriteWidth(65)), 21, -GameScreen.timeDelta, 17, 62);
            Display.drawFrameAnchored(graphics, GameScreen.messageAnim - (18 + Display.spriteWidth(65)) - digitCount(GameScreen.timeDelta) * Display.spriteWidth(62) / 2, 19, 65, 5, 24);
        }
        if (GameScreen.pulseAnim > 0) {
            Display.drawFrameAnchored(graphics, Display.width - GameScreen.pulseAnim, 0x12, 0x13a, 0, 20);
            // The fill is 48 px at full, scaled by slotCounts[3] / slotValues[3]. For example, 3
            // of 6 gives 288 / 2 / 6 = 24 px, growing leftward from 0x36 px inside the panel.
            // slotValues[3] must be nonzero.
            int f = GameScreen.slotCounts[3] * 96 / 2 / GameScreen.slotValues[3];
            graphics.setColor(0xe8b05e);
            graphics.fillRect(Display.width - GameScreen.pulseAnim + 0x36 - f, 0x24, f, 3);
        }
        // Zero is shown, with the positive sign frame, only once shakeTimer has reached 10.
        if (GameScreen.shakeOffset > 0 || (GameScreen.shakeOffset == 0 && GameScreen.shakeTimer >= 10)) {
            Display.drawNumber(graphics, Display.width - GameScreen.pulseAnim + 0x22, 0x15, GameScreen.shakeOffset, 0x11, 62);
            Display.drawFrameAnchored(graphics, Display.width - GameScreen.pulseAnim + 0x22 - digitCount(GameScreen.shakeOffset) * Display.spriteWidth(62) / 2, 0x13, 0x41, 6, 24);
        }
        if (GameScreen.shakeOffset < 0) {
            Display.drawNumber(graphics, Display.width - GameScreen.pulseAnim + 0x22, 0x15, Math.abs(GameScreen.shakeOffset), 0x11, 62);
            Display.drawFrameAnchored(graphics, Display.width - GameScreen.pulseAnim + 0x22 - digitCount(GameScreen.shakeOffset) * Display.spriteWidth(62) / 2, 0x13, 0x41, 5, 24);
        }
    }

    /**
     * Draws a centred row of 36-pixel panels with 1 pixel between them, one for each option i from
     * 0 to 3 whose optionCounts[0][i] is above 1. The panel for selectedOption gets the
     * highlighted style plus frames 5 and 6 of sprite 2 above and below it.
     */
    public static void drawOptions(Graphics graphics) {
        int y = Display.height - 6 - Display.spriteHeight(0x2) - 0x24;
        int x = Display.width / 2;
        int c = 0;
        int icon = 0;
        // Each shown panel moves the start 18 px left, half a panel's width, so three panels start
        // 54 px left of centre.
        for (int i = 0; i < 4; i++) {
            if (GameScreen.optionCounts[0][i] > 1) {
                x -= 18;
            }
        }
        for (int i = 0; i < 4; i++) {
            if (GameScreen.optionCounts[0][i] > 1) {
                if (GameScreen.selectedOption == i) {
                    Display.drawPanel(graphics, x, y, 0x24, 0x24, 0x130, -1, true);
                    Display.drawFrameAnchored(graphics, x + 18, y - 3, 2, 5, 33);
                    Display.drawFrameAnchored(graphics, x + 18, y + 3 + 0x24, 2, 6, 17);
                } else {
                    Display.drawPanel(graphics, x, y, 0x24, 0x24, 0x131, -1, true);
                }
                // optionIndexes[0] sets panel 0's frame of sprite 0x50 and picks the sprite set
                // for panels 1 and 3. With 0 they use 0xd8 and 0xe0, the group-0 ids in
                // drawUnitMarker; any other value gives 0xd9 and 0xe7, as for group 1. Panel 2
                // sets neither c nor icon, so it repeats the previous shown panel's values.
                int mode = GameScreen.optionIndexes[0];
                if (i == 0) {
                    c = 0x50;
                    icon = mode;
                }
                // optionIndexes[1] is stored one above its frame, so 0 gives icon -1 and panel 1
                // shows only its base sprite.
                if (i > 0) {
                    if (mode == 0) {
                        switch (i) {
                        case 1:
                            c = 0xd8;
                            icon = GameScreen.optionIndexes[1] - 1;
                            break;
                        case 3:
                            c = 0xe0 + GameScreen.optionIndexes[3];
                            icon = 0;
                            break;
                        default:
                            break;
                        }
                    } else {
                        switch (i) {
                        case 1:
                            c = 0xd9;
                            icon = GameScreen.optionIndexes[1] - 1;
                            break;
                        case 3:
                            c = 0xe7 + GameScreen.optionIndexes[3];
                            icon = 0;
                            break;
                        default:
                            break;
                        }
                    }
                }
                // Panel 1 draws sprite 0xdc or 0xdd (for mode 0 or 1) first, so the frame of c is
                // layered over it.
                if (i == 1) {
                    switch (mode) {
                    case 0:
                        Display.drawFrameAnchored(graphics, x + 18, y + 18 - Display.spriteHeight(c) / 2 + Display.spriteHeight(0xdc) / 2 + 3, 0xdc, 0, 3);
                        break;
                    case 1:
                        Display.drawFrameAnchored(graphics, x + 18, y + 18 - Display.spriteHeight(c) / 2 + Display.spriteHeight(0xdd) / 2 + 3, 0xdd, 0, 3);
                        break;
                    default:
                        break;
                    }
                }
                if (icon >= 0) {
                    Display.drawFrameAnchored(graphics, x + 18, y + 18, c, icon, 3);
                }
                // Each step is the panel width plus the 1-pixel gap.
                x += 0x24 + 1;
            }
        }
    }

    /**
     * Draws the message frame, which closes as GameScreen.battleMeter rises toward 100. The player
     * panel's contents are painted only while the meter is 0.
     */
    public static void drawMessageBox(Graphics graphics) {
        int y = Display.height - GameScreen.playerPanel.height - 0x30;
        int x = GameScreen.panelGap;
        int width = GameScreen.panelRight;
        int h = GameScreen.playerPanel.height;
        int progress = GameScreen.battleMeter;
        // the frame shrinks as the transition progresses
        int shrinkX = progress * (width * 75 / 100) / 100;
        int shrinkY = progress * (h * 75 / 100) / 100;
        // Each side shrinks by progress percent of three quarters of its size. For example, width
        // 200 at progress 40 loses 40 * 150 / 100 = 60 px, so the left edge moves right while the
        // right edge stays put. The frame disappears from 95 and the corner image from 60.
        if (progress < 95) {
            Display.drawPanel(graphics, x - 6 + shrinkX, y - 6 + shrinkY, width + 12 - shrinkX, h + 12 - shrinkY, 0x13c, 0xffffff, true);
            if (progress < 60) {
                Display.drawImage(graphics, x + width - 27 - Display.spriteWidth(0x2), y + h - 6, 0x13d);
            }
        }
        if (progress < 98) {
            int ty = 0;
            // Past 25, sprite 0x13e slides down: progress 65 gives (65 - 25) * 3 / 4 = 30 px. It
            // is dropped from 98.
            if (progress > 25) {
                ty = (progress - 25) * 3 / 4;
            }
            Display.drawFrameAnchored(graphics, x + width - 24 - Display.spriteWidth(0x2), Display.height + ty, 0x13e, 0, 36);
        }

        if (GameScreen.playerPanel != null && GameScreen.battleMeter == 0) {
            GameScreen.playerPanel.paint(graphics, GameScreen.panelGap, y);
        }
    }

    /**
     * Draws the given frame of sprite 2 at the bottom-left corner; a negative index draws nothing.
     * Anchor 36 matches MIDP's BOTTOM | LEFT, as 40 in drawRightMarker matches BOTTOM | RIGHT.
     */
    public static void drawLeftMarker(Graphics graphics, int index) {
        if (index >= 0) {
            Display.drawFrameAnchored(graphics, 1, Display.height - 1, 2, index, 36);
        }
    }

    public static void drawRightMarker(Graphics graphics, int index) {
        if (index >= 0) {
            Display.drawFrameAnchored(graphics, Display.width - 1, Display.height - 1, 2, index, 40);
        }
    }

    /**
     * keys holds the left frame plus one in bits 2 and up, and the right frame plus one in bits 0
     * and 1, with 0 meaning no key. For example, 9 gives left frame 1 and right frame 0, while 4
     * gives left frame 0 and no right key.
     */
    public static void drawSoftKeys(Graphics graphics, int keys) {
        drawLeftMarker(graphics, (keys >> 2) - 1);
        drawRightMarker(graphics, (keys & 3) - 1);
    }

    /**
     * Counts the decimal digits of |n|, at least 1: 0 gives 1 and -250 gives 3.
     * Math.abs(Integer.MIN_VALUE) stays negative, so that value counts as one digit.
     */
    public static int digitCount(int n) {
        int i = 1;
        for (int num = Math.abs(n); num >= 10; num /= 10) {
            i++;
        }
        return i;
    }

    /**
     * Draws the text for state over two full-width bands at the bottom, which sink as d =
     * GameData.retryLimit - GameData.timeoutTicks grows toward 6. At d = 0 the outer band starts
     * (6 - 0) * 3 / 2 = 9 px above where it rests at d = 6. Anchor 0x21 matches BOTTOM | HCENTER.
     */
    public static void drawCenteredMessage(Graphics graphics, int state) {
        String s = Loader.text(Loader.textKey(state));
        graphics.setColor(Display.color(23));
        graphics.fillRect(0, Display.height - Display.fontHeight(2) - (6 - (GameData.retryLimit - GameData.timeoutTicks)) * 3 / 2, Display.width, Display.fontHeight(2) + 6);
        graphics.setColor(Display.color(22));
        graphics.fillRect(0, Display.height - Display.fontHeight(2) - (5 - (GameData.retryLimit - GameData.timeoutTicks)) * 3 / 2, Display.width, Display.fontHeight(2) + 3);
        Display.drawString(graphics, Display.width / 2, Display.height - (4 - (GameData.retryLimit - GameData.timeoutTicks)) * 3 / 2, s, 2, 0x21, 0xffffff);
    }

    /**
     * Shows the message for GameData.writeFlags while GameData.busy is set, and draws nothing
     * otherwise.
     */
    public static void drawStatusBar(Graphics graphics, int bar) {
        if (GameData.busy) {
            drawCenteredMessage(graphics, GameData.writeFlags);
        }
    }

    /**
     * All members are static, and the private constructor prevents instances.
     */
    private GameRenderer() {
    }

}
