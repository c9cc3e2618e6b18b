/*
 * Runs the game's front end as one state machine over integer state ids. enterState does the exit
 * work for the current state, then the set-up for the next one, and may redirect to another id.
 * updateState is called each frame with the elapsed milliseconds; it reads the keys and the
 * pointer, runs the current state's per-frame logic and picks the next id. render draws whatever
 * the current state shows. Ids below 100 are handled here: boot, the logo and splash sequence,
 * menus, dialogs and shop pages. Ids from 100 up are passed to HuntingGame. Menu screens share a
 * back stack of packed ints. The confirm dialog, state 32, is set up through textSlots[0],
 * dialogReturnState and dialogFallbackState before it is entered.
 */
import java.util.Enumeration;
import java.util.Vector;

public class GameFlow implements Panel {
   /**
    * Slot 0 holds the next dialog message as "title|body". Entering state 32 splits it into slots
    * 1 and 2. buildMenus reads slot 3 as the upgrade entry's text in demo mode.
    */
   public static final String[] textSlots = new String[7];
   public static String[] mainMenuItems;
   public static String[] pauseMenuItems;
   public static String[] pauseMenuFull;
   public static String[] settingsMenuItems;
   public static String upgradeCommand;
   public static String playCommand;
   public static String loadCommand;
   public static String exitCommand;
   public static String scoresCommand;
   public static String settingsCommand;
   public static String helpCommand;
   public static String aboutCommand;
   public static String extraCommand;
   public static String[] helpMenuItems;
   /**
    * Indices last picked in the weapon picker, state 49. They are saved on confirm or back and
    * handed to ChoiceMenu.setSelection the next time the picker opens.
    */
   private static int[] weaponSelection;
   /**
    * Same as weaponSelection, for the gear picker in state 50.
    */
   private static int[] gearSelection;

   // names of the state ids, indexed by id
   private static String[] stateNames = { "ST_UNDEF", "ST_POPBACK", "ST_START", "ST_INITIALIZE", "ST_LANGUAGE",
      "ST_INIT_RESOURCES", "ST_ENABLE_SOUNDS", "ST_ENABLE_SOUNDS_YES", "ST_ENABLE_SOUNDS_NO", "ST_LOGO_BOUNCE",
      "ST_LOGO_SPELL", "ST_LOGO_PAUSE", "ST_RESOURCE_PRELOAD", "ST_LOGO_FADE", "ST_SPLASH", "ST_SPLASH_EXTRA",
      "ST_CANCEL_LICENSE", "ST_SHELL_INIT", "ST_MAIN_MENU", "ST_SCORES_MENU", "ST_SCORES_LOCAL",
      "ST_SCORES_ONLINE", "ST_SCORES_ERROR", "ST_SETTINGS", "ST_RESET_DATA", "ST_INSTRUCTIONS", "ST_OVERVIEW",
      "ST_CONTROLS", "ST_ABOUT", "ST_PLAY_INIT", "ST_HIGHSCORE", "ST_PAUSE_MENU", "ST_CONFIRM", "ST_DEMO_INFO",
      "ST_DEMO_UPGRADE", "ST_DEMO_EXPIRED", "ST_UPSELL", "ST_UPSELL_TEXT", "ST_WAP_EXIT", "ST_DEBUG_LOG",
      "ST_DESTROY", "ST_CHEAT_KEYBOARD", "ST_PA_UPGRADE_OPTIONS", "ST_PA_ENTER_PHONE", "ST_PA_UPGRADE",
      "ST_PA_PHONE_NUMBER_ERROR", "ST_QUICK_GAME", "ST_DIFFICULTY", "ST_SHOOTING_GALLERY", "ST_CHOOSE_WEAPONS",
      "ST_CHOOSE_EQUIPMENT", "ST_SAFARI", "ST_NEW_GAME_PROMPT", "ST_HUNTING_DAY_INFO", "ST_PROFILE",
      "ST_INVENTORY_WEAPON", "ST_INVENTORY_GEAR", "ST_INVENTORY_SKILLS", "ST_ACHIEVEMENTS", "ST_ACHIEVEMENT_INFO",
      "ST_TROPHY_ROOM", "ST_PURCHASE_WEAPON", "ST_PURCHASE_GEAR", "ST_PURCHASE_SKILL", "ST_PARTNER_LOGO",
      "ST_TROPHY_WALL_ANIMAL_SELECT", "ST_TROPHY_WALL_BEST_ANIMALS", "ST_SHOOTING_GALLERY_HIGH_SCORES",
      "ST_WEAPON", "ST_WEAPON_INFO", "ST_GEAR", "ST_GEAR_INFO", "ST_SKILL", "ST_SKILL_INFO", "ST_HUNTER_STATS",
      "ST_INSTRUCTIONS_PROFILE", "ST_INSTRUCTIONS_GAME_MODES", "ST_COUNT" };
   public static boolean traceStates = false;
   /**
    * Boot starts at 2. Its update sets state to 3 directly, without enterState, so the next frame
    * runs the full initialisation.
    */
   public static int state = 2;
   public static BitmapFont menuFont;
   public static BitmapFont titleFont;
   public static BitmapFont bodyFont;
   public static BitmapFont hudFont;
   public static BitmapFont labelFont;
   public static BitmapFont captionFont;
   public static boolean confirmed;
   /**
    * Target of the dialog's confirm button, read by updateState while state 32 is current. Leaving
    * 32 resets it to 0.
    */
   public static int dialogReturnState;
   /**
    * Target of the dialog's other button. The default 1 means "pop the back stack", and leaving 32
    * restores that default.
    */
   public static int dialogFallbackState = 1;
   public static int pendingAction;
   /**
    * URL handed from a confirm dialog to state 38, which copies it into GameMain.exitUrl.
    */
   public static String pendingValue;
   private static boolean paused = false;
   private static boolean debugMode = false;

   /**
    * Back stack of up to ten entries. Each entry packs a state id in the low 16 bits and that
    * screen's menu selection in the high bits (see pushState).
    */
   public static int[] stateStack = new int[10];
   public static int stackDepth = 0;
   /**
    * Milliseconds carried between frames for the once-every-500 ms lockout countdown in state 101.
    */
   private static int accumulatedMs;
   /**
    * Logo draw position. updateState resets it to the origin every frame, and state 9 then
    * recomputes it for the bounce.
    */
   private static int drawX;
   private static int drawY;
   /**
    * Horizontal distance the logo travels during the bounce: half of screen width plus logo width.
    */
   private static int bounceSpanX;
   /**
    * Vertical drop of the bounce. It is also the logo's centred y position, so the bounce lands on
    * the resting spot.
    */
   private static int bounceHeight;
   /**
    * Per-state counter: milliseconds in states 9 and 13, the frame index in state 10.
    */
   private static int count;
   private static int originX;
   private static int originY;
   private static Sprite logoImage;
   private static Sprite logoFrame;
   /**
    * Frames cycled by the current logo or splash state. State 9 fills it with three crops of the
    * logo. loadStartupResources fills it with the splash images that state 14 steps through.
    */
   private static Sprite[] logoFrames;
   public static Sprite splashImage;
   /**
    * Splash images built so far. State 12 combines this with ResourceLoader.loadIndex and
    * loadTotal to get the loading percentage.
    */
   private static int loadedCount;
   private static int loadTotal;
   /**
    * Index of the next splash image state 14 will show. When it equals 1, the first image is on
    * screen, and render then uses a white background.
    */
   private static int logoIndex;
   /**
    * Set when main-menu music should restart. State 18's update consumes it on the next frame.
    */
   public static boolean pendingRefresh;
   /**
    * Set whenever state 31 is left. A confirmed dialog that goes to the main menu clears it,
    * together with the game stage.
    */
   public static boolean leftPauseMenu = false;
   private static int lastPauseState = 0;
   // the summary text on screen when the game was paused, shown again on resume
   private static String pausedText;
   private static String pausedTitle;
   /**
    * Read from a platform property on entering state 9. When true, the whole canvas is painted
    * dark before the bounce starts.
    */
   private static boolean showRefreshOverlay = false;
   /**
    * Row chosen on a list screen, such as an inventory, achievement or trophy list. The info, buy
    * and trophy states that follow index their tables with it.
    */
   public static int selectedItem = 0;
   public static int returnState = 0;

   // weapon choices: { imageId, nameId }
   public static final int[][] weaponEntries = {
      { 33555085, 570360436 },
      { 33555082, 570360191 },
      { 33554863, 570360173 },
      { 33554740, 570360130 },
      { 33554885, 570360242 },
      { 33554742, 570360142 },
   };

   // gear entries: { imageId, nameId }
   public static final int[][] gearEntries = {
      { 33554952, 570360399 },
      { 33555031, 570360463 },
      { 33554777, 570360324 },
      { 33554892, 570360210 },
      { 33554843, 570360344 },
      { 33554750, 570360276 },
      { 33554750, 570360325 },
      { 33554824, 570360392 },
   };

   // achievement titles listed by the info menu
   private static int[] infoTitleIds = {
      570360283,
      570360175,
      570360233,
      570360425,
      570360423,
      570360286,
      570360243,
      570360333,
      570360259,
      570360141,
      570360288,
      570360460,
      570360421,
      570360207,
      570360285,
      570360390,
      570360218,
      570360367,
      570360338,
      570360474,
      570360414,
      570360193,
      570360158,
      570360447
   };
   // description ids used by info menu items
   private static int[] infoBodyIds = {
      570360378,
      570360417,
      570360258,
      570360396,
      570360373,
      570360428,
      570360154,
      570360352,
      570360365,
      570360278,
      570360304,
      570360224,
      570360139,
      570360362,
      570360348,
      570360431,
      570360394,
      570360128,
      570360363,
      570360270,
      570360342,
      570360152,
      570360312,
      570360464
   };

   // four-frame cycle advanced while animating is set
   public static boolean animating = false;
   /**
    * Frame 0 to 3 of the shared cycle, advanced by advanceAnimation.
    */
   public static int animFrame;
   /**
    * Milliseconds since the last frame step.
    */
   public static int animAccum;
   public static String loadingText;
   public static boolean statusFlag = false;
   public static int statusCounter = 0;

   // confirmation dialog choices: the second one confirms
   public static String[] dialogButtons;

   // state ids map to themselves
   public static int encodeState(int i) {
      return i;
   }

   /**
    * Carries out one transition. It runs exit work for the current state, then redirects chosen
    * from the target (popping the stack, building dialogs, auto-picking loadouts), then any demo
    * redirect. After that come the entry set-up, either in HuntingGame or a local screen with its
    * soft-key mask, and finally the new state is stored. A target of 1 is resolved by calling
    * itself again, so it pops the stack.
    */
   public static void enterState(int next) {
      if (HuntingGame.resultsShown) {
         HuntingGame.clearStage();
      }
      // This flag lets a later confirm to the main menu know the player came through the pause
      // menu and must clear the stage.
      if (state == 31)
         leftPauseMenu = true;

      // Selection to restore after a pop; -1 means leave the menu's own selection.
      int resumeSelection = -1;

      // Handle exit actions from the state we're leaving
      switch (state) {
         case 23:
            // Leaving settings saves them, so a toggle there persists whatever screen comes next.
            GameMain.saveSettings();
            break;
         case 32:
            // updateState has already read the dialog's targets, so they can be reset here. The
            // next dialog then starts with no text, return 0 and fallback 1 unless its caller sets
            // them.
            textSlots[0] = null;
            dialogReturnState = 0;
            dialogFallbackState = 1;
            break;
      }

      // Soft-key mask passed to SoftkeyHandler.clearHook once the entry set-up is done. Bit 2 is
      // added below whenever the stack is not empty.
      int softKeys = 0;

      // Handle before transitioning
      switch (next) {
         case 1:
            // pop the state stack: one int packs both the state and its menu selection
            int saved = stateStack[--stackDepth];
            next = saved & 0xFFFF;
            resumeSelection = saved >>> 16;
            break;
         // State 6 never shows on its own. It becomes the confirm dialog, where the confirm button
         // leads to 7 and the other button to 8, and both set Audio.soundEnabled from the answer.
         case 6:
            dialogReturnState = 7;
            dialogFallbackState = 8;
            // The dialog built here has neither a return nor a fallback of 1, so neither answer
            // pops the stack. Instead, update cases 7 and 8 copy confirmed into
            // Audio.soundEnabled.
            textSlots[0] = ResourceLoader.getString(570360174);
            next = 32;
            break;
         case 14:
            // Each entry into 14 shows the next image; update re-enters 14 after three seconds or
            // a confirm. With two frames: the first entry shows frame 0, the second frame 1, and
            // the third resets the index and goes to 17.
            if (logoIndex < logoFrames.length) {
               logoFrame = logoFrames[logoIndex];
               logoIndex++;
            } else {
               logoIndex = 0;
               logoFrames = null;
               logoFrame = null;
               next = 17;
            }
            break;
         case 24:
            // Both save records are deleted and the game is reset before going back. This is
            // reached as the confirm target of the reset-data dialog.
            SaveStore.deleteData(1);
            SaveStore.deleteData(0);
            HuntingGame.resetGame();
            next = 1;
            break;
         case 36:
            // With wapType "1", a dialog shows the URL inside its text, and its confirm goes to
            // 38, which sets the exit URL. Any other wapType shows the plain text page 37.
            if ("1".equals(GameMain.wapType)) {
               pendingValue = GameMain.upsellUrl;
               textSlots[0] = StringUtils.replaceAll(ResourceLoader.getString(570360451), "%0s", GameMain.upsellUrl);
               dialogReturnState = 38;
               next = 32;
            } else {
               next = 37;
            }
            break;
         case 49:
            // With at most two weapons owned, the first two owned indices become the loadout with
            // no picker shown. Gear is then handled the same way. Only with more than two owned
            // abilities does the flow stop at the gear picker, state 50.
            if (GameState.countOwnedItems() <= 2) {
               int[] items = GameState.getOwnedItemIndices();
               GameState.setPrimaryType(items[0]);
               GameState.setSecondaryType(items[1]);
               if (GameState.countOwnedAbilities() <= 2) {
                  int[] abilities = GameState.getOwnedAbilityIndices();
                  GameState.unlockFlag(abilities[0]);
                  GameState.unlockFlag(abilities[1]);
                  if (HuntingGame.getResumePending()) {
                     // A pending resume goes straight back into play at 107. Otherwise play starts
                     // at getFirstGameState.
                     next = 107;
                  } else {
                     next = getFirstGameState();
                  }
               } else {
                  next = 50;
               }
            }
            break;
         case 50:
            // Gear-only variant of the rule above. When more than two abilities are owned, next
            // stays 50 and the picker is built.
            if (GameState.countOwnedAbilities() <= 2) {
               int[] abilities = GameState.getOwnedAbilityIndices();
               GameState.unlockFlag(abilities[0]);
               GameState.unlockFlag(abilities[1]);
               if (HuntingGame.getResumePending()) {
                  next = 107;
               } else {
                  next = getFirstGameState();
               }
            } else {
               next = 50;
            }
            break;
      }

      // demo mode may redirect this transition; a redirect to the confirm dialog is still set up here
      boolean had = false;
      if (GameMain.demoFlags[2]) {
         int r = DemoMode.stepState(next);
         if (r != 0) {
            next = r;
            // Only a redirect to the dialog falls through to the entry set-up below. Any other
            // redirect target becomes the state with none of that set-up run.
            had = r != 32;
         }
      }

      if (!had) {
         // Ids from 100 up belong to HuntingGame. The stack is cleared on that path except when
         // entering 115.
         if (next >= 100) {
            if (next != 115)
               stackDepth = 0;
            // Resuming a summary only shows it again: its entry code would pay the day's coins or
            // add the scene totals, stats and trophies a second time, and 111's own resume branch
            // would show whatever text the pause menu's Help left in the TextBox.
            if (state == 31 && next == HuntingGame.state && (next == 111 || next == 112 || next == 113 || next == 116 || next == 118)) {
               // The results screen is drawn by ResultsScreen, so switching it back on is enough.
               // The other summaries are TextBox pages and are rebuilt from the text saved when 31
               // was entered.
               if (next == 118) {
                  SubsystemDispatcher.resetLoaded();
                  ResultsScreen.active = true;
               } else {
                  TextBox.show(pausedText, pausedTitle, menuFont);
               }
            } else {
               // Any other game-side target runs HuntingGame's own entry code.
               HuntingGame.changeState(next);
            }
         } else {
            // Handle special state transitions before processing
            switch (next) {
               case 4:
                  // Language list. Its rows are in the same order as ResourceLoader.resourceNames,
                  // which update case 4 indexes with the chosen row.
                  SelectionMenu.showMenu(ResourceLoader.resourceValues, null, menuFont);
                  softKeys = 1;
                  break;
               case 9:
                  SubsystemDispatcher.resetLoaded();
                  // The fill below uses a full-canvas clip, and the previous colour is put back
                  // afterwards.
                  showRefreshOverlay = (StringUtils.parseBoolean(GameMain.getProperty("Glu-Logo-Extra-Refresh", null)));
                  if (showRefreshOverlay) {
                     int oldColor = GraphicsHelper.getColor();
                     GraphicsHelper.setClip(0, 0, GameMain.canvas.getWidth(), GameMain.canvas.getHeight());
                     GraphicsHelper.setColor(0x222222);
                     GraphicsHelper.fillRect(0, 0, GameMain.canvas.getWidth(), GameMain.canvas.getHeight());
                     GraphicsHelper.setColor(oldColor);
                  }
                  int h = logoImage.getHeight();
                  // Three frames: crops from the left edge 98 and 129 pixels wide, and the whole
                  // logo. The bounce uses frame 0 and state 10 steps through all three.
                  logoFrames = new Sprite[3];
                  logoFrames[0] = new Sprite(logoImage, 0, 0, 98, h);
                  logoFrames[1] = new Sprite(logoImage, 0, 0, 129, h);
                  logoFrames[2] = logoImage;
                  GameHud.debugLog("ST_LOGO_BOUNCE");
                  splashImage = FontCache.getFont(33554860);
                  count = 0;
                  // Example: on a 240×320 screen with a 160×80 logo, bounceSpanX is 200,
                  // bounceHeight 120 and originX 40.
                  bounceSpanX = (GameMain.screenWidth + logoImage.getWidth()) >> 1;
                  bounceHeight = (GameMain.screenHeight - h) / 2;
                  originX = (GameMain.screenWidth - logoImage.getWidth()) / 2;
                  originY = bounceHeight;
                  Audio.play(184549822, false);
                  break;
               case 10:
                  count = 0;
                  drawX = originX;
                  drawY = originY;
                  // Timer 1 repeats every 250 ms. Each tick moves update case 10 on by one frame.
                  Timers.startRepeating(1, 250);
                  break;
               case 11:
                  logoFrame = logoImage;
                  // The full logo holds for 800 ms, unless a confirm ends it early.
                  Timers.start(1, 800);
                  break;
               case 12:
                  // The loading ticker sits 10 pixels below the logo plus one text line. The
                  // background task started next is polled through GameMain.taskThreads[0] in
                  // update case 12.
                  TextTicker.show(ResourceLoader.getString(570360409), menuFont, originY + logoImage.getHeight() + menuFont.getHeight() + 10, false);
                  DEER4.startGameThread(0, null);
                  break;
               case 13:
                  count = 0;
                  SubsystemDispatcher.resetLoaded();
                  // The one-second timer ends the wipe. The logo's sound is unloaded before the
                  // menu sound starts.
                  Timers.start(1, 1000);
                  Audio.stopAll();
                  Audio.unload(184549822);
                  Audio.play(184549817, false);
                  break;
               case 18:
                  // Handle quit from gameplay
                  if (HuntingGame.state == 108) {
                     LevelScene.clearAll();
                     HuntingGame.resetRound();
                     HuntingGame.resumePending = false;
                  } else if (HuntingGame.state == 109) {
                     LevelScene.clearAll();
                     GameScene.reset();
                     HuntingGame.resetRound();
                     HuntingGame.resumePending = false;
                  }
                  // However the game was left (108/109 quit, or a campaign ended via 113, 116 or
                  // 119), nothing is resumed from the main menu; 115 sets it again on continue.
                  HuntingGame.resumePending = false;
                  // Build main menu list
                  SelectionMenu.showList(mainMenuItems, null);
                  // When the game was in state 111, the entry whose text equals that string is
                  // highlighted.
                  if (HuntingGame.state == 111) {
                     SelectionMenu.setSelectedIndex(SelectionMenu.findIndex(ResourceLoader.getString(570360275)));
                  }
                  pendingValue = null;
                  softKeys = 3;
                  // The main menu is the stack's root. Back from it with an empty stack opens the
                  // quit dialog in updateState.
                  stackDepth = 0;
                  break;
               case 20:
                  if (state == 30) {
                     // Arriving from state 30, the stack is dropped and only the base soft key is
                     // set.
                     stackDepth = 0;
                     softKeys = 1;
                  }
                  break;
               case 23:
                  // The list is rebuilt each time, so the music label shows the current on/off
                  // value.
                  buildSettingsMenu();
                  SelectionMenu.showMenu(settingsMenuItems, ResourceLoader.getString(570360151), menuFont);
                  softKeys = 4;
                  break;
               case 25:
                  SelectionMenu.showMenu(helpMenuItems, ResourceLoader.getString(570360454), menuFont);
                  softKeys = 1;
                  break;
               case 26:
                  TextBox.show(ResourceLoader.getString(570360427), ResourceLoader.getString(570360405), menuFont);
                  break;
               case 27:
                  // The control help text is filled from one of two label sets, picked by whether
                  // the soft keys are swapped.
                  if (!SoftkeyHandler.softkeyReverse)
                     TextBox.show(StringUtils.formatArgs(ResourceLoader.getString(570360472), GameMain.controlLabels), ResourceLoader.getString(570360440), menuFont);
                  else
                     TextBox.show(StringUtils.formatArgs(ResourceLoader.getString(570360472), GameMain.controlLabelsSwapped), ResourceLoader.getString(570360440), menuFont);
                  break;
               case 28:
                  // The about page is one format string filled from ten values. With cheats
                  // enabled, the last value is a build tag plus extra text; otherwise it is empty.
                  TextBox.show(
                     StringUtils.formatArgs(
                        ResourceLoader.getString(570360468),
                        new String[] {
                           ResourceLoader.getString(0),
                           GameMain.version,
                           ResourceLoader.getString(570360410),
                           ResourceLoader.getString(570360406),
                           ResourceLoader.getString(570360186),
                           ResourceLoader.getString(570360415),
                           ResourceLoader.getString(570360264),
                           ResourceLoader.getString(570360177), GameMain.cheatsEnabled
                              ? "$Name: DEER4_20110210-0756_J $\n\n" + ResourceLoader.getString(570360137)
                              : ""
                        }),
                     ResourceLoader.getString(570360274),
                     menuFont);
                  break;
               case 29:
                  // Play start drops the stack. Update case 29 then stops audio and moves to 100.
                  stackDepth = 0;
                  SoftkeyHandler.dialogState = 0;
                  break;
               case 31:
                  // Pausing clears held pointers, stops audio and records achievements before the
                  // menu shows.
                  GameScene.pointersDown = 0;
                  Audio.stopAll();
                  Achievements.checkAchievements();
                  Achievements.save();
                  lastPauseState = state;
                  // Coming from a HuntingGame state, the summary text on screen is kept so
                  // resuming can show it again.
                  if (state >= 100) {
                     pausedText = TextBox.text;
                     pausedTitle = TextBox.title;
                  }
                  SelectionMenu.showMenu(
                     (HuntingGame.state != 109 || HuntingGame.getMode() == 1)
                        ? pauseMenuItems
                        : pauseMenuFull,
                     ResourceLoader.getString(570360358), menuFont);
                  softKeys = 3;
                  break;
               case 32:
                  // Example: "Title|Body text" gives the title "Title" and the body "Body text".
                  // Without '|' the title is null and the whole message is the body. A null
                  // message leaves both null.
                  String message = textSlots[0];
                  String title = null;
                  String body = message;
                  if (message != null) {
                     int sep = message.indexOf('|');
                     if (sep != -1) {
                        title = message.substring(0, sep);
                        body = message.substring(sep + 1);
                     }
                  }
                  textSlots[1] = title;
                  textSlots[2] = body;
                  SelectionMenu.showMenuWithDescription(dialogButtons, textSlots[1], textSlots[2], menuFont);
                  softKeys = 1;
                  break;
               case 37:
                  // The same resource text as the WAP dialog is used, with its '|' separators
                  // turned into newlines instead of splitting title from body.
                  TextBox.show(StringUtils.replaceAll(StringUtils.replaceAll(ResourceLoader.getString(570360451), "|", "\n"), "%0s", GameMain.upsellUrl), null, menuFont);
                  break;
               case 38:
               case 40:
                  SubsystemDispatcher.resetLoaded();
                  // Both exit paths drop the stack. 38's update copies pendingValue to the exit
                  // URL and then enters 40.
                  stackDepth = 0;
                  break;
               case 41:
                  // Re-entering 41 from itself, for example by tapping the corner again, does not
                  // push a duplicate entry.
                  if (state != 41)
                     pushState();
                  Keypad.show(menuFont);
                  // The keypad keeps only soft-key bit 2; the mask built below is not applied.
                  SoftkeyHandler.clearHook(2);
                  break;
               case 46:
                  showQuickGameMenu();
                  softKeys = 3;
                  break;
               case 47:
                  showDifficultyMenu();
                  softKeys = 3;
                  break;
               case 48:
                  showGalleryMenu();
                  softKeys = 3;
                  break;
               case 49:
                  showWeaponChoice();
                  softKeys = 3;
                  break;
               case 50:
                  showEquipmentChoice();
                  softKeys = 3;
                  break;
               case 51:
                  showSafariMenu();
                  softKeys = 3;
                  break;
               case 52: {
                     Vector v = new Vector();
                     // The second row is the dialog's confirm text. Update case 52 compares
                     // against it to clear the saves; the other row pops back.
                     v.addElement(ResourceLoader.getString(570360401));
                     v.addElement(ResourceLoader.getString(570360238));
                     SelectionMenu.showMenuWithDescription(
                        StringUtils.toStringArray(v),
                        ResourceLoader.getString(570360311),
                        ResourceLoader.getString(570360329), menuFont);
                     softKeys = 3;
                     break;
                  }
               case 53:
                  showHuntingDayInfo();
                  // Arriving from the region menu resets HuntingGame's menu index. Only from the
                  // safari menu does the page get soft-key mask 3.
                  if (state == 47)
                     HuntingGame.selmenuIndex = -1;
                  softKeys = (state == 51) ? 3 : 1;
                  break;
               case 54:
                  showProfileMenu();
                  softKeys = 3;
                  break;
               case 55:
                  showWeaponInventory();
                  softKeys = 3;
                  break;
               case 56:
                  showGearInventory();
                  softKeys = 3;
                  break;
               case 57: {
                     Vector v = new Vector();
                     v.addElement(ResourceLoader.getString(570360205));
                     v.addElement(ResourceLoader.getString(570360439));
                     v.addElement(ResourceLoader.getString(570360157));
                     v.addElement(ResourceLoader.getString(570360244));
                     v.addElement(ResourceLoader.getString(570360292));
                     SelectionMenu.showMenuWithMode(
                        StringUtils.toStringArray(v),
                        ResourceLoader.getString(570360169),
                        menuFont, 3);
                     softKeys = 3;
                     break;
                  }
               case 58:
                  showAchievementsMenu();
                  softKeys = 3;
                  break;
               case 59:
                  // selectedItem comes from the row position chosen in state 58, so the two info
                  // arrays are indexed directly.
                  TextBox.show("\n" + ResourceLoader.getString(infoBodyIds[selectedItem]), ResourceLoader.getString(infoTitleIds[selectedItem]), menuFont);
                  softKeys = 2;
                  break;
               case 61:
                  // 61, 62 and 63 are confirm targets of the buy dialogs. Each one applies the
                  // purchase and pops straight back, never becoming the current state. The weapon
                  // price here is the same BonusWheel.getCost value the weapon page checked.
                  GameState.unlockItem(selectedItem);
                  GameState.spendCoins(BonusWheel.getCost(selectedItem));
                  next = 1;
                  break;
               case 62:
                  GameState.unlockAbility(selectedItem);
                  GameState.spendCoins(GameState.getTierValue(selectedItem));
                  next = 1;
                  break;
               case 63:
                  GameState.upgrade(selectedItem);
                  next = 1;
                  break;
               case 65:
                  showTrophyWallMenu();
                  softKeys = 3;
                  break;
               case 66:
                  // A null result shows a text page instead of the trophy results.
                  FrameInfo[] trophies = HuntingGame.getTrophies(selectedItem);
                  if (trophies != null)
                     ResultsScreen.enter(trophies, false);
                  else
                     TextBox.show(ResourceLoader.getString(570360290), null, menuFont);
                  softKeys = 2;
                  break;
               case 67:
                  HighScoreMenu.showScores(null, HuntingGame.getScores(), ResourceLoader.getString(570360269), menuFont);
                  break;
               case 68:
                  showWeaponPage(selectedItem);
                  softKeys = 3;
                  break;
               case 69:
                  TextBox.show("\n" + BonusWheel.getDescription(selectedItem), BonusWheel.getName(selectedItem), menuFont);
                  softKeys = 2;
                  break;
               case 70:
                  showGearPage(selectedItem);
                  softKeys = 3;
                  break;
               case 71:
                  // The gear name comes from gearEntries, so selectedItem must be a valid gear row
                  // index.
                  TextBox.show("\n" + GameState.getTierLabel(selectedItem), ResourceLoader.getString(gearEntries[selectedItem][1]), menuFont);
                  softKeys = 2;
                  break;
               case 72:
                  showSkillPage(selectedItem);
                  softKeys = 3;
                  break;
               case 73:
                  TextBox.show("\n" + GameState.getHint(selectedItem), GameState.getName(selectedItem), menuFont);
                  softKeys = 2;
                  break;
               case 74:
                  showHunterStats();
                  softKeys = 2;
                  break;
               case 75:
                  TextBox.show(ResourceLoader.getString(570360232), ResourceLoader.getString(570360349), menuFont);
                  softKeys = 2;
                  break;
               case 76:
                  TextBox.show(ResourceLoader.getString(570360217), ResourceLoader.getString(570360245), menuFont);
                  softKeys = 2;
                  break;
            }

            // with states on the stack there is somewhere to go back to
            if (stackDepth > 0) {
               // This bit adds the back key whenever there is a screen to return to.
               softKeys |= 2;
            }
            // When 34 is the state being left, the soft-key set-up is left as it was.
            if (state != 34)
               SoftkeyHandler.clearHook(softKeys);
            GameMain.needsRedraw = true;
         } // end else (not >= 100)
      } // end if (!had)

      // if state 1 (go back), re-enter to handle the popped state
      if (next == 1) {
         // After a target of 1, whether set above or by a demo redirect, this call pops the stack.
         // It runs the entry code of the state that comes off the stack.
         enterState(next);
      } else {
         state = next;
      }

      // restore menu selection if we popped from the stack mid-menu
      if (SelectionMenu.active && resumeSelection != -1)
         SelectionMenu.setSelectedIndex(resumeSelection);
   }

   /**
    * Called once per frame with dt in milliseconds. It updates subsystems, turns input into
    * confirm, action and back signals, and runs either HuntingGame's update (ids 100 and up) or
    * the local menu and boot logic. The chosen nextState goes through enterState at the end; 0
    * means stay.
    */
   public static void updateState(int dt) {
      // Skip update if orientation pending
      if (GameMain.orientation != null && state > 4) {
         if ((GameMain.orientation.equals("landscape") && GameMain.canvas.getHeight() >= GameMain.canvas.getWidth())
            || (GameMain.orientation.equals("portrait") && GameMain.canvas.getHeight() <= GameMain.canvas.getWidth())) {
            // A frame is skipped only while the canvas does not match the required orientation and
            // a screen has already been drawn. States up to 4 are never skipped.
            if (GameMain.screenDrawn)
               return;
         }
      }

      SubsystemDispatcher.updateAll(dt);

      // confirm also accepts a pointer release; action accepts key flag 16 or 0x400000. When
      // cheatCombo is set it clears both and acts as the back signal for the rest of this update.
      boolean confirm = SoftkeyHandler.isPrevKeyFlagSet(16) || PointerInput.released;
      boolean cheatCombo = SoftkeyHandler.isPrevKeyFlagSet(0x800000) || SoftkeyHandler.isPrevKeyFlagSet(0x200000);
      boolean action = SoftkeyHandler.isPrevKeyFlagSet(16) || SoftkeyHandler.isPrevKeyFlagSet(0x400000);
      if (cheatCombo) {
         confirm = false;
         action = false;
      }

      if (animating)
         advanceAnimation(dt);

      // pendingRefresh is raised by the music toggle, a confirmed dialog to the main menu, and the
      // demo path. Here it restarts the menu sound once the main menu is current.
      if (state == 18 && pendingRefresh) {
         Audio.stopAll();
         Audio.play(184549817, false);
         pendingRefresh = false;
      }

      int nextState = 0;

      // cheat screen activation by tapping top-left corner
      if (state == 28 || state == 41) {
         // Only a press inside the 50×50 top-left square opens the keypad, and only when cheats
         // are enabled.
         if (PointerInput.pressed && GameMain.cheatsEnabled && SubsystemDispatcher.inRect(PointerInput.pointerX, PointerInput.pointerY, 0, 0, 50, 50))
            nextState = 41;
         if (GameMain.cheatsEnabled)
            HuntingGame.checkCheatSequence();
      }

      if (cheatCombo) {
         // With an empty stack, back from the pause menu leads here, to the running HuntingGame
         // state. Later branches may overwrite this value.
         nextState = HuntingGame.state;
      }

      drawX = originX;
      drawY = originY;

      boolean handled = false;
      if (GameMain.demoFlags[2]) {
         int r = DemoMode.updateDemo(dt);
         if (r != 0) {
            nextState = r;
            handled = true;
         }
      }

      if (!handled) {
         if (state >= 100) {
            // sub-state machine
            if (SoftkeyHandler.lockoutTicks > 0 && state == 101) {
               accumulatedMs += dt;
               if (accumulatedMs > 500) {
                  accumulatedMs -= 500;
                  SoftkeyHandler.lockoutTicks--;
               }
            }
            // In game states, HuntingGame's return value replaces any nextState set above.
            nextState = HuntingGame.updateState(dt);
         } else {
            // keep the choice screens' selections when backing out
            if (cheatCombo) {
               if (state == 49)
                  weaponSelection = ChoiceMenu.getSelectedIndices();
               else if (state == 50)
                  gearSelection = ChoiceMenu.getSelectedIndices();

               if (stackDepth > 0) {
                  // In demo mode, once the time limit has passed, back goes to the dialog fallback
                  // state rather than popping.
                  if (GameMain.demoFlags[2] && DemoMode.timeLimitReached)
                     nextState = dialogFallbackState;
                  else
                     nextState = 1;
               } else if (state == 18) {
                  // The root menu has no screen to go back to, so back asks to quit. The push
                  // makes the dialog's default fallback, 1, return to this menu.
                  textSlots[0] = ResourceLoader.getString(570360435);
                  dialogReturnState = 40;
                  nextState = 32;
                  pushState();
               } else if (GameMain.demoFlags[2] && cheatCombo) {
                  if (state == 34 || state == 35) {
                     pendingRefresh = true;
                     nextState = 18;
                  }
               }

               // The choice menu is cleared after its selection has been saved, so the next picker
               // starts empty.
               if (state == 49 || state == 50)
                  ChoiceMenu.clearAll();
            }

            // handle confirm
            if (action) {
               int sel = SelectionMenu.getSelectedIndex();
               String item = SelectionMenu.getSelectedText();

               switch (state) {
                  // Rows are matched by text against the lowercased command strings that
                  // buildMenus stored, not by position.
                  case 18:
                     if (item.equals(loadCommand)) {
                        nextState = 51;
                     } else if (item.equals(playCommand)) {
                        if (GameMain.demoFlags[2]) {
                           // In demo mode this entry shows the demo info screen, 34, with the
                           // "unavailable" text and the demo URL ready for its upgrade path.
                           pendingAction = 1;
                           dialogFallbackState = 1;
                           dialogReturnState = 38;
                           pendingValue = DemoMode.demoUrl;
                           DemoMode.currentText = DemoMode.unavailableText;
                           nextState = 34;
                        } else {
                           nextState = 46;
                        }
                     } else if (item.equals(exitCommand)) {
                        if (GameMain.demoFlags[2]) {
                           pendingAction = 1;
                           dialogReturnState = 38;
                           pendingValue = DemoMode.demoUrl;
                           DemoMode.currentText = DemoMode.unavailableText;
                           nextState = 34;
                        } else {
                           // The entry stored in exitCommand leads to the menu with two rows,
                           // state 48.
                           nextState = 48;
                        }
                     } else if (item.equals(scoresCommand)) {
                        nextState = 54;
                     } else if (item.equals(settingsCommand)) {
                        nextState = encodeState(23);
                        // Settings opened from the main menu offer the reset-data entry; opened
                        // from pause, they do not.
                        showResetData = true;
                     } else if (item.equals(helpCommand)) {
                        nextState = 25;
                     } else if (item.equals(extraCommand)) {
                        nextState = 36;
                     } else if (GameMain.demoFlags[2] && item.equals(upgradeCommand)) {
                        pendingAction = 1;
                        pendingValue = DemoMode.demoUrl;
                        DemoMode.currentText = DemoMode.upgradePrompt;
                        nextState = 34;
                     } else {
                        // Entries not matched above, including the one built from aboutCommand,
                        // open the quit dialog. Its confirm goes to 40.
                        textSlots[0] = ResourceLoader.getString(570360435);
                        dialogReturnState = 40;
                        nextState = 32;
                     }
                     break;
                  case 25:
                     if (item.equals(ResourceLoader.getString(570360245))) {
                        nextState = 76;
                     } else if (item.equals(ResourceLoader.getString(570360349))) {
                        nextState = 75;
                     } else if (item.equals(ResourceLoader.getString(570360405))) {
                        nextState = 26;
                     } else if (item.equals(ResourceLoader.getString(570360440))) {
                        nextState = 27;
                     } else if (item.equals(ResourceLoader.getString(570360274))) {
                        nextState = 28;
                     }
                     break;
                  case 31:
                     // The first row of both pause lists matches none of these tests, so it
                     // reaches the final branch and resumes HuntingGame's state.
                     if (item.equals(ResourceLoader.getString(570360213))) {
                        textSlots[0] = ResourceLoader.getString(570360336);
                        dialogReturnState = 100;
                        nextState = 32;
                     } else if (item.equals(ResourceLoader.getString(570360120))) {
                        nextState = 25;
                     } else if (item.equals(ResourceLoader.getString(570360151))) {
                        nextState = encodeState(23);
                        showResetData = false;
                     } else if (item.equals(ResourceLoader.getString(570360230))) {
                        nextState = 107;
                     } else if (item.equals(ResourceLoader.getString(570360370))) {
                        textSlots[0] = ResourceLoader.getString(570360300);
                        // Confirming this dialog goes to the main menu, and the confirm handling
                        // below then clears the stage because leftPauseMenu is set.
                        dialogReturnState = 18;
                        returnState = 31;
                        nextState = 32;
                     } else if (item.equals(ResourceLoader.getString(570360454))) {
                        nextState = 25;
                     } else {
                        nextState = HuntingGame.state;
                     }
                     // All key flags are cleared so the press that chose the entry does not carry
                     // into the state entered next.
                     SoftkeyHandler.clearKeyFlags(-1);
                     break;
                  case 23:
                     if (item.equals(ResourceLoader.getString(570360364))) {
                        textSlots[0] = ResourceLoader.getString(570360184);
                        dialogReturnState = encodeState(24);
                        nextState = 32;
                     } else {
                        // toggle sound
                        if (item.startsWith(ResourceLoader.getString(570360201))) {
                           applyMusicToggle(false);
                           pendingRefresh = true;
                        }
                        buildSettingsMenu();
                        SelectionMenu.showMenu(settingsMenuItems, ResourceLoader.getString(570360151), menuFont);
                        SelectionMenu.setSelectedIndex(sel);
                     }
                     break;
                  case 46:
                     if (GameMain.demoFlags[2]) {
                        pendingAction = 1;
                        dialogReturnState = 38;
                        pendingValue = DemoMode.demoUrl;
                        DemoMode.currentText = DemoMode.unavailableText;
                        return;
                     } else if (item.equals(ResourceLoader.getString(570360430))) {
                        HuntingGame.setStage(0);
                     } else if (item.equals(ResourceLoader.getString(570360143))) {
                        HuntingGame.setStage(1);
                     } else if (item.equals(ResourceLoader.getString(570360322))) {
                        HuntingGame.setStage(2);
                     } else if (item.equals(ResourceLoader.getString(570360225))) {
                        HuntingGame.setStage(3);
                     } else if (item.equals(ResourceLoader.getString(570360215))) {
                        HuntingGame.setStage(4);
                     } else {
                        return;
                     }
                     HuntingGame.setMode(0);
                     HuntingGame.startNewRound();
                     nextState = 47;
                     break;
                  case 47:
                     if (item.equals(ResourceLoader.getString(570360381))) {
                        HuntingGame.setRegion(0);
                     } else if (item.equals(ResourceLoader.getString(570360379))) {
                        HuntingGame.setRegion(1);
                     } else if (item.equals(ResourceLoader.getString(570360422))) {
                        HuntingGame.setRegion(2);
                     } else if (item.equals(ResourceLoader.getString(570360171))) {
                        HuntingGame.setRegion(3);
                     } else {
                        return;
                     }
                     SubsystemDispatcher.resetLoaded();
                     // Mode 0 goes on to the weapon picker and mode 2 to the hunting day info. Any
                     // other mode leaves nextState at 0.
                     if (HuntingGame.getMode() == 0)
                        nextState = encodeState(49);
                     else if (HuntingGame.getMode() == 2)
                        nextState = 53;
                     break;
                  case 48:
                     if (item.equals(ResourceLoader.getString(570360408))) {
                        // Gallery play starts in mode 1 at stage 0 and goes straight to
                        // HuntingGame state 110.
                        HuntingGame.setMode(1);
                        HuntingGame.setStage(0);
                        nextState = 110;
                     } else if (item.equals(ResourceLoader.getString(570360450))) {
                        nextState = 67;
                     }
                     break;
                  case 49:
                     // The two picker slots become the primary and secondary weapon types. Their
                     // indices are kept so the picker reopens with the same picks.
                     GameState.setPrimaryType(ChoiceMenu.getValue(0));
                     GameState.setSecondaryType(ChoiceMenu.getValue(1));
                     nextState = 50;
                     weaponSelection = ChoiceMenu.getSelectedIndices();
                     ChoiceMenu.clearAll();
                     break;
                  case 50:
                     // Gear flags are cleared before the two picks are unlocked, so only these two
                     // stay set.
                     GameState.resetFlags();
                     GameState.unlockFlag(ChoiceMenu.getValue(0));
                     GameState.unlockFlag(ChoiceMenu.getValue(1));
                     if (HuntingGame.getResumePending()) {
                        nextState = 107;
                     } else {
                        nextState = getFirstGameState();
                     }
                     gearSelection = ChoiceMenu.getSelectedIndices();
                     ChoiceMenu.clearAll();
                     break;
                  case 51:
                     HuntingGame.setMode(2);
                     // A new safari with saved progress first asks whether to overwrite it,
                     // through state 52; without saved progress it starts fresh at the region
                     // menu.
                     if (item.equals(ResourceLoader.getString(570360345))) {
                        if (HuntingGame.hasSavedProgress())
                           nextState = 52;
                        else {
                           HuntingGame.startNewRound();
                           nextState = 47;
                        }
                     } else if (item.equals(ResourceLoader.getString(570360279))) {
                        // A gameLimit below 1 means no limit. Once unlockedCount reaches the
                        // limit, the expiry screen is entered instead.
                        if (DemoMode.gameLimit >= 1 && HuntingGame.unlockedCount >= DemoMode.gameLimit) {
                           DemoMode.nextText = DemoMode.timeExpPrompt;
                           SoftkeyHandler.clearHook(3);
                           nextState = 35;
                        } else {
                           nextState = 115;
                        }
                     }
                     break;
                  case 52:
                     if (item.equals(ResourceLoader.getString(570360401))) {
                        // Confirming the overwrite prompt clears the saves and starts a fresh
                        // round at the region menu.
                        HuntingGame.clearSaves();
                        HuntingGame.startNewRound();
                        nextState = 47;
                     } else if (item.equals(ResourceLoader.getString(570360238))) {
                        nextState = 1;
                     }
                     break;
                  case 53:
                     nextState = encodeState(49);
                     break;
                  case 54:
                     if (item.equals(ResourceLoader.getString(570360307)))
                        nextState = 55;
                     else if (item.equals(ResourceLoader.getString(570360375)))
                        nextState = 56;
                     else if (item.equals(ResourceLoader.getString(570360169)))
                        nextState = 57;
                     else if (item.equals(ResourceLoader.getString(570360316)))
                        nextState = 58;
                     else if (item.equals(ResourceLoader.getString(570360168)))
                        nextState = 65;
                     else if (item.equals(ResourceLoader.getString(570360269)))
                        nextState = 74;
                     break;
                  case 55:
                     // Each text sets its row of weaponEntries, in showWeaponInventory's order. A
                     // row with no match keeps the previous selectedItem.
                     if (item.equals(ResourceLoader.getString(570360436)))
                        selectedItem = 0;
                     else if (item.equals(ResourceLoader.getString(570360191)))
                        selectedItem = 1;
                     else if (item.equals(ResourceLoader.getString(570360173)))
                        selectedItem = 2;
                     else if (item.equals(ResourceLoader.getString(570360130)))
                        selectedItem = 3;
                     else if (item.equals(ResourceLoader.getString(570360242)))
                        selectedItem = 4;
                     else if (item.equals(ResourceLoader.getString(570360142)))
                        selectedItem = 5;
                     nextState = 68;
                     break;
                  case 56:
                     // Each text sets its row of gearEntries, in showGearInventory's order.
                     if (item.equals(ResourceLoader.getString(570360399)))
                        selectedItem = 0;
                     else if (item.equals(ResourceLoader.getString(570360463)))
                        selectedItem = 1;
                     else if (item.equals(ResourceLoader.getString(570360324)))
                        selectedItem = 2;
                     else if (item.equals(ResourceLoader.getString(570360210)))
                        selectedItem = 3;
                     else if (item.equals(ResourceLoader.getString(570360344)))
                        selectedItem = 4;
                     else if (item.equals(ResourceLoader.getString(570360276)))
                        selectedItem = 5;
                     else if (item.equals(ResourceLoader.getString(570360325)))
                        selectedItem = 6;
                     else if (item.equals(ResourceLoader.getString(570360392)))
                        selectedItem = 7;
                     nextState = 70;
                     break;
                  case 57:
                     if (item.equals(ResourceLoader.getString(570360205)))
                        selectedItem = 0;
                     else if (item.equals(ResourceLoader.getString(570360439)))
                        selectedItem = 1;
                     else if (item.equals(ResourceLoader.getString(570360244)))
                        selectedItem = 3;
                     else if (item.equals(ResourceLoader.getString(570360157)))
                        selectedItem = 2;
                     else if (item.equals(ResourceLoader.getString(570360292)))
                        selectedItem = 4;
                     nextState = 72;
                     break;
                  case 58:
                     // Achievement rows follow infoTitleIds directly, so the row position is the
                     // index.
                     selectedItem = sel;
                     nextState = 59;
                     break;
                  case 65:
                     // This mapping is not list order: the first row shown gives index 1, the
                     // third gives 0.
                     if (item.equals(ResourceLoader.getString(570360335)))
                        selectedItem = 1;
                     else if (item.equals(ResourceLoader.getString(570360255)))
                        selectedItem = 2;
                     else if (item.equals(ResourceLoader.getString(570360190)))
                        selectedItem = 0;
                     else if (item.equals(ResourceLoader.getString(570360136)))
                        selectedItem = 3;
                     nextState = 66;
                     break;
                  case 68:
                     // The buy row is bulleted when coins are short, so only an affordable plain
                     // label matches. Confirming the price dialog leads to 61, which completes the
                     // purchase.
                     if (item.equals(ResourceLoader.getString(570360182))) {
                        if (GameMain.demoFlags[2]) {
                           pendingAction = 1;
                           dialogReturnState = 38;
                           pendingValue = DemoMode.demoUrl;
                           DemoMode.currentText = DemoMode.unavailableText;
                           nextState = 34;
                        } else {
                           textSlots[0] = ResourceLoader.getString(570360445);
                           dialogReturnState = encodeState(61);
                           nextState = 32;
                        }
                     } else if (item.equals(ResourceLoader.getString(570360148)))
                        nextState = 69;
                     break;
                  case 70:
                     // Gear version: confirming the price dialog leads to 62. The info row opens
                     // the gear description, 71.
                     if (item.equals(ResourceLoader.getString(570360182))) {
                        if (GameMain.demoFlags[2]) {
                           pendingAction = 1;
                           dialogReturnState = 38;
                           pendingValue = DemoMode.demoUrl;
                           DemoMode.currentText = DemoMode.unavailableText;
                           nextState = 34;
                        } else {
                           textSlots[0] = ResourceLoader.getString(570360445);
                           dialogReturnState = encodeState(62);
                           nextState = 32;
                        }
                     } else if (item.equals(ResourceLoader.getString(570360148)))
                        nextState = 71;
                     break;
                  case 72:
                     // Skill version: confirming the upgrade dialog leads to 63. The info row
                     // opens the skill description, 73.
                     if (item.equals(ResourceLoader.getString(570360376))) {
                        if (GameMain.demoFlags[2]) {
                           pendingAction = 1;
                           dialogReturnState = 38;
                           pendingValue = DemoMode.demoUrl;
                           DemoMode.currentText = DemoMode.unavailableText;
                           nextState = 34;
                        } else {
                           textSlots[0] = ResourceLoader.getString(570360418);
                           dialogReturnState = encodeState(63);
                           nextState = 32;
                        }
                     } else if (item.equals(ResourceLoader.getString(570360148)))
                        nextState = encodeState(73);
                     break;
                  case 73:
                     nextState = 1;
                     break;
               }

               // Any screen picked by the menu switch above is pushed with its selection, so a
               // target of 1 can return to it. The prompt in 52 is never pushed.
               if (nextState != 0 && state != 52 && state != 115) {
                  pushState();
               }

               // These transitions come after the push, so they never add a stack entry. That is
               // why a dialog's answer does not leave the dialog on the stack.
               switch (state) {
                  case 4:
                     // The language is chosen by the name at the selected row; then resource
                     // initialisation continues in 5.
                     ResourceLoader.selectByName(ResourceLoader.resourceNames[sel]);
                     nextState = 5;
                     break;
                  case 20:
                     nextState = 18;
                     break;
                  case 32:
                     // The answer is told apart by the button's text. confirmed keeps it for
                     // states that read it afterwards. Example: from the sound prompt, confirm
                     // leads to 7 with confirmed true, and the other button leads to 8 with
                     // confirmed false.
                     nextState = item.equals(ResourceLoader.getString(570360401)) ? dialogReturnState : dialogFallbackState;
                     confirmed = item.equals(ResourceLoader.getString(570360401));
                     if (confirmed && dialogReturnState == 18) {
                        if (leftPauseMenu) {
                           leftPauseMenu = false;
                           HuntingGame.clearStage();
                        }
                        pendingRefresh = true;
                     }
                     break;
               }
            }

            // per-state updates
            switch (state) {
               case 2:
                  state = 3;
                  // A font is created at once so render can draw the "..." boot text on the next
                  // frame.
                  menuFont = new BitmapFont(144117447278985580L);
                  GameMain.layoutScreen(GameMain.canvas.getWidth(), GameMain.canvas.getHeight());
                  GameMain.frameCount = GameMain.screenWidth;
                  break;
               case 3:
                  ResourceLoader.init();
                  menuFont = new BitmapFont(144117447278985580L);
                  titleFont = new BitmapFont(144117644847481171L);
                  hudFont = new BitmapFont(144117657732383278L);
                  bodyFont = new BitmapFont(144117159516176849L);
                  labelFont = new BitmapFont(144117477343756677L);
                  captionFont = new BitmapFont(144116966242648406L);
                  GameMain.loadConfig(false);
                  GameMain.layoutScreen(GameMain.canvas.getWidth(), GameMain.canvas.getHeight());
                  GameMain.loadSettings();
                  GameHud.init();
                  SubsystemDispatcher.init();
                  // Without a selected language, the language menu, 4, comes first; otherwise
                  // initialisation continues in 5.
                  if (ResourceLoader.currentIndex == -1)
                     nextState = 4;
                  else
                     nextState = 5;
                  break;
               case 5:
                  initGame();
                  nextState = 6;
                  break;
               case 7:
               case 8:
                  Audio.soundEnabled = confirmed;
                  // Vibration is switched off whenever sound is on.
                  if (Audio.soundEnabled && Audio.vibrationEnabled)
                     Audio.vibrationEnabled = false;
                  nextState = 9;
                  break;
               case 9:
                  // Each frame adds at most 200 ms, so a long stall does not skip the bounce.
                  // Example with the set-up numbers above: at count 0, drawX is 240, just off the
                  // right edge; at 1500 it is 40. t runs from -250 to 249 every 500 ms, so drawY
                  // falls from 120 to 0 and back, giving three bounces.
                  count += Math.min(dt, 200);
                  if (confirm) {
                     nextState = 12;
                     break;
                  }
                  if (count > 1500) {
                     nextState = 10;
                  } else {
                     GameMain.needsRedraw = true;
                     int t = count % 500 - 250;
                     drawY = bounceHeight * (t * t) / 62500;
                     drawX = GameMain.screenWidth - bounceSpanX + bounceSpanX * (1500 - count) / 1500;
                     logoFrame = logoFrames[0];
                  }
                  break;
               case 10:
                  if (confirm) {
                     nextState = 12;
                  } else {
                     // count is reset to 0 on entry, and each 250 ms tick advances it by one
                     // frame. Once past the last frame, the full logo holds in 11.
                     if (Timers.tick(1, dt))
                        count++;
                     if (count < logoFrames.length)
                        logoFrame = logoFrames[count];
                     else
                        nextState = 11;
                  }
                  break;
               case 11:
                  if (confirm || Timers.tick(1, dt))
                     nextState = 12;
                  break;
               case 12:
                  // Loading ends when the background task's slot is empty. Example: 5 images
                  // built, loadIndex 10, loadTotal 31 gives 100*15/32 = 46 percent.
                  if (GameMain.taskThreads[0] == null) {
                     TextTicker.percent = 100;
                     nextState = 13;
                  } else {
                     TextTicker.percent = 100 * (loadedCount + ResourceLoader.loadIndex) / (loadTotal + 1);
                  }
                  break;
               case 13:
                  if (confirm || Timers.tick(1, dt)) {
                     logoImage = null;
                     nextState = 14;
                  } else {
                     // count grows in milliseconds, and render widens the wipe lines from it.
                     count += dt;
                  }
                  break;
               case 14:
               case 15:
                  // The first frame in 14 or 15 only starts the three-second timer 0. When it
                  // expires, or on a confirm, entering the same state again moves to the next
                  // splash image.
                  if (!Timers.isRunning(0)) {
                     Timers.start(0, 3000);
                  } else if (Timers.tick(0, dt) || confirm) {
                     Timers.stop(0);
                     nextState = state;
                  }
                  break;
               case 17:
                  nextState = 18;
                  break;
               case 28:
               case 41:
                  // These only work after HuntingGame.checkCheatSequence has set cheatTriggered.
                  // Each key flag applies its effect every frame the flag is set.
                  if (HuntingGame.cheatTriggered) {
                     if (SoftkeyHandler.isPrevKeyFlagSet(512 * 1024)) {
                        HuntingGame.unlockAllStages();
                        HuntingGame.unlockAllCountries();
                     }
                     if (SoftkeyHandler.isPrevKeyFlagSet(256 * 1024)) {
                        GameState.addCoins(500000);
                     }
                     if (SoftkeyHandler.isPrevKeyFlagSet(128 * 1024)) {
                        HuntingGame.unusedFlagE = true;
                     }
                     if (SoftkeyHandler.isPrevKeyFlagSet(64 * 1024)) {
                        HuntingGame.unusedFlagD = true;
                     }
                     // set the day clock to 17:59
                     if (SoftkeyHandler.isPrevKeyFlagSet(32 * 1024) && (HuntingGame.state == 109 || HuntingGame.state == 108) && HuntingGame.playing) {
                        System.out.println("\ncheat 5 running");
                        GameTimer.setHours(17);
                        GameTimer.setMinutes(59);
                        GameTimer.setMinutes(59);
                     }
                     // meet the current targets and set the day clock to 17:59
                     if (SoftkeyHandler.isPrevKeyFlagSet(16 * 1024) && (HuntingGame.state == 109 || HuntingGame.state == 108) && HuntingGame.playing) {
                        System.out.println("\ncheat 6 running");
                        // The round count and score are set to the current region and stage limits
                        // in the HuntingGame tables.
                        HuntingGame.round = HuntingGame.roundLimits[HuntingGame.getRegion()][HuntingGame.stage];
                        HuntingGame.score = HuntingGame.scoreTargets[HuntingGame.getRegion()][HuntingGame.stage];
                        GameTimer.setHours(17);
                        GameTimer.setMinutes(59);
                        GameTimer.setMinutes(59);
                     }
                  }
                  break;
               case 29:
                  Audio.stopAll();
                  nextState = 100;
                  break;
               case 30:
                  GameMain.saveSettings();
                  nextState = 20;
                  break;
               case 38:
                  // The URL kept when the dialog was set up becomes the exit URL before state 40.
                  GameMain.exitUrl = pendingValue;
                  nextState = 40;
                  break;
            }
         } // end else (state < 100)
      } // end if (!handled)

      if (nextState != 0)
         enterState(nextState);

      // The touch flag is cleared at the end of each full update, ready for the next frame's
      // input.
      TouchButtons.anyTouched = false;
   }

   /**
    * Draws the current state. Game states are drawn by HuntingGame. States 2, 3 and 5 show "..."
    * on black. The bounce and frame states draw logoFrame at drawX/drawY. State 12 draws the logo
    * under the ticker, 13 draws the wipe, and 14 or 15 draw the splash. Subsystem drawing is
    * layered on top.
    */
   public static void render() {
      if (state >= 100) {
         HuntingGame.render();
      } else if (state != 2 && state != 3 && state != 5) {
         if (state != 9 && state != 10 && state != 11) {
            if (state == 12) {
               GameMain.needsRedraw = true;
               logoImage.draw(originX, originY);
            } else if (state == 13) {
               GameMain.needsRedraw = true;
               GraphicsHelper.setColor(0);
               logoImage.draw(originX, originY);
               int rows = 10;
               // Example: with a logo 80 pixels high and count 500, 80*500*4/1000 is 160. Dividing
               // by 10 and then by 3 gives 5, plus 1, so each of the ten bands draws 6 lines.
               int h = (logoImage.getHeight() * count * 4 / 1000) / rows / 3 + 1;
               for (int i = 0; i < rows; i++) {
                  int w = logoImage.getWidth();
                  // Bands start every tenth of the logo's height from drawY, which update resets
                  // to the logo's origin.
                  int base = drawY + logoImage.getHeight() * i / rows;
                  for (int j = 0; j < h; j++) {
                     GraphicsHelper.drawLine(drawX, base + j, drawX + w, base + j);
                  }
               }
            } else if (state == 14 || state == 15) {
               int offset = 0;
               // The first splash image sits on white. Later ones sit on black under splashImage,
               // centred in the space below it.
               if (logoIndex == 1) {
                  ClipHelper.clear(0xFFFFFF);
                  logoFrame.drawFrame(GameMain.screenWidth >> 1, GameMain.screenHeight >> 1, 3, 0);
               } else {
                  ClipHelper.clear(0);
                  if (splashImage != null) {
                     splashImage.draw(0, 0);
                     offset = splashImage.getHeight();
                  }
                  logoFrame.drawFrame(GameMain.screenWidth >> 1, (offset + GameMain.screenHeight) >> 1, 3, 0);
                  if (GameMain.demoFlags[2]) {
                     // In demo mode the demo label is drawn with a new random colour every frame.
                     GraphicsHelper.setColor(RandomUtil.randomInRange(0, 0xFFFFFF));
                     menuFont.drawStringAligned(ResourceLoader.getString(570360187), GameMain.halfScreenWidth, GameMain.screenHeight - 20, 17);
                  }
               }
            }
         } else {
            GameMain.needsRedraw = true;
            if (logoFrame != null) {
               logoFrame.draw(drawX, drawY);
            }
         }
      } else {
         ClipHelper.resetClip();
         ClipHelper.clear(0);
         GraphicsHelper.setColor(0xFFFFFF);
         if (menuFont != null) {
            menuFont.drawStringAligned("...", GameMain.halfScreenWidth, GameMain.screenHeight / 2, 17);
            // During boot with a required orientation, the subsystems are not drawn.
            if (GameMain.orientation != null) {
               return;
            }
         }
      }
      SubsystemDispatcher.drawAll();
   }

   public static void pushState() {
      // Example: state 54 with row 3 selected stores 54 | 3<<16 = 196662. A pop gives back 54 from
      // the low 16 bits and 3 from the high bits.
      stateStack[stackDepth++] = state | SelectionMenu.getSelectedIndex() << 16;
   }

   // Toggles sound, or vibration when the flag is set, and applies the change
   private static void applyMusicToggle(boolean vibration) {
      boolean sound = Audio.soundEnabled;
      boolean vibrate = Audio.vibrationEnabled;
      // With vibration false, sound flips and vibration is unchanged. With it true, vibration
      // flips and sound is unchanged.
      Audio.soundEnabled = (!vibration && !sound) || (vibration && sound);
      Audio.vibrationEnabled = (vibration && !vibrate) || (!vibration && vibrate);
      // Turning vibration on gives an 800 ms vibration. Turning sound off stops audio, and turning
      // it on plays the logo sound.
      if (vibration && !vibrate) {
         Audio.vibrate(800);
      } else if (!vibration) {
         if (sound) {
            Audio.stopAll();
         } else {
            Audio.play(184549822, false);
         }
      }
   }

   /**
    * Called from boot state 5. It loads resources, the logo and sounds, and builds the menus and
    * dialog buttons from strings. Then it sets up the other subsystems and the game state, with
    * HuntingGame last.
    */
   public static void initGame() {
      if (GameMain.demoFlags[2])
         DemoMode.loadSettings();

      SpriteDataLoader.init();
      ResourceLoader.loadAll(ResourceLoader.loadKeyset(622068014));
      logoImage = new Sprite(ResourceLoader.loadResource(33555012));
      ResourceLoader.selectResource(33555012);
      Audio.load(184549822);
      Audio.load(184549817);
      Audio.load(0);
      // The soft-key labels are stored as char arrays from the chosen language's strings.
      SoftkeyHandler.okLabel = ResourceLoader.getString(570360441).toCharArray();
      SoftkeyHandler.gpsLabel = ResourceLoader.getString(570360241).toCharArray();
      SoftkeyHandler.huntLabel = ResourceLoader.getString(570360470).toCharArray();

      buildMenus();

      // Row 1 holds the confirm text that update case 32 compares against; row 0 is the other
      // button.
      dialogButtons = new String[] { ResourceLoader.getString(570360238), ResourceLoader.getString(570360401) };

      MessageDialog.init();
      HintManager.init();
      TouchButtons.init();
      GameState.init();
      HuntingGame.init();

      loadingText = "Loading";
   }

   public static String lowerCase(String s) {
      return s.toLowerCase();
   }

   /**
    * Builds the main, pause and help lists from resource strings. Main-menu texts are lowercased
    * and stored in the command fields, because updateState matches the selected row's text against
    * them.
    */
   public static void buildMenus() {
      Vector v = new Vector(20);

      // main menu items
      if (GameMain.demoFlags[2]) {
         // In demo mode, textSlots[3] must already hold the upgrade text, and the demo load string
         // replaces the normal one.
         upgradeCommand = lowerCase(textSlots[3]);
         v.addElement(upgradeCommand);
         loadCommand = lowerCase(ResourceLoader.getString(570360469));
         v.addElement(loadCommand);
      } else {
         loadCommand = lowerCase(ResourceLoader.getString(570360298));
         v.addElement(loadCommand);
      }
      playCommand = lowerCase(ResourceLoader.getString(570360170));
      v.addElement(playCommand);
      exitCommand = lowerCase(ResourceLoader.getString(570360275));
      v.addElement(exitCommand);
      scoresCommand = lowerCase(ResourceLoader.getString(570360195));
      v.addElement(scoresCommand);
      // The item shows with upsell on; state 36 then picks the WAP confirm or the text page 37.
      if (GameMain.demoFlags[0]) {
         extraCommand = lowerCase(ResourceLoader.getString(570360310));
         v.addElement(extraCommand);
      }
      settingsCommand = lowerCase(ResourceLoader.getString(570360151));
      v.addElement(settingsCommand);
      helpCommand = lowerCase(ResourceLoader.getString(570360454));
      v.addElement(helpCommand);
      aboutCommand = lowerCase(ResourceLoader.getString(570360189));
      v.addElement(aboutCommand);
      mainMenuItems = StringUtils.toStringArray(v);

      // pause menu list
      v.removeAllElements();
      // The full pause list has one extra entry, which update case 31 sends to 107. The short list
      // below omits it.
      v.addElement(ResourceLoader.getString(570360280));
      v.addElement(ResourceLoader.getString(570360151));
      v.addElement(ResourceLoader.getString(570360230));
      v.addElement(ResourceLoader.getString(570360454));
      v.addElement(ResourceLoader.getString(570360370));
      pauseMenuFull = StringUtils.toStringArray(v);

      // pause menu (short version without some options)
      v.removeAllElements();
      v.addElement(ResourceLoader.getString(570360280));
      v.addElement(ResourceLoader.getString(570360151));
      v.addElement(ResourceLoader.getString(570360454));
      v.addElement(ResourceLoader.getString(570360370));
      pauseMenuItems = StringUtils.toStringArray(v);

      // help submenu
      v.removeAllElements();
      v.addElement(ResourceLoader.getString(570360405));
      v.addElement(ResourceLoader.getString(570360440));
      v.addElement(ResourceLoader.getString(570360245));
      v.addElement(ResourceLoader.getString(570360349));
      v.addElement(ResourceLoader.getString(570360274));
      helpMenuItems = StringUtils.toStringArray(v);
   }

   // preloads resources and the splash sequence images, counting progress for the loading screen
   public static void loadStartupResources() {
      // The 20 ms sleep comes before any loading. The whole preload keyset is loaded before the
      // splash sprites.
      RandomUtil.sleep(20L);
      int[] preloadKeyset = ResourceLoader.loadKeyset(622068015);
      int[] spriteKeyset = ResourceLoader.loadKeyset(622068013);
      // The progress total is fixed at 31, while loadedCount grows with the sprite keyset's actual
      // length.
      loadTotal = 31;
      loadedCount = 0;
      ResourceLoader.loadAll(preloadKeyset);
      ResourceLoader.loadingFlag = true;
      logoFrames = new Sprite[spriteKeyset.length];
      for (int i = 0; i < spriteKeyset.length; i++) {
         logoFrames[i] = new Sprite(ResourceLoader.loadResource(spriteKeyset[i]));
         loadedCount++;
      }
      ResourceLoader.loadingFlag = false;
      // The platform name is read only after the sprite loads finish.
      GameMain.platformName = ResourceLoader.getString(570360389);
   }

   // weapon page: buy entry while not owned, then the info entry
   private static void showWeaponPage(int t) {
      Vector v = new Vector();
      if (!GameState.isItemOwned(t)) {
         int cost = BonusWheel.getCost(t);
         String label = ResourceLoader.getString(570360182);
         // Coins equal to the cost count as affordable. A short balance gives the bulleted label,
         // which update case 68 never matches.
         if (cost <= GameState.getCoins()) {
            v.addElement(label);
         } else {
            v.addElement(bulletLabel(570360182, false));
         }
      }
      v.addElement(ResourceLoader.getString(570360148));
      SelectionMenu.showMenuWithMode(
         StringUtils.toStringArray(v),
         BonusWheel.getName(t),
         menuFont, 4);
   }

   // gear page: buy entry while not owned, then the info entry
   private static void showGearPage(int t) {
      Vector v = new Vector();
      if (!GameState.isAbilityOwned(t)) {
         // The gear price is GameState.getTierValue, the same value state 62 deducts.
         int cost = GameState.getTierValue(t);
         String label = ResourceLoader.getString(570360182);
         if (cost <= GameState.getCoins()) {
            v.addElement(label);
         } else {
            v.addElement(bulletLabel(570360182, false));
         }
      }
      v.addElement(ResourceLoader.getString(570360148));
      SelectionMenu.showMenuWithMode(
         StringUtils.toStringArray(v),
         ResourceLoader.getString(gearEntries[t][1]),
         menuFont, 5);
   }

   // skill page: upgrade entry below level 5, then the info entry
   private static void showSkillPage(int t) {
      Vector v = new Vector();
      // At level 5 the upgrade row is left out, and only the info row remains.
      if (GameState.getLevel(t) < 5) {
         int cost = GameState.getUpgradeCost(t);
         String label = ResourceLoader.getString(570360376);
         if (cost <= GameState.getCoins()) {
            v.addElement(label);
         } else {
            v.addElement(bulletLabel(570360376, false));
         }
      }
      v.addElement(ResourceLoader.getString(570360148));
      SelectionMenu.showMenuWithMode(
         StringUtils.toStringArray(v),
         GameState.getName(t),
         menuFont, 6);
   }

   /** Weapon inventory list. */
   private static void showWeaponInventory() {
      Vector v = new Vector();
      // Row order matches weaponEntries and the text mapping in update case 55.
      v.addElement(ResourceLoader.getString(570360436));
      v.addElement(ResourceLoader.getString(570360191));
      v.addElement(ResourceLoader.getString(570360173));
      v.addElement(ResourceLoader.getString(570360130));
      v.addElement(ResourceLoader.getString(570360242));
      v.addElement(ResourceLoader.getString(570360142));
      SelectionMenu.showMenuWithMode(
         StringUtils.toStringArray(v),
         ResourceLoader.getString(570360307),
         menuFont, 1);
   }

   // gear inventory list
   private static void showGearInventory() {
      Vector v = new Vector();
      // Row order matches gearEntries and the text mapping in update case 56.
      v.addElement(ResourceLoader.getString(570360399));
      v.addElement(ResourceLoader.getString(570360463));
      v.addElement(ResourceLoader.getString(570360324));
      v.addElement(ResourceLoader.getString(570360210));
      v.addElement(ResourceLoader.getString(570360344));
      v.addElement(ResourceLoader.getString(570360276));
      v.addElement(ResourceLoader.getString(570360325));
      v.addElement(ResourceLoader.getString(570360392));
      SelectionMenu.showMenuWithMode(
         StringUtils.toStringArray(v),
         ResourceLoader.getString(570360375),
         menuFont, 2);
   }

   // hunting day summary
   private static void showHuntingDayInfo() {
      // The message lists stage, title, round limit and score target, then every non-null animal
      // name on its own line.
      String msg = "\n" + ResourceLoader.getString(570360471) + ": " + HuntingGame.getStageName() + "\n" + ResourceLoader.getString(570360214) + ": " + HuntingGame.getStageTitle() + "\n" + ResourceLoader.getString(570360397) + ": " + HuntingGame.getRoundLimit() + "\n"
         + ResourceLoader.getString(570360384) + HuntingGame.getScoreTarget() + "\n\n"
         + ResourceLoader.getString(570360198) + ": \n";
      String[] animals = HuntingGame.getTypeNames();
      for (int i = 0; i < animals.length; i++) {
         if (animals[i] != null)
            msg += animals[i] + "\n";
      }
      TextBox.show(msg, ResourceLoader.getString(570360303) + " " + HuntingGame.getRound(), ResourceLoader.getString(570360163), menuFont);
   }

   /**
    * Builds the picker with two identical groups of owned weapons, skipping duplicates. Update
    * case 49 reads slot 0 and slot 1 as primary and secondary and restores earlier picks through
    * weaponSelection.
    */
   private static void showWeaponChoice() {
      Sprite[] images = new Sprite[GameState.countOwnedItems()];
      String[] names = new String[images.length];
      int[] indices = GameState.getOwnedItemIndices();
      for (int i = 0; i < indices.length; i++) {
         images[i] = FontCache.getFont(weaponEntries[indices[i]][0]);
         names[i] = ResourceLoader.getString(weaponEntries[indices[i]][1]);
      }
      ChoiceMenu.flush();
      ChoiceMenu.setSkipDuplicates(true);
      ChoiceMenu.addGroup(images, indices, names);
      ChoiceMenu.addGroup(images, indices, names);
      ChoiceMenu.setSelection(weaponSelection);
      ChoiceMenu.start(ResourceLoader.getString(570360403));
   }

   private static void showHunterStats() {
      int hit = 0;
      int miss = 0;
      // Both percentages use integer division and are computed only when stats[5] is above zero.
      // Example: stats[5] 40 and stats[2] 30 give 75.
      if (HuntingGame.stats[5] > 0)
         hit = (HuntingGame.stats[2] * 100) / HuntingGame.stats[5];
      if (HuntingGame.stats[5] > 0)
         miss = (HuntingGame.stats[1] * 100) / HuntingGame.stats[5];
      TextBox.show(
         "\n"
            + ResourceLoader.getString(570360331) + HuntingGame.stats[0] + "\n"
            + ResourceLoader.getString(570360479) + HuntingGame.stats[6] + "\n"
            + ResourceLoader.getString(570360448) + HuntingGame.stats[7] + "\n"
            + ResourceLoader.getString(570360299) + HuntingGame.stats[8] + "\n"
            + ResourceLoader.getString(570360412) + HuntingGame.stats[9] + "\n"
            + ResourceLoader.getString(570360359) + HuntingGame.stats[5] + "\n"
            + ResourceLoader.getString(570360235) + HuntingGame.stats[1] + "\n"
            + ResourceLoader.getString(570360398) + HuntingGame.stats[2] + "\n"
            + ResourceLoader.getString(570360293) + miss + "% \n"
            + ResourceLoader.getString(570360327) + hit + "% \n",
         ResourceLoader.getString(570360269),
         menuFont);
   }

   private static void showTrophyWallMenu() {
      // Row order differs from the index mapping in update case 65, which is done by text.
      Vector v = new Vector();
      v.addElement(ResourceLoader.getString(570360335));
      v.addElement(ResourceLoader.getString(570360255));
      v.addElement(ResourceLoader.getString(570360190));
      v.addElement(ResourceLoader.getString(570360136));
      SelectionMenu.showMenu(StringUtils.toStringArray(v), ResourceLoader.getString(570360168), menuFont);
   }

   private static void showGalleryMenu() {
      Vector v = new Vector();
      // The first row starts gallery play and the second shows the gallery scores.
      v.addElement(ResourceLoader.getString(570360408));
      v.addElement(ResourceLoader.getString(570360450));
      SelectionMenu.showMenu(StringUtils.toStringArray(v), ResourceLoader.getString(570360275), menuFont);
   }

   // achievements list; each entry opens its description
   private static void showAchievementsMenu() {
      Vector v = new Vector();
      // Rows follow infoTitleIds, so a row position is the index update case 58 uses.
      for (int i = 0; i < infoTitleIds.length; i++) {
         v.addElement(ResourceLoader.getString(infoTitleIds[i]));
      }
      SelectionMenu.showMenuWithMode(
         StringUtils.toStringArray(v),
         ResourceLoader.getString(570360316),
         menuFont, 7);
   }

   // two-slot gear picker
   private static void showEquipmentChoice() {
      // Gear version of showWeaponChoice, built from owned abilities and gearEntries, with picks
      // restored through gearSelection.
      Sprite[] images = new Sprite[GameState.countOwnedAbilities()];
      String[] names = new String[images.length];
      int[] indices = GameState.getOwnedAbilityIndices();
      for (int i = 0; i < indices.length; i++) {
         images[i] = FontCache.getFont(gearEntries[indices[i]][0]);
         names[i] = ResourceLoader.getString(gearEntries[indices[i]][1]);
      }
      ChoiceMenu.flush();
      ChoiceMenu.setSkipDuplicates(true);
      ChoiceMenu.addGroup(images, indices, names);
      ChoiceMenu.addGroup(images, indices, names);
      ChoiceMenu.setSelection(gearSelection);
      ChoiceMenu.start(ResourceLoader.getString(570360159));
   }

   private static void showSafariMenu() {
      Vector v = new Vector();
      v.addElement(ResourceLoader.getString(570360345));
      // The continue row appears only with saved progress.
      if (HuntingGame.hasSavedProgress())
         v.addElement(ResourceLoader.getString(570360279));
      SelectionMenu.showMenu(StringUtils.toStringArray(v), ResourceLoader.getString(570360298), menuFont);
   }

   private static void showProfileMenu() {
      // The texts match the dispatch in update case 54, which chooses a screen for each one.
      Vector v = new Vector();
      v.addElement(ResourceLoader.getString(570360307));
      v.addElement(ResourceLoader.getString(570360375));
      v.addElement(ResourceLoader.getString(570360169));
      v.addElement(ResourceLoader.getString(570360316));
      v.addElement(ResourceLoader.getString(570360168));
      v.addElement(ResourceLoader.getString(570360269));
      SelectionMenu.showMenu(StringUtils.toStringArray(v), ResourceLoader.getString(570360195), menuFont);
   }

   // region choice; locked regions are marked
   private static void showDifficultyMenu() {
      Vector v = new Vector();
      // The first two regions are always plain text; the last two are bulleted while locked, so
      // update case 47 ignores them.
      v.addElement(ResourceLoader.getString(570360381));
      v.addElement(ResourceLoader.getString(570360379));
      v.addElement(labelFor(570360422, HuntingGame.isCountryUnlocked(2)));
      v.addElement(labelFor(570360171, HuntingGame.isCountryUnlocked(3)));
      SelectionMenu.showMenu(StringUtils.toStringArray(v), ResourceLoader.getString(570360471), menuFont);
   }

   // stage choice for a quick game; locked stages are marked
   private static void showQuickGameMenu() {
      Vector v = new Vector();
      // Rows are listed in stage order 2, 0, 1, 4, 3. Update case 46 matches them by text, so the
      // order does not affect which stage starts.
      v.addElement(labelFor(570360322, HuntingGame.isStageUnlocked(2)));
      v.addElement(labelFor(570360430, HuntingGame.isStageUnlocked(0)));
      v.addElement(labelFor(570360143, HuntingGame.isStageUnlocked(1)));
      v.addElement(labelFor(570360215, HuntingGame.isStageUnlocked(4)));
      v.addElement(labelFor(570360225, HuntingGame.isStageUnlocked(3)));
      SelectionMenu.showMenu(StringUtils.toStringArray(v), ResourceLoader.getString(570360214), menuFont);
   }

   /** Whether the settings menu offers the reset-data entry. */
   public static boolean showResetData = true;

   /**
    * The music row is the music string, a space and the on or off text for Audio.soundEnabled.
    * Update case 23 matches it by that prefix. The reset row appears only when showResetData is
    * set.
    */
   public static void buildSettingsMenu() {
      Vector v = new Vector(4);
      String musicLabel = new StringBuffer()
         .append(ResourceLoader.getString(570360201))
         .append(" ")
         .append(Audio.soundEnabled ? ResourceLoader.getString(570360227) : ResourceLoader.getString(570360433))
         .toString();
      v.addElement(musicLabel);
      if (showResetData) {
         v.addElement(ResourceLoader.getString(570360364));
      }
      settingsMenuItems = StringUtils.toStringArray(v);
   }

   public static String getInfoTitle(int id) {
      return ResourceLoader.getString(infoTitleIds[id]);
   }

   public static void advanceAnimation(int dt) {
      // Frames step every 200 ms, and any extra time is dropped. Example: two 150 ms frames reach
      // 300, the frame advances and the counter returns to 0.
      animAccum += dt;
      if (animAccum >= 200) {
         animAccum = 0;
         animFrame = (animFrame + 1) % 4;
      }
   }

   public static String getCoinsLabel() {
      // The prefix string is followed directly by the current coin count.
      return new StringBuffer()
         .append(ResourceLoader.getString(570360354))
         .append(GameState.getCoins())
         .toString();
   }

   // If unlocked, just show the string. If locked, prefix with a bullet.
   public static String labelFor(int stringId, boolean isUnlocked) {
      String name = ResourceLoader.getString(stringId);
      if (isUnlocked) {
         return name;
      }
      return "\u2022 " + name;
   }

   public static String bulletLabel(int stringId, boolean canAfford) {
      String name = ResourceLoader.getString(stringId);
      if (canAfford) {
         return name;
      }
      // Unaffordable buy rows carry a bullet on both sides, so they differ from the plain label
      // that the page updates match.
      return new StringBuffer().append("\u2022 ").append(name).append(" \u2022").toString();
   }

   public static int getSelectedItem() {
      return selectedItem;
   }

   // State that starts play: ST_PLAY_INIT in demo mode, otherwise state 114.
   public static int getFirstGameState() {
      if (GameMain.demoFlags[2]) {
         return 29;
      }
      return 114;
   }

   // drops every cached resource entry that is not a string
   public static void purgeNonStringResources() {
      // Entries holding String values, and any null entries, are kept.
      Enumeration keys = ResourceLoader.cache.keys();
      while (keys.hasMoreElements()) {
         Integer key = (Integer) keys.nextElement();
         Object value = ResourceLoader.cache.get(key);
         if (value != null && !(value instanceof String)) {
            ResourceLoader.cache.remove(key);
         }
      }
   }
}
