/**
 * Runs up to 25 entries, each a row in rows paired with a unit in ItemTable.units through row[0],
 * with the unit's id set to 100 plus the row index. spawn fills a free row and unit at the first
 * door tile and seeds five need values. update decays the needs on each call and either sends the
 * unit to an object that serves its lowest need or walks it back out. finishUse refills a need and
 * charges a fee, and leave frees both slots. doorX and doorY are scratch values that findDoor sets
 * before each use.
 */
public final class BetTable {
    public static short[][] rows, entries, betGrid, betValues;
    public static int count;
    public static int betTotal;
    /**
     * Row columns of the five needs; position k here is the category that object tabs and
     * freeObject's need argument refer to.
     */
    private static final int[] NEEDS = {3, 12, 8, 10, 5};
    private static int doorX, doorY;

    static void spawn() {
        if (!findDoor()) {
            return;
        }
        int n = 0;
        while (n < 25 && rows[n][0] != 0) {
            n++;
        }
        int i = 1;
        while (i < 35 && ItemTable.units[i][0] != 0) {
            i++;
        }
        // A free row has 0 in column 0, and unit slot 0 is never taken; with 25 rows in use or no
        // free slot from 1 to 34, nothing changes.
        if (n == 25 || i == 35) {
            return;
        }
        short[] unit = ItemTable.units[i];
        // The unit id of 100 plus n is also what OrderedList receives below and what leave removes
        // again.
        unit[0] = (short) (100 + n);
        unit[1] = (short) doorX;
        unit[2] = (short) doorY;
        unit[7] = unit[25] = -1;
        unit[16] = 10000;
        unit[22] = (short) ItemTable.encode(Bounds.randomBelow(2), Bounds.randomBelow(13), Bounds.randomBelow(4), Bounds.randomBelow(7));
        short[] row = rows[n];
        row[0] = (short) i;
        for (int k = 0; k < 5; k++) {
            // Each need starts between 4000 and 9999.
            row[NEEDS[k]] = (short) (4000 + Bounds.randomBelow(6000));
        }
        row[19] = -1;
        // Column 25 is the entry's budget, 100 to 499, which fees lower in finishUse.
        row[25] = (short) (100 + Bounds.randomBelow(400));
        count++;
        betTotal++;
        ItemTable.itemCount++;
        OrderedList.insertSorted(100 + n);
    }

    static void update() {
        for (int n = 0; n < 25; n++) {
            short[] row = rows[n];
            if (row[0] == 0) {
                continue;
            }
            short[] unit = ItemTable.units[row[0]];
            int lowest = 0;
            for (int k = 0; k < 5; k++) {
                // Need k drops by k + 2 per call and stops at 0, so later needs empty faster; on a
                // tie the earlier index stays lowest because the comparison is strict.
                row[NEEDS[k]] = (short) Math.max(0, row[NEEDS[k]] - k - 2);
                if (row[NEEDS[k]] < row[NEEDS[lowest]]) {
                    lowest = k;
                }
            }
            if (GameScreen.frameCounter % 40 == 0 && row[26] > 0) {
                row[26]--;
            }
            // The expiry frame is rebuilt from the two parts showIcon stored.
            if (row[19] >= 0 && row[20] + row[21] * 10000 < GameScreen.frameCounter) {
                row[19] = -1;
            }
            if (unit[14] == 20) {
                showIcon(row, 106, 0);
            }
            // A nonzero state in column 14 or a positive wait in column 8 means the unit is busy
            // and gets no new order this call.
            if (unit[14] != 0 || unit[8] > 0) {
                continue;
            }
            // An empty budget or a zero need at column 5 or 12 sends the unit to the door; with no
            // door at all the entry is removed at once.
            if (row[25] <= 0 || row[5] == 0 || row[12] == 0) {
                if (findDoor()) {
                    ItemTable.sendUnitTo(row[0], doorX, doorY, false);
                    unit[14] = 30;
                } else {
                    leave(n);
                }
            } else {
                int slot = freeObject(lowest);
                if (slot >= 0) {
                    ItemTable.applyItem(row[0], slot, 200);
                } else {
                    // With no matching object, the unit waits 60 calls and the icon for the
                    // missing need shows for 20 frames.
                    unit[8] = 60;
                    showIcon(row, 101 + lowest, 20);
                }
            }
        }
    }

    static void finishUse(int n) {
        short[] row = rows[n];
        short[] unit = ItemTable.units[row[0]];
        int slot = ItemTable.owner(unit[25]);
        int type = LevelData.objects[0][slot];
        int tab = SpriteTable.items[type][5];
        // Using an object refills its category's need to the top before any fee is taken.
        row[NEEDS[tab]] = 10000;
        if (unit[14] == 20) {
            return;
        }
        int fee = Board.getFee(type, true);
        // For category 0 the fee is negated 45 percent of the time, so the budget grows and the
        // player's money falls.
        if (tab == 0 && Bounds.randomBelow(100) < 45) {
            fee = -fee;
        }
        if (tab == 2) {
            // Category 2 adds 25 to column 26, capped at 100; update takes one off every 40
            // frames.
            row[26] = (short) Math.min(100, row[26] + 25);
        }
        row[25] -= fee;
        Board.addMoney(fee);
        showIcon(row, 1500 + fee, 20);
    }

    static void leave(int n) {
        // Fresh zeroed arrays mark both slots free for spawn; betTotal keeps counting spawns and
        // is not lowered.
        ItemTable.units[rows[n][0]] = new short[27];
        rows[n] = new short[27];
        count--;
        ItemTable.itemCount--;
        int kept = 0;
        // Compacts OrderedList in place, dropping this entry's id and keeping the others in order.
        for (int k = 0; k < OrderedList.count; k++) {
            if (OrderedList.ids[k] != 100 + n) {
                OrderedList.ids[kept++] = OrderedList.ids[k];
            }
        }
        OrderedList.count = kept;
    }

    static void showIcon(short[] row, int icon, int ticks) {
        int until = GameScreen.frameCounter + ticks;
        row[19] = (short) icon;
        // The frame is split so each part fits a short: frame 123456 plus 20 ticks stores 3476 in
        // column 20 and 12 in column 21.
        row[20] = (short) (until % 10000);
        row[21] = (short) (until / 10000);
    }

    private static int freeObject(int need) {
        for (int slot = 0; slot < 100; slot++) {
            // The first slot that holds an object, has zero in row 4, belongs to an owner whose
            // category equals need, and is named by no object's row 8 is returned.
            if (LevelData.objects[0][slot] > 0 && LevelData.objects[4][slot] == 0 && SpriteTable.items[LevelData.objects[0][ItemTable.owner(slot)]][5] == need) {
                boolean hasSeats = false;
                for (int k = 0; k < 100; k++) {
                    if (LevelData.objects[0][k] > 0 && LevelData.objects[8][k] == slot) {
                        hasSeats = true;
                    }
                }
                if (!hasSeats) {
                    return slot;
                }
            }
        }
        return -1;
    }

    private static boolean findDoor() {
        // Scans row by row and keeps the first tile with a door on either wall.
        for (int y = 0; y < Board.height; y++) {
            for (int x = 0; x < Board.width; x++) {
                if (isDoor(Board.leftWallAt(x, y)) || isDoor(Board.rightWallAt(x, y))) {
                    doorX = x;
                    doorY = y;
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isDoor(int wall) {
        // Door walls are codes of 100 or more ending in 7 or 8, such as 107 or 118.
        return wall >= 100 && (wall % 10 == 7 || wall % 10 == 8);
    }
}
