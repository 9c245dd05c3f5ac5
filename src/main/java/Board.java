/**
 * Holds the level's tile layers and region table and applies edits to them. loadLevel copies the
 * map, opens the starting regions and stamps the level's objects, while canPlace, markObject and
 * removeObject keep layers 3 to 5 in step with the slots in LevelData.objects. Other methods
 * convert between tiles and packed screen points, move the placement cursor and selection kept in
 * GameScreen, and show the modal message that confirmMessage then acts on. Much of the state lives
 * in GameScreen, including the rotation canPlace reads and the money balance, which is timeLimit
 * plus timeDelta.
 */
public final class Board {
    /**
     * loadLevel sets all three names of each dimension to the same value.
     */
    public static int width, columns, columnCount;
    public static int height, rows, rowCount;
    /**
     * Region rows as getCellAt reads them: column 0 holds the starting flags, columns 1 and 2 the
     * top-left tile, columns 3 and 4 the exclusive bottom-right corner.
     */
    public static int[][] regions, cells;
    public static int regionCount;
    public static byte[] objectTypes;
    /**
     * Per region, bit 1 means revealed and bit 2 means open; reset sizes it for 14 regions, so it
     * must run before loadLevel.
     */
    public static byte[] boardFlags;
    public static int[] footprintX, footprintY;
    public static int selectedX, selectedY;
    public static int selectionLeft, selectionTop, selectionRight, selectionBottom;
    public static int[] typeCounts, typeLimits, typeCosts, typeTotals;
    public static int dangerLevel;
    public static boolean unitAtDoor;
    public static int[] symbolAttributes = new int[7], rowAttributes = new int[7];
    // floor, left wall, right wall, object part, facing, object slot; [row][column]
    private static byte[][][] layers;

    public static void init() {
        objectTypes = new byte[128];
        // Builds the reverse map from a layer 3 part code to its type: each type's parts take the
        // codes from its anchor position onward, one per tile of width times height.
        for (int type = 1; type < SpriteTable.defs.length; type++) {
            if (SpriteTable.defs[type].length > 0) {
                for (int part = 0; part < SpriteTable.defs[type][0] * SpriteTable.defs[type][1]; part++) {
                    objectTypes[ItemMenu.anchorPositions[type] + part] = (byte) type;
                }
            }
        }
        footprintX = new int[6];
        footprintY = new int[6];
    }

    public static void reset() {
        boardFlags = new byte[14];
    }

    public static void clearSelection() {
        selectedX = selectedY = -1;
        clearCursor();
    }

    public static void loadStats() {
        GameScreen.maxRounds = GameScreen.autoPlay ? 99999 : SpriteTable.levels[GameScreen.levelIndex][5];
    }

    public static void loadLevel(int w, int h, int level, boolean resume) {
        width = columns = columnCount = w;
        height = rows = rowCount = h;
        layers = new byte[6][h][w];
        // Only the floor and the two wall layers come from the map; the object, facing and slot
        // layers start at zero.
        for (int layer = 0; layer < 3; layer++) {
            for (int r = 0; r < h; r++) {
                System.arraycopy(SpriteTable.maps[level][layer][r], 0, layers[layer][r], 0, w);
            }
        }
        // Both names refer to the level's own array, so writes through them change
        // SpriteTable.regions.
        regions = cells = SpriteTable.regions[level];
        regionCount = regions.length;
        // The scroll limits are the tileToScreen centres of the leftmost tile (0, h-1), the
        // rightmost (w-1, 0), the top (0, 0) and the bottom (w-1, h-1).
        GameScreen.scrollMinX = (2 - h) * 12;
        GameScreen.scrollMaxX = w * 12;
        GameScreen.scrollMinY = 6;
        GameScreen.scrollMaxY = (w + h - 1) * 6;
        if (!resume) {
            for (int i = 0; i < regionCount; i++) {
                boardFlags[i] = (byte) regions[i][0];
            }
            for (int i = 0; i < regionCount; i++) {
                // Regions that start open are opened before objects go down, which reveals their
                // neighbours and clears the walls between open regions.
                if (isCellState(i, 2)) {
                    openArea(i);
                }
            }
            int[][] objects = SpriteTable.mapObjects[level];
            for (int n = 0; n < objects.length; n++) {
                // canPlace reads the rotation from GameScreen.selectionIndex, so it is set for
                // each object before stamping.
                GameScreen.selectionIndex = objects[n][3];
                canPlace(objects[n][1], objects[n][2], objects[n][0], false, false);
                LevelData.addObject(objects[n][0], objects[n][1], objects[n][2], 127, objects[n][3], -1);
                LevelData.placedCounts[objects[n][0]]++;
            }
            refreshObjects();
            countTypes();
            // The start tile is packed as column plus row times 128, the same packing screenToTile
            // returns.
            int start = SpriteTable.levels[level][7];
            ItemTable.units[0][1] = (short) (start % 128);
            ItemTable.units[0][2] = (short) (start / 128);
            ItemTable.units[0][22] = (short) GameScreen.encounterValue;
            OrderedList.insertSorted(1);
        }
    }

    public static int getLayoutCount() {
        return regionCount;
    }

    public static int getCellAt(int c, int r) {
        for (int i = 0; i < regionCount; i++) {
            // The first region holding the tile wins; -1 means none, and isCellState reports no
            // flags for it.
            if (c >= regions[i][1] && r >= regions[i][2] && c < regions[i][3] && r < regions[i][4]) {
                return i;
            }
        }
        return -1;
    }

    public static int screenToTile(int sx, int sy) {
        int x = sx - GameScreen.targetCameraX + GameScreen.scrollX - 12;
        int y = sy - GameScreen.targetCameraY + GameScreen.scrollY;
        // Inverts tileToScreen in units of 24 per tile: with zero camera and scroll offsets, tile
        // (2, 1) projects to (24, 24), so x = 12 and y = 24 give c = 60 and r = 36, and the result
        // is 2 + 1 * 128 = 130.
        int c = x + 2 * y;
        int r = 2 * y - x;
        // Negative values are rejected before dividing, since -5 / 24 would truncate to 0 and land
        // on row or column 0.
        if (c < 0 || r < 0 || c / 24 >= width || r / 24 >= height) {
            return -1;
        }
        return c / 24 + r / 24 * 128;
    }

    public static int tileToScreen(int c, int r) {
        // Packs the tile centre's screen x and y, each offset by 4096, as x + y * 8192; tile (0,
        // 3) has x = -24 and y = 24, packed as 4072 + 4120 * 8192.
        return ((c - r + 1) * 12 + 4096) + ((c + r + 1) * 6 + 4096) * 8192;
    }

    private static byte tile(int layer, int c, int r) {
        // Every layer reads 0 outside the map, so edge tiles see empty neighbours.
        if (c < 0 || r < 0 || c >= width || r >= height) {
            return 0;
        }
        return layers[layer][r][c];
    }

    public static byte floorAt(int c, int r) {
        return tile(0, c, r);
    }

    public static byte leftWallAt(int c, int r) {
        return tile(1, c, r);
    }

    public static byte rightWallAt(int c, int r) {
        return tile(2, c, r);
    }

    public static byte objectAt(int c, int r, boolean unused) {
        return tile(3, c, r);
    }

    public static byte facingAt(int c, int r) {
        return tile(4, c, r);
    }

    public static byte decorationAt(int c, int r) {
        return 0;
    }

    public static boolean isFlatObject(int c, int r) {
        // The type comes from the layer 3 part code; defs column 2 above zero marks a flat type.
        return SpriteTable.defs[objectTypes[objectAt(c, r, false)]][2] > 0;
    }

    public static boolean isRevealed(int c, int r) {
        return isCellState(getCellAt(c, r), 1);
    }

    public static boolean isReachable(int c, int r) {
        // A tile is reachable when it has floor, no object part, and lies in an open region.
        return floorAt(c, r) > 0 && objectAt(c, r, false) == 0 && isCellState(getCellAt(c, r), 2);
    }

    public static boolean isCellState(int cell, int flag) {
        return cell >= 0 && (boardFlags[cell] & flag) != 0;
    }

    public static void openArea(int area) {
        // Marks the area revealed and open, then checks each tile's left and upper neighbour for
        // an edge with this area.
        boardFlags[area] |= 3;
        for (int r = 0; r < height; r++) {
            for (int c = 0; c < width; c++) {
                int here = getCellAt(c, r);
                for (int side = 1; side <= 2; side++) {
                    int other = side == 1 ? getCellAt(c - 1, r) : getCellAt(c, r - 1);
                    // Only edges between two different regions, one of them this area, count; the
                    // other region becomes revealed.
                    if (here >= 0 && other >= 0 && here != other && (here == area || other == area)) {
                        int next = here == area ? other : here;
                        boardFlags[next] |= 1;
                        // If that region is already open, the wall on this edge is removed unless
                        // its code is 100 or more; side 1 uses the left wall layer and side 2 the
                        // right wall layer.
                        if ((boardFlags[next] & 2) != 0 && layers[side][r][c] < 100) {
                            layers[side][r][c] = 0;
                        }
                    }
                }
            }
        }
    }

    public static boolean hasFlag(int mask) {
        return (GameScreen.debugFlags & mask) != 0;
    }

    public static void setFlag(int mask) {
        GameScreen.debugFlags |= mask;
    }

    static int spanX(int type, int rotation) {
        // Rotation 0 takes defs columns 0 and 1 as x and y spans; any other rotation swaps them.
        return SpriteTable.defs[type][rotation == 0 ? 0 : 1];
    }

    static int spanY(int type, int rotation) {
        return SpriteTable.defs[type][rotation == 0 ? 1 : 0];
    }

    private static int footprintWidth(int type, int rotation) {
        // A type with a companion in defs column 3 needs one extra column for it.
        return spanX(type, rotation) + (SpriteTable.defs[type][3] > 0 ? 1 : 0);
    }

    public static boolean canPlace(int x, int y, int type, boolean force, boolean test) {
        // The rotation comes from GameScreen.selectionIndex, not from a parameter.
        int rotation = GameScreen.selectionIndex;
        int w = spanX(type, rotation);
        for (int ty = 0; ty < spanY(type, rotation); ty++) {
            for (int tx = 0; tx < footprintWidth(type, rotation); tx++) {
                if (test) {
                    // Test mode requires every footprint tile to be reachable and writes nothing;
                    // write mode stamps with no checks and returns true.
                    if (!isReachable(x + tx, y + ty)) {
                        return false;
                    }
                } else {
                    // Tiles inside the span get consecutive part codes row by row from the type's
                    // anchor, so a 2 by 1 type anchored at 40 gets 40 and 41; the extra column
                    // gets the companion type's anchor code.
                    int part = tx < w ? ItemMenu.anchorPositions[type] + ty * w + tx : ItemMenu.anchorPositions[SpriteTable.defs[type][3]];
                    layers[3][y + ty][x + tx] = (byte) part;
                    layers[4][y + ty][x + tx] = (byte) rotation;
                }
            }
        }
        return true;
    }

    public static boolean isValidPlacement(int x, int y) {
        return canPlace(x, y, GameScreen.selectedItemId, false, true);
    }

    public static void setFootprint(int type, boolean flag) {
        GameScreen.placeWidth = footprintWidth(type, GameScreen.selectionIndex);
        GameScreen.placeHeight = spanY(type, GameScreen.selectionIndex);
        int n = 0;
        for (int ty = 0; ty < GameScreen.placeHeight; ty++) {
            // Offsets are listed row by row; footprintX and footprintY hold six entries, which
            // limits a footprint to six tiles.
            for (int tx = 0; tx < GameScreen.placeWidth; tx++) {
                footprintX[n] = tx;
                footprintY[n++] = ty;
            }
        }
        GameRenderer.pathLength = n;
        GameScreen.selectionCount = 2;
    }

    public static void rotatePlacement() {
        setFootprint(GameScreen.selectedItemId, GameScreen.flagValue);
    }

    public static void selectItem(int type) {
        GameScreen.selectionIndex = 0;
        GameScreen.editorMode = true;
        setFootprint(type, false);
    }

    public static void pickUpSelected(int type) {
        int slot = GameScreen.itemSlot;
        // Keeps the object's corner, rotation bit and row 7 value so confirmPlacement can put it
        // back with the same row 7 value.
        GameScreen.placeX = LevelData.objects[1][slot];
        GameScreen.placeY = LevelData.objects[2][slot];
        GameScreen.placeIndex = LevelData.objects[5][slot] & 1;
        GameScreen.placeSize = LevelData.objects[7][slot];
        removeObject(slot);
        ItemTable.refresh();
        GameScreen.selectedItemId = type;
        GameScreen.selectionIndex = GameScreen.placeIndex;
        GameScreen.placeMode = true;
        setFootprint(type, false);
    }

    public static void confirmPlacement() {
        if (!GameScreen.tileHighlighted) {
            return;
        }
        int type = GameScreen.selectedItemId;
        // Stamps at the cursor corner from updateCursor; objects bought in the editor are stored
        // with 127 and charged the defs column 7 price, while moved objects keep placeSize.
        canPlace(selectionLeft, selectionTop, type, false, false);
        LevelData.addObject(type, selectionLeft, selectionTop, GameScreen.editorMode ? 127 : GameScreen.placeSize,
                GameScreen.selectionIndex, -1);
        if (GameScreen.editorMode) {
            addMoney(-SpriteTable.defs[type][7]);
            LevelData.placedCounts[type]++;
        }
        GameScreen.editorMode = false;
        GameScreen.placeMode = false;
        refreshObjects();
        countTypes();
    }

    public static void cancelEditor() {
        GameScreen.editorMode = false;
    }

    public static void cancelPlacement() {
        GameScreen.placeMode = false;
    }

    public static void updateCursor() {
        selectionLeft = GameScreen.tileX;
        selectionTop = GameScreen.tileY;
        selectionRight = GameScreen.tileX + GameScreen.placeWidth - 1;
        selectionBottom = GameScreen.tileY + GameScreen.placeHeight - 1;
    }

    public static void clearCursor() {
        selectionLeft = selectionTop = selectionRight = selectionBottom = -1;
    }

    public static void selectTile(int x, int y) {
        // Layer 5 names the slot covering the tile, and the selection spans that object's whole
        // footprint from its stored corner.
        int slot = layers[5][y][x];
        int type = LevelData.objects[0][slot];
        int rotation = LevelData.objects[5][slot] & 1;
        selectedX = selectionLeft = LevelData.objects[1][slot];
        selectedY = selectionTop = LevelData.objects[2][slot];
        selectionRight = selectedX + footprintWidth(type, rotation) - 1;
        selectionBottom = selectedY + spanY(type, rotation) - 1;
    }

    public static void markTile(int x, int y, int slot, boolean first, boolean last) {
        layers[5][y][x] = (byte) slot;
    }

    public static void resetCell(int r, int c) {
        layers[3][r][c] = 0;
        layers[4][r][c] = 0;
        layers[5][r][c] = 0;
    }

    private static void markObject(int slot, boolean clear) {
        int type = LevelData.objects[0][slot];
        int rotation = LevelData.objects[5][slot] & 1;
        for (int ty = 0; ty < spanY(type, rotation); ty++) {
            for (int tx = 0; tx < footprintWidth(type, rotation); tx++) {
                int x = LevelData.objects[1][slot] + tx;
                int y = LevelData.objects[2][slot] + ty;
                if (clear) {
                    // resetCell takes the row first, then the column.
                    resetCell(y, x);
                } else {
                    markTile(x, y, slot, false, false);
                }
            }
        }
    }

    private static void removeObject(int slot) {
        markObject(slot, true);
        for (int i = 0; i < 100; i++) {
            // Zeroes all nine rows of the slot and of every object whose row 8 points to it.
            if (i == slot || LevelData.objects[0][i] > 0 && LevelData.objects[8][i] == slot) {
                for (int row = 0; row < 9; row++) {
                    LevelData.objects[row][i] = 0;
                }
            }
        }
    }

    public static void refreshObjects() {
        for (int slot = 0; slot < 100; slot++) {
            // Only objects with a negative row 8 own tiles; the others hang off a parent slot.
            if (LevelData.objects[0][slot] > 0 && LevelData.objects[8][slot] < 0) {
                markObject(slot, false);
            }
        }
    }

    public static void countTypes() {
        for (int i = 0; i < typeCounts.length; i++) {
            typeCounts[i] = 0;
        }
        for (int slot = 0; slot < 100; slot++) {
            if (LevelData.objects[0][slot] > 0 && LevelData.objects[8][slot] < 0) {
                // Counts top-level objects by the category in defs column 5; typeCounts must be
                // allocated before the first call.
                typeCounts[SpriteTable.defs[LevelData.objects[0][slot]][5]]++;
            }
        }
    }

    public static void addMoney(int amount) {
        // Money is kept as a change in GameScreen.timeDelta; the balance the messages compare is
        // timeLimit plus timeDelta.
        GameScreen.timeDelta += amount;
    }

    public static void addStat(int delta, int stat) {
        GameScreen.slotCounts[stat] += delta;
    }

    public static int getFee(int type, boolean unused) {
        return SpriteTable.defs[type][8];
    }

    public static int interpolate(int x, int x0, int y0, int x1, int y1) {
        if (x <= x0) {
            return y0;
        }
        if (x >= x1) {
            return y1;
        }
        // Linear between the two points and clamped outside them, with truncating division: x = 5
        // between (0, 10) and (10, 30) gives 10 + 20 * 5 / 10 = 20.
        return y0 + (y1 - y0) * (x - x0) / (x1 - x0);
    }

    public static void showMessage(int n) {
        // Message 11 becomes message 3 once the balance reaches the level's target in column 12.
        if (n == 11 && GameScreen.timeLimit + GameScreen.timeDelta >= SpriteTable.levels[GameScreen.levelIndex][12]) {
            n = 3;
        }
        GameScreen.lastAction = n;
        GameScreen.battleActive = true;
        GameScreen.battleState = -1;
        GameScreen.battleMeter = 100;
        // Texts are numbered from 65736 by message; messages 4 and 5 use formatted texts with the
        // area cost or the sell value.
        String text = Loader.getText(65736 + n);
        if (n == 4) {
            text = Loader.format(GameScreen.bonusCost, 65740);
        }
        if (n == 5) {
            text = Loader.format(GameScreen.gold, 65741);
        }
        ScrollPanel panel = GameScreen.playerPanel;
        panel.reset(GameScreen.panelRight - 6, GameScreen.panelTop, 0);
        panel.refresh();
        panel.addText(text, new int[] {20, 0, 0, 1, 0, Display.getColor(27), 0});
        // The panel grows with its content but never past the menu bottom.
        panel.height = Math.min(panel.contentHeight, GameScreen.menuBottom);
    }

    public static void confirmMessage() {
        switch (GameScreen.lastAction) {
        // Message 3 opens message 31 at once and returns, so the new dialog keeps the battleState
        // of -1 that showMessage set.
        case 3:
            showMessage(31);
            return;
        case 4:
            // Buying an area needs a balance of at least bonusCost; otherwise a sound plays and
            // the device vibrates.
            if (GameScreen.bonusCost > GameScreen.timeLimit + GameScreen.timeDelta) {
                Session.playSound(7);
                Alert.show();
            } else {
                addMoney(-GameScreen.bonusCost);
                openArea(GameScreen.selectedCell);
            }
            break;
        case 5:
            // Selling refunds gold, lowers the placed count of the type, and clears the object and
            // its dependents.
            addMoney(GameScreen.gold);
            LevelData.placedCounts[LevelData.objects[0][GameScreen.itemSlot]]--;
            removeObject(GameScreen.itemSlot);
            ItemTable.refresh();
            countTypes();
            break;
        case 13:
            GameState.close();
            break;
        case 14:
            GameScreen.pauseOpen = false;
            break;
        case 15:
            // Message 15 resets the whole game and returns before battleState is set.
            GameScreen.battleState = 0;
            GameScreen.battleMeter = 0;
            GameScreen.battleActive = false;
            HG.resetGame();
            HG.setScreen(0);
            return;
        }
        GameScreen.battleState = 1;
    }

    public static void closeMenu() {
        GameScreen.menuOpen = false;
    }

    public static void closeInventory() {
        GameScreen.inventoryOpen = false;
    }

    public static void closeMap() {
        GameScreen.mapOpen = false;
    }

    public static void closeOptions() {
        GameScreen.optionsOpen = false;
        GameScreen.forcedRoll = false;
    }

    public static boolean isBusy() {
        return GameScreen.battleActive || GameScreen.menuOpen || GameScreen.inventoryOpen || GameScreen.mapOpen
                || GameScreen.optionsOpen || GameScreen.confirmOpen || GameScreen.editorMode || GameScreen.placeMode;
    }

    public static boolean isOpen() {
        return !GameScreen.dialogOpen && !GameScreen.pauseOpen;
    }
}
