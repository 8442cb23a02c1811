/**
 * Holds the game's fixed tuning values and asset name lists as static fields, with no methods, so
 * other classes read them directly by class name. Many arrays share a length, such as the
 * eight-entry per-character arrays, the three-tier stat tables whose rows have 6, 7 and 8 columns,
 * and the eleven-entry item and sound arrays. The only derived field, statLabels, is built during
 * class initialization from three tier tables declared above it, so the order of declarations
 * matters.
 */
public final class GameConfig {
	/**
	 * Each scalar below is a static final primitive with a constant initializer, so javac copies
	 * its value into every class that reads it; after changing one, recompile those classes too or
	 * they keep the old value. Byte fields can only hold -128 to 127, so raising any of them past
	 * 127 means changing the field's type.
	 */
	public static final byte sfxVolumeLevel=2;
	public static final byte musicVolumeLevel=6;
	public static final byte maxRoundDelay=29;
	public static final byte cameraShakeLimit=2;
	public static final byte jumpVelocityOffset=-5;
	public static final byte hitRecoverFrames=18;
	/**
	 * Declared short because 180 is above the byte maximum of 127.
	 */
	public static final short screenWidthOffset=180;
	public static final byte spawnIntervalA=7;
	/**
	 * The four colour fields named colorMask are int because their values, up to 16777215, are far
	 * outside byte and short range; all four fit in 24 bits, since 16777215 is 2^24 - 1.
	 */
	public static final int colorMaskRed=16711680;
	public static final byte animSpeedA=5;
	public static final byte animSpeedB=5;
	public static final int colorMaskBlue=16776885;
	public static final byte spawnIntervalB=7;
	public static final byte fallSpeedA=4;
	public static final byte hudRowCount=6;
	public static final byte comboWindow=8;
	public static final byte bossHealthBase=17;
	public static final byte bossHealthStep=16;
	public static final byte pickupRadius=2;
	public static final byte knockbackForce=11;
	public static final byte deathFlashFrames=9;
	public static final byte startLives=4;
	public static final byte bonusRoundCount=5;
	public static final byte difficultyEasy=1;
	public static final byte maxEnemiesOnScreen=13;
	public static final byte weaponSlotCount=3;
	/**
	 * The only byte constant here set to -1, so it cannot be mistaken for a valid zero-based
	 * index.
	 */
	public static final byte noTargetIndex=-1;
	public static final byte hudTopMargin=8;
	public static final byte hudLeftMargin=3;
	public static final byte tutorialPageCount=57;
	public static final byte pauseMenuPageCount=51;
	public static final byte shieldDuration=5;
	public static final byte powerupTimeout=7;
	public static final byte starSpawnRate=15;
	public static final byte stageTimeLimit=30;
	/**
	 * teamSizeMin (2) is below teamSizeMax (5); keep that order if either changes.
	 */
	public static final byte teamSizeMin=2;
	public static final byte teamSizeMax=5;
	public static final byte scoreMultiplierA=2;
	/**
	 * Declared int although 80 would fit in a byte, so it can be raised past 127 without a type
	 * change.
	 */
	public static final int scoreGoal=80;
	public static final byte introFrames=1;
	public static final byte outroFrames=1;
	public static final byte edgeBounceX=-3;
	public static final byte lifeRegenAmount=5;
	public static final byte edgeBounceY=-7;
	public static final byte trophyTier=1;
	public static final byte rankingPageSize=7;
	public static final byte swipeStepA=4;
	public static final byte swipeStepB=3;
	public static final byte swipeStepC=4;
	/**
	 * pausePromptDelay is 59, one less than pausePromptRepeat.
	 */
	public static final byte pausePromptDelay=59;
	public static final byte pausePromptRepeat=60;
	public static final byte timerTickMax=100;
	public static final byte comboBonusA=6;
	public static final byte idleState=0;
	public static final byte bonusPointsPerHit=20;
	public static final byte tailLength=5;
	public static final byte hurtKnockY=-4;
	public static final byte rankThresholdA=55;
	public static final byte rankThresholdB=37;
	public static final byte selectedMenuIndex=1;
	public static final byte loadingStepCount=3;
	public static final byte fadeOutFrames=0;
	public static final byte blinkRate=9;
	public static final byte cursorMinIndex=17;
	public static final byte menuCols=8;
	public static final byte hardStartIndex=0;
	public static final int zeroValue=0;
	public static final byte sparkleFrames=19;
	public static final byte emptySlot=0;
	public static final byte retryLimit=2;
	public static final byte upwardImpulse=-13;
	public static final byte rankThresholdC=52;
	public static final byte trailWidth=8;
	public static final byte trailHeight=10;
	public static final byte maxCombo=2;
	public static final byte easyModeFlag=1;
	public static final byte gravityNegative=-9;
	public static final byte bossAttackDelay=48;
	public static final byte aiReactionFrames=4;
	public static final byte powerupDuration=19;
	public static final byte burstParticleCount=4;
	public static final byte sliderRange=18;
	public static final byte hitboxRadius=17;
	public static final byte defaultLevel=1;
	public static final byte backButtonIndex=16;
	public static final byte soundBankId=6;
	public static final byte fireRateA=4;
	public static final byte particleLifetime=35;
	public static final byte flashDelay=10;
	public static final byte weaponCooldown=3;
	public static final byte wallBounceFrames=18;
	public static final byte comboTimeoutFrames=14;
	public static final byte shakeFrames=2;
	public static final byte stunFrames=4;
	public static final byte resultRowCount=5;
	public static final byte pageCount=6;
	public static final byte bulletSpeed=9;
	public static final byte playerCount=1;
	public static final byte bossPhases=3;
	public static final byte lifeBarSegments=4;
	public static final byte boardOffsetX=38;
	public static final byte boardOffsetY=-12;
	public static final byte heroTableRow=54;
	public static final byte iconSpacing=5;
	public static final byte scrollStepA=-10;
	public static final byte scrollStepB=-11;
	public static final byte ammoCapacity=20;
	public static final byte skillCooldown=47;
	public static final byte spriteScaleA=7;
	public static final byte spriteScaleB=6;
	public static final byte reloadFrames=60;
	/**
	 * Because this is a compile-time false constant, javac may leave out code guarded by if
	 * (debugMode) entirely, so switching it on requires recompiling the classes that test it.
	 */
	public static final boolean debugMode=false;
	public static final byte highScoreRows=1;
	public static final byte roundTimeSeconds=60;
	public static final byte slotCount=8;
	public static final byte hintRepeat=7;
	public static final byte firstStage=0;
	public static final byte mapColumns=2;
	public static final byte lastStage=0;
	public static final byte questCount=1;
	public static final byte waveCount=3;
	public static final byte startupPhase=0;
	public static final byte graphicsQuality=26;
	public static final byte comboDecay=4;
	public static final byte musicTrackCount=3;
	public static final byte saveSlotCount=2;
	public static final byte fxTrackCount=3;
	public static final byte initialGold=0;
	public static final byte initialHealth=3;
	/**
	 * Declared int because 1000 exceeds both byte and short limits for a byte field; the same
	 * holds for maxFps below at 1188.
	 */
	public static final int maxScore=1000;
	public static final byte maxLevel=15;
	public static final byte rowsPerPage=3;
	public static final int defaultTimeout=13;
	public static final byte mapRows=13;
	public static final byte bossStageIndex=2;
	public static final byte menuSpacing=10;
	public static final byte weaponAmmo=2;
	public static final byte weaponTier=1;
	public static final byte bulletsPerBurst=4;
	public static final byte loadingTextIndex=49;
	public static final byte loadingMessageLimit=19;
	public static final byte hitsToKill=6;
	public static final byte dropRate=12;
	public static final byte lootTier=5;
	public static final byte respawnFrames=20;
	public static final byte killScoreBonus=18;
	public static final byte minGravity=-8;
	public static final byte shieldHitCount=4;
	public static final byte maxFrameCount=22;
	public static final byte freezeFrames=37;
	public static final byte waveCooldown=50;
	public static final byte reloadRow=3;
	public static final byte finalStage=11;
	public static final byte zeroFlagByte=0;
	public static final byte healthPickupValue=15;
	public static final byte ammoPickupValue=14;
	public static final byte blinkCount=3;
	public static final byte infoPanelRows=13;
	public static final byte infoPanelCols=12;
	public static final byte iconSize=2;
	public static final boolean flagFalseChar=false;
	public static final byte extraLifeEvery=11;
	public static final byte extraLifeBonus=20;
	public static final byte resultSpacing=10;
	public static final byte maxTeamHealth=15;
	/**
	 * minPlayers is 0 and maxPlayers is 1, so any range check built from the pair admits exactly
	 * two values.
	 */
	public static final byte minPlayers=0;
	public static final byte maxPlayers=1;
	public static final byte defaultTeam=0;
	public static final byte startingTeam=0;
	public static final byte highlightIndex=8;
	public static final byte rageTier=3;
	public static final byte dialogLineCount=56;
	public static final byte hintLineCount=50;
	public static final byte menuFontSize=11;
	public static final byte tooltipWidth=41;
	public static final int colorMaskD=16777215;
	public static final byte rewardGold=46;
	public static final byte shopPageCount=3;
	public static final byte soundPriority=7;
	public static final byte spawnPattern=2;
	public static final byte gameModeDefault=0;
	public static final byte hudMode=0;
	public static final byte tutorialStage=60;
	public static final byte bannerTime=14;
	public static final byte warningFrames=21;
	public static final byte maxHits=2;
	public static final byte turnLimit=45;
	/**
	 * Declared int because 250 is above the byte maximum.
	 */
	public static final int scoreCap=250;
	public static final byte gridCells=42;
	public static final byte tileSize=9;
	public static final byte turnTimeout=53;
	public static final byte deathKnockX=-6;
	/**
	 * minSpeed (2) stays below maxSpeed (21); a clamp built from them relies on that order.
	 */
	public static final byte minSpeed=2;
	public static final byte maxSpeed=21;
	public static final byte selectionRadius=8;
	public static final byte doubleTapWindow=3;
	public static final byte lastPlayerIndex=1;
	public static final byte flashCount=12;
	public static final boolean optionFlagOff=false;
	public static final byte cheatEnabled=1;
	public static final byte deathFadeTier=1;
	public static final byte trailTier=2;
	public static final byte loadingBarStep=9;
	public static final byte menuTier=1;
	public static final byte maxHealth=90;
	public static final byte keepAliveFrames=2;
	public static final byte hardMode=1;
	public static final int colorMaskWhiteish=16743851;
	public static final byte pulseFrames=50;
	public static final byte healthPerLevel=11;
	public static final byte speedPerLevel=41;
	public static final byte idleIndex=0;
	public static final byte quitCode=-2;
	public static final byte defaultSpeed=8;
	public static final byte playerSpeed=10;
	public static final byte enemySpeed=13;
	public static final byte timeoutSeconds=45;
	public static final byte maxPowerups=2;
	public static final byte maxEnemies=58;
	public static final byte bulletBurst=8;
	public static final byte nullIndex=23;
	public static final boolean verboseLogging=false;
	public static final boolean fastMode=true;
	public static final byte dashCooldown=30;
	public static final boolean slowMode=false;
	public static final int retryDelay=43;
	public static final byte startScore=0;
	public static final byte voidIndex=1;
	public static final int maxFps=1188;
	public static final byte menuLeftMargin=9;
	public static final byte menuTopMargin=2;
	public static final byte hitStunTier=6;
	/**
	 * Nine offsets that climb from 0 to 2, drop through 0 to -2 and return to 0; they sum to zero,
	 * so applying all nine in turn ends at the starting position.
	 */
	public static final byte[] bounceOffsets={0,1,2,1,0,-1,-2,-1,0};
	/**
	 * Sixteen entries, each equal to its own index, from 0 to 15; the same count as colorCodes and
	 * spriteNames.
	 */
	public static final byte[] indexTable={0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15};
	/**
	 * Sixteen int values, all between 2159 and 3782.
	 */
	public static final int[] colorCodes={3782,2315,2960,3059,2783,2622,2686,2682,2159,2294,3308,3388,3396,3265,2634,2558};
	/**
	 * Sixteen names forming eight pairs: entries 2k and 2k+1 share a stem and differ only by an A
	 * or B suffix, so entry 5 is the B form of the pair that starts at entry 4.
	 */
	public static final String[] spriteNames={"player_laohuA","player_laohuB","bearA","bearB",
	"player_wuzeiA","player_wuzeiB","houziA","houziB",
	"qieA","qieB","daishuA","daishuB",
	"banmaA","banmaB","waixingrenA","waixingrenB"};
	/**
	 * Eight widths, one per entry of characterNames below; the largest, 69, is first.
	 */
	public static final byte[] portraitFrameWidths={69,46,44,40,41,39,40,35};
	/**
	 * The per-character byte and boolean arrays below (stageBackgrounds, hitFrames, speedTable,
	 * attackTable, guardTable, enabledSlotsA/B, enabledFlags, repeatFlags) also have 8 entries,
	 * one per name here.
	 */
	public static final String[] characterNames={"laohu","xiong","wuzei","houzi","qie","daishu","bm","waixing"};
	/**
	 * Twenty-two names; code that indexes this array must stay below 22.
	 */
	public static final String[] effectSpriteNames={"hp0","hp2","hp3","nu","nu_huo","fury_circle","clock","ui_win","ui_lost","anniu","xiaoguo2","xiaoguo1","zhadan","daoju1","daoju2","star","bazi","bazi2","effect_02","caiquan","caiquan_bjc","deng"};
	public static final String[] uiSpriteNames={"soco","touxiang","kuang","biaoti2","jueding"};
	public static final String[] uiImageNames={"selectcancel","tubiao","xiaotouxiang","jiantou","shuxingkuang","ui_sound"};
	public static final String[] bonusSpriteNames={"zi011","zi02","zi03","zi018mainmenu","zi06","zi013","zi019howtoplay","zi05","zi020gamemode","zi019ready","zi_shuzi","round","timeover","fight"};
	/**
	 * Fourteen names, the same count as bonusSpriteNames and mainMenuItems; the two sprite lists
	 * share several names but not the same order.
	 */
	public static final String[] textSpriteNames={"zi01","zi02","zi03","zi04","zi05","zi06","zi08","zi07","zi09","zi010","zi012","zi013","zi019howtoplay","zi020gamemode"};
	/**
	 * Fourteen entries, so a menu cursor over this list ranges from 0 to 13.
	 */
	public static final String[] mainMenuItems={"newgame","settings","help","about","highscore","exit","career mode","quick play","teambattle","luckyhands","continue","volume","howtoplay","gamemode"};
	/**
	 * Five entries; they also appear, in the same order, as the first five entries of
	 * inGameMenuItems.
	 */
	public static final String[] pauseMenuItems={"resume","settings","help","mainmenu","exit"};
	public static final String[] inGameMenuItems={"resume","settings","help","mainmenu","exit","volume","howtoplay","highscore","gamemode","ready","shuzi","round","timeover","fight"};
	/**
	 * Eleven names, the same count as itemNames, sfxLengths and sfxOffsets.
	 */
	public static final String[] itemSpriteNames={"daoju_zhuan","daoju_zhutong","daoju_moshui","daoju_xiangjiao","daoju_bing","daoju_daishu","daoju_mazhang","daoju_dian","daoju_zhadan","daoju_shui","daoju_yao"};
	/**
	 * A jagged table whose five rows hold 3, 4, 5, 3 and 4 names, so the column bound must be read
	 * per row; row 0 lists bc1 and bc2 before bc0, so the column index does not follow the number
	 * in the name.
	 */
	public static final String[][] backgroundImageNames={{"bc1","bc2","bc0"},{"cl1","cl2","cl3","cl4"},{"hd1","hd2","hd3","hd4","hd5"},{"py1","py2","py3"},{"wx1","wx2","wx3","wx4"}};
	/**
	 * specialNames and specialCounts both have three entries; entries 0 and 2 of each are
	 * identical ("word0" with 7).
	 */
	public static final String[] specialNames={"word0","fury_circle","word0"};
	public static final int[] specialCounts={7,12,7};
	/**
	 * Five of the eight entries are -1; the others are 2, 0 and 4. A reader that uses an entry as
	 * an array index has to handle -1 first.
	 */
	public static final byte[] stageBackgrounds={-1,-1,2,-1,0,-1,-1,4};
	public static final String[] itemNames={"brick","bamboo","ink","banana","ice","roo","mati","thunder","bomb","water","medicine"};
	/**
	 * Every entry is 2 except index 1 (1) and index 2 (3).
	 */
	public static final byte[] hitFrames={2,1,3,2,2,2,2,2};
	/**
	 * speedTable holds 2 in every slot, and attackTable and guardTable hold 4 in every slot, so
	 * all eight characters get the same values from these three arrays.
	 */
	public static final byte[] speedTable={2,2,2,2,2,2,2,2};
	public static final byte[] attackTable={4,4,4,4,4,4,4,4};
	public static final byte[] guardTable={4,4,4,4,4,4,4,4};
	/**
	 * enabledSlotsA and enabledSlotsB differ only at index 4, 11 against 17.
	 */
	public static final byte[] enabledSlotsA={1,1,1,0,11,2,11,2};
	public static final byte[] enabledSlotsB={1,1,1,0,17,2,11,2};
	/**
	 * true only at indexes 0 and 4.
	 */
	public static final boolean[] enabledFlags={true,false,false,false,true,false,false,false};
	/**
	 * false only at indexes 3, 4 and 7.
	 */
	public static final boolean[] repeatFlags={true,true,true,false,false,true,true,false};
	/**
	 * Eleven lengths; the last three are 1. In each of the first eight slots, the matching
	 * sfxOffsets value is below this length, for example 33 against 77 at index 0.
	 */
	public static final short[] sfxLengths={77,83,58,76,71,87,88,75,1,1,1};
	public static final short[] sfxOffsets={33,42,18,40,31,46,30,40,1,1,1};
	/**
	 * Nine names, the same count as stageFlags on the next line.
	 */
	public static final String[] soundEventNames={"title","win","lost","hurt","hurtfury","hurtman","gun","countdown","bomb"};
	/**
	 * Set to 1 for the first three of its nine entries and 0 for the rest.
	 */
	public static final byte[] stageFlags={1,1,1,0,0,0,0,0,0};
	/**
	 * The tier tables from here to rangeTable each have three rows of 6, 7 and 8 columns, so row r
	 * allows columns 0 to 5 + r: strengthTable[2][7] is 20, while strengthTable[0][6] throws
	 * ArrayIndexOutOfBoundsException. Within every row of every tier table, values never decrease
	 * from left to right.
	 */
	public static final byte[][] strengthTable={{13,15,15,16,16,17},{13,14,15,15,16,17,18},{15,15,16,16,17,18,19,20}};
	public static final byte[][] defenceTable={{10,10,11,12,13,15},{10,10,10,12,12,13,15},{10,12,15,15,15,15,15,16}};
	/**
	 * Every life value in every tier is 500.
	 */
	public static final short[][] lifeTable={{500,500,500,500,500,500},{500,500,500,500,500,500,500},{500,500,500,500,500,500,500,500}};
	public static final byte[][] speedTableB={{45,50,50,50,55,55},{45,45,45,50,50,50,55},{45,50,50,50,55,55,55,60}};
	public static final byte[][] attackTableB={{40,45,50,50,50,55},{40,45,45,45,50,50,55},{45,45,45,50,50,50,55,60}};
	public static final byte[][] guardTableB={{35,40,45,50,50,50},{40,45,45,45,50,50,55},{40,45,45,50,50,50,55,55}};
	public static final byte[][] rangeTable={{25,25,30,35,40,40},{30,30,30,35,35,35,40},{35,35,35,40,40,40,40,45}};
	/**
	 * These rows have 7 entries, the same length as the middle tier rows above. arcadeAttack,
	 * arcadeDefense and arcadeHealth repeat row 1 of strengthTable, defenceTable and lifeTable.
	 */
	public static final byte[] arcadeAttack={15,15,15,16,16,17,18};
	public static final byte[] arcadeDefense={10,10,10,12,12,13,15};
	public static final short[] arcadeHealth={500,500,500,500,500,500,500};
	/**
	 * arcadeDodge, arcadeAggression and arcadeGuard each hold one value in their first five slots
	 * and a value 5 higher in the last two.
	 */
	public static final byte[] arcadeDodge={55,55,55,55,55,60,60};
	public static final byte[] arcadeAggression={50,50,50,50,50,55,55};
	public static final byte[] arcadeGuard={45,45,45,45,45,50,50};
	/**
	 * The only arcade array that changes at most steps, rising from 20 to 45 and repeating only
	 * 30.
	 */
	public static final byte[] arcadeCounter={20,25,30,30,35,40,45};
	/**
	 * Each row lists its own column indexes, 0 to 5, 0 to 6 and 0 to 7, matching the row lengths
	 * of the tier tables above.
	 */
	public static final byte[][] frameIndexTable={{0,1,2,3,4,5},{0,1,2,3,4,5,6},{0,1,2,3,4,5,6,7}};
	/**
	 * Built once during class initialization, row by row, to mirror the tier tables: rows of 6, 7
	 * and 8 strings, where statLabels[r][c] joins lifeTable[r][c], strengthTable[r][c] and
	 * defenceTable[r][c] after their labels. For example, statLabels[0][0] is "life:
	 * 500/nSTRENGTH: 13/nDEFENCE: 10/n". Static fields initialize top to bottom, so the three
	 * source tables must stay above this line or they are still null here and class initialization
	 * fails. The strings are fixed once built, so later changes to table elements do not reach
	 * them.
	 */
	public static String[][] statLabels = { {new StringBuffer().append("life: ").append(GameConfig.lifeTable[0][0]).append("/n").append("STRENGTH: ").append(GameConfig.strengthTable[0][0]).append("/n").append("DEFENCE: ").append(GameConfig.defenceTable[0][0]).append("/n").toString(),new StringBuffer().append("life: ").append(GameConfig.lifeTable[0][1]).append("/n").append("STRENGTH: ").append(GameConfig.strengthTable[0][1]).append("/n").append("DEFENCE: ").append(GameConfig.defenceTable[0][1]).append("/n").toString(),new StringBuffer().append("life: ").append(GameConfig.lifeTable[0][2]).append("/n").append("STRENGTH: ").append(GameConfig.strengthTable[0][2]).append("/n").append("DEFENCE: ").append(GameConfig.defenceTable[0][2]).append("/n").toString(),new StringBuffer().append("life: ").append(GameConfig.lifeTable[0][3]).append("/n").append("STRENGTH: ").append(GameConfig.strengthTable[0][3]).append("/n").append("DEFENCE: ").append(GameConfig.defenceTable[0][3]).append("/n").toString(),new StringBuffer().append("life: ").append(GameConfig.lifeTable[0][4]).append("/n").append("STRENGTH: ").append(GameConfig.strengthTable[0][4]).append("/n").append("DEFENCE: ").append(GameConfig.defenceTable[0][4]).append("/n").toString(),new StringBuffer().append("life: ").append(GameConfig.lifeTable[0][5]).append("/n").append("STRENGTH: ").append(GameConfig.strengthTable[0][5]).append("/n").append("DEFENCE: ").append(GameConfig.defenceTable[0][5]).append("/n").toString() }, { new StringBuffer().append("life: ").append(GameConfig.lifeTable[1][0]).append("/n").append("STRENGTH: ").append(GameConfig.strengthTable[1][0]).append("/n").append("DEFENCE: ").append(GameConfig.defenceTable[1][0]).append("/n").toString(),new StringBuffer().append("life: ").append(GameConfig.lifeTable[1][1]).append("/n").append("STRENGTH: ").append(GameConfig.strengthTable[1][1]).append("/n").append("DEFENCE: ").append(GameConfig.defenceTable[1][1]).append("/n").toString(),new StringBuffer().append("life: ").append(GameConfig.lifeTable[1][2]).append("/n").append("STRENGTH: ").append(GameConfig.strengthTable[1][2]).append("/n").append("DEFENCE: ").append(GameConfig.defenceTable[1][2]).append("/n").toString(),new StringBuffer().append("life: ").append(GameConfig.lifeTable[1][3]).append("/n").append("STRENGTH: ").append(GameConfig.strengthTable[1][3]).append("/n").append("DEFENCE: ").append(GameConfig.defenceTable[1][3]).append("/n").toString(),new StringBuffer().append("life: ").append(GameConfig.lifeTable[1][4]).append("/n").append("STRENGTH: ").append(GameConfig.strengthTable[1][4]).append("/n").append("DEFENCE: ").append(GameConfig.defenceTable[1][4]).append("/n").toString(),new StringBuffer().append("life: ").append(GameConfig.lifeTable[1][5]).append("/n").append("STRENGTH: ").append(GameConfig.strengthTable[1][5]).append("/n").append("DEFENCE: ").append(GameConfig.defenceTable[1][5]).append("/n").toString(),new StringBuffer().append("life: ").append(GameConfig.lifeTable[1][6]).append("/n").append("STRENGTH: ").append(GameConfig.strengthTable[1][6]).append("/n").append("DEFENCE: ").append(GameConfig.defenceTable[1][6]).append("/n").toString() }, { new StringBuffer().append("life: ").append(GameConfig.lifeTable[2][0]).append("/n").append("STRENGTH: ").append(GameConfig.strengthTable[2][0]).append("/n").append("DEFENCE: ").append(GameConfig.defenceTable[2][0]).append("/n").toString(),new StringBuffer().append("life: ").append(GameConfig.lifeTable[2][1]).append("/n").append("STRENGTH: ").append(GameConfig.strengthTable[2][1]).append("/n").append("DEFENCE: ").append(GameConfig.defenceTable[2][1]).append("/n").toString(),new StringBuffer().append("life: ").append(GameConfig.lifeTable[2][2]).append("/n").append("STRENGTH: ").append(GameConfig.strengthTable[2][2]).append("/n").append("DEFENCE: ").append(GameConfig.defenceTable[2][2]).append("/n").toString(),new StringBuffer().append("life: ").append(GameConfig.lifeTable[2][3]).append("/n").append("STRENGTH: ").append(GameConfig.strengthTable[2][3]).append("/n").append("DEFENCE: ").append(GameConfig.defenceTable[2][3]).append("/n").toString(),new StringBuffer().append("life: ").append(GameConfig.lifeTable[2][4]).append("/n").append("STRENGTH: ").append(GameConfig.strengthTable[2][4]).append("/n").append("DEFENCE: ").append(GameConfig.defenceTable[2][4]).append("/n").toString(),new StringBuffer().append("life: ").append(GameConfig.lifeTable[2][5]).append("/n").append("STRENGTH: ").append(GameConfig.strengthTable[2][5]).append("/n").append("DEFENCE: ").append(GameConfig.defenceTable[2][5]).append("/n").toString(),new StringBuffer().append("life: ").append(GameConfig.lifeTable[2][6]).append("/n").append("STRENGTH: ").append(GameConfig.strengthTable[2][6]).append("/n").append("DEFENCE: ").append(GameConfig.defenceTable[2][6]).append("/n").toString(),new StringBuffer().append("life: ").append(GameConfig.lifeTable[2][7]).append("/n").append("STRENGTH: ").append(GameConfig.strengthTable[2][7]).append("/n").append("DEFENCE: ").append(GameConfig.defenceTable[2][7]).append("/n").toString() } };
	/**
	 * Twelve entries repeated in pairs, so the value at index i is 30 * (i / 2) with integer
	 * division: index 7 gives 7 / 2 = 3 and so 90.
	 */
	public static final int[] stageTimes={0,0,30,30,60,60,90,90,120,120,150,150};
	/**
	 * hudColumnWidths and recoverTimes each have three entries, all equal within the array.
	 */
	public static final byte[] hudColumnWidths={3,3,3};
	/**
	 * Ten entries that rise from 10 to a peak of 30 at index 4, mirror back down to 10 at index 8
	 * and end with 0; indexes 3 and 5 are both 28.
	 */
	public static final byte[] wobbleTable={10,17,24,28,30,28,24,17,10,0};
	/**
	 * Same shape as wobbleTable with a lower curve: peak 28 at index 4, and every entry is below
	 * wobbleTable's at the same index except the final 0 shared by both.
	 */
	public static final byte[] wobbleTableB={5,12,18,24,28,24,18,12,5,0};
	public static final byte[] recoverTimes={4,4,4};
	/**
	 * Thirty-six characters containing each digit and each lowercase letter exactly once: 0 and 1
	 * come first, then each digit from 2 to 9 is followed by three or four letters in alphabetical
	 * order, the same groups as a standard telephone keypad, with four letters after 7 and after
	 * 9.
	 */
	public static final char[] keyChars=new char[]{'0','1','a','b','c','2','d','e','f','3','g','h','i','4','j','k','l','5','m','n','o','6','p','q','r','s','7','t','u','v','8','w','x','y','z','9'};
}
