/**
 * Holds the level as static byte tables indexed by object slot, adds objects into the first free
 * slot, and looks up sprite rows by key.
 */
public final class LevelData {
    // rows: type, x, y, state, taken, rotation, kind (1 = seat), condition, owner slot
    public static byte[][] objects, values, levelTiles, levelCells;
    public static byte[] placedCounts, spriteIds, levelFlags;
    public static byte[] groupFlags, levelLinksA;
    public static byte[] groupCounts, levelLinksB;
    public static int objectCount;
    public static int levelSeed;

    public static int addObject(int type, int x, int y, int condition, int rotation, int owner) {
        int slot = 0;
        // Type 0 marks a free slot, so slots of removed objects are reused first.
        while (objects[0][slot] != 0) {
            slot++;
        }
        objects[0][slot] = (byte) type;
        objects[1][slot] = (byte) x;
        objects[2][slot] = (byte) y;
        objects[3][slot] = 0;
        objects[4][slot] = 0;
        objects[5][slot] = (byte) rotation;
        objects[6][slot] = 0;
        objects[7][slot] = (byte) condition;
        objects[8][slot] = (byte) owner;
        objectCount++;
        int seat = SpriteTable.defs[type][3];
        // A top-level object whose definition names a seat type gets one seat per row of its
        // footprint, in the column just past its right edge, each with kind 1 and owner set to
        // this slot. E.g. a 2x2 object at (3,4) gets seats at (5,4) and (5,5); seats have an
        // owner, so they add none of their own.
        if (owner < 0 && seat > 0) {
            for (int ty = 0; ty < Board.spanY(type, rotation); ty++) {
                objects[6][addObject(seat, x + Board.spanX(type, rotation), y + ty, condition, rotation, slot)] = 1;
            }
        }
        return slot;
    }

    public static int findRow(int key) {
        for (int row = 0; row < SpriteTable.spriteValues.length; row++) {
            if (SpriteTable.spriteValues[row][0] == key) {
                return row;
            }
        }
        return -1;
    }

    public static int getCondition(int slot) {
        return objects[7][slot];
    }
}
