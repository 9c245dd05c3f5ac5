/*
 * Holds the whole play screen as static state and drives it one frame at a time. update() eases
 * the cursor and map scroll, decodes the tile under the cursor, steps the units, ends rounds,
 * spawns bets in autoPlay and drains the animated counters. handleKey() routes each input to the
 * first open overlay in a fixed priority order, or moves the cursor when none is open. render()
 * draws the map or a background and then stacks the overlays in the same spirit. startScene(0)
 * must run before loadLevel(0), because loadLevel(0) fills slotCounts, slotValues and
 * optionCounts, which startScene allocates. handleCommand() turns posted command ids into level
 * starts, saves, loads and option changes; Board, ItemMenu, ScreenLayout and GameRenderer read and
 * write these fields directly.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every member is static, so there is exactly one play screen. Any method here can be called from
 * anywhere once startScene(0) and loadLevel(0) have allocated the arrays they touch.
 */
public final class GameScreen {
    /**
     * Map scroll, passed to GameRenderer.drawMap each frame. update() moves it halfway toward
     * focusX/focusY and keeps it inside scrollMin..scrollMax unless lockX or lockY pins it to the
     * midpoint.
     */
    public static int scrollX, scrollY;
    public static int scrollMinX, scrollMaxX;
    public static int scrollMinY, scrollMaxY;
    /**
     * Set in update() to the tile four steps up and left of the cursor (never below 1), then
     * raised past the current cell's stored corner. Both become -1 when the cursor is over no
     * cell, and loadLevel resets them to -1.
     */
    private static int tileMinX, tileMinY;
    /**
     * Resting screen position for the cursor. update() pulls cameraX/cameraY back toward it and
     * shifts scroll by the same amount in the other direction, so moving the cursor off this point
     * scrolls the map while cameraX + scrollX stays constant.
     */
    public static int targetCameraX, targetCameraY;
    /**
     * moveSpeed grows by one on each repeated direction press and is held at maxMoveSpeed.
     * resetMovement() drops it back to baseMoveSpeed. A straight press moves 2*s*3/2 = 3*s pixels,
     * so the steps run 3, 6, 9 and 12.
     */
    private static int moveSpeed = 1, baseMoveSpeed = 1, maxMoveSpeed = 4;
    /**
     * The cursor starts at the screen centre. tileX and tileY stay -1 until the first update()
     * call decodes a tile.
     */
    public static int cameraX = (Display.width/2), tileX = -1;
    public static int tileY = -1, cameraY = (Display.height/2);
    /**
     * Row of ItemTable.objects that is used when a pickup is ready: column 25 of that row gives
     * the LevelData slot to open, and column 15 chooses between messages 19 and 7.
     */
    public static int hoveredUnit = -1, spareN, spareO;
    /**
     * Map scroll target that scrollX/scrollY halve their distance to each frame. Recentre (key 21)
     * and loadLevel set it from the screen position of unit 0.
     */
    public static int focusX, focusY;
    /**
     * Packed tile from Board.screenToTile, decoded as code % 128 for x and code / 128 for y.
     */
    private static int tileCode;
    /**
     * cellIndex is the Board cell under the cursor, and it is negative when there is none.
     * itemSlot is a column index into LevelData.objects, and itemType is the value read from row 0
     * of that column.
     */
    public static int cellIndex, itemSlot, itemType;
    private static int itemGroup;
    /**
     * handleKey sets pickupState to 2 after sending unit 0 to a tile. If it was 11 beforehand,
     * LevelData.objects[4][pickupIndex] is zeroed first.
     */
    public static int unusedU, pickupState, pickupIndex;
    public static int lastX, lastY, lastZ;
    /**
     * Timed effect code. When effectTimer counts down to zero, code 16 turns into 4 for another 10
     * frames and code 216 turns into 205 for 20 frames; any other code just stays with a zero
     * timer.
     */
    public static int effectCode, effectTimer;
    public static boolean lockX, lockY;
    /**
     * When true, the HUD is still drawn while a dialog or pause overlay is open.
     */
    private static boolean showOverlay = true;
    /**
     * Counts update() frames in play and wraps to 0 after 999999, so it stays within six digits.
     */
    public static int frameCounter = 0;
    /**
     * Counted down once per unlocked simulation frame and reset to 10000 when it passes below
     * zero. Its parity halves the simulation rate while a dialog or pause overlay is open.
     */
    public static int idleTimer = 1000000, spareE;
    /**
     * These flags change which save slot handleCommand picks when it gets 99 (and always, for
     * command 5). Command 2 with a hundreds digit sets skipIntro and clears autoPlay.
     */
    public static boolean skipIntro = false, autoPlay = false;
    public static int spareF = 0;
    /**
     * levelIndex selects the row of SpriteTable.levels and SpriteTable.spawnRates. timeLimit
     * starts from column 3 of that row and acts as the balance that item prices are checked
     * against, together with any pending timeDelta.
     */
    public static int levelIndex = 0, timeLimit = 500;
    /**
     * streakCount grows each time a round ends with timeLimit below zero and resets otherwise.
     * Once it reaches 2, the end-of-round message becomes 15 instead of 11.
     */
    public static int streakCount = 0, encounterValue = 0;
    /**
     * timeDelta is an amount still waiting to be moved into timeLimit a bit at a time by update().
     * timeDeltaDelay is the number of frames to wait before that starts.
     */
    public static int timeDelta = 0, timeDeltaDelay = 0;
    /**
     * shakeOffset is an amount passed in pieces to Board.addStat with kind 3. shakeTimer delays
     * and paces the transfer, which starts once the timer is 10 or less.
     */
    public static int shakeOffset = 0, shakeTimer = 0;
    /**
     * slotCursor counts rounds and indexes the 7-entry ring arrays modulo 7. deathCount grows by
     * one per round and survives level changes except when a run restarts at level 0.
     */
    public static int slotCursor = 0, deathCount = 0, spareQ = 30;
    /**
     * A round can end only once stepCounter reaches stepThreshold. spawnCooldown counts frames to
     * the next BetTable.spawn while autoPlay is on.
     */
    public static int stepThreshold = 1200, stepCounter = 0, spawnCooldown = 0;
    public static int rateScale = 0, layoutCount = 0, spareW = 0, spareX = 0, spareY = 0;
    public static int spareZ = 0, spareAa = 0, spareAb = 0, spareAc = 0;
    public static int spareAd = 0, spareAe = 0, spareAf = 0, spareAg = 0;
    public static int spareAh = 0, spareAi = 0, spareAj = 0, spareAk = 0;
    /**
     * Selects the row of SpriteTable.spawnRates[levelIndex] that the autoPlay spawn timing uses.
     */
    public static int spareAl = 0, spareAm = 0, rangeIndex = 0, unusedAo = 0;
    public static int unusedAp = 0, unusedAq = 0, unusedAr = 0, lastSlot;
    /**
     * Rounds allowed before the end-of-round message turns from 11 into 15. loadLevel raises it to
     * 99999 in autoPlay.
     */
    public static int unusedAt = 0, maxRounds = 0, unusedAv = 0;
    /**
     * A negative value keeps soft-key hint 4 on screen steadily instead of blinking.
     */
    public static int unusedAw = 0, unusedAx = 0, alarmLevel = 0;
    public static int unusedAz = 0, weakBonus = 0, unusedAB = 0, unusedAC = 0;
    public static int unusedAD = 0, unusedAE = 0, unusedAF = 0, unusedAG = 0;
    public static int unusedAH = 0, unusedAI = 0, unusedAJ = 0, unusedAK = 0;
    public static int unusedAL = 0, unusedAM = 0;
    public static int unusedAN = 0, unusedAO = 0, healthyBonus = 0, unusedAQ = 0;
    /**
     * bonusCost is set to a cell's column 5 times 100 when the player picks a cell that is not yet
     * in state 2.
     */
    public static int luckCharges = 0, bonusCost = 0;
    public static int selectedCell = 0;
    /**
     * experience feeds the spawn-rate interpolation and is copied into slotExperience at each
     * round end. totalStats is the sum of the four slotValues, computed once per loadLevel.
     */
    public static int experience = 0, totalStats = 0;
    /**
     * Per-round ring buffers, each of length 7 and allocated in loadLevel. Entry slotCursor % 7
     * holds the round just finished, and entry (slotCursor + 1) % 7 is zeroed before it is reused.
     * slotCounts and slotValues are different: they have four entries and are allocated in
     * startScene(0).
     */
    public static int[] slotCounts, slotValues, slotFlags, slotTimers;
    public static int[] slotRows, slotSpeeds, slotDepths, slotBases;
    public static int[] slotAmounts, slotCosts, slotLevels, slotStages;
    public static int[] slotExperience, optionIndexes;
    /**
     * optionCounts[0][i] is the number of choices for option i. Option i cycles modulo that count
     * through optionIndexes[i], and options with fewer than two choices are skipped when picking
     * the first selectable one.
     */
    public static int[][] optionCounts;
    public static int selectedOption;
    public static int[] spareArray;
    /**
     * health starts at 50 on a new game. The round-end gate compares it with 60 and 40 for the
     * healthy and weak bonuses.
     */
    public static int unusedAW, bonusTimer, health = 50, armor = 0, shield = 0;
    /**
     * Overlay flags. handleKey checks them in a fixed priority that differs per key, and render()
     * draws every one that is set, so more than one can show at once.
     */
    public static boolean editorMode = false , placeMode = false, menuOpen = false;
    public static boolean inventoryOpen = false , dialogOpen = false, pauseOpen = false;
    public static boolean mapOpen = false , confirmOpen = false;
    public static boolean optionsOpen = false, spinPending = false, forcedRoll = false, battleActive = false;
    /**
     * Decides what closing the battle message does: 17 reopens options, 31 completes the level,
     * and key 9 branches on several other values.
     */
    public static int lastAction = -1, menuBottom = 0;
    public static boolean pickupMode = false, pickupReady = false;
    public static boolean tileHighlighted = false, flagValue = false;
    /**
     * selectedItemId is the item being placed. Key 7 steps selectionIndex modulo selectionCount to
     * rotate the placement.
     */
    public static int selectedItemId, selectionIndex, selectionCount, placeSize;
    /**
     * messageAnim and pulseAnim run from 0 to 60 in steps of 12, so each needs five frames to fill
     * or empty. placeX, placeY, placeIndex and placeSize let a cancelled placement put the object
     * back. bestDeaths is -1 while no record exists.
     */
    public static int messageAnim, pulseAnim, placeX, placeY, placeIndex, bestDeaths;
    /**
     * A one-element array that receives bestDeaths just before GameData.save() when a run sets a
     * new record.
     */
    public static int[] cursorPosition;
    /**
     * Set from the thousands of a command-2 parameter: 0 for 1000..1999 and 268435455 for 2000 and
     * above; lower values leave it unchanged.
     */
    public static int debugFlags;
    public static ScrollPanel portraitImage;
    /**
     * Scroll amount for the item description; the up and down keys move it by half of this value.
     */
    public static int scrollStep;
    /**
     * Scrollable text panel that the menu, inventory and confirm overlays all share. Many paths
     * check it for null before painting or resizing it, but the scroll calls in handleKey do not.
     */
    public static ScrollPanel hudSprite;
    public static int panelY;
    public static ScrollPanel playerPanel;
    public static int panelTop, panelOffsetY, panelGap, panelRight;
    public static ScrollPanel menuPanel;
    /**
     * battleMeter runs from 0 to 100 for the battle message box. battleState is -1 while the meter
     * shrinks toward 0, 0 while the box is steady, and 1 while the meter grows to 100, after which
     * the box closes.
     */
    public static int battleMeter;
    public static int battleState;
    /**
     * While positive, most menu and confirm keys are ignored. update() lowers it by one per frame,
     * and resetMovement() clears it.
     */
    public static int inputCooldown = 0;
    public static int unusedBx;
    /**
     * Set in render() when no full-screen overlay is open, meaning the map itself is drawn that
     * frame.
     */
    private static boolean frameDrawn = false;
    /**
     * Set by loadLevel(0) to Bounds.randomBelow(3).
     */
    public static int initialRoll = 0;
    // saved with the game only (GameData)
    public static int status, stamina, mana, attack, defense, speed, lives, coins, keys, bombs, ammo, kills, wave, waveTimer;
    public static int skillA, skillB, skillC, skillD, skillE, ranks, rankTimer, score, combo, comboTimer, multiplier, stunTimer;
    public static int ammoReserve, reloadTimer, ammoType, fireRate, recoil, spread, range, chargeTime, chargeMax, burnTimer, poison;
    public static int freezeTimer, slowTimer, lifeSteal, critChance, critMult, dodgeChance, blockChance, regen, thorns, sightRange;
    public static int trapCount, trapTimer, summons, summonTimer, auraRadius, auraPower, minionCount, minionTimer, mountTimer;
    public static int buffTimer, debuffTimer, shopTimer, rewardTimer, questCount, bossHp, bossTimer, bossPhase;
    /**
     * The arrays here have 4 or 7 entries.
     */
    public static int[] moods = new int[4];
    public static int[] strengths = new int[7], agilities = new int[7], intellects = new int[7], luckValues = new int[7];
    public static int[] rolls = new int[7], hitPoints = new int[7], manaPoints = new int[7], expPoints = new int[7];
    public static int[] levels = new int[7], titles = new int[7], tiers = new int[7];
    /**
     * pendingMap and selectedItem start at -1.
     */
    public static int gold, baseSlot, currentSlot, actionTimer, pendingMap = -1, selectedItem = -1, chosenItem;
    public static int mode, subMode, progressIndex, placeWidth, placeHeight;
    
    /**
     * Advances one frame. The steps run in a fixed order: cursor easing, clamping, tile decode,
     * battle or simulation step, then the counter animations, so the tile lookup and the unit
     * updates see this frame's cursor. After the main switch, a second switch on the low byte of
     * HG.getState() calls Resources.update() again. When the state is exactly 1, both switches
     * match and Resources.update() runs twice in one frame.
     */
    public static final void update() {
        switch (HG.getState()) {
        case 0:
            // The cooldowns count down before any input is handled, so a value of 3 blocks the
            // next three frames.
            if ( inputCooldown > 0 ) {
                inputCooldown--;
            }
            if ( ItemMenu.errorBlink > 0 ) {
                ItemMenu.errorBlink--;
            }
            if ( ++frameCounter > 999999 ) {
                frameCounter = 0;
            }
            int delta;
            // Each of these four blocks moves the cursor halfway back to its target (at least 1
            // pixel) and scrolls the map by the same amount the other way, but only while the
            // scroll still has room on that side. Example: cameraX 100, target 60, gives delta 20,
            // so cameraX becomes 80 and scrollX grows by 20.
            if ( cameraX > targetCameraX ) {
                if ( scrollX < scrollMaxX ) {
                    delta = (cameraX - targetCameraX) / 2;
                    if ( delta == 0 ) {
                        delta = 1;
                    }
                    cameraX -= delta;
                    scrollX += delta;
                    focusX += delta;
                }
            }
            if ( cameraY > targetCameraY ) {
                if ( scrollY < scrollMaxY ) {
                    delta = (cameraY - targetCameraY) / 2;
                    if ( delta == 0 ) {
                        delta = 1;
                    }
                    cameraY -= delta;
                    scrollY += delta;
                    focusY += delta;
                }
            }
            if ( cameraX < targetCameraX ) {
                if ( scrollX > scrollMinX ) {
                    delta = (targetCameraX - cameraX) / 2;
                    if ( delta == 0 ) {
                        delta = 1;
                    }
                    cameraX += delta;
                    scrollX -= delta;
                    focusX -= delta;
                }
            }
            if ( cameraY < targetCameraY ) {
                if ( scrollY > scrollMinY ) {
                    delta = (targetCameraY - cameraY) / 2;
                    if ( delta == 0 ) {
                        delta = 1;
                    }
                    cameraY += delta;
                    scrollY -= delta;
                    focusY -= delta;
                }
            }
            // Scroll chases focusX by half the gap (at least 1). If the cursor is still left of
            // its target, the cursor moves right instead and the focus is pulled back, so the map
            // holds still. Any overshoot past scrollMaxX, unless locked, goes back into cameraX
            // and focusX. Example: scroll 0, focus 10, max 4 gives delta 5; scroll 5 is trimmed to
            // 4, cameraX gains 1 and focusX drops to 9.
            if ( scrollX < focusX ) {
                delta = (focusX - scrollX) / 2;
                if ( delta == 0 ) {
                    delta = 1;
                }
                if ( cameraX < targetCameraX ) {
                    cameraX += delta;
                    focusX -= delta;
                } else {
                    scrollX += delta;
                }
                if ( scrollX > scrollMaxX && !lockX ) {
                    cameraX += scrollX - scrollMaxX;
                    focusX -= scrollX - scrollMaxX;
                    scrollX = scrollMaxX;
                }
            }
            // The same chase as for X, along the vertical axis.
            if ( scrollY < focusY ) {
                delta = (focusY - scrollY) / 2;
                if ( delta == 0 ) {
                    delta = 1;
                }
                if ( cameraY < targetCameraY ) {
                    cameraY += delta;
                    focusY -= delta;
                } else {
                    scrollY += delta;
                }
                if ( scrollY > scrollMaxY && !lockY ) {
                    cameraY += scrollY - scrollMaxY;
                    focusY -= scrollY - scrollMaxY;
                    scrollY = scrollMaxY;
                }
            }
            // Mirror of the case above for a focus that lies below the scroll. delta is negative
            // here, with a minimum step of -1, and overshoot below scrollMinX is handed to the
            // cursor the same way.
            if ( scrollX > focusX ) {
                delta = (focusX - scrollX) / 2;
                if ( delta == 0 ) {
                    delta = -1;
                }
                if ( cameraX > targetCameraX ) {
                    cameraX += delta;
                    focusX -= delta;
                } else {
                    scrollX += delta;
                }
                if ( scrollX < scrollMinX && !lockX ) {
                    cameraX += scrollX - scrollMinX;
                    focusX -= scrollX - scrollMinX;
                    scrollX = scrollMinX;
                }
            }
            // The mirrored chase for Y, using scrollMinY.
            if ( scrollY > focusY ) {
                delta = (focusY - scrollY) / 2;
                if ( delta == 0 ) {
                    delta = -1;
                }
                if ( cameraY > targetCameraY ) {
                    cameraY += delta;
                    focusY -= delta;
                } else {
                    scrollY += delta;
                }
                if ( scrollY < scrollMinY && !lockY ) {
                    cameraY += scrollY - scrollMinY;
                    focusY -= scrollY - scrollMinY;
                    scrollY = scrollMinY;
                }
            }
            // Keeps the cursor on screen. The upper bound is the full width or height, so the
            // value equal to Display.width or Display.height is allowed.
            if ( cameraX < 0 ) {
                cameraX = 0;
            }
            if ( cameraY < 0 ) {
                cameraY = 0;
            }
            if ( cameraY >= Display.height ) {
                cameraY = Display.height;
            }
            if ( cameraX >= Display.width ) {
                cameraX = Display.width;
            }
            // A locked axis is pinned to the midpoint of its range after all easing, which
            // overrides whatever the chase did above.
            if ( lockX ) {
                scrollX = ( scrollMinX + scrollMaxX ) / 2;
            }
            if ( lockY ) {
                scrollY = ( scrollMinY + scrollMaxY ) / 2;
            }
            // The inventory description panel slides open or shut by half a font height per frame
            // until it reaches slideMax or 0; then the direction becomes 0. hudSprite's height
            // follows the offset so the text clips to the visible part.
            if ( inventoryOpen ) {
                if ( ScreenLayout.slideDirection == 1 ) {
                    ScreenLayout.slideOffset += Display.getFontHeight(1) / 2;
                    if ( ScreenLayout.slideOffset >= ScreenLayout.slideMax ) {
                        ScreenLayout.slideOffset = ScreenLayout.slideMax;
                        ScreenLayout.slideDirection = 0;
                    }
                }
                if ( ScreenLayout.slideDirection == -1 ) {
                    ScreenLayout.slideOffset -= Display.getFontHeight(1) / 2;
                    if ( ScreenLayout.slideOffset <= 0 ) {
                        ScreenLayout.slideOffset = 0;
                        ScreenLayout.slideDirection = 0;
                    }
                }
                if ( hudSprite != null ) {
                    hudSprite.setHeight(ScreenLayout.slideOffset);
                }
            }
            // Example: a tile code of 515 decodes to tileX 3 (515 % 128) and tileY 4 (515 / 128).
            tileCode = Board.screenToTile(cameraX, cameraY);
            tileX = tileCode % 128;
            tileY = tileCode / 128;
            cellIndex = Board.getCellAt(tileX, tileY);
            // In editor or placement mode, tileHighlighted reports whether selectedItemId can go
            // on the tile under the cursor. Tiles off the board are never highlighted and are not
            // passed to canPlace.
            if ( editorMode || placeMode ) {
                Board.updateCursor();
                if ( tileX >= 0 && tileX < Board.columns && tileY >= 0 && tileY < Board.rows ) {
                    tileHighlighted = Board.canPlace(tileX, tileY, selectedItemId, false, true);
                } else {
                    tileHighlighted = false;
                }
            }
            if ( !inventoryOpen && !editorMode && !placeMode ) {
                Board.clearCursor();
            }
            // Example: tileX 3 gives max(-1, 1) = 1; if the cell's column 1 is 5, tileMinX rises
            // to 6.
            tileMinX = Math.max(tileX - 4, 1);
            tileMinY = Math.max(tileY - 4, 1);
            if ( cellIndex >= 0 ) {
                tileMinX = Math.max(Board.cells[cellIndex][1] + 1, tileMinX);
                tileMinY = Math.max(Board.cells[cellIndex][2] + 1, tileMinY);
            } else {
                tileMinX = -1;
                tileMinY = -1;
            }
            // While the battle box is shown, the simulation below is skipped. The meter moves by
            // two thirds of its value each frame (at least 1): from 100 it falls 34, 12, 4, 2, 1,
            // 0 and then becomes steady, and from 0 it climbs 1, 2, 3, 5, 8, 13, 21, 35, 58, 96
            // and is capped at 100.
            if ( battleActive ) {
                int meterStep;
                if ( battleState == -1 ) {
                    meterStep = battleMeter * 2 / 3;
                    if ( meterStep <= 0 ) {
                        meterStep = 1;
                    }
                    battleMeter -= meterStep;
                    if ( battleMeter == 0 ) {
                        battleState = 0;
                    }
                }
                if ( battleState == 1 ) {
                    meterStep = battleMeter * 2 / 3;
                    if ( meterStep <= 0 ) {
                        meterStep = 1;
                    }
                    battleMeter += meterStep;
                    if ( battleMeter >= 100 ) {
                        battleMeter = 100;
                        battleActive = false;
                        // Finishing level N sets bit N of unlockedLevels (level 2 sets value 4)
                        // and stores the records. The last level records a lower death count and
                        // returns to screen 0. Any other level posts command 2 with the next
                        // index; handleCommand treats an index under 100 as a plain start.
                        if ( lastAction == 17 ) {
                            optionsOpen = true;
                        }
                        if ( lastAction == 31 ) {
                            GameData.unlockedLevels |= 1 << levelIndex;
                            GameData.saveRecords();
                            if ( levelIndex == SpriteTable.levels.length - 1 ) {
                                // bestDeaths of -1 means no finished run yet, so the first
                                // completed run always records.
                                if ( bestDeaths == -1 || bestDeaths > deathCount ) {
                                    bestDeaths = deathCount;
                                    cursorPosition[0] = bestDeaths;
                                    GameData.save();
                                }
                                HG.resetGame();
                                HG.setScreen(0);
                            } else {
                                ++levelIndex;
                                HG.postCommand(2, levelIndex);
                            }
                        }
                    }
                }
                // flashTimer counts down first, then flashPause. When both are zero, a call to
                // Bounds.randomBelow(10) that returns 0 starts a new 5-frame pause.
                if ( GameRenderer.flashTimer > 0 ) {
                    --GameRenderer.flashTimer;
                    Bounds.randomBelow(2);
                } else if ( GameRenderer.flashPause > 0 ) {
                    --GameRenderer.flashPause;
                } else if ( Bounds.randomBelow(10) == 0 ) {
                    Bounds.randomBelow(2);
                    GameRenderer.flashPause = 5;
                }
                // On result actions 13 and 14 the countdown stops at 1 and never reaches 0 here.
                if ( ( lastAction == 14 || lastAction == 13 ) && GameState.resultReady && !GameState.textShown && GameState.resultCountdown > 1 ) {
                    --GameState.resultCountdown;
                }
            } else if ( !Board.isBusy() ) {
                if ( pauseOpen || dialogOpen ) {
                    GameState.update();
                }
                if ( --idleTimer < 0 ) {
                    idleTimer = 10000;
                }
                if ( effectTimer > 0 && --effectTimer == 0 ) {
                    if ( effectCode == 16 ) {
                        effectCode = 4;
                        effectTimer = 10;
                    }
                    if ( effectCode == 216 ) {
                        effectCode = 205;
                        effectTimer = 20;
                    }
                }
                // Runs every frame with no dialog or pause open. With one open, it runs only on
                // even idleTimer frames and only when no result or text is up, which gives
                // half-speed play behind the overlay.
                if ( ( !dialogOpen && !pauseOpen ) || ( idleTimer % 2 == 0 && !GameState.resultReady && !GameState.textShown ) ) {
                    // stepCounter rises once per simulated frame. On a step that is a multiple of
                    // 300, the round may end only if Board.hasFlag(128) holds and none of three
                    // bonus checks blocks it: low health with healthyBonus, high health with
                    // weakBonus, or luck charges, each while Board.isOpen() and its own flag is
                    // absent. One step later the multiple-of-300 test no longer applies, so with
                    // threshold 1200 and flag 128 clear the round ends at step 1201.
                    if ( ( ++stepCounter % 300 != 0 ||
                           Board.hasFlag(128) ) &&
                            ( stepCounter % 300 != 0 ||
                              health >= 60 ||
                              healthyBonus == 0 ||
                              !Board.isOpen() ||
                              Board.hasFlag(16777216) ) &&
                            ( stepCounter % 300 != 0 ||
                              health <= 40 ||
                              weakBonus == 0 ||
                              !Board.isOpen() ||
                              Board.hasFlag(33554432) ) &&
                            ( stepCounter % 300 != 0 ||
                              !Board.isOpen() ||
                              luckCharges <= 0 ||
                              Board.hasFlag(512) ) &&
                            stepCounter >= stepThreshold ) {
                        // At round end the level's column 4 amount is charged through
                        // Board.addMoney and logged with the current experience in ring entry
                        // slotCursor % 7. The next entry is then zeroed in nine of the arrays
                        // before slotCursor advances. Example: slotCursor 8 writes entry 1 and
                        // clears entry 2.
                        spinPending = true;
                        final int amount = SpriteTable.levels[levelIndex][4];
                        slotAmounts[slotCursor % 7] = amount;
                        slotExperience[slotCursor % 7] =
                            experience;
                        // timeLimit is checked before the charge, so the streak reflects the
                        // balance the round ended with.
                        if ( timeLimit < 0 ) {
                            ++streakCount;
                        } else {
                            streakCount = 0;
                        }
                        Board.addMoney(-amount);
                        slotAmounts[( slotCursor + 1 ) % 7] = 0;
                        slotCosts[( slotCursor + 1 ) % 7] = 0;
                        slotLevels[( slotCursor + 1 ) % 7] = 0;
                        slotStages[( slotCursor + 1 ) % 7] = 0;
                        slotSpeeds[( slotCursor + 1 ) % 7] = 0;
                        slotTimers[( slotCursor + 1 ) % 7] = 0;
                        slotFlags[( slotCursor + 1 ) % 7] = 0;
                        slotDepths[( slotCursor + 1 ) % 7] = 0;
                        slotRows[( slotCursor + 1 ) % 7] = 0;
                        stepCounter = 0;
                        ++slotCursor;
                        ++deathCount;
                    }
                    // unitAtDoor and the pickup flags are cleared just before the units are
                    // stepped, so the checks after the loop see only this frame's results. Unit 0
                    // is always stepped; units 1 to 34 are stepped only if column 0 of their row
                    // is positive.
                    Board.unitAtDoor = false;
                    ItemTable.updateUnit(0);
                    pickupMode = false;
                    pickupReady = false;
                    for ( int index = 1 ; index < 35 ; ++index ) {
                        if ( ItemTable.objects[index][0] > 0 ) {
                            ItemTable.updateUnit(index);
                        }
                    }
                    // dangerLevel rises by one per frame while a unit is at the door and falls
                    // otherwise, staying within 0..2. Sound 13 plays only on the first rise from
                    // 0, and only with no dialog or pause open.
                    if ( Board.unitAtDoor ) {
                        if ( Board.dangerLevel == 0 && !dialogOpen && !pauseOpen ) {
                            Session.playSound(13);
                        }
                        ++Board.dangerLevel;
                        if ( Board.dangerLevel > 2 ) {
                            Board.dangerLevel = 2;
                        }
                    } else {
                        --Board.dangerLevel;
                        if ( Board.dangerLevel < 0 ) {
                            Board.dangerLevel = 0;
                        }
                    }
                    BetTable.update();
                    if ( slotCounts[3] > 0 ) {
                        --bonusTimer;
                    }
                    if ( autoPlay ) {
                        int rate;
                        // The number of live bets is capped by Board.interpolate, given
                        // experience, columns 2 and 4 of spawn row 0, and columns 3 and 5 of the
                        // rangeIndex row. The result is never less than 1.
                        rate = Board.interpolate(experience, SpriteTable.spawnRates[levelIndex][0][2], SpriteTable.spawnRates[levelIndex][0][4],
                                                   SpriteTable.spawnRates[levelIndex][rangeIndex][3],
                                                   SpriteTable.spawnRates[levelIndex][rangeIndex][5]);
                        if ( rate <= 0 ) {
                            rate = 1;
                        }
                        // The cooldown ticks only while fewer bets than the cap are live and
                        // experience has reached row 0's column 6, so spawning pauses when the
                        // table is full.
                        if ( spawnCooldown > 0 && BetTable.count < rate && experience >= SpriteTable.spawnRates[levelIndex][0][6] ) {
                            --spawnCooldown;
                        }
                        // After a spawn, the next cooldown is column 0 below experience column 2,
                        // column 1 above column 3, and a straight line between them otherwise.
                        // Example: columns 40, 10, 100, 400 with experience 250 give 10 + 30 * 150
                        // / 300 = 25 frames.
                        if ( spawnCooldown == 0 ) {
                            BetTable.spawn();
                            if ( experience < SpriteTable.spawnRates[levelIndex][rangeIndex][2] ) {
                                spawnCooldown = SpriteTable.spawnRates[levelIndex][rangeIndex][0];
                            } else if ( experience > SpriteTable.spawnRates[levelIndex][rangeIndex][3] ) {
                                spawnCooldown = SpriteTable.spawnRates[levelIndex][rangeIndex][1];
                            } else {
                                int fallSpan = SpriteTable.spawnRates[levelIndex][rangeIndex][0] -
                                               SpriteTable.spawnRates[levelIndex][rangeIndex][1];
                                int riseSpan = SpriteTable.spawnRates[levelIndex][rangeIndex][3] -
                                               SpriteTable.spawnRates[levelIndex][rangeIndex][2];
                                spawnCooldown = SpriteTable.spawnRates[levelIndex][rangeIndex][1]
                                                + fallSpan * (
                                                        SpriteTable.spawnRates[levelIndex][rangeIndex][3] -
                                                        experience ) / riseSpan;
                            }
                        }
                    }
                }
                // Reports a finished round only when no overlay or battle box is up, so a round
                // that ends behind a dialog is announced later. Message 11 means rounds remain and
                // the streak is below 2; autoPlay also saves at that point.
                if ( !pauseOpen && !dialogOpen && !mapOpen && !battleActive && !skipIntro && spinPending ) {
                    if ( slotCursor < maxRounds && streakCount < 2 ) {
                        Board.showMessage(11);
                        if ( autoPlay ) {
                            GameData.save();
                        }
                    } else {
                        Board.showMessage(15);
                    }
                    spinPending = false;
                }
            }
            // Moves a third of the pending timeDelta plus one (toward zero) into timeLimit each
            // frame, so it never overshoots. Example: 10 moves as 4, 3, 2, 1. During a battle it
            // waits until messageAnim is nonzero, which happens only after the battle ends.
            if ( timeDelta != 0 ) {
                if ( messageAnim > 0 || !battleActive ) {
                    if ( timeDeltaDelay <= 0 ) {
                        delta = timeDelta / 3;
                        if ( timeDelta < 0 ) {
                            --delta;
                        } else {
                            ++delta;
                        }
                        timeDelta -= delta;
                        timeLimit += delta;
                    } else {
                        --timeDeltaDelay;
                    }
                    messageAnim += 12;
                    if ( messageAnim > 60 ) {
                        messageAnim = 60;
                    }
                }
            } else if ( messageAnim > 0 ) {
                messageAnim -= 12;
                if ( messageAnim < 0 ) {
                    messageAnim = 0;
                }
            }
            // Once shakeOffset and shakeTimer are both zero, pulseAnim drains. Otherwise the timer
            // counts down while above 10 or while the offset is empty. After that, a third of the
            // offset plus one goes to Board.addStat(kind 3) each frame. Example: offset 9 with
            // timer 12 waits two frames, then passes 4, 2, 2, 1.
            if ( shakeOffset == 0 && shakeTimer == 0 ) {
                if ( pulseAnim > 0 ) {
                    pulseAnim -= 12;
                    if ( pulseAnim < 0 ) {
                        pulseAnim = 0;
                    }
                }
            } else if ( pulseAnim > 0 || !battleActive ) {
                if ( shakeTimer > 10 || shakeOffset == 0 ) {
                    --shakeTimer;
                } else {
                    delta = shakeOffset / 3;
                    if ( shakeOffset < 0 ) {
                        --delta;
                    } else {
                        ++delta;
                    }
                    shakeOffset -= delta;
                    Board.addStat(delta, 3);
                    if ( shakeTimer > 0 ) {
                        --shakeTimer;
                    }
                }
                pulseAnim += 12;
                if ( pulseAnim > 60 ) {
                    pulseAnim = 60;
                }
            }
            break;
        case 1:
            Resources.update();
            break;
        }
        // Only the low byte of the state is tested, so a state whose low byte is 1 also reaches
        // Resources.update().
        switch ( HG.getState() & 0xFF ) {
        case 1:
            Resources.update();
            break;
        }
    }
    
    /**
     * Opens the menu built from Storage(11).
     */
    public static final void openMainMenu() {
        HG.openMenu(new Storage(11));
    }
    
    /**
     * Returns -1 except for scene 2, which returns 12288. Scene 0 loads images, sounds,
     * SpriteTable and ItemMenu, then allocates the shared arrays before loading saves, so
     * loadLevel can fill them. Scenes 1 and 3 both hand off to Resources.load().
     */
    public static final int startScene(final int sceneId) {
        switch (sceneId) {
        case 0:
            Display.loadImages(1);
            Display.loadImages(2);
            Display.loadImages(16);
            Display.loadImage(111, true);
            Display.loadImage(136, true);
            Session.loadSound(0);
            Session.loadSound(3);
            Session.loadSound(2);
            Session.loadSound(1);
            Session.loadSound(4);
            Session.loadSound(5);
            SpriteTable.load();
            ItemMenu.init();
            slotCounts = new int[4];
            slotValues = new int[4];
            cursorPosition = new int[1];
            optionCounts = new int[2][5];
            Board.init();
            // Each option row is 1, 13, 1, 2, 0, so only options 1 and 3 have more than one choice
            // and can be cycled.
            optionCounts[0][0] = 1;
            optionCounts[0][1] = 13;
            optionCounts[0][2] = 1;
            optionCounts[0][3] = 2;
            optionCounts[1][0] = 1;
            optionCounts[1][1] = 13;
            optionCounts[1][2] = 1;
            optionCounts[1][3] = 2;
            GameData.slotTimestamps = new int[3][5];
            // A failed load falls back to defaults. Missing records unlock only level 0 (value 1)
            // and clear the saved-slot bits.
            if ( !GameData.load() ) {
                GameData.reset();
            }
            if ( !GameData.loadRecords() ) {
                GameData.unlockedLevels = 1;
                GameData.savedSlots = 0;
            }
            // The menu panel is 12 pixels narrower than the screen and leaves room for two font
            // lines plus 15 pixels.
            menuPanel = new ScrollPanel(Display.width - 12, Display.height - 15 - 2 * Display.getFontHeight(1), 0);
            break;
        case 1:
        case 3:
            Resources.load();
            break;
        case 2:
            Display.loadImages(4);
            Display.loadImages(8);
            Display.loadImages(16);
            Display.loadImage(1, false);
            return 12288;
        }
        return -1;
    }
    
    /**
     * Scene 0 rebuilds all per-level state. It then either restores the active save slot
     * (GameData.resume) or starts fresh from SpriteTable.levels[levelIndex], and finally starts
     * music 2. Scene 1 does nothing.
     */
    public static final void loadLevel(final int sceneId) {
        switch ( sceneId ) {
        case 0:
            initialRoll = Bounds.randomBelow(3);
            Board.reset();
            OrderedList.count = 0;
            OrderedList.ids = new int[100];
            ItemTable.reset();
            // In a chained assignment every name gets the same array, so placedCounts, spriteIds
            // and levelFlags share one byte array, and a write through any of them shows up in the
            // others. The same holds for the pairs and the four-way share below.
            LevelData.placedCounts = LevelData.spriteIds = LevelData.levelFlags = new byte[SpriteTable.items.length];
            LevelData.groupFlags = LevelData.levelLinksA = new byte[17];
            LevelData.groupCounts = LevelData.levelLinksB = new byte[17];
            LevelData.objects = LevelData.values = LevelData.levelTiles = LevelData.levelCells = new byte[9][100];
            LevelData.objectCount = 0;
            Board.clearSelection();
            panelRight = Display.width - 24;
            panelGap = 12;
            menuBottom = Display.height * 3 / 4;
            panelTop = Display.getFontHeight(1);
            panelOffsetY = 0;
            ( playerPanel = new ScrollPanel(panelRight - 6, panelTop, 0) ).setScrollDelay(0);
            playerPanel.scrollBarX = panelRight - 18 + Display.getImageWidth(298) * 3 / 2 - 2;
            // The battle box starts empty in the shrinking state.
            battleMeter = 0;
            battleState = -1;
            effectCode = 0;
            effectTimer = 0;
            Board.typeCounts = new int[6];
            Board.typeLimits = new int[6];
            Board.typeCosts = new int[6];
            Board.typeTotals = new int[6];
            GameRenderer.pendingCount = 0;
            GameRenderer.pendingUnits = new int[25];
            GameRenderer.pendingX = new int[25];
            GameRenderer.pendingY = new int[25];
            GameRenderer.pendingDestX = new int[25];
            GameRenderer.pendingDestY = new int[25];
            slotTimers = new int[7];
            slotFlags = new int[7];
            slotSpeeds = new int[7];
            slotDepths = new int[7];
            slotBases = new int[7];
            slotRows = new int[7];
            slotAmounts = new int[7];
            slotCosts = new int[7];
            slotLevels = new int[7];
            slotStages = new int[7];
            slotExperience = new int[7];
            ItemMenu.itemCursor = 0;
            ItemMenu.itemScroll = 0;
            ItemMenu.categoryCursor = 0;
            ItemMenu.categoryScroll = 0;
            Board.dangerLevel = 0;
            Board.unitAtDoor = false;
            // On resume, the saved slot supplies the run state. timeDelta is zeroed so no
            // half-applied transfer carries over, and the four stat values come from level columns
            // 8 to 11, ordered as slot 3 = col 11, 2 = col 9, 1 = col 10, 0 = col 8. Afterward
            // every nonzero unit id is inserted into OrderedList in sorted order.
            if ( GameData.resume ) {
                GameData.loadSlot(GameData.activeSlot);
                timeDelta = 0;
                slotValues[3] = SpriteTable.levels[levelIndex][11];
                slotValues[2] = SpriteTable.levels[levelIndex][9];
                slotValues[1] = SpriteTable.levels[levelIndex][10];
                slotValues[0] = SpriteTable.levels[levelIndex][8];
                Board.loadStats();
                Board.loadLevel(SpriteTable.levels[levelIndex][0], SpriteTable.levels[levelIndex][1], levelIndex, true);
                GameData.rebuildTiles();
                for ( int index = 0 ; index < 35 ; ++index ) {
                    if ( ItemTable.objects[index][0] != 0 ) {
                        OrderedList.insertSorted(ItemTable.objects[index][0]);
                    }
                }
                forcedRoll = false;
            } else {
                spareF = 0;
                streakCount = 0;
                slotCursor = 1;
                stepCounter = 0;
                idleTimer = 1000000;
                editorMode = false;
                placeMode = false;
                menuOpen = false;
                inventoryOpen = false;
                dialogOpen = false;
                pauseOpen = false;
                mapOpen = false;
                optionsOpen = false;
                confirmOpen = false;
                spinPending = false;
                if ( levelIndex == 0 ) {
                    deathCount = 0;
                }
                scrollX = 0;
                scrollY = 0;
                targetCameraX = Display.width / 2;
                targetCameraY = Display.height / 2;
                optionIndexes = new int[5];
                selectedOption = 0;
                // Picks the first option with at least two choices. With the counts set in
                // startScene this is option 1.
                while ( optionCounts[0][selectedOption] < 2 ) {
                    ++selectedOption;
                }
                optionIndexes[0] = 0;
                // With counts 1, 13, 1, 2 these yield 0, 4, 0 and 0.
                optionIndexes[1] = 4 % optionCounts[0][1];
                optionIndexes[2] = 2 % optionCounts[0][2];
                optionIndexes[3] = 2 % optionCounts[0][3];
                if ( forcedRoll ) {
                    encounterValue = ItemTable.encode(optionIndexes[0], optionIndexes[1], optionIndexes[2], optionIndexes[3]);
                }
                spareW = 0;
                spareX = 0;
                spareY = 0;
                spareZ = 0;
                spareAa = 0;
                spareAb = 0;
                spareAc = 0;
                spareAd = 0;
                spareAe = 0;
                spareAf = 0;
                spareAg = 0;
                spareAh = 0;
                spareAi = 0;
                spareAj = 0;
                spareAk = 0;
                spareAl = 0;
                spareAm = 0;
                health = 50;
                armor = 0;
                shield = 0;
                // A cooldown of 1 makes the first autoPlay spawn happen on the first simulated
                // frame.
                spawnCooldown = 1;
                BetTable.count = 0;
                rateScale = 1;
                BetTable.betTotal = 0;
                timeLimit = SpriteTable.levels[levelIndex][3];
                timeDelta = 0;
                pickupState = 0;
                pickupIndex = -1;
                lastY = -1;
                lastX = -1;
                lastZ = -1;
                lastSlot = -1;
                for ( int index = 0 ; index < 4 ; ++index ) {
                    slotCounts[index] = 0;
                }
                experience = 0;
                slotValues[3] = SpriteTable.levels[levelIndex][11];
                slotValues[2] = SpriteTable.levels[levelIndex][9];
                slotValues[1] = SpriteTable.levels[levelIndex][10];
                slotValues[0] = SpriteTable.levels[levelIndex][8];
                Board.loadStats();
                Board.loadLevel(SpriteTable.levels[levelIndex][0], SpriteTable.levels[levelIndex][1], levelIndex, false);
                layoutCount = Board.getLayoutCount();
                cameraX = Display.width / 2;
                cameraY = Display.height / 2;
                // the start tile's screen position comes packed as (x + 4096) + (y + 4096) * 8192
                final int packed = Board.tileToScreen(ItemTable.objects[0][1], ItemTable.objects[0][2]);
                // Example: x 100, y -20 packs to 4196 + 4076 * 8192; % 8192 gives 4196 - 4096 =
                // 100 and / 8192 gives 4076 - 4096 = -20.
                focusX = packed % 8192 - 4096;
                focusY = packed / 8192 - 4096;
                // Scroll is set straight to the focus, so a level opens on the start tile with no
                // easing.
                scrollX = focusX;
                scrollY = focusY;
                if ( forcedRoll ) {
                    Board.showMessage(17);
                }
                if ( autoPlay ) {
                    maxRounds = 99999;
                }
            }
            // Computed on both paths, after slotValues has been filled.
            totalStats = slotValues[3] + slotValues[2] + slotValues[1] + slotValues[0];
            // The tile window is cleared so update() recomputes it from the first decoded tile.
            tileMinX = -1;
            tileMinY = -1;
            Session.stopAll();
            Session.playMusic(2);
            break;
        case 1:
            return;
        }
    }
    
    /**
     * Commands 5 and 7 with param 99, and command 8 with param 99, pick slot 1 under skipIntro and
     * slot 0 under autoPlay. autoPlay is tested second, so it wins when both are set. Commands 11
     * and 12 do nothing.
     */
    public static final void handleCommand(final int commandId, final int param) {
        switch ( commandId ) {
        case 2:
            // The parameter packs several fields. Example: 1105 starts level 5 with skipIntro and
            // debugFlags 0. 2003 starts level 3 without skipIntro, because 2003 % 1000 is 3, and
            // sets debugFlags to 268435455.
            levelIndex = param % 100;
            if ( param % 1000 >= 100 ) {
                skipIntro = true;
                autoPlay = false;
            }
            if ( param >= 1000 ) {
                debugFlags = 0;
            }
            if ( param >= 2000 ) {
                debugFlags = 268435455;
            }
            GameData.resume = false;
            HG.startGame(true);
            break;
        case 5:
            // Command 5 always replaces param with the fixed slot when skipIntro or autoPlay is
            // set, not only for 99.
            int slot = param;
            if ( skipIntro ) {
                slot = 1;
            }
            if ( autoPlay ) {
                slot = 0;
            }
            GameData.saveState = 0;
            GameData.saveGame(slot);
            // falls through to return to the title screen
        case 4:
            HG.resetGame();
            HG.setScreen(0);
            break;
        // Saves without leaving, then posts command 4101.
        case 7:
            int mode = param;
            if ( mode == 99 ) {
                if ( skipIntro ) {
                    mode = 1;
                }
                if ( autoPlay ) {
                    mode = 0;
                }
            }
            GameData.saveState = 0;
            GameData.saveGame(mode);
            HG.postCommand(4101, 0);
            break;
        case 8:
            // Loading an explicit slot passes true to HG.startGame. The quick-load value 99 passes
            // false.
            boolean newStart = true;
            int loadSlot = param;
            if ( loadSlot == 99 ) {
                if ( skipIntro ) {
                    loadSlot = 1;
                }
                if ( autoPlay ) {
                    loadSlot = 0;
                }
                newStart = false;
            }
            GameData.activeSlot = loadSlot;
            GameData.resume = true;
            HG.startGame(newStart);
            break;
        case 13:
            GameData.resume = false;
            HG.startGame(false);
            break;
        case 19:
            HG.getCanvas().setMode(10);
            break;
        case 17:
            // Command 17 changes options 0 to 2 only when option 0 is positive. It then switches
            // the canvas to mode 0 and stops all sound.
            if ( HG.getOption(0) > 0 ) {
                HG.setOption(0, 0);
                HG.setOption(1, 1);
                HG.setOption(2, 0);
            }
            HG.getCanvas().setMode(0);
            Session.stopAll();
            Session.stopSound(0);
            break;
        case 18:
            HG.setOption(0, 1);
            HG.setOption(1, 0);
            HG.setOption(2, 0);
            HG.getCanvas().setMode(0);
            break;
        case 9:
            // Adds 5000 through Board.addMoney.
            Board.addMoney(5000);
            break;
        case 10:
            GameData.unlockedLevels = 1;
            GameData.saveRecords();
            break;
        // Wipes the save data, stores it, and reopens the menu built from Storage(0) on screen 13.
        case 14:
            GameData.reset();
            GameData.save();
            HG.closeMenus();
            HG.openMenu(new Storage(0));
            HG.setScreen(13);
            break;
        case 12:
            break;
        case 11:
            break;
        }
    }
    
    /**
     * Returns true only when Resources handles the key in state 1; in play it always returns
     * false. Keys 2 and 5 move the cursor along y, 3 and 4 along x, and 11, 13, 17 and 19
     * diagonally. Key 6 acts on the tile or overlay, 7 opens or confirms, 9 backs out, and 21
     * recentres.
     */
    public static final boolean handleKey(final int inputType) {
        boolean handled = false;
        switch (HG.getState()) {
        case 0:
            switch ( inputType ) {
            case 2:
                if ( battleActive ) {
                    // While the battle box is up, the vertical keys only scroll its text panel.
                    playerPanel.scrollBy(-Display.getFontHeight(1) / 2);
                    break;
                }
                if ( menuOpen ) {
                    if ( inputCooldown == 0 && ItemMenu.focus == 1 ) {
                        inputCooldown = 3;
                        // Moving up through categories resets the item column. At the very top it
                        // wraps to the last category. Example: slotCount 8 with 5 visible rows
                        // gives cursor 4 and scroll 3, which is category 7.
                        if ( ItemMenu.categoryCursor > 0 ) {
                            --ItemMenu.categoryCursor;
                            ItemMenu.itemCursor = 0;
                            ItemMenu.itemScroll = 0;
                            ItemMenu.showItem(ItemMenu.items[ItemMenu.categoryCursor + ItemMenu.categoryScroll][ItemMenu.itemCursor + ItemMenu.itemScroll]);
                        } else if ( ItemMenu.categoryScroll > 0 ) {
                            --ItemMenu.categoryScroll;
                            ItemMenu.itemCursor = 0;
                            ItemMenu.itemScroll = 0;
                            ItemMenu.showItem(ItemMenu.items[ItemMenu.categoryCursor + ItemMenu.categoryScroll][ItemMenu.itemCursor + ItemMenu.itemScroll]);
                        } else {
                            ItemMenu.categoryCursor = ScreenLayout.visibleRows - 1;
                            ItemMenu.categoryScroll = ItemMenu.slotCount - ScreenLayout.visibleRows;
                            ItemMenu.itemCursor = 0;
                            ItemMenu.itemScroll = 0;
                            ItemMenu.showItem(ItemMenu.items[ItemMenu.categoryCursor + ItemMenu.categoryScroll][ItemMenu.itemCursor + ItemMenu.itemScroll]);
                        }
                    }
                    if ( ItemMenu.focus == 0 ) {
                        // With focus 0 the vertical keys scroll the item description instead of
                        // changing the category.
                        hudSprite.scrollBy(-scrollStep / 2);
                    }
                    break;
                }
                if ( inventoryOpen ) {
                    hudSprite.scrollBy(-Display.getFontHeight(1) / 2);
                    break;
                }
                if ( optionsOpen ) {
                    if ( inputCooldown == 0 ) {
                        inputCooldown = 3;
                        // Adding the count before subtracting one keeps the value from going
                        // negative, since Java's % keeps the sign. Example: 13 choices at index 0
                        // gives 12.
                        optionIndexes[selectedOption] = ( optionIndexes[selectedOption] + optionCounts[0][selectedOption] - 1 ) %
                                                        optionCounts[0][selectedOption];
                        ItemTable.applyOptions();
                    }
                    break;
                }
                if ( mapOpen ) {
                    if ( inputCooldown == 0 ) {
                        inputCooldown = 3;
                        // The visible cursor moves first, and the list scrolls only once the
                        // cursor is at the top row.
                        if ( ItemMenu.selectedIndex > 0 ) {
                            --ItemMenu.selectedIndex;
                        } else if ( ItemMenu.scrollShift > 0 ) {
                            --ItemMenu.scrollShift;
                        }
                    }
                    break;
                }
                if ( dialogOpen || pauseOpen ) {
                    if ( inputCooldown == 0 ) {
                        if ( GameState.textShown ) {
                            hudSprite.scrollBy(-Display.getFontHeight(1) / 2);
                        } else if ( GameState.state == 1 && inputCooldown <= 0 ) {
                            GameState.choose(1);
                        }
                        break;
                    }
                    break;
                } else {
                    if ( confirmOpen ) {
                        hudSprite.scrollBy(-Display.getFontHeight(1) / 2);
                        break;
                    }
                    // Nudging the cursor here causes scrolling: update() pulls it back to
                    // targetCameraY and shifts scrollY by the same amount. At the scroll limits
                    // the cursor simply stays off centre.
                    cameraY -= 2 * moveSpeed * 3 / 2;
                    ++moveSpeed;
                    if ( moveSpeed > maxMoveSpeed ) {
                        --moveSpeed;
                        break;
                    }
                    break;
                }
            case 5:
                if ( battleActive ) {
                    playerPanel.scrollBy(Display.getFontHeight(1) / 2);
                    break;
                }
                if ( menuOpen ) {
                    if ( inputCooldown == 0 && ItemMenu.focus == 1 ) {
                        inputCooldown = 3;
                        // Past the last category, down wraps to the first category and the first
                        // item.
                        if ( ItemMenu.categoryCursor < ScreenLayout.visibleRows - 1 ) {
                            ++ItemMenu.categoryCursor;
                            ItemMenu.itemCursor = 0;
                            ItemMenu.itemScroll = 0;
                            ItemMenu.showItem(ItemMenu.items[ItemMenu.categoryCursor + ItemMenu.categoryScroll][ItemMenu.itemCursor + ItemMenu.itemScroll]);
                        } else if ( ItemMenu.categoryScroll < ItemMenu.slotCount - ScreenLayout.visibleRows ) {
                            ++ItemMenu.categoryScroll;
                            ItemMenu.itemCursor = 0;
                            ItemMenu.itemScroll = 0;
                            ItemMenu.showItem(ItemMenu.items[ItemMenu.categoryCursor + ItemMenu.categoryScroll][ItemMenu.itemCursor + ItemMenu.itemScroll]);
                        } else {
                            ItemMenu.categoryCursor = 0;
                            ItemMenu.categoryScroll = 0;
                            ItemMenu.itemCursor = 0;
                            ItemMenu.itemScroll = 0;
                            ItemMenu.showItem(ItemMenu.items[ItemMenu.categoryCursor + ItemMenu.categoryScroll][ItemMenu.itemCursor + ItemMenu.itemScroll]);
                        }
                    }
                    if ( ItemMenu.focus == 0 ) {
                        hudSprite.scrollBy(scrollStep / 2);
                    }
                    break;
                }
                if ( inventoryOpen ) {
                    hudSprite.scrollBy(Display.getFontHeight(1) / 2);
                    break;
                }
                if ( optionsOpen ) {
                    if ( inputCooldown == 0 ) {
                        inputCooldown = 3;
                        optionIndexes[selectedOption] = ( optionIndexes[selectedOption] + 1 ) % optionCounts[0][selectedOption];
                        ItemTable.applyOptions();
                    }
                    break;
                }
                if ( mapOpen ) {
                    if ( inputCooldown == 0 ) {
                        inputCooldown = 3;
                        // The cursor moves down to row listLeft - 1, then the list scrolls until
                        // the last selectable entry is reached.
                        if ( ItemMenu.selectedIndex < ScreenLayout.listLeft - 1 ) {
                            ++ItemMenu.selectedIndex;
                        } else if ( ItemMenu.selectedIndex + ItemMenu.scrollShift < ItemMenu.selectableCount - 1 ) {
                            ++ItemMenu.scrollShift;
                        }
                    }
                    break;
                }
                if ( dialogOpen || pauseOpen ) {
                    if ( inputCooldown == 0 ) {
                        if ( GameState.textShown ) {
                            hudSprite.scrollBy(Display.getFontHeight(1) / 2);
                        }
                        break;
                    }
                    break;
                } else {
                    if ( confirmOpen ) {
                        hudSprite.scrollBy(Display.getFontHeight(1) / 2);
                        break;
                    }
                    cameraY += 2 * moveSpeed * 3 / 2;
                    ++moveSpeed;
                    if ( moveSpeed > maxMoveSpeed ) {
                        --moveSpeed;
                        break;
                    }
                    break;
                }
            case 3:
                if ( battleActive ) {
                    break;
                }
                if ( menuOpen ) {
                    if ( inputCooldown == 0 ) {
                        inputCooldown = 3;
                        // Left and right move within the item row only when focus is 1, and they
                        // do not wrap.
                        if ( ItemMenu.focus != 0 ) {
                            if ( ItemMenu.focus == 1 ) {
                                if ( ItemMenu.itemCursor > 0 ) {
                                    --ItemMenu.itemCursor;
                                    ItemMenu.showItem(ItemMenu.items[ItemMenu.categoryCursor + ItemMenu.categoryScroll][ItemMenu.itemCursor + ItemMenu.itemScroll]);
                                    break;
                                }
                                if ( ItemMenu.itemScroll > 0 ) {
                                    --ItemMenu.itemScroll;
                                    ItemMenu.showItem(ItemMenu.items[ItemMenu.categoryCursor + ItemMenu.categoryScroll][ItemMenu.itemCursor + ItemMenu.itemScroll]);
                                    break;
                                }
                                break;
                            }
                        }
                        break;
                    }
                    break;
                }
                if ( dialogOpen || pauseOpen ) {
                    if ( !GameState.textShown && GameState.state == 1 && inputCooldown <= 0 ) {
                        GameState.choose(0);
                    }
                    break;
                } else {
                    if ( mapOpen ) {
                        break;
                    }
                    if ( optionsOpen ) {
                        if ( inputCooldown == 0 ) {
                            inputCooldown = 3;
                            ItemMenu.previousOption();
                            break;
                        }
                        break;
                    } else if ( inventoryOpen ) {
                        if ( inputCooldown == 0 ) {
                            inputCooldown = 3;
                            // Cycles the tabs backward with wrap-around. The description slide is
                            // closed before the new tab is shown.
                            ItemMenu.tabIndex =
                                ( ItemMenu.tabIndex + ItemMenu.actionCount - 1 ) % ItemMenu.actionCount;
                            ScreenLayout.slideOffset = 0;
                            ScreenLayout.slideDirection = 0;
                            ItemMenu.selectTab(itemType, ItemMenu.tabIndex);
                            ItemMenu.showTab(ItemMenu.tabTypes[ItemMenu.tabIndex], false);
                            break;
                        }
                        break;
                    } else if ( confirmOpen ) {
                        if ( inputCooldown <= 0 ) {
                            // The confirm amount uses a cooldown of 1, so holding the key steps
                            // faster; it stops at 0.
                            inputCooldown = 1;
                            if ( ItemMenu.confirmValue > 0 ) {
                                --ItemMenu.confirmValue;
                                break;
                            }
                            break;
                        }
                        break;
                    } else {
                        cameraX -= 2 * moveSpeed * 3 / 2;
                        ++moveSpeed;
                        if ( moveSpeed > maxMoveSpeed ) {
                            --moveSpeed;
                            break;
                        }
                        break;
                    }
                }
            case 4:
                if ( battleActive ) {
                    break;
                }
                if ( menuOpen ) {
                    if ( inputCooldown == 0 ) {
                        inputCooldown = 3;
                        if ( ItemMenu.focus != 0 ) {
                            if ( ItemMenu.focus == 1 ) {
                                // visibleColumns is written by render(), so this limit follows the
                                // column count drawn in the previous frame.
                                if ( ItemMenu.itemCursor < ScreenLayout.visibleColumns - 1 ) {
                                    ++ItemMenu.itemCursor;
                                    ItemMenu.showItem(ItemMenu.items[ItemMenu.categoryCursor + ItemMenu.categoryScroll][ItemMenu.itemCursor + ItemMenu.itemScroll]);
                                    break;
                                }
                                if ( ItemMenu.itemScroll < ItemMenu.slotCounts[ItemMenu.categoryCursor + ItemMenu.categoryScroll] - ScreenLayout.visibleColumns ) {
                                    ++ItemMenu.itemScroll;
                                    ItemMenu.showItem(ItemMenu.items[ItemMenu.categoryCursor + ItemMenu.categoryScroll][ItemMenu.itemCursor + ItemMenu.itemScroll]);
                                    break;
                                }
                                break;
                            }
                        }
                        break;
                    }
                    break;
                }
                if ( dialogOpen || pauseOpen ) {
                    if ( !GameState.textShown && GameState.state == 1 && inputCooldown <= 0 ) {
                        GameState.choose(2);
                    }
                    break;
                } else {
                    if ( mapOpen ) {
                        break;
                    }
                    if ( optionsOpen ) {
                        if ( inputCooldown == 0 ) {
                            inputCooldown = 3;
                            ItemMenu.nextOption();
                            break;
                        }
                        break;
                    } else if ( inventoryOpen ) {
                        if ( inputCooldown == 0 ) {
                            inputCooldown = 3;
                            ItemMenu.tabIndex = ( ItemMenu.tabIndex + 1 ) % ItemMenu.actionCount;
                            ScreenLayout.slideOffset = 0;
                            ScreenLayout.slideDirection = 0;
                            ItemMenu.selectTab(itemType, ItemMenu.tabIndex);
                            ItemMenu.showTab(ItemMenu.tabTypes[ItemMenu.tabIndex], false);
                            break;
                        }
                        break;
                    } else if ( confirmOpen ) {
                        if ( inputCooldown <= 0 ) {
                            inputCooldown = 1;
                            // The confirm amount stops at ItemMenu.confirmMax.
                            if ( ItemMenu.confirmValue < ItemMenu.confirmMax ) {
                                ++ItemMenu.confirmValue;
                                break;
                            }
                            break;
                        }
                        break;
                    } else {
                        cameraX += 2 * moveSpeed * 3 / 2;
                        ++moveSpeed;
                        if ( moveSpeed > maxMoveSpeed ) {
                            --moveSpeed;
                            break;
                        }
                        break;
                    }
                }
            case 6:
                // Fire skips the battle animation. A shrinking box snaps to steady, a growing box
                // jumps to 100 so the next update() closes it, and a steady box confirms its
                // message.
                if ( battleActive ) {
                    if ( inputCooldown <= 0 ) {
                        inputCooldown = 4;
                        if ( battleState == -1 ) {
                            battleState = 0;
                            battleMeter = 0;
                            break;
                        }
                        if ( battleState == 1 ) {
                            battleMeter = 100;
                            break;
                        }
                        if ( battleState == 0 ) {
                            Board.confirmMessage();
                            break;
                        }
                        break;
                    } else {
                        break;
                    }
                } else if ( !dialogOpen && !pauseOpen ) {
                    if ( inputCooldown <= 0 ) {
                        // In editor or placement mode, fire places the item and refreshes the
                        // units. Otherwise the first open overlay takes the press, and with none
                        // open the press acts on the tile under the cursor.
                        if ( !editorMode && !placeMode ) {
                            if ( inventoryOpen ) {
                                inputCooldown = 4;
                                // If the description is closed, the tab is shown fully. If it is
                                // open, the press slides it shut instead.
                                if ( ScreenLayout.slideOffset == 0 ) {
                                    ItemMenu.showTab(ItemMenu.tabTypes[ItemMenu.tabIndex], true);
                                } else {
                                    ScreenLayout.slideDirection = -1;
                                }
                                Session.playSound(12);
                            } else if ( optionsOpen ) {
                                if ( inputCooldown == 0 ) {
                                    inputCooldown = 4;
                                    // nextOption() returning false means there are no more
                                    // options, so the options screen closes.
                                    if ( !ItemMenu.nextOption() ) {
                                        Board.closeOptions();
                                    }
                                    Session.playSound(12);
                                }
                            } else if ( mapOpen ) {
                                inputCooldown = 4;
                                ItemMenu.confirmSelection();
                            } else if ( menuOpen ) {
                                inputCooldown = 4;
                                // With focus 1 the press only moves focus to the description. The
                                // price check counts the pending timeDelta, and a free item (price
                                // 0) always passes. A failure sets errorBlink to 6, which render()
                                // uses to blink the price marker for six frames.
                                if ( ItemMenu.focus == 1 ) {
                                    ItemMenu.focus = 0;
                                } else if ( ItemMenu.itemPrice > timeLimit + timeDelta && ItemMenu.itemPrice != 0 ) {
                                    Session.playSound(7);
                                    Alert.show();
                                    ItemMenu.errorBlink = 6;
                                } else {
                                    selectedItemId = ItemMenu.items[ItemMenu.categoryCursor + ItemMenu.categoryScroll][ItemMenu.itemCursor + ItemMenu.itemScroll];
                                    Board.selectItem(selectedItemId);
                                    Board.closeMenu();
                                    Session.playSound(12);
                                }
                            } else if ( confirmOpen ) {
                                if ( inputCooldown <= 0 ) {
                                    inputCooldown = 4;
                                    // Applies the chosen item to unit 0 for the selected slot,
                                    // then closes the confirm box.
                                    ItemTable.applyItem(0, itemSlot, 9999);
                                    confirmOpen = false;
                                }
                            } else {
                                inputCooldown = 4;
                                if ( tileX >= 0 && tileY >= 0 && tileX < Board.columns && tileY < Board.rows ) {
                                    selectedCell = cellIndex;
                                    // A cell not in state 1 gives message 22. A cell in state 1
                                    // but not state 2 prices the cell at its column 5 times 100 (3
                                    // gives 300) and shows message 4.
                                    if ( Board.isCellState(selectedCell, 1) ) {
                                        if ( Board.isCellState(selectedCell, 2) ) {
                                            // pickupMode and pickupReady are cleared before each
                                            // unit step, so they reflect the latest simulated
                                            // frame. The hovered unit's slot is followed through
                                            // row 8 of LevelData.objects when that entry is
                                            // non-negative.
                                            if ( pickupMode ) {
                                                if ( pickupReady ) {
                                                    itemSlot = ItemTable.objects[hoveredUnit][25];
                                                    if ( LevelData.objects[8][itemSlot] >= 0 ) {
                                                        itemSlot = LevelData.objects[8][itemSlot];
                                                    }
                                                    itemType = LevelData.objects[0][itemSlot];
                                                    itemGroup = SpriteTable.items[itemType][17];
                                                    ItemMenu.openInventory(itemType, itemGroup, false);
                                                    ScreenLayout.layoutInventory();
                                                    ItemMenu.selectTab(itemType, ItemMenu.tabIndex);
                                                    ItemMenu.showTab(ItemMenu.tabTypes[ItemMenu.tabIndex], false);
                                                    inventoryOpen = true;
                                                } else if ( ItemTable.objects[hoveredUnit][15] != -1 && !autoPlay ) {
                                                    Board.showMessage(19);
                                                } else {
                                                    Board.showMessage(7);
                                                }
                                            } else if ( Board.objectAt(tileX, tileY, false) <= 0 ) {
                                                if ( pickupState == 11 ) {
                                                    LevelData.objects[4][pickupIndex] = 0;
                                                }
                                                ItemTable.sendUnitTo(0, tileX, tileY, false);
                                                pickupState = 2;
                                            } else {
                                                Board.selectTile(tileX, tileY);
                                                itemSlot = -1;
                                                itemType = -1;
                                                // Scans all 100 LevelData columns for an occupied
                                                // one at the selected tile. If several match, the
                                                // last one wins; if none matches, no inventory
                                                // opens.
                                                for ( int index = 0 ; index < 100 ; ++index ) {
                                                    if ( LevelData.objects[0][index] > 0 &&
                                                            LevelData.objects[1][index] == Board.selectedX &&
                                                            LevelData.objects[2][index] == Board.selectedY ) {
                                                        itemSlot = index;
                                                        itemType = LevelData.objects[0][index];
                                                        itemGroup = SpriteTable.items[itemType][17];
                                                    }
                                                }
                                                if ( itemSlot >= 0 ) {
                                                    ItemMenu.openInventory(itemType, itemGroup, true);
                                                    ScreenLayout.layoutInventory();
                                                    ItemMenu.selectTab(itemType, ItemMenu.tabIndex);
                                                    ItemMenu.showTab(ItemMenu.tabTypes[ItemMenu.tabIndex], false);
                                                    inventoryOpen = true;
                                                }
                                            }
                                        } else {
                                            bonusCost = Board.cells[selectedCell][5] * 100;
                                            Board.showMessage(4);
                                        }
                                    } else {
                                        Board.showMessage(22);
                                    }
                                }
                            }
                        } else {
                            Board.confirmPlacement();
                            ItemTable.refresh();
                        }
                    }
                    break;
                } else {
                    // In a dialog, fire advances shown text, or otherwise picks choice 1 in a
                    // state-1 dialog.
                    if ( GameState.textShown ) {
                        if ( inputCooldown <= 0 ) {
                            GameState.advance();
                            break;
                        }
                        break;
                    } else if ( GameState.state == 1 && inputCooldown <= 0 ) {
                        GameState.choose(1);
                        break;
                    } else {
                        break;
                    }
                }
            case 7:
                // Key 7 has a shorter cooldown of 2. In the menu it closes the menu before
                // selecting the item, the reverse of key 6.
                if ( inputCooldown <= 0 ) {
                    inputCooldown = 2;
                    if ( battleActive ) {
                        if ( battleState == -1 ) {
                            battleState = 0;
                            battleMeter = 0;
                            break;
                        }
                        if ( battleState == 1 ) {
                            battleMeter = 100;
                            break;
                        }
                        if ( battleState == 0 ) {
                            Board.confirmMessage();
                            break;
                        }
                        break;
                    } else if ( menuOpen ) {
                        if ( ItemMenu.itemPrice > timeLimit + timeDelta && ItemMenu.itemPrice != 0 ) {
                            Session.playSound(7);
                            Alert.show();
                            ItemMenu.errorBlink = 6;
                        } else {
                            selectedItemId = ItemMenu.items[ItemMenu.categoryCursor + ItemMenu.categoryScroll][ItemMenu.itemCursor + ItemMenu.itemScroll];
                            Board.closeMenu();
                            Board.selectItem(selectedItemId);
                            Session.playSound(12);
                        }
                    } else if ( inventoryOpen ) {
                        inputCooldown = 4;
                        if ( ScreenLayout.slideOffset == 0 ) {
                            ItemMenu.showTab(ItemMenu.tabTypes[ItemMenu.tabIndex], true);
                        } else {
                            ScreenLayout.slideDirection = -1;
                        }
                        Session.playSound(12);
                    } else if ( pauseOpen ) {
                        HG.closeMenus();
                        HG.openMenu(new Storage(22));
                        inputCooldown = 4;
                    } else if ( dialogOpen ) {
                        HG.closeMenus();
                        HG.openMenu(new Storage(23));
                        inputCooldown = 4;
                    } else if ( optionsOpen ) {
                        Board.closeOptions();
                        Session.playSound(12);
                    } else if ( mapOpen ) {
                        HG.closeMenus();
                        HG.openMenu(new Storage(24));
                        inputCooldown = 4;
                    } else if ( confirmOpen ) {
                        HG.closeMenus();
                        HG.openMenu(new Storage(25));
                        inputCooldown = 4;
                    } else if ( editorMode || placeMode ) {
                        // Example: with 4 orientations, index 3 is pre-incremented to 4 and wraps
                        // to 0.
                        selectionIndex = ++selectionIndex % selectionCount;
                        Board.rotatePlacement();
                        Session.playSound(9);
                    } else {
                        ItemMenu.open();
                        ScreenLayout.layoutMenu();
                        menuOpen = true;
                    }
                    break;
                } else {
                    break;
                }
            case 9:
                // The state changes come first and fall through. A press during the shrink makes
                // the box steady and then acts on lastAction in the same press. Action 2 plays a
                // jingle before closing, 6 and 7 do nothing, 15 ends the game, 1 and 3 show
                // messages 2 and 31, and the rest start closing.
                if ( battleActive ) {
                    if ( battleState == -1 ) {
                        battleState = 0;
                        battleMeter = 0;
                    }
                    if ( battleState == 1 ) {
                        battleMeter = 100;
                    }
                    if ( battleState == 0 ) {
                        if ( lastAction == 1 ) {
                            Board.showMessage(2);
                        } else if ( lastAction == 2 ) {
                            Session.playJingle(2);
                            battleState = 1;
                        } else if ( lastAction != 6 && lastAction != 7 ) {
                            if ( lastAction == 15 ) {
                                battleState = 0;
                                battleMeter = 0;
                                battleActive = false;
                                HG.resetGame();
                                HG.setScreen(0);
                            } else if ( lastAction == 4 ) {
                                battleState = 1;
                            } else if ( lastAction == 3 ) {
                                Board.showMessage(31);
                            } else {
                                battleState = 1;
                            }
                        }
                    }
                    break;
                } else if ( menuOpen ) {
                    // Back first moves focus off the description, and a second back closes the
                    // menu.
                    if ( ItemMenu.focus == 0 ) {
                        ItemMenu.focus = 1;
                    } else {
                        Board.closeMenu();
                    }
                } else if ( inventoryOpen ) {
                    Board.closeInventory();
                } else if ( mapOpen ) {
                    Board.closeMap();
                } else if ( optionsOpen ) {
                    Board.closeOptions();
                } else if ( pauseOpen ) {
                    Board.showMessage(14);
                } else if ( dialogOpen ) {
                    Board.showMessage(13);
                } else if ( confirmOpen ) {
                    if ( inputCooldown <= 0 ) {
                        inputCooldown = 4;
                        confirmOpen = false;
                    }
                } else if ( editorMode ) {
                    Board.cancelEditor();
                } else if ( placeMode ) {
                    Board.cancelPlacement();
                    selectionIndex = placeIndex;
                    Board.setFootprint(selectedItemId, flagValue);
                    Board.canPlace(placeX, placeY, selectedItemId, false, false);
                    LevelData.addObject(selectedItemId, placeX, placeY, placeSize, placeIndex, -1);
                    Board.refreshObjects();
                    Board.countTypes();
                } else {
                    // With nothing open, back goes to screen 7.
                    HG.setScreen(7);
                }
                break;
            case 21:
                if ( Board.isBusy() || pauseOpen || dialogOpen ) {
                    break;
                }
                // The cursor snaps to its rest point and the focus resets to unit 0's screen
                // position. The scroll then eases there over the following frames.
                cameraX = targetCameraX;
                cameraY = targetCameraY;
                int packed = Board.tileToScreen(ItemTable.objects[0][1], ItemTable.objects[0][2]);
                focusX = packed % 8192 - 4096;
                focusY = packed / 8192 - 4096;
                break;
            case 11:
                // The diagonal keys still work while busy or behind a dialog, as long as editor or
                // placement mode is on.
                if ( ( Board.isBusy() || pauseOpen || dialogOpen ) && !placeMode && !editorMode ) {
                    break;
                }
                cameraX -= 2 * moveSpeed * 3 / 2;
                // The vertical part is 2*s*3/4 with integer division: 1, 3, 4 and 6 pixels for
                // speeds 1 to 4. The horizontal part is 3*s.
                cameraY -= 2 * moveSpeed * 3 / 4;
                ++moveSpeed;
                if ( moveSpeed > maxMoveSpeed ) {
                    --moveSpeed;
                    break;
                }
                break;
            case 17:
                if ( ( Board.isBusy() || pauseOpen || dialogOpen ) && !placeMode && !editorMode ) {
                    break;
                }
                cameraX -= 2 * moveSpeed * 3 / 2;
                cameraY += 2 * moveSpeed * 3 / 4;
                ++moveSpeed;
                if ( moveSpeed > maxMoveSpeed ) {
                    --moveSpeed;
                    break;
                }
                break;
            case 19:
                if ( ( Board.isBusy() || pauseOpen || dialogOpen ) && !placeMode && !editorMode ) {
                    break;
                }
                cameraX += 2 * moveSpeed * 3 / 2;
                cameraY += 2 * moveSpeed * 3 / 4;
                ++moveSpeed;
                if ( moveSpeed > maxMoveSpeed ) {
                    --moveSpeed;
                    break;
                }
                break;
            case 13:
                if ( ( Board.isBusy() || pauseOpen || dialogOpen ) && !placeMode && !editorMode ) {
                    break;
                }
                cameraX += 2 * moveSpeed * 3 / 2;
                cameraY -= 2 * moveSpeed * 3 / 4;
                ++moveSpeed;
                if ( moveSpeed > maxMoveSpeed ) {
                    --moveSpeed;
                    break;
                }
                break;
            }
            break;
        case 1:
            handled = Resources.keyPressed(inputType);
            break;
        }
        return handled;
    }
    
    /**
     * Puts the cursor speed back to its base and clears the input cooldown, so the next press acts
     * at once. It always returns false.
     */
    public static final boolean resetMovement() {
        switch (HG.getState()) {
        case 0:
            moveSpeed = baseMoveSpeed;
            inputCooldown = 0;
            break;
        }
        return false;
    }
    
    public static final void onKeyCode(final long keyCode) {
        // Only this exact key code reacts: it switches to screen 8 and passes false to
        // HG.setActive.
        if ( keyCode == 4479013L ) {
            HG.setScreen(8);
            HG.setActive(false);
        }
    }
    
    /**
     * Draws the play state back to front: the map (or a plain background under full overlays), the
     * HUD, then each open overlay, the battle box, the status bar and the soft-key hint. Later
     * layers cover earlier ones.
     */
    public static final void render(final Graphics graphics) {
        switch (HG.getState()) {
        case 0:
            frameDrawn = true;
            if ( dialogOpen || pauseOpen ) {
                frameDrawn = false;
            }
            if ( menuOpen ) {
                frameDrawn = false;
            }
            if ( mapOpen ) {
                frameDrawn = false;
            }
            if ( frameDrawn ) {
                Display.fill(graphics, 2162714);
                GameRenderer.drawMap(graphics, scrollX, scrollY);
            } else {
                ItemPainter.paintBackground(graphics);
            }
            // && binds tighter than ||, so the HUD is drawn when no dialog or pause is open, or
            // whenever showOverlay is set.
            if ( !dialogOpen && !pauseOpen || showOverlay ) {
                GameRenderer.drawHud(graphics);
            }
            if ( menuOpen ) {
                // The menu frame is a filled panel with an inner border, an outer border and a
                // one-pixel halo. The loop runs once, for border 0.
                Graphics canvas = graphics;
                int menuOffset = 0;
                canvas.setColor(14932906);
                canvas.fillRect(0 + ScreenLayout.menuX, ScreenLayout.offsetY + ScreenLayout.marginSize,
                                ScreenLayout.panelWidth, ScreenLayout.panelHeight + ( ScreenLayout.spacing << 1 ));
                canvas.setColor(14058286);
                canvas.drawRect(0 + ScreenLayout.menuX + 1, ScreenLayout.offsetY +
                                ScreenLayout.marginSize + 1, ScreenLayout.panelWidth - 3, ScreenLayout.panelHeight +
                                ( ScreenLayout.spacing << 1 ) - 3);
                canvas.setColor(14932906);
                canvas.drawRect(0 + ScreenLayout.menuX, ScreenLayout.offsetY +
                                ScreenLayout.marginSize, ScreenLayout.panelWidth - 1, ScreenLayout.panelHeight +
                                ( ScreenLayout.spacing << 1 ) - 1);
                canvas.setColor(16316141);
                for ( int border = 0 ; border <= 0 ; ++border ) {
                    canvas.drawRect(0 + ScreenLayout.menuX - 1, ScreenLayout.offsetY + ScreenLayout.marginSize - 1,
                                    ScreenLayout.panelWidth + 1, ScreenLayout.panelHeight + ( ScreenLayout.spacing << 1 ) + 1);
                }
                if ( portraitImage != null ) {
                    portraitImage.paint(canvas, 0 + ScreenLayout.columnOffset + 4, ScreenLayout.offsetY + ScreenLayout.innerTop);
                }
                // Layout state is written here during drawing. Key 4 reads visibleColumns, so it
                // has to be set before any key relies on it.
                ScreenLayout.visibleColumns = ItemMenu.slotCounts[ItemMenu.categoryCursor + ItemMenu.categoryScroll];
                if ( ScreenLayout.visibleColumns > ScreenLayout.maxColumns ) {
                    ScreenLayout.visibleColumns = ScreenLayout.maxColumns;
                }
                for ( int index = 0 ; index < ScreenLayout.visibleColumns ; ++index ) {
                    int itemId = ItemMenu.items[ItemMenu.categoryCursor + ItemMenu.categoryScroll][index + ItemMenu.itemScroll];
                    int frameId = 305;
                    int color = 2907197;
                    // The highlight shows only while the item row has focus (focus 1).
                    if ( index == ItemMenu.itemCursor ) {
                        frameId = 304;
                        color = 5812060;
                        if ( ItemMenu.focus == 0 ) {
                            frameId = 305;
                            color = 2907197;
                        }
                    }
                    Display.drawBox(canvas, 0 + ScreenLayout.iconX + ScreenLayout.itemCellWidth *
                              index, ScreenLayout.offsetY + ScreenLayout.itemRowY, ScreenLayout.itemCellWidth - 3, ScreenLayout.itemCellHeight, frameId, color, true);
                    Display.drawSprite(canvas, 0 + ScreenLayout.iconX + ScreenLayout.itemCellWidth * index +
                              ScreenLayout.itemCellHeight / 2, ScreenLayout.offsetY + ScreenLayout.itemRowY +
                              ScreenLayout.itemCellWidth / 2, SpriteTable.items[itemId][13], SpriteTable.items[itemId][14], 3);
                }
                // The scroll thumb sits at (cursor + scroll) * trackWidth / lastIndex. Example: a
                // track of 100 and 11 items puts item 5 at 50. menuOffset then pushes the info box
                // down by the bar height.
                if ( ItemMenu.overLimit ) {
                    Display.drawSprite(canvas, 0 + ScreenLayout.infoX + 1, ScreenLayout.offsetY +
                              ScreenLayout.infoY + ScreenLayout.scrollBarHeight / 2, 2, 7, 6);
                    Display.drawSprite(canvas, 0 + ScreenLayout.infoX + ScreenLayout.infoWidth - 1, ScreenLayout.offsetY +
                              ScreenLayout.infoY + ScreenLayout.scrollBarHeight / 2, 2, 8, 10);
                    final int lastIndex = ItemMenu.slotCounts[ItemMenu.categoryCursor +
                                           ItemMenu.categoryScroll] - 1;
                    final int trackWidth = ScreenLayout.infoWidth - 6 -
                                    2 * Display.getImageWidth(2) - 24;
                    final int thumbOffset = ( ItemMenu.itemCursor + ItemMenu.itemScroll ) *
                                    trackWidth / lastIndex;
                    canvas.setColor(Display.getColor(29));
                    canvas.fillRect(0 + ScreenLayout.infoX + 3 + Display.getImageWidth(2) + thumbOffset, ScreenLayout.offsetY +
                                    ScreenLayout.infoY + 3 + ScreenLayout.scrollBarInset / 2, 24, ScreenLayout.scrollBarHeight - 6 -
                                    ScreenLayout.scrollBarInset);
                    canvas.setColor(Display.getColor(30));
                    canvas.fillRect(0 + ScreenLayout.infoX + 3 +
                                    Display.getImageWidth(2) + thumbOffset + 1, ScreenLayout.offsetY + ScreenLayout.infoY + 3 +
                                    ScreenLayout.scrollBarInset / 2 + 1, 22, ScreenLayout.scrollBarHeight - 6 - 2 -
                                    ScreenLayout.scrollBarInset);
                    canvas.setColor(Display.getColor(31));
                    canvas.fillRect(0 + ScreenLayout.infoX + 3 +
                                    Display.getImageWidth(2) + thumbOffset + 2, ScreenLayout.offsetY + ScreenLayout.infoY + 3 +
                                    ScreenLayout.scrollBarInset / 2 + 1 + 2, 21, ScreenLayout.scrollBarHeight - 8 - 2 -
                                    ScreenLayout.scrollBarInset);
                    menuOffset = 0 + ScreenLayout.scrollBarHeight;
                }
                // The frame and colour of the description box show which pane has focus.
                if ( ItemMenu.focus == 1 ) {
                    Display.drawBox(canvas, 0 + ScreenLayout.infoX, ScreenLayout.offsetY +
                              ScreenLayout.infoY + menuOffset, ScreenLayout.infoWidth, ScreenLayout.infoHeight - menuOffset, 299, 14932906, true);
                } else {
                    Display.drawBox(canvas, 0 + ScreenLayout.infoX, ScreenLayout.offsetY +
                              ScreenLayout.infoY + menuOffset, ScreenLayout.infoWidth, ScreenLayout.infoHeight - menuOffset, 298, 16316141, true);
                }
                if ( hudSprite != null ) {
                    hudSprite.paint(canvas, 0 + ScreenLayout.infoX + 6, ScreenLayout.offsetY +
                                    ScreenLayout.infoY + 6 + menuOffset);
                }
                // The price marker is drawn on even errorBlink values, so a blink of 6 hides it on
                // odd frames. It uses sprite 77 when the price exceeds timeLimit + timeDelta and
                // 76 otherwise, with the number shifted left by half its digit width.
                if ( ItemMenu.errorBlink % 2 <= 0 ) {
                    int markerX = 0 + ScreenLayout.iconX + ScreenLayout.itemCellWidth * ItemMenu.itemCursor +
                                  ScreenLayout.itemCellWidth / 2 + 1;
                    int markerY = ScreenLayout.offsetY + ScreenLayout.itemRowY + ScreenLayout.itemCellHeight -
                                  3;
                    int value = ItemMenu.itemPrice;
                    int isHigh = ItemMenu.itemPrice > timeLimit + timeDelta ? 1 : 0;
                    int markerSprite = 76;
                    if ( isHigh != 0 ) {
                        markerSprite = 77;
                    }
                    Display.drawSprite(canvas, markerX, markerY, markerSprite, 0, 3);
                    Display.drawSprite(canvas, markerX + 8 - 1 - Display.getImageWidth(62) *
                              GameRenderer.digitCount(value) / 2, markerY - 1, 65, 1, 10);
                    Display.drawNumber(canvas, markerX + 8, markerY - 1, value, 3, 62);
                }
                // The selected category tab shifts 3 pixels left and 1 up, and uses frame 308, but
                // only while focus is not 0.
                for ( int index = 0 ; index < ScreenLayout.visibleRows ; ++index ) {
                    int frameId = 309;
                    int dx = 0;
                    int yOffset = 0;
                    int bias = 1;
                    if ( index == ItemMenu.categoryCursor && ItemMenu.focus != 0 ) {
                        frameId = 308;
                        dx = -3;
                        yOffset = -1;
                        bias = 2;
                    }
                    Display.drawImage(canvas, 0 + ScreenLayout.borderSize + dx, ScreenLayout.offsetY +
                              ScreenLayout.gridTop + index * ScreenLayout.cellHeight + yOffset, frameId);
                    Display.drawSprite(canvas, 0 + ScreenLayout.borderSize + ScreenLayout.cellWidth /
                              2 + dx / 2 + bias, ScreenLayout.offsetY + ScreenLayout.gridTop +
                              index * ScreenLayout.cellHeight + ScreenLayout.cellHeight / 2, 60, ItemMenu.slotTypes[index +
                                      ItemMenu.categoryScroll], 3);
                }
                GameRenderer.drawSoftKeys(graphics, 1);
            }
            if ( inventoryOpen ) {
                Graphics canvas = graphics;
                int extra;
                // The inventory box grows with the slide offset. Only while the offset is positive
                // does a second box hold the description text.
                if ( ScreenLayout.slideOffset > 0 ) {
                    extra = 4 * ScreenLayout.spacing;
                } else {
                    extra = 3;
                }
                Display.drawBox(canvas, ScreenLayout.columnOffset, ScreenLayout.innerTop + ScreenLayout.offsetY, ScreenLayout.innerWidth,
                          ScreenLayout.textHeight + ScreenLayout.slideOffset + extra, 300, 14932906, true);
                if ( ScreenLayout.slideOffset > 0 ) {
                    Display.drawBox(canvas, ScreenLayout.columnOffset, ScreenLayout.innerTop + ScreenLayout.offsetY +
                              ScreenLayout.textHeight, ScreenLayout.innerWidth, ScreenLayout.slideOffset + 3 *
                              ScreenLayout.spacing, 298, 16316141, true);
                    if ( hudSprite != null ) {
                        hudSprite.paint(canvas, ScreenLayout.columnOffset + 2 *
                                        ScreenLayout.spacing, ScreenLayout.innerTop + ScreenLayout.offsetY +
                                        ScreenLayout.textHeight + 1 + ScreenLayout.spacing);
                    }
                }
                for ( int index = 0 ; index < ItemMenu.actionCount ; ++index ) {
                    // The selected tab is drawn 3 pixels higher. Tab type 8 uses sprite 30, and
                    // other types use sprite 26 with frame type % 6.
                    if ( index == ItemMenu.tabIndex ) {
                        Display.drawImage(canvas, ScreenLayout.sideMargin + index * ScreenLayout.cellWidth - 1,
                                  ScreenLayout.menuTop + ScreenLayout.offsetY, 306);
                        if ( ItemMenu.tabTypes[index] != 8 ) {
                            Display.drawSprite(canvas, ScreenLayout.sideMargin + index * ScreenLayout.cellWidth +
                                      ScreenLayout.cellWidth / 2, ScreenLayout.menuTop + ScreenLayout.offsetY +
                                      ScreenLayout.cellHeight / 2 + 1, 26, ItemMenu.tabTypes[index] % 6, 3);
                        } else {
                            Display.drawSprite(canvas, ScreenLayout.sideMargin + index * ScreenLayout.cellWidth +
                                      ScreenLayout.cellWidth / 2, ScreenLayout.menuTop + ScreenLayout.offsetY +
                                      ScreenLayout.cellHeight / 2 + 1, 30, 1, 3);
                        }
                    } else {
                        Display.drawImage(canvas, ScreenLayout.sideMargin + index * ScreenLayout.cellWidth,
                                  ScreenLayout.menuTop + ScreenLayout.offsetY + 3, 307);
                        if ( ItemMenu.tabTypes[index] != 8 ) {
                            Display.drawSprite(canvas, ScreenLayout.sideMargin + index * ScreenLayout.cellWidth +
                                      ScreenLayout.cellWidth / 2, ScreenLayout.menuTop + ScreenLayout.offsetY +
                                      ScreenLayout.cellHeight / 2 + 3, 26, ItemMenu.tabTypes[index] % 6, 3);
                        } else {
                            Display.drawSprite(canvas, ScreenLayout.sideMargin + index * ScreenLayout.cellWidth +
                                      ScreenLayout.cellWidth / 2, ScreenLayout.menuTop + ScreenLayout.offsetY +
                                      ScreenLayout.cellHeight / 2 + 3, 30, 1, 3);
                        }
                    }
                }
                if ( portraitImage != null ) {
                    portraitImage.paint(canvas, ScreenLayout.columnOffset + 2 *
                                    ScreenLayout.spacing, ScreenLayout.innerTop + ScreenLayout.offsetY +
                                    4);
                }
                GameRenderer.drawSoftKeys(graphics, 1);
            }
            if ( dialogOpen || pauseOpen ) {
                GameHud.drawHud(graphics);
                if ( !battleActive ) {
                    GameRenderer.drawSoftKeys(graphics, 10);
                }
            }
            if ( mapOpen && !battleActive ) {
                GameRenderer.drawSoftKeys(graphics, 10);
            }
            if ( confirmOpen ) {
                // The confirm box is drawn 6 pixels larger on each side than the text panel.
                Display.drawBox(graphics, ScreenLayout.innerTop - 6, ScreenLayout.panelTop - 6,
                          ScreenLayout.cellHeight + 12, ScreenLayout.confirmHeight + 12, 316, 16777215, true);
                if ( hudSprite != null ) {
                    hudSprite.paint(graphics, ScreenLayout.innerTop, ScreenLayout.panelTop);
                }
                GameRenderer.drawSoftKeys(graphics, 10);
            }
            if ( optionsOpen ) {
                GameRenderer.drawOptions(graphics);
                GameRenderer.drawSoftKeys(graphics, 1);
                GameRenderer.drawStatusBar(graphics, 0);
            }
            // Soft keys and the status bar show only once the battle box is steady (state 0).
            if ( battleActive ) {
                GameRenderer.drawMessageBox(graphics);
                if ( battleState == 0 ) {
                    GameRenderer.drawSoftKeys(graphics, 1);
                    GameRenderer.drawStatusBar(graphics, 0);
                }
            } else if ( !optionsOpen ) {
                GameRenderer.drawStatusBar(graphics, 2);
            }
            // The hint appears in editor or placement mode, or when the board is idle and no
            // dialog is open. Outside editing it blinks with stepCounter: shown for counts whose
            // last digit is 5 to 9, such as 7, and hidden for 0 to 4, such as 3. It stays steady
            // when flag 128 is set or alarmLevel is negative.
            if ( ( !Board.isBusy() && !dialogOpen && !pauseOpen ) || editorMode || placeMode ) {
                if ( editorMode || placeMode ) {
                    GameRenderer.drawSoftKeys(graphics, 9);
                } else if ( Board.hasFlag(128) || alarmLevel < 0 ||
                            stepCounter % 10 >= 5 ) {
                    GameRenderer.drawSoftKeys(graphics, 4);
                }
            }
            break;
        case 1:
            Resources.paint(graphics);
            break;
        }
    }
    
    public static final int getFrameInterval(final int type) {
        // The same value is returned for every type.
        return 20;
    }
    
    /**
     * Draws black bars of height Display.height * step / total / 2 at the top and bottom. Example:
     * height 320 with step 1 of 4 gives 40-pixel bars; step 0 gives none, and step == total fills
     * the whole screen.
     */
    public static final void fillLetterbox(final Graphics graphics, final int mode, final int step, final int total) {
        graphics.setColor(0);
        if ( step == total ) {
            graphics.fillRect(0, 0, Display.width, Display.height);
            return;
        }
        final int progress = ( step == 0 ) ? 0 : ( Display.height * step / total / 2 );
        graphics.fillRect(0, 0, Display.width, progress);
        graphics.fillRect(0, Display.height - progress, Display.width, progress);
    }
    
    public static final void drawHelp(final Graphics graphics) {
        ItemPainter.paintPlainBackground(graphics);
        // Three text entries are joined and wrapped to the screen width less 10 pixels.
        final String[] split = Loader.wrap(Loader.getText(65726) + "\n" + Loader.getText(65727) + ' ' + Loader.getText(65633), Display.getFont(2), Display.width - 10);
        final int lineHeight = Display.getFontHeight(1);
        // Lines are drawn from last to first, moving up. The block is centred: with height 320, 3
        // lines and a line height of 20, the last line is at 180 and the first at 140.
        int y = ( Display.height + ( split.length - 1 ) * lineHeight ) / 2;
        int index = split.length;
        while ( --index >= 0 ) {
            Display.drawString(graphics, Display.width / 2, y, split[index], 1, 17, 16777215);
            y -= lineHeight;
        }
    }
    
    public static final void drawLoadingBar(final Graphics graphics, final int mode, final int progress) {
        // The bar is two thirds of the screen width and centred. Example: width 240 gives a
        // 160-pixel bar at x 40; progress 50 fills 80.
        final int barWidth = ( Display.width << 1 ) / 3;
        final int barX = ( Display.width - barWidth ) / 2;
        final int fillWidth = barWidth * progress / 100;
        switch ( mode ) {
        case 0: {
            final Image image = HG.getSplashImage();
            Display.fill(graphics, 16777215);
            if ( image != null ) {
                graphics.drawImage(image, Display.width / 2, Display.height / 2, 3);
            }
            // Without a splash image the bar sits 10 pixels below the screen centre.
            final int imageHeight = image != null ? image.getHeight() : 0;
            final int barY = ( Display.height + imageHeight ) / 2 + 10;
            graphics.setColor(Display.getProgressColor(progress));
            graphics.drawRect(barX - 2, barY - 2, barWidth + 3, 8);
            graphics.fillRect(barX, barY, fillWidth, 5);
            // If formatting the text throws, the method returns with the bar already drawn and no
            // caption.
            try {
                final String text = Loader.format(Loader.getText(65681));
                Display.drawString(graphics, Display.width / 2, barY + 5 + 5, text, 2, 17, 6916527);
                return;
            } catch (Exception ex) {
                return;
            }
        }
        case 2: {
            Display.fill(graphics, 3932208);
            // With step equal to total, fillLetterbox paints the whole screen with colour 0 before
            // the strip is drawn.
            fillLetterbox(graphics, 0, 1000, 1000);
            // bar width rounded up to whole 24-pixel segments
            final int stripWidth = ( ( Display.width << 1 ) / 3 / 24 + 1 ) * 24;
            final int stripX = ( Display.width - stripWidth ) / 2;
            // The fill leaves a 6-pixel margin. At 50 percent a 168-pixel strip fills (168 - 6) *
            // 50 / 100 = 81.
            final int stripFill = ( stripWidth - 6 ) * progress / 100;
            final int textHeight = Display.getFontHeight(2);
            // The strip sits 24 pixels plus one text height above the bottom, and the caption goes
            // one text height below the strip's top.
            final int stripY = Display.height - 24 - textHeight;
            final int textY = stripY + textHeight;
            Display.drawBar(graphics, stripX, stripY, stripWidth, 23);
            // Only whole tiles of image 24 that fit inside the fill are drawn, each inset 3 pixels
            // and raised 4. A partly covered last tile is left out.
            for ( int offset = 0 ; offset < stripFill - Display.getImageWidth(24) ; offset += Display.getImageWidth(24) ) {
                Display.drawImage(graphics, stripX + offset + 3, stripY - 4, 24);
            }
            final String text = Loader.format(Loader.getText(65681));
            Display.drawString(graphics, Display.width / 2, textY, text, 2, 17, 16777215);
            break;
        }
        }
    }
}
