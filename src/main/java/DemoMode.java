/**
 * Tracks demo limits on play count, elapsed time and games, loaded once by loadSettings from
 * application properties with resource-string fallbacks. stepState runs when a state is entered
 * and returns the state it leaves active, while updateDemo runs each tick with a time delta and
 * returns a state to switch to, or 0 for none. addTimeAndCheckLimit and playLimitReached stage the
 * expiry message in nextText, which state 35 copies into currentText for display and for the later
 * confirmation in state 34. The remaining play count persists as a single byte in save record 2.
 */
public class DemoMode {
    public static String demoUrl;
    public static String upgradePrompt;
    public static String unavailableText;

    public static String infoText;
    public static String playExpText;
    public static String timeExpPrompt;
    public static int playLimit;
    public static int playsLeft;
    public static int timeLimit;
    public static int timeElapsed;
    public static int gameLimit;

    public static String nextText;

    public static String currentText;
    /**
     * Set by updateDemo when play starts from state 33, so one start deducts at most one play; it
     * also makes playLimitReached return false at zero plays left, so that start is not refused.
     */
    private static boolean playCounted = false; // Whether play has been counted
    /**
     * Chooses which softkey hook state 34 clears: 100 or more means the prompt was raised from a
     * game state, the same threshold updateDemo uses for game time.
     */
    private static int savedState = 0; // State saved when the expiry prompt was shown
    /**
     * Set by addTimeAndCheckLimit; while true, cancelling the confirmation goes to state 40
     * instead of the pending action. Cleared when an expiry prompt is entered and when upgrade is
     * chosen.
     */
    public static boolean timeLimitReached = false;
    public static boolean demoEnabled = false;
    public static boolean demoRunning = true;
    /**
     * Recomputed each time state 34 is entered.
     */
    private static boolean resumeEnabled = false;

    /**
     * Returns 0 for any state it does not handle; every other case returns the state it shows or
     * switches to.
     */
    public static int stepState(int param) {
        int retVal = 0;

        switch (param) {

            case 18:
                demoRunning = false;
                break;

            case 29:
                GameHud.debugLog("Demo: ST_PLAY_INIT");

                // Show demo mode message
                // If time expired, don't allow play, show prompt
                if (addTimeAndCheckLimit(0)) {
                    nextText = timeExpPrompt;
                    SoftkeyHandler.clearHook(3);
                    retVal = 35;
                    GameFlow.enterState(35);
                    // The flag set by the check is cleared right after switching, so it does not
                    // carry into the expiry prompt.
                    timeLimitReached = false;
                }

                // If play expired, don't allow play, show prompt
                else if (playLimitReached()) {
                    nextText = playExpText;
                    SoftkeyHandler.clearHook(3);
                    retVal = 35;
                    GameFlow.enterState(35);
                    timeLimitReached = false;
                } else {
                    // Neither limit reached: go on to the information prompt.
                    retVal = 33;
                    GameFlow.enterState(33);
                }
                break;

            case 33: {
                // Show available plays and time to screen
                String promptStr;
                // The info text uses "|" as its line separator, e.g. "A|B" becomes two lines; each
                // following section is added only when its limit is positive.
                promptStr = StringUtils.replaceAll(infoText, "|", "\n");
                if (playLimit > 0) {
                    promptStr = promptStr + "\n\n" + StringUtils.replaceAll(ResourceLoader.getString(570360480), "%p", String.valueOf(playsLeft));
                }
                if (timeLimit > 0) {
                    // Remaining time is shown divided by 1000, e.g. timeLimit 60000 with 15000
                    // elapsed displays 45.
                    promptStr = promptStr + "\n\n" + StringUtils.replaceAll(ResourceLoader.getString(570360420), "%t", String.valueOf((timeLimit - timeElapsed) / 1000));
                }
                if (gameLimit > 0) {
                    promptStr = promptStr + "\n\n" + StringUtils.replaceAll(ResourceLoader.getString(570360357), "%g", String.valueOf(gameLimit));
                }

                TextBox.show(promptStr, null, ResourceLoader.getString(570360163), GameFlow.menuFont);
                SoftkeyHandler.clearHook(3);
                retVal = 33;
                break;
            }
            case 34:
                // Resume mode is on only when wapType is exactly "1"; calling equals on the
                // literal also gives false when wapType is null.
                resumeEnabled = "1".equals(GameMain.wapType);
                if (resumeEnabled) {
                    if (!timeLimitReached) {
                        SoftkeyHandler.clearHook(3);
                        GameFlow.dialogFallbackState = GameFlow.pendingAction;
                    } else {
                        SoftkeyHandler.clearHook(3);
                        GameFlow.dialogFallbackState = 40;
                    }
                    GameFlow.pendingValue = demoUrl;
                    GameFlow.textSlots[0] = currentText;
                    // Confirming in the menu leads to state 38, the same state updateDemo returns
                    // for confirm in state 34.
                    GameFlow.dialogReturnState = 38;
                    // This choice replaces the fallback set above: 18 when returning from state 31
                    // or already 18, otherwise 40 after time expiry, otherwise 1.
                    if (GameFlow.returnState == 31 || GameFlow.dialogFallbackState == 18) {
                        GameFlow.dialogFallbackState = 18;
                    } else {
                        if (timeLimitReached) {
                            GameFlow.dialogFallbackState = 40;
                        } else {
                            GameFlow.dialogFallbackState = 1;
                        }
                    }
                    retVal = 32;
                    SelectionMenu.showMenuWithDescription(GameFlow.dialogButtons, null, currentText, GameFlow.menuFont);
                    break;
                } else {
                    TextBox.show(StringUtils.replaceAll(currentText, "|", "\n"), null, GameFlow.menuFont);
                    // Same threshold of 100 that updateDemo treats as a running game.
                    if (savedState >= 100) {
                        SoftkeyHandler.clearHook(1);
                    } else {
                        SoftkeyHandler.clearHook(2);
                    }
                    retVal = 34;
                    break;
                }

            case 35: {
                currentText = nextText;
                // Records the state active when the prompt opened, read later by state 34 to pick
                // its softkey hook.
                savedState = GameFlow.state;
                TextBox.show(StringUtils.replaceAll(currentText, "|", "\n"), null, ResourceLoader.getString(570360163), GameFlow.menuFont);
                retVal = 35;
                break;
            }

        }

        return retVal;
    }

    public static void loadSettings() {
        // Get demo properties
        demoUrl = GameMain.getProperty("Glu-Demo-URL", null);
        GameFlow.textSlots[3] = GameMain.getProperty("Glu-Demo-Menu", ResourceLoader.getString(570360294));

        // Missing properties default to "0"; a non-numeric value makes Integer.parseInt throw
        // NumberFormatException.
        playLimit = Integer.parseInt(GameMain.getProperty("Glu-Demo-Play-Limit", "0"));
        timeLimit = Integer.parseInt(GameMain.getProperty("Glu-Demo-Time-Limit", "0"));
        gameLimit = Integer.parseInt(GameMain.getProperty("Glu-Demo-Game-Limit", "0"));

        // If no limits specified, restrict to single game.
        if (playLimit == 0 && timeLimit == 0 && gameLimit == 0) {
            // Example: all three limits 0 leaves gameLimit 1, so the info prompt still shows one
            // game.
            gameLimit = 1;
        }

        infoText = GameMain.getProperty("Glu-Demo-Info-Text", ResourceLoader.getString(570360309));
        playExpText = GameMain.getProperty("Glu-Demo-Play-Exp", ResourceLoader.getString(570360457));
        timeExpPrompt = GameMain.getProperty("Glu-Demo-Time-Exp-Prompt", ResourceLoader.getString(570360473));
        upgradePrompt = GameMain.getProperty("Glu-Demo-Upgrade-Prompt", ResourceLoader.getString(570360456));
        unavailableText = GameMain.getProperty("Glu-Demo-Unavailable-Text", ResourceLoader.getString(570360444));

        // Load number of plays available from saved game
        refreshPlaysLeft();
    }

    /**
     * Uses the first byte of save record 2, written by updateDemo after each counted play; with no
     * record the full playLimit is available.
     */
    public static void refreshPlaysLeft() {
        // Init number of plays available
        if (SaveStore.hasData(2)) {
            playsLeft = SaveStore.loadRecord(2, 1)[0];
        } else {
            playsLeft = playLimit;
        }
    }

    // Add time to elapsed time and return true if limit exceeded
    public static boolean addTimeAndCheckLimit(int param) {
        // Time still accumulates while GameMain.taskDepth is nonzero, but the limit is then never
        // reported. Example: timeLimit 60000, elapsed 59990, param 20 gives 60010, which exceeds
        // the limit and returns true.
        timeElapsed = timeElapsed + param;

        if (GameMain.taskDepth != 0 || timeElapsed <= timeLimit) {
            return false;
        } else {
            nextText = timeExpPrompt;
            timeLimitReached = true;
            return true;
        }
    }

    // If number of plays are limited, return true if they have played out
    public static boolean playLimitReached() {
        // Plays are limited only when playLimit is positive.
        if (playLimit > 0 && playsLeft <= 0 && !playCounted) // In case player has just played last available
        {
            nextText = playExpText;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns 0 when no transition is requested; isLeft and isRight each accept either of two key
     * flags.
     */
    public static int updateDemo(int param) {
        boolean isLeft = SoftkeyHandler.isPrevKeyFlagSet(8388608) || SoftkeyHandler.isPrevKeyFlagSet(2097152);
        boolean isRight = SoftkeyHandler.isPrevKeyFlagSet(16) || SoftkeyHandler.isPrevKeyFlagSet(4194304);
        int retVal = 0;

        // Account for time elapsed if game is running
        if (GameFlow.state >= 100 && timeLimit > 0) {
            if (addTimeAndCheckLimit(param)) {
                nextText = timeExpPrompt;
                retVal = 35;
            }
        } else {
            switch (GameFlow.state) {
                // Player pressed OK or CANCEL in confirmation prompt
                case 34:
                    if (isRight) {
                        retVal = 38;
                    } else if (isLeft) {
                        // Cancel goes to state 40 after time expiry, otherwise to the action
                        // stored before the prompt.
                        retVal = timeLimitReached ? 40 : GameFlow.pendingAction;
                    }
                    return retVal;

                case 33:
                    // Player pressed OK or CANCEL in play prompt
                    if (isRight) // Play Now
                    {
                        GameFlow.stackDepth = 0; // Exit prompts
                        SoftkeyHandler.dialogState = 0; // removing ok cancel dialog.
                        Audio.stopAll();

                        // With time already expired play is refused and state 38 is requested with
                        // the demo URL as pending value.
                        if (timeLimitReached) {
                            retVal = 38;
                            GameFlow.pendingValue = demoUrl;
                            break;
                        }

                        // Count play on any given level if not already counted for this start
                        if (GameMain.demoFlags[2] && !DemoMode.playCounted && DemoMode.playsLeft > 0) {
                            playsLeft--;
                            SaveStore.saveRecord(2, 1, new byte[]{(byte) playsLeft});
                        }
                        // Set even when nothing was deducted, so later checks in this run treat
                        // the start as counted.
                        playCounted = true;
                        // 114 is above 100, so from here updateDemo accounts game time.
                        retVal = 114;
                    }
                    break;

                case 35:
                    if (isRight) {
                        // Upgrade
                        GameFlow.pendingAction = 18;
                        GameFlow.pendingValue = demoUrl;
                        currentText = upgradePrompt;
                        timeLimitReached = false;
                        retVal = 34;
                        GameFlow.returnState = 35;
                        break;
                    }

            }
        }

        return retVal;
    }
}
