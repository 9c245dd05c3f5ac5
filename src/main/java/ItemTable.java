/**
 * Moves and schedules the units on the board, each a short[] row in units with unit 0 as the
 * manager. updateUnit() runs a unit's state machine, step() walks it tile by tile along a
 * breadth-first distance map toward a target tile or object footprint, and arrive() claims the
 * object slot and picks the next state. Slots are held through LevelData row 4 (taken) and row 8
 * (owner), which release() clears and owner() reads; look values pack four small fields into one
 * int.
 */
public final class ItemTable {
    public static short[][] units, objects, slotItems, itemGrid;
    public static short[][] iconFrames = new short[20][];
    public static int itemCount;
    private static final int[] STEP_X = {-1, 1, 0, 0};
    private static final int[] STEP_Y = {0, 0, -1, 1};
    private static int[] distance, queue;

    static {
        // Each frame entry is {i, 0, 1}, except index 16, whose first value is -1.
        for (int i = 0; i < 20; i++) {
            iconFrames[i] = new short[] {(short) (i == 16 ? -1 : i), 0, 1};
        }
    }

    static void reset() {
        // All four unit names, and the four BetTable names, share one 35x27 array, so writes
        // through one are seen through the others. Unit 0 starts with no slot (-1 in fields 7 and
        // 25) and 10000 in field 16.
        units = objects = slotItems = itemGrid = new short[35][27];
        BetTable.rows = BetTable.entries = BetTable.betGrid = BetTable.betValues = new short[25][27];
        short[] manager = units[0];
        manager[0] = 1;
        manager[7] = manager[25] = -1;
        manager[16] = 10000;
        itemCount = 1;
        GameScreen.pendingMap = -1;
    }

    static void updateUnit(int i) {
        short[] unit = units[i];
        // While pendingMap names a unit, unit 0 follows it: the follow ends when that unit's id
        // drops below 100 or when unit 0 stands still within one step of it; otherwise every 15th
        // update it retargets to that unit's current tile.
        if (i == 0 && GameScreen.pendingMap > 0) {
            short[] customer = units[GameScreen.pendingMap];
            if (customer[0] < 100) {
                GameScreen.pendingMap = -1;
            } else if (unit[3] == 0 && unit[4] == 0 && Math.abs(unit[1] - customer[1]) + Math.abs(unit[2] - customer[2]) <= 1) {
                unit[14] = unit[12] = unit[13] = 0;
                GameScreen.pendingMap = -1;
            } else if (--GameScreen.actionTimer <= 0) {
                GameScreen.actionTimer = 15;
                unit[5] = customer[1];
                unit[6] = customer[2];
                unit[14] = 2;
            }
        }
        int state = unit[14];
        if (state == 2 || state == 30) {
            step(i);
        } else if (state == 11 || state == 20) {
            // States 11 and 20 count unit[8] down while in a slot, and values of 9999 or more
            // never count. State 11 always counts; state 20 only while the board is open and unit
            // 0's target slot is not this object's owner. At zero a non-manager unit reports the
            // use to BetTable, and the unit frees its slots and goes idle.
            if (unit[8] < 9999 && (state == 11 || Board.isOpen() && units[0][7] != owner(unit[25])) && --unit[8] <= 0) {
                if (i > 0) {
                    BetTable.finishUse(unit[0] - 100);
                }
                release(unit);
                unit[14] = 0;
            }
        } else if (unit[8] > 0) {
            unit[8]--;
        }
        // Unit 0 publishes its state and slot; any other unit in state 11 or 20 with a slot on the
        // cursor tile marks itself as hovered for pickup.
        if (i == 0) {
            GameScreen.pickupState = unit[14];
            GameScreen.pickupIndex = unit[25];
        } else if (unit[1] == GameScreen.tileX && unit[2] == GameScreen.tileY && unit[25] >= 0 && (unit[14] == 11 || unit[14] == 20)) {
            GameScreen.pickupMode = GameScreen.pickupReady = true;
            GameScreen.hoveredUnit = i;
        }
        // Wall values of 100 or more, the ones open() lets units cross, next to this unit's tile
        // set Board.unitAtDoor.
        for (int d = 0; d < 4; d++) {
            if (wall(unit[1], unit[2], d) >= 100) {
                Board.unitAtDoor = true;
            }
        }
    }

    static void applyOptions() {
        // Packs the four chosen option indexes with encode() and stores the result in unit 0's
        // field 22.
        GameScreen.encounterValue = encode(GameScreen.optionIndexes[0], GameScreen.optionIndexes[1], GameScreen.optionIndexes[2], GameScreen.optionIndexes[3]);
        units[0][22] = (short) GameScreen.encounterValue;
    }

    static void applyItem(int index, int slot, int time) {
        short[] unit = units[index];
        // Frees any earlier slot first, then heads for the object's tile with slot as target,
        // marks it taken in row 4, and stores the use time that updateUnit counts down after
        // arrival.
        release(unit);
        unit[5] = LevelData.objects[1][slot];
        unit[6] = LevelData.objects[2][slot];
        unit[7] = (short) slot;
        unit[8] = (short) time;
        unit[14] = 2;
        LevelData.objects[4][slot] = 1;
        if (index == 0) {
            GameScreen.pendingMap = -1;
        }
    }

    static void sendUnitTo(int index, int x, int y, boolean unused) {
        short[] unit = units[index];
        release(unit);
        unit[5] = (short) x;
        unit[6] = (short) y;
        unit[14] = 2;
        if (index == 0) {
            GameScreen.pendingMap = -1;
        }
    }

    static void refresh() {
        for (int i = 0; i < 35; i++) {
            short[] unit = units[i];
            // A unit is sent away when the object in its current or target slot has been removed
            // (type 0). Outside state 30 it gets its own tile as target, so the next step() finds
            // distance 0, arrive() sees no slot and the unit goes idle.
            if (unit[0] > 0 && (unit[25] >= 0 && LevelData.objects[0][unit[25]] == 0 || unit[7] >= 0 && LevelData.objects[0][unit[7]] == 0)) {
                release(unit);
                if (unit[14] != 30) {
                    unit[5] = unit[1];
                    unit[6] = unit[2];
                    unit[14] = 2;
                }
            }
        }
    }

    /**
     * Bit layout: group in bit 0, class level in bits 1-4, role in bits 5-8, hair in bits 9-11.
     * E.g. encode(1, 3, 2, 1) = 1 + 6 + 64 + 512 = 583, and getClassLevel(583) = (583 >> 1) & 15 =
     * 3. Arguments are not masked, so a value too wide spills into the next field.
     */
    static int encode(int group, int classLevel, int role, int hair) {
        return group + (classLevel << 1) + (role << 5) + (hair << 9);
    }

    static int getGroup(int look) {
        return look & 1;
    }

    static int getClassLevel(int look) {
        return look >> 1 & 15;
    }

    static int getRole(int look) {
        return look >> 5 & 15;
    }

    static int getHair(int look) {
        return look >> 9 & 7;
    }

    private static void release(short[] unit) {
        // Clears the taken flag of both the current and the target slot; on a unit without slots
        // it only resets both fields to -1.
        if (unit[25] >= 0) {
            LevelData.objects[4][unit[25]] = 0;
        }
        if (unit[7] >= 0) {
            LevelData.objects[4][unit[7]] = 0;
        }
        unit[7] = unit[25] = -1;
    }

    static int owner(int slot) {
        // Row 8 links a seat to the object it belongs to; an object with -1 there is its own
        // owner.
        return LevelData.objects[8][slot] >= 0 ? LevelData.objects[8][slot] : slot;
    }

    private static boolean isSeat(int slot) {
        return LevelData.objects[6][slot] == 1;
    }

    private static void step(int i) {
        short[] unit = units[i];
        // A new move is chosen only on a tile boundary (both offsets 0); between them the unit
        // glides 2 per update through a 24-unit tile, so each tile takes 12 updates.
        if (unit[3] == 0 && unit[4] == 0) {
            int d = nextTile(unit);
            // nextTile returns 4 when the goal is reached and a negative value when no path
            // exists.
            if (d == 4) {
                arrive(i);
                return;
            }
            // With no path a state-30 unit leaves its table; any other unit frees its slots,
            // stops, and gets a 60-update cooldown in unit[8].
            if (d < 0) {
                if (unit[14] == 30) {
                    BetTable.leave(unit[0] - 100);
                } else {
                    release(unit);
                    unit[14] = unit[12] = unit[13] = 0;
                    unit[8] = 60;
                }
                return;
            }
            unit[12] = (short) (2 * STEP_X[d]);
            unit[13] = (short) (2 * STEP_Y[d]);
            // Moves left or up switch the tile coordinate at once and count the offset down from
            // 24, while right or down count up from 0 and switch the tile at 24. E.g. leaving x=5
            // leftward gives x=4 with offset 24, then 22, and so on to 0 after 12 updates.
            if (d == 0) {
                unit[1]--;
                unit[3] = 24;
            }
            if (d == 2) {
                unit[2]--;
                unit[4] = 24;
            }
        }
        unit[3] += unit[12];
        unit[4] += unit[13];
        if (unit[3] >= 24) {
            unit[3] = 0;
            unit[1]++;
        }
        if (unit[4] >= 24) {
            unit[4] = 0;
            unit[2]++;
        }
        // unit[16] counts down on every moving update and wraps back to 10000.
        if (--unit[16] <= 0) {
            unit[16] = 10000;
        }
        OrderedList.moveItem(unit[0], unit[12] < 0 || unit[13] < 0);
    }

    private static void arrive(int i) {
        short[] unit = units[i];
        unit[12] = unit[13] = 0;
        if (unit[14] == 30) {
            BetTable.leave(unit[0] - 100);
            return;
        }
        // The target slot becomes the current slot and the use starts in state 11; without a
        // target the unit simply goes idle.
        int slot = unit[7];
        unit[7] = -1;
        unit[14] = 0;
        if (slot < 0) {
            return;
        }
        unit[25] = (short) slot;
        unit[14] = 11;
        int owner = owner(slot);
        // The category is read from the owning object's type, so a seat reports the category of
        // the object it belongs to. Non-manager units switch to state 20 for categories 9 and 10;
        // for unit 0, category 11 sets health to ItemMenu.confirmValue times 10 and category 10
        // opens the table game for the owner.
        int category = SpriteTable.items[LevelData.objects[0][owner]][17];
        if (i > 0) {
            if (category == 9 || category == 10) {
                unit[14] = 20;
            }
        } else if (category == 11) {
            GameScreen.health = ItemMenu.confirmValue * 10;
        } else if (category == 10) {
            GameState.open(owner);
        }
    }

    private static int nextTile(short[] unit) {
        int width = Board.width;
        int size = width * Board.height;
        // Scratch arrays are reused and only reallocated when the board size changes.
        if (distance == null || distance.length != size) {
            distance = new int[size];
            queue = new int[size];
        }
        for (int k = 0; k < size; k++) {
            distance[k] = -1;
        }
        int slot = unit[7];
        // The goal is the single target tile, or the whole footprint of the target object with
        // spans taken from its type and rotation bit.
        int left = unit[5], top = unit[6], right = left + 1, bottom = top + 1;
        if (slot >= 0) {
            int type = LevelData.objects[0][slot];
            int turn = LevelData.objects[5][slot] & 1;
            left = LevelData.objects[1][slot];
            top = LevelData.objects[2][slot];
            right = left + Board.spanX(type, turn);
            bottom = top + Board.spanY(type, turn);
        }
        // Multi-source breadth-first search from every on-board goal tile. Goal tiles are seeded
        // without the walkable check, but others are entered only through an open wall onto
        // walkable floor, so distance[] holds the steps to the nearest goal tile, or -1.
        int tail = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                if (inside(x, y)) {
                    distance[x + y * width] = 0;
                    queue[tail++] = x + y * width;
                }
            }
        }
        for (int head = 0; head < tail; head++) {
            int x = queue[head] % width, y = queue[head] / width;
            for (int d = 0; d < 4; d++) {
                int nx = x + STEP_X[d], ny = y + STEP_Y[d];
                if (inside(nx, ny) && distance[nx + ny * width] < 0 && open(x, y, d) && walkable(nx, ny)) {
                    distance[nx + ny * width] = distance[queue[head]] + 1;
                    queue[tail++] = nx + ny * width;
                }
            }
        }
        int x = unit[1], y = unit[2], best = -1, direction = -1;
        if (distance[x + y * width] == 0) {
            return 4;
        }
        // Picks the reachable neighbour with the smallest distance; the strict comparison keeps
        // the first on ties in the order left, right, up, down. E.g. left at 3 and up at 2 picks
        // up.
        for (int d = 0; d < 4; d++) {
            int nx = x + STEP_X[d], ny = y + STEP_Y[d];
            if (inside(nx, ny) && distance[nx + ny * width] >= 0 && open(x, y, d) && (best < 0 || distance[nx + ny * width] < best)) {
                best = distance[nx + ny * width];
                direction = d;
            }
        }
        // Beside the goal of an object that is not a seat, the unit uses it from where it stands
        // instead of entering its footprint; seats are walked into.
        if (best == 0 && slot >= 0 && !isSeat(slot)) {
            return 4;
        }
        return direction;
    }

    private static boolean inside(int x, int y) {
        return x >= 0 && y >= 0 && x < Board.width && y < Board.height;
    }

    private static boolean walkable(int x, int y) {
        return Board.floorAt(x, y) > 0 && Board.objectAt(x, y, false) <= 0 && Board.isCellState(Board.getCellAt(x, y), 1);
    }

    private static boolean open(int x, int y, int d) {
        // 0 means no wall; values of 100 or more can be crossed too.
        int wall = wall(x, y, d);
        return wall == 0 || wall >= 100;
    }

    private static int wall(int x, int y, int d) {
        // A wall between two tiles is read from the tile with the larger coordinate, through
        // leftWallAt for horizontal moves and rightWallAt for vertical ones, so moving right from
        // x reads tile x+1.
        if (d == 1) {
            x++;
        }
        if (d == 3) {
            y++;
        }
        return d < 2 ? Board.leftWallAt(x, y) : Board.rightWallAt(x, y);
    }
}
