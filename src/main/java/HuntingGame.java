/*
 * Runs the hunting part of the game as a static state machine over state numbers 100 to 119.
 * changeState does the entry work for a state. updateState reads input each tick and returns the
 * next state number, or 0 to stay, and render draws whatever the current state shows. Tuning
 * tables indexed by region, stage and target type feed the scene classes through small getters. In
 * modes 0 and 2 each finished scene's counts are added to day totals and the stats array. In mode
 * 2, round and stageIndex then move through stageOrder and are saved to record 8. Unlocks,
 * trophies, stats and high scores sit in SaveStore records 11, 12, 7, 14 and 13, which init reads
 * back.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

public class HuntingGame implements Component,  Panel
{

  /**
   * changeState sets this to the state being left. enterStage and the entry code for states 107
   * and 110 branch on it, so it must be set before the new state's entry work runs.
   */
  public static int previousState         = -1;
  /**
   * Set when state 114 starts play and cleared when state 116 closes a finished campaign.
   */
  public static boolean playing           = false;
  public static int messageValue;
  public static int selmenuIndex;
  /**
   * False until enterStage first runs for a stage. enterStage uses it to choose between a full
   * level setup with a timer reset and a plain restart of the level. State 107 also needs it true
   * before it will end the day. resetRound and clearStage clear it again.
   */
  public static boolean sceneReady        = false;
  /**
   * Set by checkCheatSequence once every entry of keyMasks has matched in turn. The state 101
   * branch of updateState clears it.
   */
  public static boolean cheatTriggered    = false;
  public static boolean unusedFlagD       = false;
  public static boolean unusedFlagE       = false;
  private static String playLabel         = "Play";
  public static final int[] locationBackgrounds = { 50331904, 50331905, 50331906, 50331907, 50331908 };
  /**
   * Indexed by stage (0..4) in getStageTitle.
   */
  public static final int[] stageTitleIds =
  { 570360430, 570360143, 570360322, 570360225, 570360215 };
  /**
   * One flag per entry of hintIds. showHint keeps at most one of them set at a time.
   */
  private static boolean[] shownHints     = new boolean[21];
  private static final int[] hintIds      =
  {
      570360374, 
      570360477, 
      570360240, 
      570360188, 
      570360262, 
      570360372, 
      570360356, 
      570360302, 
      570360391, 
      570360393, 
      570360162, 
      570360156, 
      570360180, 
      570360465, 
      570360165, 
      570360424, 
      570360124, 
      570360117, 
      570360266, 
      570360321, 
      570360462
    };

    /**
     * Stage index 0..4. It is the first index of timeLimits, stageSpawnCounts and stageTitleIds,
     * and the second index of scoreTargets and roundLimits. In mode 2 it is always taken from
     * stageOrder[stageIndex].
     */
    public static int stage;
    /**
     * Region index 0..3. It is the first index of sizeRanges, spawnRanges, scoreTargets and
     * roundLimits, and it indexes bulletCounts and stageNameIds. saveProgress stores it as byte 2
     * of record 8.
     */
    private static int region;
    /**
     * Day totals from here through hits. Each finished scene adds its counts when state 107 or 112
     * is entered, and resetScore sets them all back to zero.
     */
    public static int totalMisses           = 0;
    public static int totalHits             = 0;
    public static int totalChestShots       = 0;
    public static int totalHeadshots        = 0;
    /**
     * Day score. State 113 compares it with scoreTargets[region][stage] to decide between the next
     * round and the retry menu.
     */
    public static int score                 = 0;
    /**
     * Sum of GameScene.getPlayedCount over the day. In modes 0 and 2, once the scene is ready,
     * reaching 5 makes state 107 end the day instead of starting another stage.
     */
    public static int hits                  = 0;
    /**
     * Modes 0 and 2 use LevelScene, the day timer and the compass. Mode 2 also walks the campaign
     * in stageOrder. Any other value makes startGame build its own five-target scene.
     */
    public static int mode;
    private static boolean unusedFlagT      = false; 
    private static boolean unusedFlagU      = false; 
    /**
     * 1-based round within the current campaign stage. State 113 raises it after a day that meets
     * the target. Once it passes roundLimits it returns to 1 and the campaign moves to the next
     * stage.
     */
    public static int round                 = 0;
    private static String stageText         = null;
    /**
     * One flag per region. loadCountryUnlocks replaces these defaults from record 12, or opens
     * only region 1 when that record is missing.
     */
    private static boolean[] countryUnlocked=
    {
      false, true, false, false
    };
    /**
     * One flag per stage, persisted as one byte each in record 11. By default only stage 2 is
     * open, which is stageOrder[0], the first campaign stage.
     */
    private static boolean[] stageUnlocked =
    { false, false, true, false, false };
    /**
     * Number of unlocked stages. States 113 and 117 also compare it against DemoMode.gameLimit.
     */
    public static int unlockedCount         = 0;
    /**
     * Four lists, one per target type (FrameInfo.left). addTrophy keeps each list sorted by right
     * in descending order and capped at three entries. The lists are persisted in record 7.
     */
    private static Vector[] trophies        = new Vector[4];
    /**
     * Set when state 115 loads a save and when a mode 2 start runs in state 114. startNewRound
     * clears it.
     */
    static boolean resumePending            = false;
    /**
     * Ten high scores in descending order. Record 13 stores them as two bytes each, high byte
     * first.
     */
    private static Vector scores;
    private static int unusedCounter        = 0;
    public static String[] stateNames =
    {
      "ST_BEGIN", "ST_PLAY", "ST_LOAD_GPS", "ST_COMPLETE", "ST_RESULTS", "ST_GALLERY",
      "ST_LOADING", "ST_LOAD_GPS_MAP", "ST_GPS_MAP", "ST_HUNTING_SCENE", "ST_LOAD_HUNTING_SCENE",
      "ST_SHOOTING_GALLERY_SUMMARY", "ST_END_HUNTING_DAY", "ST_HUNTING_DAY_SUMMARY", "ST_START", "ST_CONTINUE",
      "ST_GAME_OVER", "ST_CHOOSE_COUNTRY", "ST_TROPHY_WALL", "ST_RETRY_DAY_CONFIRMATION"
    };
    public static boolean resultsShown;
    /**
     * Set when state 108 or 109 is entered after GameMain.focusLost. The next updateState call
     * then stops audio and returns the encoded state 31.
     */
    public static boolean pauseRequested;
    /**
     * After its switch, changeState shows this text whenever it is non-null. Entering state 103
     * sets it, and confirming in state 103 clears it.
     */
    private static String pendingMessage;
    private static String[] messages = new String[1];
    public static final int halfWidth = GameMain.screenWidth >> 1;
    public static final int halfHeight = GameMain.screenHeight >> 1;
    public static int[][] shotLimits =
    {
        {
        Integer.parseInt("6"), Integer.parseInt("7"), Integer.parseInt("5"), Integer.parseInt("9")
        },
        {
        Integer.parseInt("8"), Integer.parseInt("9"), Integer.parseInt("7"), Integer.parseInt("10")
        },
        {
        Integer.parseInt("10"), Integer.parseInt("10"), Integer.parseInt("9"), Integer.parseInt("12")
        },
        {
        Integer.parseInt("12"), Integer.parseInt("11"), Integer.parseInt("10"), Integer.parseInt("14")
        }
    };
    /**
     * Per-stage limits returned by getTimeLimit in every mode except 0, which uses 75.
     */
    public static final int[] timeLimits =
    {
        Integer.parseInt("95"), Integer.parseInt("105"), Integer.parseInt("92"), Integer.parseInt("100"), Integer.parseInt("100")
    };
    public static boolean needsRedraw    = false;
    public static int stageIndex         = 0;      
    public static int state;
    /**
     * Indexed [region][type][min, max] and read by getSpawnMin and getSpawnMax. For example,
     * region 2 with type 3 gives 5500 and 7000.
     */
    private static final int[][][] spawnRanges =
    {
        {
            {
            Integer.parseInt("300"), Integer.parseInt("370")
            },
            {
            Integer.parseInt("800"), Integer.parseInt("1200")
            },
            {
            Integer.parseInt("400"), Integer.parseInt("450")
            },
            {
            Integer.parseInt("3500"), Integer.parseInt("4800")
            }
        },
        {
            {
            Integer.parseInt("350"), Integer.parseInt("420")
            },
            {
            Integer.parseInt("1000"), Integer.parseInt("1400")
            },
            {
            Integer.parseInt("440"), Integer.parseInt("500")
            },
            {
            Integer.parseInt("4500"), Integer.parseInt("5800")
            }
        },
        {
            {
            Integer.parseInt("400"), Integer.parseInt("480")
            },
            {
            Integer.parseInt("1200"), Integer.parseInt("1600")
            },
            {
            Integer.parseInt("480"), Integer.parseInt("550")
            },
            {
            Integer.parseInt("5500"), Integer.parseInt("7000")
            }
        },
        {
            {
            Integer.parseInt("460"), Integer.parseInt("550")
            },
            {
            Integer.parseInt("1500"), Integer.parseInt("2000")
            },
            {
            Integer.parseInt("520"), Integer.parseInt("600")
            },
            {
            Integer.parseInt("6500"), Integer.parseInt("10000")
            }
        }
    };

    /**
     * Indexed [region][type][min, max] and read by getSizeMin and getSizeMax. For example, region
     * 0 with type 2 gives 30 and 38.
     */
    private static final int[][][] sizeRanges =
    {
        {
            {
            Integer.parseInt("18"), Integer.parseInt("22")
            },
            {
            Integer.parseInt("22"), Integer.parseInt("25")
            },
            {
            Integer.parseInt("30"), Integer.parseInt("38")
            },
            {
            Integer.parseInt("25"), Integer.parseInt("32")
            }
        },
        {
            {
            Integer.parseInt("20"), Integer.parseInt("24")
            },
            {
            Integer.parseInt("22"), Integer.parseInt("28")
            },
            {
            Integer.parseInt("36"), Integer.parseInt("44")
            },
            {
            Integer.parseInt("30"), Integer.parseInt("38")
            }
        },
        {
            {
            Integer.parseInt("25"), Integer.parseInt("29")
            },
            {
            Integer.parseInt("28"), Integer.parseInt("34")
            },
            {
            Integer.parseInt("50"), Integer.parseInt("66")
            },
            {
            Integer.parseInt("42"), Integer.parseInt("60")
            }
        },
        {
            {
            Integer.parseInt("22"), Integer.parseInt("27")
            },
            {
            Integer.parseInt("25"), Integer.parseInt("30")
            },
            {
            Integer.parseInt("42"), Integer.parseInt("52")
            },
            {
            Integer.parseInt("35"), Integer.parseInt("45")
            }
        }
    };

    /**
     * Indexed only by target type, not by region. For example, type 3 gives 70..150 in every
     * region.
     */
    private static final int[][] speedRanges =
    {
        {
        Integer.parseInt("65"), Integer.parseInt("140")
        },
        {
        Integer.parseInt("60"), Integer.parseInt("120")
        },
        {
        Integer.parseInt("40"), Integer.parseInt("70")
        },
        {
        Integer.parseInt("70"), Integer.parseInt("150")
        }
    };

    /**
     * Indexed by region, so region 0 returns 1 and region 3 returns 4.
     */
    private static final int[] bulletCounts =
    {
        Integer.parseInt("1"), Integer.parseInt("2"), Integer.parseInt("3"), Integer.parseInt("4")
    };
    /**
     * Indexed [region][stage] and read by state 113 to judge a day. For example, region 1 on stage
     * 4 needs at least 750 points to advance the round.
     */
    public static final int[][] scoreTargets =
    {
        {
        Integer.parseInt("250"), Integer.parseInt("300"), Integer.parseInt("250"), Integer.parseInt("280"), Integer.parseInt("280")
        },
        {
        Integer.parseInt("600"), Integer.parseInt("650"), Integer.parseInt("650"), Integer.parseInt("650"), Integer.parseInt("750")
        },
        {
        Integer.parseInt("1000"),
            Integer.parseInt("1000"),
            Integer.parseInt("950"),
            Integer.parseInt("1000"),
            Integer.parseInt("1050")
        },
        {
        Integer.parseInt("1350"), Integer.parseInt("1400"), Integer.parseInt("1250"), Integer.parseInt("1400"), Integer.parseInt("1400")
        }
    };
    /**
     * Every entry is 2, so each campaign stage takes two successful days. round goes 1, 2, 3, and
     * since 3 > 2 the campaign moves on.
     */
    public static final int[][] roundLimits =
    {
        {
        Integer.parseInt("2"), Integer.parseInt("2"), Integer.parseInt("2"), Integer.parseInt("2"), Integer.parseInt("2")
        },
        {
        Integer.parseInt("2"), Integer.parseInt("2"), Integer.parseInt("2"), Integer.parseInt("2"), Integer.parseInt("2")
        },
        {
        Integer.parseInt("2"), Integer.parseInt("2"), Integer.parseInt("2"), Integer.parseInt("2"), Integer.parseInt("2")
        },
        {
        Integer.parseInt("2"), Integer.parseInt("2"), Integer.parseInt("2"), Integer.parseInt("2"), Integer.parseInt("2")
        }
    };
    /**
     * Shots gathered across a day from each scene's takeScoreItems. Entering state 107 creates the
     * vector if it is null, resetRound empties it, and state 118 shows its contents.
     */
    public static Vector collectedShots;
    /**
     * Campaign sequence of stage indexes, walked by stageIndex. final fixes only the reference:
     * state 117 rewrites entries 2 and 3 with the chosen branch, and saveProgress and loadProgress
     * carry them in record 8.
     */
    private static final int[] stageOrder =
    { 2, 0, 4, 3, 1 };
    /**
     * One name id per region, read by getStageName and by the completion text in state 116.
     */
    private static final int[] stageNameIds =
    { 570360381, 570360379, 570360422, 570360171 };

    /**
     * Indexed [stage][type]. enterStage passes the row to LevelScene.setSpawnCounts. getTypeNames
     * names only the types whose count is above zero, so stage 0 leaves type 3 null.
     */
    private static final int[][] stageSpawnCounts =
    {
      {
        Integer.parseInt("3"), Integer.parseInt("4"), Integer.parseInt("5"), Integer.parseInt("0")
      },
      {
        Integer.parseInt("4"), Integer.parseInt("5"), Integer.parseInt("3"), Integer.parseInt("0")
      },
      {
        Integer.parseInt("1"), Integer.parseInt("3"), Integer.parseInt("5"), Integer.parseInt("2")
      },
      {
        Integer.parseInt("3"), Integer.parseInt("2"), Integer.parseInt("4"), Integer.parseInt("4")
      },
      {
        Integer.parseInt("4"), Integer.parseInt("7"), Integer.parseInt("4"), Integer.parseInt("2")
      }
    };
    /**
     * Lifetime counters stored as 16-bit pairs in record 14. This class writes index 0 (score), 1
     * (misses), 2 (played count), 5 (misses plus hits) and 6..9 (one per target type).
     */
    public static int[] stats = new int[10];
    /**
     * Counts collected shots whose top value passes one of LevelScene's three ranking checks.
     * Achievement 3 is marked each time a shot is counted while it equals 3.
     */
    public static int trophyCount   = 0;
    /**
     * Result of menuFont.wrapText: row 0 holds the characters, row 1 the line starts and row 2 the
     * line lengths, as drawCaption reads them.
     */
    private static char[][] textLines=(char[][]) null;
    public static int textMaxWidth  = 0;
    /**
     * When set, state 107 ends the day in modes 0 and 2 whatever hits holds, and clears the flag
     * on the way.
     */
    static boolean restartPending   = false;

    /**
     * 80% of the screen width, so a 240-pixel screen gives 192. drawCaption divides it into equal
     * steps.
     */
    public static int captionWidth =GameMain.screenWidth*80/100;
    private static Sprite sprite;
    private static ProgressBar bar;
    public static int textX         = 0;
    public static int textY         = 0;
    public static int boxWidth      = 0;
    public static int boxHeight     = 0;
    /**
     * Text shown when state 112 is entered. Each path that moves to state 112 sets it first.
     */
    public static String pendingText;
    /**
     * Index of the hint currently flagged in shownHints, or -1 before the first hint.
     */
    private static int lastHintIndex=-1;
    // key sequence that triggers the cheat
    private static final int[] keyMasks=
    {
      262144, 32768, 16384, 65536, 16384, 16384, 16384, 8192, 262144
    };

    /**
     * Position in keyMasks of the next key checkCheatSequence expects.
     */
    private static int cheatIndex   = 0;

    /**
     * Tests only that record 8 exists, not what it holds.
     */
    public static boolean hasSavedProgress()
    {
        return SaveStore.loadRecord(8, 1) != null;
    }

    public static void setMode(int newMode)
    {
        mode = newMode;
    }

  public static int getRegion()
  {
      return region;
  }

  /**
   * Returns an array with one slot per target type. A slot stays null when the current stage
   * spawns none of that type.
   */
  public static String[] getTypeNames()
  {
      int[] flags=stageSpawnCounts[stage];
      String[] result=new String[flags.length];
      for (int idx=0; idx<flags.length;idx++)
      {
          if (flags[idx]>0)
          {
            result[idx]=Target.typeName(idx);
          }
      }
      return result;
  }

  /**
   * Mode 0 always gets 75. Every other mode reads timeLimits[stage], so stage must be 0..4.
   */
  public static int getTimeLimit()
  {
      int defaultLimit=100;
      int timeLimit;
      if (mode == 0)
      {
          timeLimit = Integer.parseInt("75");
      }
      else
      {
          timeLimit = timeLimits[stage];
      }
      return timeLimit;
  }

  /**
   * ByteArrayOutputStream.write keeps only the low eight bits, so each counter is stored as its
   * high byte then its low byte. A value reads back unchanged only within 0..65535.
   */
  public static void saveStats()
  {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      for (int idx = 0; idx < stats.length; idx++)
      {
          bos.write(stats[idx] >> 8);
          bos.write(stats[idx] & 0xFF);
      }
      SaveStore.saveRecord(14, 1, bos.toByteArray());
      try
      {
          bos.close();
      }
      catch (Exception e)
      {
      }
  }

  /**
   * Rebuilds stats from the byte pairs that saveStats wrote. A missing record zeroes the existing
   * array instead.
   */
  private static void loadStats()
  {
      byte[] data = SaveStore.loadRecord(14, 1);
      if (data == null)
      {
          resetStats();
        return;
      }
      ByteArrayInputStream in = new ByteArrayInputStream(data);
      stats = new int[10];
      int j = 0;
      int k = 0;
      while ((k = in.read()) != -1)
      {
          k = (k << 8 | in.read());
          stats[j] = k;
          j++;
      }
    try
    {
        in.close();
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Looks up the name by region, not by stage, despite the method name.
   */
  public static String getStageName()
  {
    return ResourceLoader.getString(stageNameIds[getRegion()]); // get stage name
  }

  private static void resetStats()
  {
      for (int idx = 0; idx < stats.length; idx++)
      {
          stats[idx] = 0;
      }
  }

  /**
   * The size, spawn and speed getters below all expect a type of 0..3. The size and spawn getters
   * also take the current region.
   */
  public static int getSizeMin(int type)
  {
    return sizeRanges[getRegion()][type][0];
  }

  public static int getSizeMax(int type)
  {
    return sizeRanges[getRegion()][type][1];
  }

  public static int getBulletCount()
  {
    return bulletCounts[getRegion()];
  }

  public static int getSpeedMin(int type)
  {
    return speedRanges[type][0];
  }

  public static int getSpeedMax(int type)
  {
    return speedRanges[type][1];
  }

  public static int getSpawnMin(int type)
  {
    return spawnRanges[getRegion()][type][0];
  }

  public static int getSpawnMax(int type)
  {
      return spawnRanges[getRegion()][type][1];
  }

  public static void setRegion(int newRegion)
  {
      region = newRegion;
  }

  public static void setStage(int newStage)
  {
      stage = newStage;
  }

  /**
   * Entry work for state 110. It wraps new caption text and builds the progress bar and sprite
   * that drawCaption needs. In modes 0 and 2 it takes the area under the LevelScene cursor and
   * leaves GameState running. In other modes it builds five health-zero targets, each facing a
   * random way, and a countdown timer with GameState suspended. Either way it ends by handing the
   * scene to GameScene.start.
   */
  public static void startGame()
  {
    loadStageText(true);
    bar = new ProgressBar(0, 0, 0);
    sprite = new Sprite(ResourceLoader.loadResource(33554790));
    layoutPanel();
    ListItem sceneObj;
    if ((mode != 0) && (mode != 2))
    {
      sceneObj = new ListItem();
      sceneObj.offsetX = 3;
      sceneObj.colorIndex = 3;
      sceneObj.anchor = 3;
      sceneObj.flags = 0;
      sceneObj.pixels = new int[2];
      sceneObj.pixels[1] = 5;
      sceneObj.offsetY = 5;
      sceneObj.entries = new Vector();
      for (int j = 0; j < 5; j++)
      {
        boolean mirrored = RandomUtil.randomInRange(0, 2) == 1;
        Target target = new Target(2, mirrored);
        target.setHealth(0);
        sceneObj.entries.addElement(target);
      }
      GameTimer.init();
      GameTimer.setOrigin(0, 0);
      GameTimer.setHours(1);
      GameTimer.setSeconds(59);
      GameTimer.setCountingDown(true);
      GameState.setSuspended(true);
      GameState.setPrimaryType(0);
      GameState.resetPanelIndex();
    }
    else
    {
      sceneObj = LevelScene.findAreaAtCursor();
      GameState.setSuspended(false);
    }
    GameState.setTarget(false, null);
    GameHud.debugLog(new StringBuffer().append("before load: ").append(Runtime.getRuntime().freeMemory()).toString());
    GameScene.start(sceneObj, mode, stage, GameMain.screenWidth);
    needsRedraw = true;
  }

  /**
   * Clears the per-scene state between days. LevelScene is cleared only in the modes that use it,
   * and an absent collectedShots vector is allowed.
   */
  public static void resetRound()
  {
    if ((mode == 0) || (mode == 2))
      LevelScene.clearAll();
    GameScene.reset();
    if (collectedShots != null)
      collectedShots.removeAllElements();
    sceneReady = false;
  }

  /**
   * Centres the Ticker at the bottom of the canvas at full screen width, since the margin term is
   * zero.
   */
  private static void layoutPanel()
  {
    Ticker.init();
    int j = GameMain.screenWidth - 0 * 2;
    Ticker.setPosition((GameMain.canvas.getWidth() >> 1) - (Ticker.getWidth() >> 1), GameMain.canvas.getHeight() - Ticker.getHeight());
    Ticker.setWidth(j);
  }

  /**
   * With pickNew set, picks a random string from the keyset and wraps it. Otherwise it rewraps the
   * current stageText. The wrap width is the screen width minus both side borders and 10 pixels,
   * matching the text box in drawCaption.
   */
  public static void loadStageText(boolean pickNew)
  {
    int[] keys = ResourceLoader.loadKeyset(622068017);
    int j = RandomUtil.randomInRange(0, keys.length);
    if (pickNew)
      stageText = ResourceLoader.getString(keys[j]);
    textMaxWidth = GameMain.screenWidth - GameHud.getSideBorderWidth() * 2 - 10;
    textLines = GameFlow.menuFont.wrapText(stageText, textMaxWidth);
  }

  public static void setStageText(int textId)
  {
    stageText = ResourceLoader.getString(textId);
    textMaxWidth = GameMain.screenWidth - GameHud.getSideBorderWidth() * 2 - 10;
    textLines = GameFlow.menuFont.wrapText(stageText, textMaxWidth);
  }

  /**
   * Entry work for state 107 when a stage goes on. Coming back from state 109 it shows one fixed
   * string instead of a random one. In modes 0 and 2, the first entry sets the timer to hour 6
   * counting up and loads the stage's spawn counts before LevelScene.startLevel. Later entries
   * restart the level and keep the clock running toward hour 18.
   */
  public static void enterStage(boolean paramBoolean)
  {
    if (previousState == 109)
      setStageText(570360409);
    else
      loadStageText(true);
    bar = new ProgressBar(0, 0, 0);
    sprite = new Sprite(ResourceLoader.loadResource(33554790));
    layoutPanel();
    if (((mode == 0) || (mode == 2)) && (!sceneReady))
    {
      GameTimer.init();
      GameTimer.setOrigin(0, 0);
      GameTimer.setHours(6);
      GameTimer.setMinutes(0);
      GameTimer.setCountingDown(false);
      LevelScene.setSpawnCounts(stageSpawnCounts[stage]);
      LevelScene.startLevel(stage);
    }
    else if (((mode == 0) || (mode == 2)) && (sceneReady))
    {
      LevelScene.startLevel(stage);
    }
    // Set after both branches, so the next entry to state 107 for this stage only restarts the
    // level.
    sceneReady = true;
    needsRedraw = true;
  }

  /**
   * Draws the wrapped stage text and a segmented progress bar. With captionWidth 192 and steps 4,
   * barWidth is 48 and segW is 6. At step 2 that draws 12 sprites 8 px apart. steps must be
   * nonzero.
   */
  private static void drawCaption(int step, int steps)
  {
    GameHud.drawFullScreenPanel();
    
    // Integer division: with steps 4 and captionWidth 192 each step is 48 pixels. A step value of
    // 0 would throw here.
    int barWidth=captionWidth/steps;
    int progressW=step*barWidth;
    
    int segW=barWidth/8;
    
    char[] chars=textLines[0];
    char[] lineStarts= textLines[1];
    char[] lineLengths= textLines[2];
    
    int lineCount      = textLines[1].length;
    textX = GameHud.getSideBorderWidth() + 5;
    textY = GameHud.getSideBorderWidthAlt() + 5;
    boxWidth  = GameMain.screenWidth - GameHud.getSideBorderWidth()*2 - 10;
    boxHeight = GameMain.screenHeight - GameHud.getSideBorderWidthAlt() - GameHud.getFooterHeight(false) - 10;
    int textAlign=17;
    
    int centerX = textX + (boxWidth >> 1);
    int lineY=textY;
    for(int line=0;line<lineCount;line++) {
        // Each wrapped line is drawn centred on the box and clipped to it, then the next line
        // moves down by one font height.
        GameFlow.menuFont.drawCharsClipped(chars, lineStarts[line], lineLengths[line], centerX, lineY, textX, textY, boxWidth, boxHeight, textAlign);
        lineY+=GameFlow.menuFont.getHeight();
      }

    int progressBarX=GameMain.screenWidth/2-captionWidth/2 ;
    
    bar.setPosition(progressBarX,GameMain.screenHeight - bar.getHeight());
    bar.setWidth(captionWidth); 
    bar.draw();
    
    progressBarX+=5;
    int k = segW * step;
    for (int i = 0; i < k; i++)
    {
      sprite.drawAnchored(progressBarX+8*i, GameMain.screenHeight - bar.getHeight() + 5, 5);
    }
  }

  /**
   * Clears the screen and draws by state. States 107 and 110 show the loading caption with
   * progress taken from the level or the scene. State 108 draws the level and timer. State 109
   * draws the scene and timer, plus the compass in modes 0 and 2. The Ticker and any MessageDialog
   * are painted last, over every state.
   */
  public static void render()
  {
    ClipHelper.resetClip();
    ClipHelper.clear(0);
    switch (state)
    {
      case 107:
        drawCaption(LevelScene.getPhase(), LevelScene.getTier());
        break;
      case 108:
        LevelScene.render();
        GameTimer.draw();
        break;
      case 109:
        GameScene.render();
        GameTimer.draw();
        if ((mode == 0) || (mode == 2))
          CompassIndicator.draw();
        break;
      case 110:
        SoftkeyHandler.clearHook(0);
        drawCaption(GameScene.getPhase(), GameScene.getTotalSteps());
        break;
    }
    Ticker.paint();
    MessageDialog.paint();
  }

  /**
   * Reads back the 16-bit values that saveScores wrote, in order. A missing record gives ten zeros
   * instead.
   */
  private static void loadScores()
  {
      byte[] data = SaveStore.loadRecord(13, 1);
      if (data == null)
      {
        resetScores();
        return;
      }
      ByteArrayInputStream in = new ByteArrayInputStream(data);
      scores = new Vector();
      int j = 0;
      int k = 0;
      while ((k = in.read()) != -1)
      {
        k = (k << 8 | in.read());
        scores.addElement(new Integer(k));
      }
    try
    {
        in.close();
    }
    catch (Exception e)
    {
    }
  }

  private static void resetScores()
  {
      scores = new Vector();
      for (int j = 0; j < 10; j++)
        scores.addElement(new Integer(0));
  }

  private static void resetTrophies()
  {
      for (int i = 0; i < trophies.length; i++)
      {
        trophies[i] = new Vector();
      }
  }

  /**
   * Each stored trophy is ten bytes: its type, a visible flag, then four 16-bit fields. right is
   * not stored but recomputed as bottom plus srcX. Resetting the lists first means a missing
   * record leaves four empty lists.
   */
  private static void loadTrophies()
  {
    byte[] data = SaveStore.loadRecord(7, 1);
    resetTrophies();
    if (data == null) {
      return;
    }

    ByteArrayInputStream in = new ByteArrayInputStream(data);

    int j = 0;
    while ((j = in.read()) != -1) {
      FrameInfo sh = new FrameInfo();
      sh.left = j;
      sh.visible = (in.read() == 1);
      sh.top = (in.read() << 8 | (in.read() & 0xFF));
      sh.bottom = (in.read() << 8 | (in.read() & 0xFF));
      sh.srcX = (in.read() << 8 | (in.read() & 0xFF));
      sh.srcY = (in.read() << 8 | (in.read() & 0xFF));
      sh.right = (sh.bottom + sh.srcX);

      // The type byte picks the list, so stored types must be 0..3.
      trophies[sh.left].addElement(sh);
    }

    try {
      in.close(); } catch (Exception e) {
    }
  }

  /**
   * Reads every persisted record into memory. Entering state 100 calls it.
   */
  public static void init()
  {
    loadCountryUnlocks();
    loadStageUnlocks();
    loadTrophies();
    loadStats();
    loadScores();
    Achievements.load();
  }

  public static void clearStage()
  {
    sceneReady = false;
    resultsShown = false;
    GameMain.collectGarbage();
  }

  private static void deleteSaveSlot()
  {
    SaveStore.deleteData(8);
  }

  public static boolean isStageUnlocked(int stage)
  {
    return stageUnlocked[stage];
  }

  public static boolean isCountryUnlocked(int country)
  {
    return countryUnlocked[country];
  }

  /**
   * Stores the old state in previousState and stops all audio before the entry work for newState.
   * Some cases call changeState again. States 110 and the day-ending branch of 107 then return at
   * once, which skips the pendingMessage display at the end. Other cases, such as 114, fall
   * through to it after the nested call.
   */
  public static void changeState(int newState)
  {
    pauseRequested = false;
    previousState = state;
    state = newState;
    Audio.stopAll();
    SubsystemDispatcher.resetLoaded();
    int appendValue = 0;
    switch (newState)
    {
      case 100:
        init();
        break;
      case 101:
        SubsystemDispatcher.resetLoaded();
        break;
      case 103:
        pendingMessage = messages[0];
        break;
      case 106:
        SubsystemDispatcher.resetLoaded();
        SoftkeyHandler.clearHook(0);
        Audio.stopAll();
        DEER4.startGameThread(14, null);
        break;
      case 110:
        // Leaving state 108 stops the level music before the scene loads.
        HintManager.cancelPending();
        if (previousState == 108)
          LevelScene.stopMusic();
        needsRedraw = false;
        FrameTimer.startTimer();
        SoftkeyHandler.clearHook(0);
        startGame();
        return;
      case 109:
        if (GameMain.focusLost)
        {
          pauseRequested = true;
          GameMain.focusLost = false;
        }
        SoftkeyHandler.clearHook(0);
        break;
      case 108:
        if (GameMain.focusLost)
        {
          pauseRequested = true;
          GameMain.focusLost = false;
        }
        SoftkeyHandler.clearHook(0);
        break;
      case 107:
        HintManager.cancelPending();
        if (collectedShots == null)
          collectedShots = new Vector();
        CompassIndicator.init();
        CompassIndicator.setPosition(GameMain.screenWidth - CompassIndicator.getWidth(), 0);
        // Coming back from a scene, adds that scene's counts to the day totals and stats before
        // the next stage is built. State 112 skips the same work when it is entered from state
        // 107, so the counts are not added twice.
        if (previousState == 109)
        {
          GameScene.release();
          totalMisses += GameScene.getMissCount();
          totalHits += GameScene.getHitCount();
          totalChestShots += GameScene.getBonusCount();
          totalHeadshots += GameScene.getSpecialCount();
          score += GameScene.getTotalScore();
          hits += GameScene.getPlayedCount();
          // A single scene whose played count differs from its special count spoils the
          // flawless-run award for the whole campaign.
          if (GameScene.getPlayedCount() != GameScene.getSpecialCount())
            Achievements.flawlessRun = false;
          stats[5] += GameScene.getMissCount() + GameScene.getHitCount();
          stats[1] += GameScene.getMissCount();
          stats[0] += GameScene.getTotalScore();
          stats[2] += GameScene.getPlayedCount();
          if (GameScene.getPlayedCount() > 0)
          {
            FrameInfo[] shots = GameScene.takeScoreItems();
            for (int i = 0; i < shots.length; i++)
              if (null != shots[i])
              {
                collectedShots.addElement(shots[i]);
                addTrophy(shots[i]);
                // Each shot also goes into its type's trophy list. addTrophy writes record 7 every
                // time, so several shots mean several saves.
                if ((LevelScene.isTopValue(shots[i].top)) || (LevelScene.isSecondValue(shots[i].top)) || (LevelScene.isThirdValue(shots[i].top)))
                  trophyCount += 1;
                if (trophyCount == 3)
                  GameState.markAchievement(3);
                switch (shots[i].left)
                {
                  case 0:
                    stats[6] += 1;
                    break;
                  case 1:
                    stats[7] += 1;
                    break;
                  case 2:
                    stats[8] += 1;
                    break;
                  case 3:
                    stats[9] += 1;
                }
              }
          }
          saveStats();
          Achievements.checkAchievements();
          Achievements.save();
        }
        needsRedraw = false;
        SoftkeyHandler.clearHook(0);
        // In mode 1, or before the scene is ready, play always goes on. In modes 0 and 2 with the
        // scene ready, the day ends once hits reaches 5 or a restart is pending. For example, in
        // mode 2 with hits at 5 the code sets pendingText and moves to state 112.
        if (((mode != 0) && (mode != 2)) || (!sceneReady) || ((!restartPending) && (hits < 5)))
        {
          enterStage(false);
        }
        else
        {
          if (restartPending)
            restartPending = false;
          pendingText = ResourceLoader.getString(570360332);
          changeState(112);
          return;
        }
        break;
      // Coming from GameFlow state 31 it only resets the text box. Otherwise it records the scene
      // score as a high score and shows it, adding a second line when addScore reports first
      // place.
      case 111:
        {
          String str = null;
          if (GameFlow.state == 31)
            TextBox.reset();
          else
          {
            boolean newBest = addScore(GameScene.getTotalScore());
            str = new StringBuffer().append(ResourceLoader.getString(570360354)).append(String.valueOf(GameScene.getTotalScore())).toString();
            if (newBest)
              str = new StringBuffer().append(str).append("\n").append(ResourceLoader.getString(570360203)).toString();
            TextBox.show(str, ResourceLoader.getString(570360437), GameFlow.menuFont);
          }
          GameScene.reset();

          SoftkeyHandler.clearHook(1);
          break;
        }
      // End-of-day summary. It marks achievements from the timer hour, the wounded count and the
      // lifetime score, and adds the day score to coins. Mode 2 adds the day's target to the text.
      // resetRound then clears the scene and the collected shots, which state 118 has already
      // shown.
      case 113:
        if (GameTimer.getHours() < 10)
          GameState.markAchievement(4);
        if (GameScene.countHurt() == 0)
          GameState.markAchievement(2);
        Achievements.lifetimeScore += score;
        if (Achievements.lifetimeScore >= 10000)
          GameState.markAchievement(23);
        if (GameScene.countHurt() != 0)
          Achievements.noWoundedLeft = false;
        GameState.addCoins(score);
        if (getMode() == 2)
        {
          String summary = new StringBuffer().append(ResourceLoader.getString(570360161)).append(String.valueOf(totalMisses + totalHits)).append("\n").append(ResourceLoader.getString(570360326)).append(String.valueOf(totalHits)).append("\n").append(ResourceLoader.getString(570360434)).append(String.valueOf(hits)).append("\n").append(ResourceLoader.getString(570360295)).append(String.valueOf(LevelScene.countAlive())).append("\n").append(ResourceLoader.getString(570360360)).append(String.valueOf(score)).append("\n").append(ResourceLoader.getString(570360384)).append(" ").append(String.valueOf(scoreTargets[getRegion()][stage])).toString();
          TextBox.show(summary, ResourceLoader.getString(570360437), GameFlow.menuFont);
        }
        else
        {
          String summary = new StringBuffer().append(ResourceLoader.getString(570360161)).append(String.valueOf(totalMisses + totalHits)).append("\n").append(ResourceLoader.getString(570360326)).append(String.valueOf(totalHits)).append("\n").append(ResourceLoader.getString(570360434)).append(String.valueOf(hits)).append("\n").append(ResourceLoader.getString(570360295)).append(String.valueOf(LevelScene.countAlive())).append("\n").append(ResourceLoader.getString(570360360)).append(String.valueOf(score)).append("\n").toString();
          TextBox.show(summary, ResourceLoader.getString(570360437), GameFlow.menuFont);
        }

        if (score >= scoreTargets[getRegion()][stage])
          Audio.play(0, false);
        else
          Audio.play(0, false);
        resetRound();
        SoftkeyHandler.clearHook(1);
        break;
      // Counts are added here only when the day ends straight from a scene, through updatePlay at
      // hour 18. Coming from state 107 they were already added, and from state 108 no scene has
      // run.
      case 112:
        if ((previousState != 107) && (previousState != 108))
        {
          totalMisses += GameScene.getMissCount();
          totalHits += GameScene.getHitCount();
          totalChestShots += GameScene.getBonusCount();
          totalHeadshots += GameScene.getSpecialCount();
          score += GameScene.getTotalScore();
          hits += GameScene.getPlayedCount();
          if (GameScene.getPlayedCount() != GameScene.getSpecialCount())
            Achievements.flawlessRun = false;
          stats[5] += GameScene.getMissCount() + GameScene.getHitCount();
          stats[1] += GameScene.getMissCount();
          stats[0] += GameScene.getTotalScore();
          stats[2] += GameScene.getPlayedCount();
          if (GameScene.getPlayedCount() > 0)
          {
            FrameInfo[] shots = GameScene.takeScoreItems();
            for (int i = 0; i < shots.length; i++)
              if (null != shots[i])
              {
                collectedShots.addElement(shots[i]);
                addTrophy(shots[i]);
                if ((LevelScene.isTopValue(shots[i].top)) || (LevelScene.isSecondValue(shots[i].top)) || (LevelScene.isThirdValue(shots[i].top)))
                  trophyCount += 1;
                if (trophyCount == 3)
                  GameState.markAchievement(3);
                switch (shots[i].left)
                {
                  case 0:
                    stats[6] += 1;
                    break;
                  case 1:
                    stats[7] += 1;
                    break;
                  case 2:
                    stats[8] += 1;
                    break;
                  case 3:
                    stats[9] += 1;
                }
              }
          }
          saveStats();
          Achievements.checkAchievements();
          Achievements.save();
        }
        TextBox.show(pendingText, null, GameFlow.menuFont);
        break;
      // Restores the saved campaign. resumePending tells callers that play continues from record
      // 8.
      case 115:
        loadProgress();
        resumePending = true;
        break;
      // Starts a session. Mode 0 goes straight to state 107. Mode 2 deletes any old save and
      // starts at stageOrder[0], round 1, with the flawless run armed. resetScore runs after the
      // nested entry to state 107 has returned, so the totals start at zero in every mode.
      case 114:
        LevelScene.init();
        playing = true;
        switch (mode)
        {
          case 0:
            score = 0;
            changeState(107);
            break;
          case 2:
            if (hasSavedProgress())
              deleteSaveSlot();
            stageIndex = 0;
            stage = stageOrder[stageIndex];
            round = 1;
            resumePending = true;
            Achievements.flawlessRun = true;
            changeState(107);
            break;
        }
        resetScore();
        break;
      case 116:
        {
          playing = false;
          if (Achievements.noRetry)
            GameState.markAchievement(18);
          if (Achievements.noWoundedLeft)
            GameState.markAchievement(17);
          String awardName = null;
          // Each region's award is given only once. awardName stays null when it was already held,
          // so the award sentence is left out.
          if ((getRegion() == 0) && (!GameState.hasAchievement(19)))
          {
            GameState.markAchievement(19);
            awardName = GameFlow.getInfoTitle(19);
          }
          else if ((getRegion() == 1) && (!GameState.hasAchievement(20)))
          {
            GameState.markAchievement(20);
            awardName = GameFlow.getInfoTitle(20);
          }
          else if ((getRegion() == 2) && (!GameState.hasAchievement(21)))
          {
            GameState.markAchievement(21);
            awardName = GameFlow.getInfoTitle(21);
          }
          else if ((getRegion() == 3) && (!GameState.hasAchievement(22)))
          {
            GameState.markAchievement(22);
            awardName = GameFlow.getInfoTitle(22);
          }
          String completedText;
          if (getRegion() == 3)
          {
            completedText = ResourceLoader.getString(570360160);
          }
          else
          {
            String[] args = { ResourceLoader.getString(stageNameIds[getRegion()]) };
            completedText = StringUtils.formatArgs(ResourceLoader.getString(570360179), args);
          }
          String awardText = "";
          if (awardName != null)
          {
            String[] args = { awardName };
            awardText = StringUtils.formatArgs(ResourceLoader.getString(570360411), args);
          }
          if (Achievements.flawlessRun)
            GameState.markAchievement(16);
          TextBox.show(new StringBuffer().append(completedText).append(" ").append(awardText).toString(), ResourceLoader.getString(0), GameFlow.menuFont);
          // Region 0 opens regions 1 and 2. Regions 1 and 2 open the next region. Region 3 opens
          // nothing. Deleting record 8 afterwards means a later Continue finds no save.
          if (getRegion() != 3)
          {
            countryUnlocked[getRegion() + 1] = true;
            if (getRegion() == 0)
              countryUnlocked[2] = true;
            saveCountryUnlocks();
          }
          SaveStore.deleteData(8);
          SoftkeyHandler.clearHook(1);
          break;
        }
      case 117:
        {
          // The two choices use the same string ids as stageTitleIds[4] and stageTitleIds[3].
          // State 117 in updateState compares the selected text against them.
          Vector branchNames = new Vector();
          branchNames.addElement(ResourceLoader.getString(570360215));
          branchNames.addElement(ResourceLoader.getString(570360225));
          SelectionMenu.showMenu(StringUtils.toStringArray(branchNames), ResourceLoader.getString(570360272), GameFlow.menuFont);
          SoftkeyHandler.clearHook(1);
          break;
        }
      case 118:
        // Shows the day's shots if there are any. Otherwise it goes straight on to the summary of
        // state 113.
        if ((collectedShots != null) && (collectedShots.size() > 0))
        {
          FrameInfo[] shots = new FrameInfo[collectedShots.size()];
          for (int i = 0; i < collectedShots.size(); i++)
            shots[i] = ((FrameInfo)collectedShots.elementAt(i));
          ResultsScreen.enter(shots, true);
        }
        else
        {
          changeState(GameFlow.encodeState(113));
        }
        SoftkeyHandler.clearHook(1);
        break;
      case 119:
        {
          Vector retryChoices = new Vector();
          retryChoices.addElement(ResourceLoader.getString(570360401));
          retryChoices.addElement(ResourceLoader.getString(570360238));
          SelectionMenu.showMenuWithDescription(StringUtils.toStringArray(retryChoices), null, ResourceLoader.getString(570360257), GameFlow.menuFont);
          break;
        }
      default:
        break;
    }
    if (pendingMessage != null)
    {
      if (appendValue != 0)
        pendingMessage = new StringBuffer().append(pendingMessage).append(" ").append(messageValue).toString();
      TextBox.show(pendingMessage, null, GameFlow.menuFont);
      SoftkeyHandler.clearHook(1);
    }
  }

  /**
   * Copies the high scores into a new int array in their stored order.
   */
  public static int[] getScores()
  {
    int[] result = new int[scores.size()];
    for (int j = 0; j < scores.size(); j++)
      result[j] = ((Integer)scores.elementAt(j)).intValue();
    return result;
  }

  public static int getHits()
  {
    return hits;
  }

  /**
   * Returns only the count of non-null entries, taken from the front of the list. The result is
   * null when the list holds no non-null entries.
   */
  public static FrameInfo[] getTrophies(int type)
  {
    Vector list = trophies[type];
    FrameInfo[] result = null;
    int j = 0;
    if ((list == null) && (list.size() == 0))
      return null;
    for (int k = 0; k < list.size(); k++)
      if (list.elementAt(k) != null)
        j++;
    if ((list != null) && (j > 0))
    {
      result = new FrameInfo[j];
      for (int m = 0; m < j; m++)
        if (list.elementAt(m) != null)
          result[m] = ((FrameInfo)list.elementAt(m));
    }
    return result;
  }

  /**
   * One byte per stage, where 1 means unlocked. Each unlocked stage is added to unlockedCount.
   */
  private static void loadStageUnlocks()
  {
    byte[] data = SaveStore.loadRecord(11, 1);
    if (data == null)
    {
      for (int j = 0; j < stageUnlocked.length; j++)
        stageUnlocked[j] = false;
      stageUnlocked[2] = true;
      unlockedCount = 1;
    }
    else
    {
      for (int k = 0; k < stageUnlocked.length; k++)
      {
        if (data[k] == 1)
        {
          stageUnlocked[k] = true;
          unlockedCount += 1;
        }
        else
        {
          stageUnlocked[k] = false;
        }
      }
    }
  }

  private static void resetStageUnlocks()
  {
    for (int j = 0; j < stageUnlocked.length; j++)
      stageUnlocked[j] = false;
    stageUnlocked[2] = true;
    unlockedCount = 1;
  }

  /**
   * A full reset opens regions 0 and 1, whereas a missing record at load opens only region 1.
   */
  private static void resetCountryUnlocks()
  {
    for (int j = 0; j < countryUnlocked.length; j++)
      countryUnlocked[j] = false;
    countryUnlocked[0] = true;
    countryUnlocked[1] = true;
  }

  /**
   * Deletes records 0, 1 and 8 and leaves the in-memory unlocks, stats and scores as they are.
   */
  public static void clearSaves()
  {
    SaveStore.deleteData(1);
    SaveStore.deleteData(0);
    SaveStore.deleteData(8);
    unlockedCount = 1;
  }

  /**
   * Deletes records 4 through 16 and then puts hints, unlocks, stats, scores, trophies and session
   * state back to their defaults. Nothing is reloaded from storage.
   */
  public static void resetGame()
  {
    SaveStore.deleteData(4);
    SaveStore.deleteData(5);
    SaveStore.deleteData(6);
    SaveStore.deleteData(7);
    SaveStore.deleteData(8);
    SaveStore.deleteData(9);
    SaveStore.deleteData(10);
    SaveStore.deleteData(11);
    SaveStore.deleteData(12);
    SaveStore.deleteData(13);
    SaveStore.deleteData(14);
    SaveStore.deleteData(15);
    SaveStore.deleteData(16);
    HintManager.reset();
    resetStageUnlocks();
    resetCountryUnlocks();
    resetStats();
    resetScores();
    resetTrophies();
    GameState.resetSession();
    resetTrophies();
  }

  private static void loadCountryUnlocks()
  {
    byte[] data = SaveStore.loadRecord(12, 1);
    if (data == null)
    {
      for (int j = 0; j < countryUnlocked.length; j++)
        countryUnlocked[j] = false;
      countryUnlocked[1] = true;
    }
    else
    {
      for (int k = 0; k < countryUnlocked.length; k++)
        countryUnlocked[k] = (data[k] == 1);
    }
  }

  /**
   * Writes one byte per stage, 1 or 0, which loadStageUnlocks reads back by position.
   */
  private static void saveStageUnlocks()
  {
    byte[] data = new byte[stageUnlocked.length];
    for (int j = 0; j < data.length; j++)
      data[j] = ((byte)(stageUnlocked[j] != false ? 1 : 0));
    SaveStore.saveRecord(11, 1, data);
  }

  private static void saveScores()
  {
    int[] scoreList = getScores();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (int j = 0; j < scoreList.length; j++)
    {
      out.write(scoreList[j] >> 8);
      out.write(scoreList[j] & 0xFF);
    }
    SaveStore.saveRecord(13, 1, out.toByteArray());
    try {
      out.close();
    }
    catch (Exception e) {
    }
  }

  /**
   * Writes the ten-byte layout that loadTrophies reads, covering every list in type order.
   * addTrophy calls it after each insert, so the record always holds the full set.
   */
  private static void saveTrophies()
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (int j = 0; j < trophies.length; j++)
    {
      Vector list = trophies[j];
      for (int k = 0; k < list.size(); k++)
      {
        FrameInfo sh = (FrameInfo)list.elementAt(k);
        if ((null != sh) && (null != out))
        {
          out.write(sh.left);
          out.write(sh.visible ? 1 : 0);
          out.write(sh.top >> 8);
          out.write(sh.top & 0xFF);
          out.write(sh.bottom >> 8);
          out.write(sh.bottom & 0xFF);
          out.write(sh.srcX >> 8);
          out.write(sh.srcX & 0xFF);
          out.write(sh.srcY >> 8);
          out.write(sh.srcY & 0xFF);
        }
      }
    }
    SaveStore.saveRecord(7, 1, out.toByteArray());
    try
    {
      out.close();
    }
    catch (Exception e)
    {
    }
  }

  private static void saveCountryUnlocks()
  {
    byte[] data = new byte[countryUnlocked.length];
    for (int j = 0; j < data.length; j++)
      data[j] = ((byte)(countryUnlocked[j] != false ? 1 : 0));
    SaveStore.saveRecord(12, 1, data);
  }

  /**
   * Advances the scene and then checks whether the scene or the day should end. Such changes go
   * through changeState directly, and the method returns 0 on every path. While the scene is in a
   * transition it returns before the compass or the timer checks run.
   */
  public static int updatePlay(int delta)
  {
    GameScene.update(delta);
    int k = 0;
    if (GameScene.isTransitioning())
      return k;
    if ((mode == 0) || (mode == 2))
    {
      CompassIndicator.update(delta);
    }
    // In modes 0 and 2, a target set in GameState ends the scene and returns to the level through
    // state 107.
    if (((mode == 0) || (mode == 2)) && (GameState.isTargetSet()))
    {
      changeState(107);
      return k;
    }
    else if (mode == 1)
    {
    }
    if ((GameTimer.getHours() == 18) && (mode != 1))
    {
      pendingText = ResourceLoader.getString(570360277);
      changeState(GameFlow.encodeState(112));
    }
    return k;
  }

  /**
   * Seven single-byte fields in record 8: the first five, then stageOrder[2] and stageOrder[3]
   * as set in state 117. Each value is cast to byte, so it must stay within
   * -128..127 to read back unchanged. hasSavedProgress tests only that this record exists.
   */
  private static void saveProgress()
  {
    System.out.println("saving..");
    byte[] data = new byte[7];
    data[0] = ((byte)round);
    data[1] = ((byte)stageIndex);
    data[2] = ((byte)getRegion());
    data[3] = ((byte)GameState.getPrimaryType());
    data[4] = ((byte)GameState.getSecondaryType());
    data[5] = ((byte)stageOrder[2]);
    data[6] = ((byte)stageOrder[3]);
    SaveStore.saveRecord(8, 1, data);
  }

  /**
   * Each hint shows once, but only one hint is held as shown at a time. Showing a new hint clears
   * the flag of the previous one, so two hints that alternate can each appear again. hint must
   * be 0..20, matching shownHints and hintIds.
   */
  public static void showHint(int hint)
  {
    if (shownHints[hint] != false)
      return;
    Ticker.setText(ResourceLoader.getString(hintIds[hint]));
    Ticker.start();
    shownHints[hint] = true;
    if (lastHintIndex > -1)
      shownHints[lastHintIndex] = false;
    lastHintIndex = hint;
  }

  /**
   * Advances the compass and the level. It returns 110 to load a scene when LevelScene reports an
   * action. Hour 18 overrides that and ends the day through state 112.
   */
  public static int updateTransition(int delta)
  {
    CompassIndicator.update(delta);
    LevelScene.update(delta);
    int j = 0;
    if (LevelScene.consumeAction())
      j = 110;
    if (GameTimer.getHours() == 18)
    {
      pendingText = ResourceLoader.getString(570360277);
      changeState(GameFlow.encodeState(112));
      j = 0;
    }
    return j;
  }

  public static int getRoundLimit()
  {
    return roundLimits[getRegion()][stage];
  }

  /**
   * Zeroes the day totals and the day's headshot count, then reinitialises LevelScene.
   */
  private static void resetScore()
  {
    hits = 0;
    score = 0;
    totalHeadshots = 0;
    totalChestShots = 0;
    totalHits = 0;
    totalMisses = 0;
    Achievements.headshotsToday = 0;
    LevelScene.init();
  }

  /**
   * Ticks the frame timer and shows timed hints in states 108 and 109. It also checks for a pause
   * before any state logic, so pausing wins over everything else. An active MessageDialog then
   * takes all updates until it closes. The switch returns the next state number, or 0.
   */
  public static int updateState(int delta)
  {
    FrameTimer.update(delta);
    boolean pausePressed = SoftkeyHandler.isPrevKeyFlagSet(2097152);
    boolean confirmPressed = ((SoftkeyHandler.isPrevKeyFlagSet(4194304)) ||
      (SoftkeyHandler.isPrevKeyFlagSet(16)));

    if ((((state == 109) || (state == 108))) &&
      (mode != 1))
    {
      // Minutes 1 to 4 of hour 12 show hint 0, and any minute of hour 16 shows hint 1. showHint
      // drops repeats while the hint is still the flagged one.
      if ((GameTimer.getHours() == 12) && (GameTimer.getMinutes() > 0) && (GameTimer.getMinutes() < 5))
      {
        showHint(0);
      }
      if (GameTimer.getHours() == 16)
      {
        showHint(1);
      }
    }
    Ticker.update(delta);
    if ((pauseRequested) || (pausePressed))
    {
      Audio.stopAll();
      GameMain.focusLost = false;
      return GameFlow.encodeState(31);
    }
    int k = 0;
    // Dialogs are switched off during scene loading in state 110 and in state 102, so those states
    // always run their own logic.
    if (((state == 110) || (state == 102)) && (MessageDialog.isActive()))
      MessageDialog.active = false;
    if (MessageDialog.isActive())
    {
      MessageDialog.update(delta);
      return 0;
    }
    if ((state != 110) && (state != 102))
      HintManager.tick(delta);
    switch (state)
    {
      case 115:
        k = 53;
        break;
      case 110:
        if (!GameScene.isTransitioning())
        {
          SoftkeyHandler.clearHook(0);
          FrameTimer.stopTimer();
          k = 109;
        }
        else
        {
          GameScene.update(delta);
        }
        break;
      case 109:
        HintManager.schedule(3, 1);
        if (GameTimer.getLeft() < 2)
          HintManager.schedule(1, 1);
        if ((mode == 2) && (HintManager.isFlagSet(3)))
          HintManager.schedule(6, 1);
        if (!MessageDialog.isActive())
          k = updatePlay(delta);
        break;
      // The first choice returns 53 and the second returns 18 with a refresh. noRetry is cleared
      // on every tick spent in this state, even before a choice is made.
      case 119:
        String retryChoice = SelectionMenu.getSelectedText();
        Achievements.noRetry = false;
        if (confirmPressed)
        {
          if (retryChoice.equals(ResourceLoader.getString(570360401)))
          {
            k = 53;
          }
          else if (retryChoice.equals(ResourceLoader.getString(570360238)))
          {
            GameFlow.pendingRefresh = true;
            k = 18;
          }
        }
        break;
      case 118:
        if (confirmPressed)
          k = GameFlow.encodeState(113);
        break;
      case 108:
        if ((mode == 0) || (mode == 2))
        {
          GameTimer.update(delta);
        }
        HintManager.show(0);
        k = updateTransition(delta);
        break;
      case 107:
        if (!LevelScene.isSetupPending())
        {
          SoftkeyHandler.clearHook(0);
          k = 108;
        }
        else
        {
          LevelScene.update(delta);
        }
        break;
      case 117:
        String branchChoice;
        if (confirmPressed)
        {
          // With a limit set, the check itself raises unlockedCount by one and compares the value
          // it had before the increment.
          if (DemoMode.gameLimit >= 1 && unlockedCount++ > DemoMode.gameLimit)
          {
              DemoMode.nextText = DemoMode.timeExpPrompt;
              SoftkeyHandler.clearHook(3);
              k = 35;
              GameFlow.enterState(k);
              break;
          }
          branchChoice = SelectionMenu.getSelectedText();
          // Picking the title of stage 4 plays stage 4 next and stage 3 after it. The other choice
          // reverses the two. For example, with stageIndex 1, the first choice sets stageOrder[2]
          // to 4 and stageOrder[3] to 3, and stageIndex becomes 2.
          if (branchChoice.equals(ResourceLoader.getString(570360215)))
          {
            stage = 4;
            stageOrder[(stageIndex + 1)] = 4;
            stageOrder[(stageIndex + 2)] = 3;
            stageIndex += 1;
          }
          else if (branchChoice.equals(ResourceLoader.getString(570360225)))
          {
            stage = 3;
            stageOrder[(stageIndex + 1)] = 3;
            stageOrder[(stageIndex + 2)] = 4;
            stageIndex += 1;
          }
          round = 1;
          // Both branch stages are unlocked whichever one was picked. The progress save that
          // follows stores the new order.
          stageUnlocked[4] = true;
          stageUnlocked[3] = true;
          saveProgress();
          saveStageUnlocks();
          SubsystemDispatcher.resetLoaded();
          k = 107;
        }
        break;
      case 116:
        if (confirmPressed)
        {
          GameFlow.pendingRefresh = true;
          k = 18;
        }
        break;
      case 111:
        if ((confirmPressed) && (mode == 1))
        {
          GameFlow.pendingRefresh = true;
          GameScene.release();
          k = 18;
        }
        break;
      case 114:
        break;
      case 106:
        break;
      case 104:
        break;
      case 103:
        if (confirmPressed)
        {
          SubsystemDispatcher.resetLoaded();
          pendingMessage = null;
        }
        break;
      case 102:
        k = 101;
        break;
      case 101:
        if (cheatTriggered)
        {
          cheatTriggered = false;
        }
        break;
      case 100:
        break;
      case 105:
        break;
      case 112:
        if (confirmPressed)
          k = 118;
        SoftkeyHandler.clearHook(1);
        break;
      // In mode 2, for example in region 0 on stage 2 (stageIndex 0), a score of 260 meets the
      // target of 250 and round becomes 2. The next success makes round 3, which passes the limit,
      // so stageIndex becomes 1, stage 0 is unlocked, round returns to 1 and 53 is returned.
      // Passing the limit at stageIndex 1 opens the branch menu in state 117. Passing it at
      // stageIndex 4 completes the campaign through state 116. A score below the target moves to
      // the retry menu in state 119.
      case 113:
        if (confirmPressed)
        {
          int finished = 0;
          int spare = 0;
          if (mode == 2)
          {
            if (score >= scoreTargets[getRegion()][stage])
            {
              round += 1;
              if (round > roundLimits[getRegion()][stage])
              {
                if (stageIndex == 1)
                {
                  k = 117;
                }
                else if (stageIndex + 1 < stageOrder.length)
                {
                  stageIndex += 1;
                  stage = stageOrder[stageIndex];
                  stageUnlocked[stage] = true;
                  unlockedCount += 1;
                  saveStageUnlocks();
                  round = 1;
                }
                else
                {
                  finished = 1;
                }
              }
              if (finished != 0)
              {
                GameFlow.pendingRefresh = true;
                k = GameFlow.encodeState(116);
              }
              else if (mode == 0)
              {
                k = 18;
              }
              else if ((mode == 2) && (k == 0))
              {
                if (DemoMode.gameLimit >= 1 && unlockedCount > DemoMode.gameLimit)
                {
                  DemoMode.nextText = DemoMode.timeExpPrompt;
                  SoftkeyHandler.clearHook(3);
                  k = 35;
                  GameFlow.enterState(35);
                }
                else
                {
                  k = 53;
                }
              }
              // At the branch point the round is past the limit; 117 saves once a stage is picked.
              if (k != 117)
                saveProgress();
            }
            else
            {
              k = 119;
            }
          }
          else if (mode == 0)
          {
            GameFlow.pendingRefresh = true;
            k = 18;
          }
          // Runs after every confirmed summary, so the next day starts from zero totals.
          resetScore();
        }
        break;
      default:
        break;
      }
    return k;
  }

  /**
   * Inserts before the first entry with a smaller right, so equal values keep their earlier place.
   * For example, rights of 50, 30 and 20 with a new 40 become 50, 40 and 30, and the 20 is
   * dropped. A trophy that beats nothing is appended only while the list holds fewer than three.
   */
  public static void addTrophy(FrameInfo trophy)
  {
    // trophy.left picks the list, so it must be 0..3, the length of trophies.
    Vector list = trophies[trophy.left];
    boolean inserted = false;
    int j = 0;
    while (j < list.size())
    {
      FrameInfo sh = (FrameInfo)list.elementAt(j);
      if ((sh != null) && (trophy.right > sh.right))
      {
        inserted = true;
        list.insertElementAt(trophy, j);
        if (list.size() > 3)
        {
          list.setSize(3);
          list.trimToSize();
        }
        break;
      }
      j++;
    }
    if ((inserted == false) && (list.size() < 3))
      list.addElement(trophy);
    saveTrophies();
  }

  // returns true when the score takes first place
  private static boolean addScore(int score)
  {
    int unusedIndex = 0;
    boolean first = false;
    int j = 0;
    while (j < scores.size())
    {
      if (score > ((Integer)scores.elementAt(j)).intValue())
      {
        if (j == 0)
          first = true;
        scores.insertElementAt(new Integer(score), j);
        scores.setSize(10);
        scores.trimToSize();
        break;
      }
      j++;
    }
    saveScores();
    return first;
  }

  /**
   * Only ticks with some key flag set are counted. A matching key advances the index. A wrong key
   * restarts the sequence, but it counts as the first step when it matches keyMasks[0]. The index
   * goes back to 0 after a full match, so the sequence can be entered again.
   */
  public static final void checkCheatSequence()
  {
    if (SoftkeyHandler.prevKeyFlags == 0)
      return;
    if (SoftkeyHandler.isPrevKeyFlagSet(keyMasks[cheatIndex]))
    {
      cheatIndex += 1;
      if (cheatIndex >= keyMasks.length)
      {
        cheatIndex = 0;
        cheatTriggered = true;
        Audio.play(184549822, false);
      }
    }
    else
    {
      cheatIndex = 0;
      if (SoftkeyHandler.isPrevKeyFlagSet(keyMasks[0]))
        cheatIndex += 1;
    }
  }

  public static int getMode()
  {
    return mode;
  }

  public static boolean getResumePending()
  {
    return resumePending;
  }

  /**
   * Entry work for state 115. It clears the day and the scene before reading, so a missing record
   * leaves a fresh state with the current round and stage untouched.
   */
  private static void loadProgress()
  {
      byte[] data = SaveStore.loadRecord(8, 1);
      // The resumed day starts from 0, as a new campaign's does, not from a day quit earlier.
      resetScore();
      resetRound();
      LevelScene.init();
      if (data == null)
        return;
      // Bytes read back as signed values, which matches the byte casts in saveProgress for values
      // up to 127.
      round = data[0];
      stageIndex = data[1];
      // Records written before the branch order was saved have only five bytes.
      if (data.length > 6)
      {
        stageOrder[2] = data[5];
        stageOrder[3] = data[6];
      }
      // Mode 0 keeps whatever stage is already set. Other modes take the stage from the restored
      // campaign order.
      if (mode != 0)
        stage = stageOrder[stageIndex];
      setRegion(data[2]);
      GameState.setPrimaryType(data[3]);
      GameState.setSecondaryType(data[4]);
  }

  /**
   * Starts over at round 1 with stageIndex 0. The stage changes only outside mode 0, as in
   * loadProgress.
   */
  public static void startNewRound()
  {
    hits = 0;
    round = 1;
    stageIndex = 0;
    if (mode != 0)
      stage = stageOrder[stageIndex];
    score = 0;
    // A new start resumes nothing, even after backing out of a Continue; the game goes on to 114.
    resumePending = false;
    resetRound();
    LevelScene.init();
  }

  public static int getRound()
  {
    return round;
  }

  public static int getScoreTarget()
  {
    return scoreTargets[getRegion()][stage];
  }

  public static String getStageTitle()
  {
    return ResourceLoader.getString(stageTitleIds[stage]);
  }

  /**
   * Opens every stage in memory only. No record is written here, so a later load restores the
   * saved flags.
   */
  public static void unlockAllStages()
  {
    for (int j = 0; j < stageUnlocked.length; j++)
      stageUnlocked[j] = true;
  }

  /**
   * Opens every region in memory only. Record 12 is rewritten only when a campaign completes in
   * state 116.
   */
  public static void unlockAllCountries()
  {
    for (int j = 0; j < countryUnlocked.length; j++)
      countryUnlocked[j] = true;
  }
}
