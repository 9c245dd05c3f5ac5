/*
 * Runs a roulette minigame as a chain of numbered phases driven by GameState.phase and
 * GameState.phaseTimer. In each round, every player places up to three chips on six even-money
 * zones, and the wheel then draws a number. A caller can shift the pick one pocket either way with
 * moveCursor or keep it with resetSelection, and each player's chips are then settled against
 * GameState.score. update subtracts a per-phase amount from the timer on each tick, animates while
 * the timer stays positive, and switches phase when it reaches zero. paint reads the same timer to
 * slide chips, number bands and the wheel. All state is static and shared, and initialize must run
 * before update or paint because it allocates the arrays.
 */
import javax.microedition.lcdui.Graphics;

public final class Roulette{
    /**
     * Thirty-seven pockets in wheel order. isWinningBet and paint take a number's colour from the
     * parity of its index here: odd is red and even is black. For example, 32 at index 1 counts as
     * red and 15 at index 2 as black. Neighbours in this array are also the neighbouring bands
     * drawn on screen.
     */
    private static int[] wheelOrder = new int[]{
        0,  32,  15,  19,
        4,  21,  2,   25,
        17, 34,  6,   27,
        13, 36,  11,  30,
        8,  23,  10,  5,
        24, 16,  33,  1,
        20, 14,  31,  9,
        22, 18,  29,  7,
        28, 12,  35,  3,
        26
    };

    /**
     * Amount subtracted from GameState.phaseTimer on each update, indexed by phase, so larger
     * values end a phase in fewer ticks. Phase 0 subtracts nothing, and initialize raises phases 1
     * and 3 to 200.
     */
    private static int[] stateDurations = {
        0,
        60,
        120,
        50,
        100,
        100,
        80,
        100
    };

    private static int[] displayedNumbers;
    private static int[][] chipAmounts;
    private static int[][] betTypes;
    // Index 0 of each entry holds the chip's stacking slot inside its bet zone
    private static int[][][] chipPositions;
    /**
     * Indexes into each chipPositions entry, with positionSlots as the entry length. paint draws a
     * chip at its target point when phaseTimer is 1000 and at its current point when the timer
     * reaches 0, so each phase slides chips from target to current.
     */
    private static int targetX = 1;
    private static int targetY = 2;
    private static int currentX = 3;
    private static int currentY = 4;
    private static int positionSlots = 5;
    /**
     * Set by advanceBet for chips that have an amount but do not win on selectedNumber, and read
     * when settling the score.
     */
    private static boolean[][] chipLost;
    /**
     * Chips on each of the six zones, summed over all players; placeBets uses the count as the
     * next stacking slot and stops adding to a zone at four.
     */
    private static int[] slotCounts;
    /**
     * -1 while nothing is drawn; isWinningBet matches -1 to no zone, because Java's -1 % 2 is -1.
     */
    private static int selectedNumber;
    private static int cursorIndex;
    /**
     * Both hold the wheelOrder index drawn in phase 3. moveCursor shifts only wheelAngle, while
     * paint colours the bands from winningIndex.
     */
    private static int wheelAngle;
    private static int winningIndex;
    /**
     * Pixel offsets from the wheel centre; paint lifts image 45 by ballY above image 46.
     */
    private static int ballX;
    private static int ballY;
    /**
     * Either -27 or 27, matching the 27-pixel gap between number bands in paint, so ending phase 5
     * with ballX = spinStep leaves the ball over a neighbouring band.
     */
    private static int spinStep;
    private static int payoutCount;
    private static int tickCountdown;
    /**
     * Board origin and cell size set by layoutBoard; placeBets derives chip spots from them.
     */
    private static int gridX;
    private static int gridY;
    private static int cellWidth;
    private static int cellHeight;
    /**
     * 0 means no zone; a value n makes paint flash zone n - 1.
     */
    public static int highlightSlot;
    private static boolean soundPlayed;

    /**
     * Sizes every per-player array from the player count at this call, since later loops all run
     * to GameState.playerCount. It then starts the first round in phase 1.
     */
    public static void initialize() {
        GameHud.initLayout();
        GameState.startTimer = 100;
        chipAmounts = new int[GameState.playerCount][3];
        betTypes = new int[GameState.playerCount][3];
        chipPositions = new int[GameState.playerCount][3][positionSlots];
        chipLost = new boolean[GameState.playerCount][3];
        slotCounts = new int[6];
        displayedNumbers = new int[3];
        stateDurations[1] = 200;
        stateDurations[3] = 200;
        startRound();
    }

    public static void layoutBoard() {
        // Heights of everything stacked below the image 28 strip, including fixed gaps of 3, 3 and
        // 9 pixels.
        int totalHeight = 3 + Display.imageHeight(34) + 3 + Display.imageHeight(40)
            + 3 + 9 + Display.imageHeight(44);
        // Leftover height, a sixth of which goes into each of three gaps. For example, a 320
        // screen with image 28 at 20 and totalHeight 200 leaves 100, giving gaps of 200 / 12 = 16.
        int freeHeight = Display.screenHeight - Display.imageHeight(28) - totalHeight;
        for (int i = 0; i < GameState.playerCount; ++i) {
            // Every player slot gets the same top; only slotLeft differs between players.
            GameHud.slotTop[i] = Display.imageHeight(28) + 3 + (freeHeight * 2) / (12);
        }
        cellWidth = Display.imageWidth(40);
        cellHeight = Display.imageHeight(40);
        gridX = Display.screenWidth / 2 - cellWidth / 2;
        gridY = (GameHud.slotTop[0] + Display.imageHeight(34) + 3 + (freeHeight * 2) / (12));
        // listTop, the row where the number bands and wheel sit, is measured from gridY, so it
        // must be set after it.
        GameHud.listTop = gridY + cellHeight + 12 + (freeHeight * 2) / (12);
    }

    /**
     * Zone -1 and zero amounts mark chips as unused, so paint skips them.
     */
    private static void resetBets() {
        for (int p = 0; p < GameState.playerCount; ++p) {
            for (int c = 0; c < 3; ++c) {
                chipAmounts[p][c] = 0;
                betTypes[p][c] = -1;
                chipPositions[p][c][0] = -1;
                chipPositions[p][c][targetX] = 0;
                chipPositions[p][c][targetY] = 0;
                chipPositions[p][c][currentX] = 0;
                chipPositions[p][c][currentY] = 0;
                chipLost[p][c] = false;
            }
        }
    }

    private static void startRound() {
        resetBets();
        int p = 0;
        // The inner resets do not depend on p and repeat on each pass. Setting the -1 numbers
        // hides the bands and the wheel in paint until phase 3 draws a number.
        while (true) {
            if (p >= GameState.playerCount) {
                selectedNumber = -1;
                cursorIndex = 1;
                payoutCount = 0;
                tickCountdown = 0;
                soundPlayed = false;
                GameState.setState(1, 0);
                return;
            }
            int slot = 0;
            while (slot < 3) {
                displayedNumbers[slot] = -1;
                ++slot;
            }
            int betType = 0;
            while (betType < 6) {
                slotCounts[betType] = 0;
                ++betType;
            }
            ++p;
        }
    }

    /**
     * delta is an index into displayedNumbers, not an offset: 0 takes the left neighbour, 1 keeps
     * the centre and 2 takes the right. Values outside 0..2 fail on the array access. Phase 5 then
     * glides ballX toward spinStep before settling.
     */
    public static void moveCursor(int delta) {
        cursorIndex = delta;
        selectedNumber = displayedNumbers[cursorIndex];
        if (delta == 0) {
            wheelAngle = (wheelAngle + 37 - 1) % 37;
            spinStep = -27;
        }
        if (delta == 2) {
            wheelAngle = (wheelAngle + 37 + 1) % 37;
            spinStep = 27;
        }
        GameState.setState(5, 0);
        GameState.resultReady = false;
    }

    /**
     * Keeps the centre number and goes straight to settlement through advanceBet, skipping the
     * phase 5 ball move.
     */
    public static void resetSelection() {
        cursorIndex = 1;
        selectedNumber = displayedNumbers[cursorIndex];
        GameState.resultReady = false;
        GameState.currentPlayer = 0;
        advanceBet();
    }

    /**
     * Fills up to three chips for one player from a randomised budget and computes where each chip
     * lands on the board.
     */
    private static void placeBets(int player) {
        int wheelIndex = ItemTable.units[GameState.slotItems[player]][0] - 100;
        int baseBudget = BetTable.betValues[wheelIndex][25] / 20;
        int budget = baseBudget + 10 + 3 * (GameState.playerCount - 1);
        // Example: base 5 with three players gives 5 + 10 + 6 = 21; a draw of 12 gives 8 + 7 = 15
        // before bankBonus.
        budget = Bounds.randomBelow(budget) * 2 / 3 + budget / 3 + GameState.bankBonus;
        int chipIndex = 0;
        boolean[] zone = new boolean[6];
        for (int z = 0; z < 6; ++z) {
            zone[z] = false;
        }
        int betZone;
        // Each zone has four stacking slots laid out as a 2x2 grid, so zones already holding four
        // chips are redrawn.
        do {
            betZone = Bounds.randomBelow(6);
        } while (slotCounts[betZone] >= 4);
        while (chipIndex < 3 && budget > 0) {
            int chipValue;
            // Takes the largest of 20, 10, 5, 2 or 1 that fits, so a budget of 15 yields a 10 and
            // then a 5.
            if (budget >= 20) {
                chipValue = 20;
            } else if (budget >= 10) {
                chipValue = 10;
            } else if (budget >= 5) {
                chipValue = 5;
            } else if (budget >= 2) {
                chipValue = 2;
            } else {
                chipValue = 1;
            }

            chipAmounts[player][chipIndex] = chipValue;
            betTypes[player][chipIndex] = betZone;
            chipPositions[player][chipIndex][0] = slotCounts[betZone];
            ++slotCounts[betZone];
            zone[betZone] = true;

            // Zone / 2 picks the column and zone % 2 the row, while the slot adds a quarter-cell
            // step. For example, zone 3 with slot 1 lands at x = w/9 + w/3 + w/9 and y = h/6 +
            // h/2.
            int baseX = cellWidth / 9 + (cellWidth / 3) * (betTypes[player][chipIndex] / 2);
            int baseY = cellHeight / 6 + (cellHeight / 2) * (betTypes[player][chipIndex] % 2);
            int slotX = baseX + (cellWidth / 9) * (chipPositions[player][chipIndex][0] % 2);
            int slotY = baseY + (cellHeight / 6) * (chipPositions[player][chipIndex][0] / 2);
            // The current point is on the board and the target is the player's slot centre, so as
            // phase 2's timer falls the chip slides from slot to board.
            chipPositions[player][chipIndex][currentX] = slotX + gridX;
            chipPositions[player][chipIndex][currentY] = slotY + gridY;
            chipPositions[player][chipIndex][targetX] = GameHud.slotLeft[player] + Display.imageWidth(34) / 2;
            chipPositions[player][chipIndex][targetY] = GameHud.slotTop[player] + Display.imageHeight(34) / 2;

            budget -= chipValue;
            ++chipIndex;

            // When true, the next chip stays on the same zone, and the continue re-tests the loop
            // condition. Larger riskLevel values make a zone switch more likely, and a full zone
            // forces one.
            boolean stopNow = Bounds.randomBelow(100) >= GameState.riskLevel[player] && slotCounts[betZone] < 4;
            if (budget <= 0 || chipIndex >= 3 || stopNow) {
                continue;
            }

            // Moves only to a zone whose pair (0/1, 2/3, 4/5) holds none of this player's chips
            // and has room, so one player never backs both sides of a pair.
            while (true) {
                int paired = betZone / 2;
                if (!zone[paired * 2] && !zone[paired * 2 + 1] && slotCounts[betZone] < 4) {
                    break;
                }
                betZone = Bounds.randomBelow(6);
            }
        }
    }

    /**
     * Zones are 1..18, 19..36, even, odd, red and black, in that order. Zero loses on every zone.
     */
    private static boolean isWinningBet(int betZone, int number) {
        boolean isRed = false;
        boolean isBlack = false;
        // Scans the whole wheel, so a number missing from wheelOrder is neither red nor black.
        if (number > 0) {
            for (int wi = 0; wi < wheelOrder.length; ++wi) {
                if (number == wheelOrder[wi]) {
                    if (wi % 2 == 1) {
                        isRed = true;
                    } else {
                        isBlack = true;
                    }
                }
            }
        }

        boolean wins = false;
        if (betZone == 0 && number <= 18 && number > 0) {
            wins = true;
        }
        if (betZone == 1 && number > 18) {
            wins = true;
        }
        if (betZone == 2 && number % 2 == 0) {
            wins = true;
        }
        if (betZone == 3 && number % 2 == 1) {
            wins = true;
        }
        if (betZone == 4 && isRed) {
            wins = true;
        }
        if (betZone == 5 && isBlack) {
            wins = true;
        }
        if (number == 0) {
            wins = false;
        }
        return wins;
    }

    /**
     * Settles one player per call. Phase 6 animates the chips, and its end increments
     * currentPlayer and calls back here until every player is done, which leads to phase 7.
     */
    private static void advanceBet() {
        if (GameState.currentPlayer >= GameState.playerCount) {
            resetBets();
            GameState.setState(7, 0);
            return;
        }
        for (int c = 0; c < 3; ++c) {
            chipLost[GameState.currentPlayer][c] = false;
            if (chipAmounts[GameState.currentPlayer][c] > 0
                && !isWinningBet(betTypes[GameState.currentPlayer][c], selectedNumber)) {
                chipLost[GameState.currentPlayer][c] = true;
            }
            // Losing chips head to the wheel under the ball and kept chips head to the player's
            // slot. paint starts them from their board spot, since phase 2 set the target there.
            if (chipLost[GameState.currentPlayer][c]) {
                chipPositions[GameState.currentPlayer][c][currentX] = Display.screenWidth / 2 + ballX;
                chipPositions[GameState.currentPlayer][c][currentY] = GameHud.listTop + 12;
            } else {
                chipPositions[GameState.currentPlayer][c][currentX] =
                    GameHud.slotLeft[GameState.currentPlayer] + Display.imageWidth(34) / 2;
                chipPositions[GameState.currentPlayer][c][currentY] =
                    GameHud.slotTop[GameState.currentPlayer] + Display.imageHeight(34) / 2;
            }
        }
        GameState.setState(6, GameState.currentPlayer);
    }

    /**
     * Does nothing while GameState.spinning is false, which phase 4's end sets, so the result
     * waits until a caller resumes the flow.
     */
    public static void update() {
        if (!GameState.spinning) {
            return;
        }

        if ((GameState.phaseTimer -= stateDurations[GameState.phase]) > 0) {
            switch (GameState.phase) {
                case 1: {
                    // Runs only in the second half of the timer. The sound plays once per round
                    // because soundPlayed is cleared only by startRound.
                    if (GameState.phaseTimer < 500) {
                        if (!soundPlayed) {
                            soundPlayed = true;
                            Session.playSound(18);
                        }
                        highlightSlot = 0;
                        if (--tickCountdown <= 0) {
                            // The tick gap grows with payoutCount: counts 0 and 1 tick every
                            // update, 2 and 3 every second update, and 4 or more every fourth.
                            int cycle = payoutCount / 2;
                            if (cycle >= 2) {
                                cycle = 2;
                            }
                            tickCountdown = cycle << 1;
                            ++payoutCount;
                        }
                    }
                    break;
                }
                case 2: {
                    if (--tickCountdown <= 0) {
                        tickCountdown = 2;
                        ++payoutCount;
                    }
                    break;
                }
                case 3: {
                    if (--tickCountdown <= 0) {
                        tickCountdown = 1;
                        ++payoutCount;
                    }
                    break;
                }
                case 4: {
                    // Offsets shrink to zero as the wheel slides in. At a timer of 500, for
                    // example, they are 27 and 18.
                    ballX = 54 * GameState.phaseTimer / 1000;
                    ballY = 36 * GameState.phaseTimer / 1000;
                    break;
                }
                case 5: {
                    // The ball glides toward spinStep, rising over the first third, holding in the
                    // middle and falling over the last. At a timer of 700, ballY is 54 * 300 /
                    // 1000 = 16.
                    ballX = spinStep * (1000 - GameState.phaseTimer) / 1000;
                    if (GameState.phaseTimer > 666) {
                        ballY = 54 * (1000 - GameState.phaseTimer) / 1000;
                    }
                    if (GameState.phaseTimer < 333) {
                        ballY = 54 * GameState.phaseTimer / 1000;
                    }
                    break;
                }
                default:
                    break;
            }
        }

        if (GameState.phaseTimer > 0) {
            return;
        }

        // Reached only when the timer is at or below zero, so each case below runs once per phase.
        switch (GameState.phase) {
            case 1: {
                GameState.currentPlayer = 0;
                placeBets(0);
                GameState.setState(2, 0);
                break;
            }
            case 2: {
                for (int c = 0; c < 3; ++c) {
                    // Copying current into target pins the chips on the board for later phases.
                    chipPositions[GameState.currentPlayer][c][targetX] = chipPositions[GameState.currentPlayer][c][currentX];
                    chipPositions[GameState.currentPlayer][c][targetY] = chipPositions[GameState.currentPlayer][c][currentY];
                }
                if (GameState.currentPlayer < GameState.playerCount - 1) {
                    // placeBets reads GameState.currentPlayer after setState, so it fills
                    // whichever player index setState leaves there.
                    GameState.setState(2, GameState.currentPlayer + 1);
                    placeBets(GameState.currentPlayer);
                } else {
                    GameState.setState(3, 0);
                }
                break;
            }
            case 3: {
                wheelAngle = Bounds.randomBelow(37);
                winningIndex = wheelAngle;
                // The wheel's neighbours with wrap-around: an angle of 0 shows wheelOrder[36], [0]
                // and [1], which are 26, 0 and 32.
                displayedNumbers[0] = wheelOrder[(wheelAngle + 36) % 37];
                displayedNumbers[1] = wheelOrder[(wheelAngle + 37) % 37];
                displayedNumbers[2] = wheelOrder[(wheelAngle + 38) % 37];
                selectedNumber = displayedNumbers[1];
                GameState.setState(4, 0);
                break;
            }
            case 4: {
                int uniqueCount = 0;
                int lastSlot = 0;
                for (int z = 0; z < 6; ++z) {
                    if (slotCounts[z] > 0) {
                        ++uniqueCount;
                        lastSlot = z;
                    }
                }
                // Only when all chips in the round sit on one zone does this raise one-time board
                // flags and cues for a win or a loss.
                if (uniqueCount == 1) {
                    if (!Board.hasFlag(0x8000) && isWinningBet(lastSlot, selectedNumber)) {
                        Board.setFlag(0x8000);
                        GameState.showCue(15);
                    }
                    if (!Board.hasFlag(0x4000) && !isWinningBet(lastSlot, selectedNumber)) {
                        Board.setFlag(0x4000);
                        GameState.showCue(14);
                    }
                }
                ballY = 0;
                ballX = 0;
                GameState.spinning = false;
                GameState.resultReady = true;
                GameState.resultCountdown = GameState.resultDelay;
                break;
            }
            case 5: {
                ballX = spinStep;
                ballY = 0;
                GameState.currentPlayer = 0;
                advanceBet();
                break;
            }
            case 6: {
                // Chip amounts flagged in chipLost are added to GameState.score and the others
                // subtracted; each amount is zeroed so the player is settled once.
                for (int c = 0; c < 3; ++c) {
                    if (chipAmounts[GameState.currentPlayer][c] > 0) {
                        if (chipLost[GameState.currentPlayer][c]) {
                            GameState.score += chipAmounts[GameState.currentPlayer][c];
                        }
                        if (!chipLost[GameState.currentPlayer][c]) {
                            GameState.score -= chipAmounts[GameState.currentPlayer][c];
                        }
                        chipAmounts[GameState.currentPlayer][c] = 0;
                    }
                }
                ++GameState.currentPlayer;
                advanceBet();
                break;
            }
            case 7: {
                // Starting a new round loops back to phase 1.
                ++GameState.roundCount;
                startRound();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Draws the board highlights, the player icons and chips, the three number bands, the wheel
     * with the ball, and the result countdown, in that order.
     */
    public static void paint(Graphics g) {
        int centerX = (GameHud.arrowLeftX + GameHud.arrowRightX) / 2;
        int centerY = GameHud.listTop + 18;

        for (int column = 0; column < 3; ++column) {
            int highlightState = 0;
            while (highlightState < 2) {
                // Zone = column * 2 + row, with each cell 36 pixels apart. Highlights go down
                // first so the board image 40 overlays them.
                int betZone = (column << 1) + highlightState;
                if (isWinningBet(betZone, selectedNumber)
                    || highlightSlot == betZone + 1 && GameScreen.frameCounter % 12 >= 6
                    || highlightSlot == betZone + 1 && !GameState.blinkOn) {
                    Display.drawImage(g, gridX + (column * 24 * 3) / 2, gridY + (highlightState * 24 * 3) / 2, 41);
                }
                ++highlightState;
            }
        }
        Display.drawImage(g, gridX, gridY, 40);
        for (int p = 0; p < GameState.playerCount; ++p) {
            Display.drawImageAnchored(g, GameHud.slotLeft[p], GameHud.slotTop[p], p + 34, 0, 20);
            for (int c = 0; c < 3; ++c) {
                int rc = c + 1;
                int flashrc = rc - 1;
                if (chipAmounts[p][flashrc] > 0 && betTypes[p][flashrc] >= 0) {
                    int blink = 1;
                    // After a non-zero result, winning chips are hidden for 10 of every 20 frames
                    // while losing chips stay drawn.
                    if (GameState.resultReady && selectedNumber > 0) {
                        int oldBlink = blink;
                        blink = 0;
                        if (GameScreen.frameCounter % 20 >= 10) {
                            if (!isWinningBet(betTypes[p][flashrc], selectedNumber)) {
                                blink = 1;
                            }
                        } else {
                            blink = oldBlink;
                        }
                    }
                    if (blink == 0) {
                        continue;
                    }

                    // A winning chip of the player being settled is drawn twice: once from its
                    // board spot to the slot, and once more flying in from the wheel.
                    if (GameState.phase == 6
                        && isWinningBet(betTypes[p][flashrc], selectedNumber)
                        && GameState.currentPlayer == p) {
                        GameHud.drawCounter(g,
                            (chipPositions[p][flashrc][currentX] * (1000 - GameState.phaseTimer) + chipPositions[p][flashrc][targetX] * GameState.phaseTimer) / 1000,
                            (chipPositions[p][flashrc][currentY] * (1000 - GameState.phaseTimer) + chipPositions[p][flashrc][targetY] * GameState.phaseTimer) / 1000,
                            chipAmounts[p][flashrc], p);

                        // Offsets of -6, 0 and 6 fan the three flying chips apart.
                        int spread = 6;
                        GameHud.drawCounter(g,
                            ((chipPositions[p][flashrc][currentX] + spread * (flashrc - 1)) * (1000 - GameState.phaseTimer) + (centerX + spread * (flashrc - 1)) * GameState.phaseTimer) / 1000,
                            (chipPositions[p][flashrc][currentY] * (1000 - GameState.phaseTimer) + centerY * GameState.phaseTimer) / 1000,
                            chipAmounts[p][flashrc], p);
                    } else {
                        GameHud.drawCounter(g,
                            (chipPositions[p][flashrc][currentX] * (1000 - GameState.phaseTimer) + chipPositions[p][flashrc][targetX] * GameState.phaseTimer) / 1000,
                            (chipPositions[p][flashrc][currentY] * (1000 - GameState.phaseTimer) + chipPositions[p][flashrc][targetY] * GameState.phaseTimer) / 1000,
                            chipAmounts[p][flashrc], p);
                    }
                }
            }
        }

        int slideOffset = 0;
        // Gives band offsets of -27, 0 and 27 from centerX, one per shown number.
        int spacing = -(36 * 3) / 4;
        // The bands and wheel slide up from half a screen below during phase 4 and slide back down
        // during phase 7.
        if (GameState.phase == 4) {
            slideOffset = (Display.screenHeight / 2 * GameState.phaseTimer) / 1000;
        }
        if (GameState.phase == 7) {
            slideOffset = (Display.screenHeight / 2 * (1000 - GameState.phaseTimer)) / 1000;
        }

        int bandOffset = spacing;
        int index = 0;
        while (index < 3) {
            if (displayedNumbers[index] != -1) {
                // This index is the number's own position in wheelOrder, so the bands follow the
                // same parity colour rule as isWinningBet.
                int wheelPosition = (winningIndex + 36 + index) % 37;
                if (displayedNumbers[index] == 0) {
                    g.setColor(0x8000);
                } else if (wheelPosition % 2 == 0) {
                    g.setColor(0x0000);
                } else {
                    g.setColor(0xFF0000);
                }
                g.fillRect(centerX + bandOffset - 13, centerY - 18 + slideOffset, 27, 12 * 3);
                Display.drawNumber(g, centerX + bandOffset, centerY - 10 + slideOffset, displayedNumbers[index], 3, 64);
                bandOffset += (36 * 3) / 4;
            }
            ++index;
        }

        if (displayedNumbers[0] != -1) {
            // Clipping to image 44 keeps the ball from drawing outside the wheel.
            g.setClip(centerX - Display.imageWidth(44) / 2, centerY + slideOffset - Display.imageHeight(44) / 2, Display.imageWidth(44), Display.imageHeight(44));
            Display.drawImageAnchored(g, centerX, centerY + slideOffset, 44, 0, 3);
            Display.drawImageAnchored(g, centerX + ballX, centerY + 6 + slideOffset, 46, 0, 3);
            Display.drawImageAnchored(g, centerX + ballX, centerY - ballY + 6 + slideOffset, 45, 0, 3);
            Display.resetClip(g);
        }

        if (GameState.resultReady && GameState.resultCountdown > 0 && GameState.showHint) {
            Display.drawImageAnchored(g, Display.screenWidth / 2, gridY + cellHeight / 2, 57, 0, 3);
            // Shows the countdown divided by 20, so 100 displays as 5.
            GameHud.drawScore(g, Display.screenWidth / 2, gridY + cellHeight / 2, GameState.resultCountdown / 2 / 10);
        }
    }
}
