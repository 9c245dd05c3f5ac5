/*
 * Persists game state through numbered record stores opened via Bounds. Store 1 holds bestDeaths
 * and one cursor value. Store 2 holds the slot bitmask, the unlocked levels and the per-slot
 * timestamps. Each of three slots owns the stores from 3 + slot * 5 upward, holding core values,
 * an inventory grid, a bet grid and level tiles. Every loader reads its fields in exactly the
 * order its saver writes them. saveGame works as a small state machine: a call from idle only arms
 * it, and a later call made once saveState is 3 does the writing and stamps the slot. rebuildTiles
 * turns the loaded tile table back into board cells.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Save/load game state across several numbered record stores,
 * with 3 save slots plus global values.
 */
public final class GameData {

    public static boolean confirmResult;
    public static int confirmTicks;

    // ── Save-slot metadata tracking ──────────────────────────────
    public static int savedSlots;         // bitmask of which slots hold data
    public static int unlockedLevels;
    /**
     * saveGame sets this to a fixed value when it arms a write; slot 2 gets a value of its own.
     */
    public static int writeFlags;
    /**
     * saveGame reloads this from retryLimit each time it arms a write.
     */
    public static int timeoutTicks;
    /**
     * Needs 3 rows of at least 5 ints before saveRecords, loadRecords or saveGame use it. The
     * month is kept 1-based.
     */
    public static int[][] slotTimestamps; // [slot][0]=year, [1]=month,
                                          // [2]=day, [3]=hour, [4]=min

    // ── Save/load state machine ──────────────────────────────────
    public static boolean busy = false;

    /**
     * After the idle branch of saveGame this holds 1, or 2 for slot 2. The write branch runs only
     * when it is 3, and it leaves the state at 4.
     */
    public static int saveState = 0;     // 0=idle, 3=write pending
    /**
     * Recorded when saveGame arms a write; the later write call uses its own slot argument, not
     * this field.
     */
    public static int activeSlot;
    /**
     * Copied into timeoutTicks each time saveGame arms a write.
     */
    public static int retryLimit = 10;
    public static boolean resume;

    // =================================================================
    //  rebuildTiles()
    //  Rebuilds the board cells from the stored level tile data.
    // =================================================================

    public static void rebuildTiles() {
        // The first pass opens the area for each of the 14 indexes whose cell state is 2. It runs
        // before every cell is reset below.
        for (int i = 0; i < 14; i++) {
            if (Board.isCellState(i, 2)) {
                Board.openArea(i);
            }
        }

        for (int r = 0; r < Board.rowCount; ++r) {
            for (int c = 0; c < Board.columnCount; ++c) {
                Board.resetCell(r, c);
            }
        }

        // Each of the 100 tile records is spread across field rows. Field 0 is the type, 1 the
        // column, 2 the row, and bit 0 of field 5 the orientation. Field 8 must be -1 for the tile
        // to be placed, and a type of 0 or below is skipped.
        for (int idx = 0; idx < 100; ++idx) {
            byte baseType = LevelData.levelTiles[0][idx];
            if (LevelData.levelTiles[8][idx] == -1 && baseType > 0) {
                byte col = LevelData.levelTiles[1][idx];
                byte row = LevelData.levelTiles[2][idx];
                // The orientation is left in GameScreen.selectionIndex before canPlace is called,
                // and the footprint swap below reads it back.
                GameScreen.selectionIndex = LevelData.levelTiles[5][idx] & 1;

                Board.canPlace(col, row, baseType, false, false);

                int sx = SpriteTable.spriteSizes[baseType][0];
                int sy = SpriteTable.spriteSizes[baseType][1];
                // A set orientation bit swaps the footprint, so a 2 × 3 sprite covers 3 columns by
                // 2 rows.
                if (GameScreen.selectionIndex > 0) {
                    int tmp = sx;
                    sx = sy;
                    sy = tmp;
                }

                for (int tx = 0; tx < sx; ++tx) {
                    for (int ty = 0; ty < sy; ++ty) {
                        // markTile's two flags mark the first and last cell of the footprint. A 1
                        // × 1 tile gets both. A 3 × 2 tile gets first at (col, row), last at (col
                        // + 2, row + 1), and neither flag on its other cells.
                        if (sx == 1 && sy == 1) {
                            Board.markTile(col + tx, row + ty, idx, true, true);
                        } else if (tx == 0 && ty == 0) {
                            Board.markTile(col + tx, row + ty, idx, true, false);
                        } else if (tx == sx - 1 && ty == sy - 1) {
                            Board.markTile(col + tx, row + ty, idx, false, true);
                        } else {
                            Board.markTile(col + tx, row + ty, idx, false, false);
                        }
                    }
                }
            }
        }

        // Objects and type counts are rebuilt only after every placed tile has been marked.
        Board.refreshObjects();
        Board.countTypes();
    }

    // =================================================================
    //  save() / load()
    //  Persists and restores the global value and cursor position.
    // =================================================================

    public static boolean save() {
        boolean success = false;
        try {
            // Store 1 holds bestDeaths followed by cursorPosition[0], two ints in all; the loop
            // body runs once, for i = 0.
            DataOutputStream out = Bounds.openWriter(1);
            out.writeInt(GameScreen.bestDeaths);
            int i = 0;
            for (; i <= 0; ++i) {
                out.writeInt(GameScreen.cursorPosition[0]);
            }
            Bounds.closeStream();
            // This is the only way success becomes true; any throwable raised while opening,
            // writing or closing makes the method return false.
            success = true;
        } catch (Throwable t) {
            // silently ignore save failure
        }
        return success;
    }

    public static boolean load() {
        boolean success = false;
        // A missing store 1 returns false and leaves bestDeaths and the cursor unchanged. A read
        // that fails part way can leave bestDeaths updated while the cursor is not.
        if (Bounds.hasRecord(1)) {
            try {
                DataInputStream in = Bounds.openReader(1);
                GameScreen.bestDeaths = in.readInt();
                int i = 0;
                for (; i <= 0; ++i) {
                    GameScreen.cursorPosition[0] = in.readInt();
                }
                success = true;
            } catch (Throwable t) {
                success = false;
            }
        }
        return success;
    }

    // =================================================================
    //  saveRecords() / loadRecords()
    //  Persists and restores the save-slot metadata (timestamps, etc.).
    // =================================================================

    public static boolean saveRecords() {
        boolean success = false;
        try {
            // Store 2 holds savedSlots and unlockedLevels, then 15 timestamp ints slot by slot
            // (year, month, day, hour, minute), 17 ints in all.
            DataOutputStream out = Bounds.openWriter(2);
            out.writeInt(savedSlots);
            out.writeInt(unlockedLevels);

            for (int slot = 0; slot < 3; ++slot) {
                for (int field = 0; field < 5; ++field) {
                    out.writeInt(slotTimestamps[slot][field]);
                }
            }
            Bounds.closeStream();
            success = true;
        } catch (Throwable t) {
            // silently ignore save metadata failure
        }
        return success;
    }

    public static boolean loadRecords() {
        boolean success = false;
        if (Bounds.hasRecord(2)) {
            try {
                // Reads in the same order saveRecords writes. An exception part way leaves the
                // fields read so far overwritten and returns false.
                DataInputStream in = Bounds.openReader(2);
                savedSlots = in.readInt();
                unlockedLevels = in.readInt();

                for (int slot = 0; slot < 3; ++slot) {
                    for (int field = 0; field < 5; ++field) {
                        slotTimestamps[slot][field] = in.readInt();
                    }
                }
                success = true;
            } catch (Throwable t) {
                success = false;
            }
        }
        return success;
    }

    // =================================================================
    //  saveGame(int slot)
    //  Serializes full game state to the chosen save slot, spread
    //  over several record stores.
    // =================================================================

    public static boolean saveGame(int slot) {
        // Each slot owns five consecutive store numbers from 3 + slot * 5: slot 0 uses 3 to 7,
        // slot 1 uses 8 to 12, and slot 2 uses 13 to 17. This method writes offsets 0, 1, 2 and 4.
        int baseStore = 3 + slot * 5;
        boolean success = false;

        // From idle the call only arms the save. It records the slot and sets busy, timeoutTicks
        // and writeFlags. saveState ends at 1, or 2 for slot 2, and the method returns false
        // without writing.
        if (saveState == 0) {
            saveState = 3;
            activeSlot = slot;
            saveState = 1;
            busy = true;
            timeoutTicks = retryLimit;
            writeFlags = 65681;

            if (slot == 2) {
                saveState = 2;
                busy = true;
                timeoutTicks = retryLimit;
                writeFlags = 131145;
            }
        }

        // The write runs only when saveState is 3 on entry. It moves to 4 at once, so a repeated
        // call does not write the slot twice.
        if (saveState == 3) {
            saveState = 4;
            try {
                DataOutputStream out;

                // ── Store +0: Core game state ──
                out = Bounds.openWriter(baseStore);
                // 89 single ints follow in a fixed order that loadSlot mirrors field for field.
                // Reordering or inserting on one side shifts every later value on load.
                out.writeInt(GameScreen.scrollX);
                out.writeInt(GameScreen.scrollY);
                out.writeInt(GameScreen.targetCameraX);
                out.writeInt(GameScreen.targetCameraY);
                out.writeInt(GameScreen.cameraX);
                out.writeInt(GameScreen.cameraY);
                out.writeInt(GameScreen.status);
                out.writeInt(GameScreen.stamina);
                out.writeInt(GameScreen.mana);
                out.writeInt(GameScreen.attack);
                out.writeInt(GameScreen.defense);
                out.writeInt(GameScreen.speed);
                out.writeInt(GameScreen.focusX);
                out.writeInt(GameScreen.focusY);
                out.writeInt(GameScreen.gold);
                out.writeInt(GameScreen.lives);
                out.writeInt(GameScreen.idleTimer);
                out.writeInt(GameScreen.coins);
                out.writeInt(GameScreen.levelIndex);
                out.writeInt(GameScreen.keys);
                // The sum is stored, and loadSlot puts it back into timeLimit alone, so a reload
                // folds timeDelta into timeLimit.
                out.writeInt(GameScreen.timeLimit + GameScreen.timeDelta);
                out.writeInt(GameScreen.bonusTimer);
                out.writeInt(GameScreen.bombs);
                out.writeInt(GameScreen.ammo);
                out.writeInt(GameScreen.deathCount);
                out.writeInt(GameScreen.kills);
                out.writeInt(GameScreen.stepCounter);
                out.writeInt(GameScreen.spawnCooldown);
                out.writeInt(GameScreen.wave);
                out.writeInt(GameScreen.waveTimer);
                out.writeInt(GameScreen.skillA);
                out.writeInt(GameScreen.skillB);
                out.writeInt(GameScreen.skillC);
                out.writeInt(GameScreen.skillD);
                out.writeInt(GameScreen.skillE);
                out.writeInt(GameScreen.ranks);
                out.writeInt(GameScreen.rankTimer);
                out.writeInt(GameScreen.score);
                out.writeInt(GameScreen.combo);
                out.writeInt(GameScreen.comboTimer);
                out.writeInt(GameScreen.multiplier);
                out.writeInt(GameScreen.stunTimer);
                out.writeInt(GameScreen.ammoReserve);
                out.writeInt(GameScreen.reloadTimer);
                out.writeInt(GameScreen.ammoType);
                out.writeInt(GameScreen.fireRate);
                out.writeInt(GameScreen.recoil);
                out.writeInt(GameScreen.spread);
                out.writeInt(GameScreen.range);
                out.writeInt(GameScreen.chargeTime);
                out.writeInt(GameScreen.chargeMax);
                out.writeInt(GameScreen.burnTimer);
                out.writeInt(GameScreen.poison);
                out.writeInt(GameScreen.freezeTimer);
                out.writeInt(GameScreen.slowTimer);
                out.writeInt(GameScreen.lifeSteal);
                out.writeInt(GameScreen.critChance);
                out.writeInt(GameScreen.critMult);
                out.writeInt(GameScreen.dodgeChance);
                out.writeInt(GameScreen.blockChance);
                out.writeInt(GameScreen.regen);
                out.writeInt(GameScreen.thorns);
                out.writeInt(GameScreen.sightRange);
                out.writeInt(GameScreen.trapCount);
                out.writeInt(GameScreen.trapTimer);
                out.writeInt(GameScreen.summons);
                out.writeInt(GameScreen.summonTimer);
                out.writeInt(GameScreen.auraRadius);
                out.writeInt(GameScreen.auraPower);
                out.writeInt(GameScreen.minionCount);
                out.writeInt(GameScreen.minionTimer);
                out.writeInt(GameScreen.mountTimer);
                out.writeInt(GameScreen.buffTimer);
                out.writeInt(GameScreen.debuffTimer);
                out.writeInt(GameScreen.shopTimer);
                out.writeInt(GameScreen.rewardTimer);
                out.writeInt(GameScreen.questCount);
                out.writeInt(GameScreen.experience);
                out.writeInt(GameScreen.bossHp);
                out.writeInt(GameScreen.bossTimer);
                out.writeInt(GameScreen.bossPhase);
                out.writeInt(GameScreen.slotCursor);
                out.writeInt(GameScreen.health);
                out.writeInt(GameScreen.armor);
                out.writeInt(GameScreen.shield);
                out.writeInt(ItemTable.itemCount);
                out.writeInt(BetTable.count);
                out.writeInt(BetTable.betTotal);
                out.writeInt(LevelData.levelSeed);

                // 4 slot counts
                for (int i = 0; i < 4; ++i) {
                    // Four ints, read back by loadSlot into slotCounts in the same order.
                    out.writeInt(GameScreen.slotCounts[i]);
                }

                // 7 entries, 11 values each
                for (int i = 0; i < 7; ++i) {
                    // Seven entries of 11 ints each are written entry by entry rather than array
                    // by array, 77 ints in all.
                    out.writeInt(GameScreen.strengths[i]);
                    out.writeInt(GameScreen.agilities[i]);
                    out.writeInt(GameScreen.intellects[i]);
                    out.writeInt(GameScreen.luckValues[i]);
                    out.writeInt(GameScreen.rolls[i]);
                    out.writeInt(GameScreen.hitPoints[i]);
                    out.writeInt(GameScreen.manaPoints[i]);
                    out.writeInt(GameScreen.expPoints[i]);
                    out.writeInt(GameScreen.levels[i]);
                    out.writeInt(GameScreen.titles[i]);
                    out.writeInt(GameScreen.tiers[i]);
                }

                // 4 moods
                for (int i = 0; i < 4; ++i) {
                    out.writeInt(GameScreen.moods[i]);
                }

                // Byte arrays
                for (int i = 0; i < SpriteTable.spriteSizes.length; ++i) {
                    // The number of sprite id bytes follows SpriteTable.spriteSizes.length, so
                    // loadSlot reads the right count only while that length matches the one used
                    // at save time.
                    out.writeByte(LevelData.spriteIds[i]);
                }
                for (int i = 0; i < 17; ++i) {
                    // The two link arrays are interleaved byte by byte, A then B for each of the
                    // 17 indexes.
                    out.writeByte(LevelData.levelLinksA[i]);
                    out.writeByte(LevelData.levelLinksB[i]);
                }
                for (int i = 0; i < 14; ++i) {
                    out.writeByte(Board.boardFlags[i]);
                }

                Bounds.closeStream();

                // ── Store +1: Inventory grid ──
                DataOutputStream invOut = Bounds.openWriter(4 + slot * 5);
                for (int r = 0; r < 35; ++r) {
                    for (int c = 0; c < 27; ++c) {
                        // Writes 35 × 27 shorts row by row, 945 values.
                        invOut.writeShort(ItemTable.itemGrid[r][c]);
                    }
                }
                Bounds.closeStream();

                // ── Store +2: Bet grid ──
                DataOutputStream betOut = Bounds.openWriter(5 + slot * 5);
                for (int r = 0; r < 25; ++r) {
                    for (int c = 0; c < 27; ++c) {
                        // Writes 25 × 27 shorts row by row, 675 values.
                        betOut.writeShort(BetTable.betGrid[r][c]);
                    }
                }
                Bounds.closeStream();

                // ── Store +4: Level tile data ──
                DataOutputStream tileOut = Bounds.openWriter(7 + slot * 5);
                for (int t = 0; t < 100; ++t) {
                    for (int f = 0; f < 9; ++f) {
                        // Written tile by tile, nine field bytes per tile, 900 bytes in all.
                        // Offset 3 of the slot's stores is not written by this method.
                        tileOut.writeByte(LevelData.levelTiles[f][t]);
                    }
                }
                Bounds.closeStream();

                success = true;
            } catch (Throwable t) {
                // On any failure the slot's bit is cleared and store 2 is rewritten, so the slot
                // reads as empty even if some of its stores were already replaced.
                savedSlots &= ~(1 << slot);
                saveRecords();
            }

            if (success) {
                // For example, saving slot 1 while only slot 0 holds data turns savedSlots from 1
                // into 3.
                savedSlots |= 1 << slot;
                Calendar cal = Calendar.getInstance(TimeZone.getDefault());
                slotTimestamps[slot][0] = cal.get(Calendar.YEAR);
                // Calendar months start at 0, so one is added to store January as 1.
                slotTimestamps[slot][1] = cal.get(Calendar.MONTH) + 1;
                slotTimestamps[slot][2] = cal.get(Calendar.DAY_OF_MONTH);
                slotTimestamps[slot][3] = cal.get(Calendar.HOUR_OF_DAY);
                slotTimestamps[slot][4] = cal.get(Calendar.MINUTE);
                saveRecords();
            }
        }
        return success;
    }

    // =================================================================
    //  loadSlot(int slot)
    //  Restores full game state from the chosen save slot.
    // =================================================================

    public static boolean loadSlot(int slot) {
        int baseStore = 3 + slot * 5;
        // Only the core store decides whether loading starts. Each later store is read only if it
        // exists, and a missing one leaves its grid as it was without clearing success.
        boolean success = Bounds.hasRecord(baseStore);

        if (success) {
            // An exception here sets success to false but does not stop the grid and tile loads
            // below, so state can end up partly restored.
            try {
                DataInputStream in;

                // ── Load store +0: Core game state ──
                in = Bounds.openReader(baseStore);
                GameScreen.scrollX = in.readInt();
                GameScreen.scrollY = in.readInt();
                GameScreen.targetCameraX = in.readInt();
                GameScreen.targetCameraY = in.readInt();
                GameScreen.cameraX = in.readInt();
                GameScreen.cameraY = in.readInt();
                GameScreen.status = in.readInt();
                GameScreen.stamina = in.readInt();
                GameScreen.mana = in.readInt();
                GameScreen.attack = in.readInt();
                GameScreen.defense = in.readInt();
                GameScreen.speed = in.readInt();
                GameScreen.focusX = in.readInt();
                GameScreen.focusY = in.readInt();
                GameScreen.gold = in.readInt();
                GameScreen.lives = in.readInt();
                GameScreen.idleTimer = in.readInt();
                GameScreen.coins = in.readInt();
                GameScreen.levelIndex = in.readInt();
                GameScreen.keys = in.readInt();
                // Receives the saved timeLimit + timeDelta sum; timeDelta itself is not read back.
                GameScreen.timeLimit = in.readInt();
                GameScreen.bonusTimer = in.readInt();
                GameScreen.bombs = in.readInt();
                GameScreen.ammo = in.readInt();
                GameScreen.deathCount = in.readInt();
                GameScreen.kills = in.readInt();
                GameScreen.stepCounter = in.readInt();
                GameScreen.spawnCooldown = in.readInt();
                GameScreen.wave = in.readInt();
                GameScreen.waveTimer = in.readInt();
                GameScreen.skillA = in.readInt();
                GameScreen.skillB = in.readInt();
                GameScreen.skillC = in.readInt();
                GameScreen.skillD = in.readInt();
                GameScreen.skillE = in.readInt();
                GameScreen.ranks = in.readInt();
                GameScreen.rankTimer = in.readInt();
                GameScreen.score = in.readInt();
                GameScreen.combo = in.readInt();
                GameScreen.comboTimer = in.readInt();
                GameScreen.multiplier = in.readInt();
                GameScreen.stunTimer = in.readInt();
                GameScreen.ammoReserve = in.readInt();
                GameScreen.reloadTimer = in.readInt();
                GameScreen.ammoType = in.readInt();
                GameScreen.fireRate = in.readInt();
                GameScreen.recoil = in.readInt();
                GameScreen.spread = in.readInt();
                GameScreen.range = in.readInt();
                GameScreen.chargeTime = in.readInt();
                GameScreen.chargeMax = in.readInt();
                GameScreen.burnTimer = in.readInt();
                GameScreen.poison = in.readInt();
                GameScreen.freezeTimer = in.readInt();
                GameScreen.slowTimer = in.readInt();
                GameScreen.lifeSteal = in.readInt();
                GameScreen.critChance = in.readInt();
                GameScreen.critMult = in.readInt();
                GameScreen.dodgeChance = in.readInt();
                GameScreen.blockChance = in.readInt();
                GameScreen.regen = in.readInt();
                GameScreen.thorns = in.readInt();
                GameScreen.sightRange = in.readInt();
                GameScreen.trapCount = in.readInt();
                GameScreen.trapTimer = in.readInt();
                GameScreen.summons = in.readInt();
                GameScreen.summonTimer = in.readInt();
                GameScreen.auraRadius = in.readInt();
                GameScreen.auraPower = in.readInt();
                GameScreen.minionCount = in.readInt();
                GameScreen.minionTimer = in.readInt();
                GameScreen.mountTimer = in.readInt();
                GameScreen.buffTimer = in.readInt();
                GameScreen.debuffTimer = in.readInt();
                GameScreen.shopTimer = in.readInt();
                GameScreen.rewardTimer = in.readInt();
                GameScreen.questCount = in.readInt();
                GameScreen.experience = in.readInt();
                GameScreen.bossHp = in.readInt();
                GameScreen.bossTimer = in.readInt();
                GameScreen.bossPhase = in.readInt();
                GameScreen.slotCursor = in.readInt();
                GameScreen.health = in.readInt();
                GameScreen.armor = in.readInt();
                GameScreen.shield = in.readInt();
                ItemTable.itemCount = in.readInt();
                BetTable.count = in.readInt();
                BetTable.betTotal = in.readInt();
                LevelData.levelSeed = in.readInt();

                for (int i = 0; i < 4; ++i) {
                    GameScreen.slotCounts[i] = in.readInt();
                }

                for (int i = 0; i < 7; ++i) {
                    GameScreen.strengths[i] = in.readInt();
                    GameScreen.agilities[i] = in.readInt();
                    GameScreen.intellects[i] = in.readInt();
                    GameScreen.luckValues[i] = in.readInt();
                    GameScreen.rolls[i] = in.readInt();
                    GameScreen.hitPoints[i] = in.readInt();
                    GameScreen.manaPoints[i] = in.readInt();
                    GameScreen.expPoints[i] = in.readInt();
                    GameScreen.levels[i] = in.readInt();
                    GameScreen.titles[i] = in.readInt();
                    GameScreen.tiers[i] = in.readInt();
                }

                for (int i = 0; i < 4; ++i) {
                    GameScreen.moods[i] = in.readInt();
                }

                for (int i = 0; i < SpriteTable.spriteSizes.length; ++i) {
                    // Reads as many bytes as the current spriteSizes length, matching the write
                    // loop in saveGame.
                    LevelData.spriteIds[i] = in.readByte();
                }
                for (int i = 0; i < 17; ++i) {
                    LevelData.levelLinksA[i] = in.readByte();
                    LevelData.levelLinksB[i] = in.readByte();
                }
                for (int i = 0; i < 14; ++i) {
                    Board.boardFlags[i] = in.readByte();
                }

            } catch (Throwable t) {
                success = false;
            }

            // Load inventory grid
            int storeId = 4 + slot * 5;
            if (Bounds.hasRecord(storeId)) {
                try {
                    DataInputStream in = Bounds.openReader(storeId);
                    for (int r = 0; r < 35; ++r) {
                        for (int c = 0; c < 27; ++c) {
                            ItemTable.itemGrid[r][c] = in.readShort();
                        }
                    }
                } catch (Throwable t) {
                    success = false;
                }
            }

            // Load bet grid
            storeId = 5 + slot * 5;
            if (Bounds.hasRecord(storeId)) {
                try {
                    DataInputStream in = Bounds.openReader(storeId);
                    for (int r = 0; r < 25; ++r) {
                        for (int c = 0; c < 27; ++c) {
                            BetTable.betGrid[r][c] = in.readShort();
                        }
                    }
                } catch (Throwable t) {
                    success = false;
                }
            }

            // Load level tile data
            storeId = 7 + slot * 5;
            if (Bounds.hasRecord(storeId)) {
                try {
                    DataInputStream in = Bounds.openReader(storeId);
                    for (int t = 0; t < 100; ++t) {
                        for (int f = 0; f < 9; ++f) {
                            // Fills the tile table in the same tile-by-tile order saveGame wrote
                            // it, ready for rebuildTiles.
                            LevelData.levelTiles[f][t] = in.readByte();
                        }
                    }
                } catch (Throwable t) {
                    success = false;
                }
            }
        }

        return success;
    }

    // =================================================================
    //  reset()
    //  Resets the global value and cursor position.
    // =================================================================

    public static void reset() {
        // Sets the two store 1 values back to their defaults, bestDeaths -1 and cursor 0, in
        // memory only; the stored record is not touched.
        GameScreen.bestDeaths = -1;
        int i = 0;
        for (; i <= 0; ++i) {
            GameScreen.cursorPosition[0] = 0;
        }
    }
}
