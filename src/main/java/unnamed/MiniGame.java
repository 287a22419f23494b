/*
 * Runs one of five mini-games: advance loads it in steps over repeated calls, then update and
 * render drive each frame until the round ends. Loading reads the game's prop table into GameData,
 * loads its animation sheet, and builds a stage and controller chosen by currentGame. Actors share
 * round state through this object: the active bonus action and its timer, the spawned-prop flags,
 * a pending prop, score popups and the score pair. isWaiting gates play: while it holds,
 * remainingTicks counts down and isComplete reports the end. unload frees the stage and animation
 * so the next advance reloads them.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import frame.BitmapFont;
import frame.CountdownTimer;
import frame.DataReader;
import frame.DemoMode;
import frame.FixedMath;
import frame.GameFlow;
import frame.GameScreen;
import frame.MainMenu;
import frame.StringTable;

public final class MiniGame {
	/**
	 * Index into animationFiles and GameData.worldPrefixes that picks which mini-game loads; only
	 * 0 to 4 get a stage and controller.
	 */
	public static int currentGame;
	public boolean running;
	BaseActor gameLogic;
	Scene stage;
	GameData gameData;
	public static MiniGame instance;

	/**
	 * Set at the last load step so later advance passes skip file reads and object creation and
	 * only reset the round; cleared by unload.
	 */
	private boolean loaded;
	/**
	 * Loading progress; advance adds 2 per call and reports done at 104.
	 */
	public int step;

	private SpriteSheet animation;
	private String[] animationFiles = { "/egg_toss.ani", "/ring_toss.ani",
			"/balloon_pop.ani", "/bb_gun.ani", "/shoot_disks.ani" };
	/**
	 * Prop waiting to be scored, set by spawnProp for normal scores; while set, isActionAllowed
	 * refuses further normal-score actions.
	 */
	public Actor pendingProp;
	/**
	 * Bonus action in effect, -1 for none; cleared when actionTimer expires.
	 */
	private int action = -1;
	/**
	 * Indexed by prop score minus 10: whether that prop was already spawned this round.
	 */
	private boolean[] spawned = new boolean[20];
	private CountdownTimer actionTimer = new CountdownTimer();
	/**
	 * Active ScorePopup objects, aged by update and drawn by render.
	 */
	Vector items = new Vector();
	/**
	 * Set to 2, 3 or 5 by actions 0, 1 and 2, and back to 1 when their timer ends.
	 */
	int actionStage = 1;
	public int[] cursor = new int[2];
	/**
	 * Passed to ScorePopup.clearPair and stepPair; render shows element 1, and getScore divides
	 * element 0 by 1000.
	 */
	public int[] score = new int[2];
	public int tick = 0;
	private CountdownTimer countdown = new CountdownTimer();
	/**
	 * Frames left in the end-of-round pause, set to one second's worth at load step 70.
	 */
	private int remainingTicks;

	public MiniGame() {
		instance = this;
		gameData = new GameData();
	}

	/**
	 * One loading step per call; only step values 0, 10, 30, 50 and 70 do work, so the prop table
	 * loads on the 6th call, round setup on the 36th, and true is returned on the 52nd, when step
	 * reaches 104.
	 */
	public final boolean advance() {
		int i = currentGame;
		
		switch (step) {
		case 0: {
			GameScreen.instance.playSound(0 + currentGame, 1, 1);
		}
			break;
		case 10:
			if (!loaded) {
				// read the property table of the selected game
				DataInputStream stream = GameScreen.openResource("/"
						+ gameData.worldPrefixes[i] + "_" + gameData.fileKinds[0] + ".dat");
				// This count and those below are read as signed bytes, so each must be 0 to 127 to
				// size an array.
				byte count = DataReader.readByte(stream);
				gameData.propTypes = new byte[count];
				gameData.propBounds = new int[count][4];
				gameData.propFrames = new byte[count][];
				gameData.propTargets = new byte[count][];
				gameData.propPoints = new int[count][][];
				for (int p = 0; p < count; p++) {
					gameData.propTypes[p] = DataReader.readByte(stream);
					for (int k = 0; k < 4; k++) {
						// Four shorts per prop, converted to fixed point.
						gameData.propBounds[p][k] = FixedMath.fromInt(DataReader.readShort(stream));
					}
					byte frameCount = DataReader.readByte(stream);
					gameData.propFrames[p] = new byte[frameCount];
					for (int k = 0; k < frameCount; k++) {
						gameData.propFrames[p][k] = DataReader.readByte(stream);
					}
					byte targetCount = DataReader.readByte(stream);
					gameData.propTargets[p] = new byte[targetCount];
					for (int k = 0; k < targetCount; k++) {
						gameData.propTargets[p][k] = DataReader.readByte(stream);
					}
					byte pointCount = DataReader.readByte(stream);
					gameData.propPoints[p] = new int[pointCount][2];
					// Each point is an x,y pair of shorts in fixed point.
					for (int k = 0; k < pointCount; k++) {
						gameData.propPoints[p][k][0] = FixedMath.fromInt(DataReader.readShort(stream));
						gameData.propPoints[p][k][1] = FixedMath.fromInt(DataReader.readShort(stream));
					}
				}
				DataReader.closeStream(stream);
				gameData.loadBackground(i);
				gameData.loadLevels(i);
				System.out.println("read property done !");
			}
			break;
		case 30:
			// animationFiles[i] requires i in 0 to 4.
			if (!loaded)
				animation = GameScreen.loadAnimation(animationFiles[i]); 
			break;
		case 50:
			if (!loaded) {
				gameData.currentLevel = 0;
				ScorePopup.clearPair(cursor, 0);
				
				// Only game 4 uses ShootingRange; the others share GameStage.
				switch (i) {
				case 0:
					stage = new GameStage();
					gameLogic = new EggTossAimer(stage);
					break;
				case 1:
					stage = new GameStage();
					gameLogic = new RingTossAimer(stage);
					break;
				case 2:
					stage = new GameStage();
					gameLogic = new KeypadCursor(stage);
					break;
				case 3:
					stage = new GameStage();
					gameLogic = new BBGun(stage);
					break;
				case 4:
					stage = new ShootingRange();
					gameLogic = new Crosshair(stage);
					break;
				}
			}
			break;
		// Runs on every advance, even after loading, so each round starts with a cleared stage, no
		// popups, the level's shot and time limits, and one second of end pause.
		case 70:
			loaded = true;
			running = false;

			// stage must have been built at step 50, so this step needs currentGame in 0 to 4.
			stage.onExit();
			stage.reset();
			items.removeAllElements();

			ScorePopup.clearPair(score, 0);

			gameLogic.setState(gameData.shotLimits[gameData.currentLevel]);
			gameLogic.reset();
			countdown.setTimeUnits(gameData.timeLimits[gameData.currentLevel]);
			remainingTicks = GameScreen.secondsToFrames(1);
			reset();
			break;
		}

		step += 2;

		if (step >= 104)
			return true;
		return false;
	}

	/**
	 * Clears loaded so a later advance rereads files and rebuilds the stage and controller.
	 */
	public final void unload() {
		if (stage != null) {
			stage.release();
			stage = null;
			Scene.instance = null;
		}
		gameLogic = null;

		if (animation != null) {
			animation.cellX = null;
			animation.cellFlags = null;
			animation.cellOffsetX = null;
			animation.cellOffsetY = (animation.cellTransform = null);
			animation.sequenceFrames = null;
			animation.sequenceDelays = null;
			for (int i = 0; i < animation.frames.length; i++)
				{ (animation.frames[i]).image = null; (animation.frames[i]).regions = null; }
			animation = null;
			System.gc();
		}

		loaded = false;
	}

	public final void update() {
		if (GameScreen.cheatMode) {
			// Cheat keys step currentLevel down or up through 0 to 11 with wraparound (0 goes to
			// 11, 11 to 0), switch GameFlow to mode 15 and skip this frame's play.
			if (GameScreen.isKeyHeld(4096)) {
				if (--gameData.currentLevel < 0)
					gameData.currentLevel = 11;

				GameFlow.instance.setMode(15);
				GameScreen.clearKeys();
				return;
			}
			if (GameScreen.isKeyHeld(8192)) {
				if (++gameData.currentLevel > 11)
					gameData.currentLevel = 0;

				GameFlow.instance.setMode(15);
				GameScreen.clearKeys();
				return;
			}
		}
		// While waiting, play is frozen and only the end pause counts down.
		if (isWaiting())
			remainingTicks -= 1;
		else {
			gameLogic.tick();
			stage.update();

			// Walked backwards, so removing a popup skips none.
			for (int i = items.size() - 1; i >= 0; i--) {
				ScorePopup s = (ScorePopup) items.elementAt(i);

				// Each active popup rises 2 per update; once rise passes 20 it is deactivated and
				// then removed on the next update, e.g. starting from 0 it climbs to 22 first.
				if (s.active) {
					if (s.rise > 20)
						s.active = false;
					else
						s.rise += 2;
				} else {
					items.removeElement(s);
				}

			}

			// The round clock stands still while action 3 or 4 is active.
			if ((!isAction(3)) && (!isAction(4))) {
				countdown.tick();
			} else {
				countdown.pause();
			}
			actionTimer.tick();

			// When an action's timer runs out, actions 0 to 2 return actionStage to 1, action 9
			// stops the shooting range's aim movement, and the action ends.
			if ((action != -1) && (actionTimer.isExpired())) {
				switch (action) {
				case 0:
				case 1:
				case 2:
					actionStage = 1;
					break;
				case 9:
					ShootingRange.instance.stopSpawning();
					break;
				}

				action = -1;
			}
			DemoMode.instance.tick();
		}

		// Runs even while waiting.
		ScorePopup.stepPair(this.score);
	}

	public final void render(Graphics g) {
		stage.render(g);

		GameScreen.setScreenClip(g);

		for (int i = 0; i < items.size(); i++) {
			ScorePopup s = (ScorePopup) items.elementAt(i);
			BitmapFont f = MainMenu.getFont(3);
			String s1;
			String[] lines;
			int line;
			
			// A popup with no point value shows the bonus text for its score minus 10, one
			// centered line per string stacked downward; the others show "+points".
			if (ScorePopup.scoreFor(s.score) == 0) {
				if ((lines = instance.gameData.getBonusItems(s.score - 10)) != null) {
					for (line = 0; line < lines.length; line++) {
	                            f.drawText(g, lines[line], 
	                                s.x - f.getStringWidth(lines[line]) / 2, 
	                                s.y - f.getLineHeight() / 2 + 
	                                line * f.getLineHeight() - s.rise);
					}
				}
			}
			else {
				s1 = "+" + ScorePopup.scoreFor(s.score);
				f.drawText(g, s1, 
					s.x - f.getStringWidth(s1) / 2, 
					s.y - f.getLineHeight() / 2 - s.rise);
			}
		}

		BitmapFont f = MainMenu.getFont(1);

		f.drawText(g, "" + score[1], 10, 
			10 - f.getLineHeight() / 2);

		// The timer switches to font 5 once under 30 seconds.
		BitmapFont timerFont = MainMenu.getFont(countdown.getSeconds() < 30 ? 5 : 4);

		// the timer is placed using the metrics of the score font
		timerFont.drawText(g, countdown.toString(), 
			GameScreen.screenWidth - 10 - f.getStringWidth(countdown.toString()), 
			10 - f.getLineHeight() / 2);
		f = MainMenu.getFont(0);

		String[] s;
		int i;
		
		// The bonus banner blinks, visible 10 of every 16 frames, and is hidden while waiting.
		if ((!isWaiting()) && (action != -1) 
			&& (GameScreen.frameCounter % 16 < 10)
			&& ((s = gameData.getBonusItems(action)) != null)) {
			for (i = 0; i < s.length; i++) {
				f.drawCentered(g, s[i], 10 + i * f.getLineHeight() - f.getLineHeight() / 2);
			}

		}

		// String 58 when time ran out, otherwise string 25.
		if (isWaiting())
			f.drawCentered(g, StringTable.lookup(countdown.isExpired() ? 58 : 25), GameScreen.screenHeight / 2);
	}

	public final Animation createAnimator(int animationIndex) {
		return new Animation(animation, animationIndex);
	}

	public final GameData getGameData() {
		return gameData;
	}

	public final Scene getStage() {
		return stage;
	}

	/**
	 * Clears per-round action state; called at the end of load step 70.
	 */
	private void reset() {
		for (int i = 0; i < spawned.length; i++)
			spawned[i] = false;

		pendingProp = null;
		action = -1;
		actionStage = 1;
	}

	/**
	 * Allowed when it is the permitted action or its flag is 2; normal-score actions are further
	 * refused if already spawned, if another action is active, or if a prop is pending.
	 */
	public final boolean isActionAllowed(int action) {
		if ((action != gameData.getPermit()) 
			&& (gameData.flags[action] != 2))
			return false;

		if (Checks.isNormalScore(action)) {
			if (spawned[action])
				return false;

			if ((this.action != -1) || (pendingProp != null))
				return false;
		}

		return true;
	}

	/**
	 * True only for the permitted object, and only until it is spawned.
	 */
	public final boolean isTargetReady(int object) {
		if ((object == gameData.getPermit()) && (!spawned[object]))
			return true;

		return false;
	}

	/**
	 * Scores 10 to 29 map to spawned indexes 0 to 19, e.g. score 13 marks index 3.
	 */
	public final void spawnProp(Actor actor) {
		int index = actor.getCurrentScore() - 10;
		spawned[index] = true;

		if (Checks.isNormalScore(index)) {
			System.out.println("spawn prop target " + actor.getCurrentScore());
			pendingProp = actor;
		}
	}

	public final boolean isAction(int action) {
		if (this.action == action)
			return true;

		return false;
	}

	/**
	 * Actions 6 and 8 are ignored and change nothing; any other becomes the active action, timed
	 * 25 units for action 4 and 15 for the rest.
	 */
	public final void setAction(int action) {
		if ((action == 6) || (action == 8)) {
			return;
		}
		this.action = action;

		switch (action) {
		case 0:
			actionStage = 2;
			break;
		case 1:
			actionStage = 3;
			break;
		case 2:
			actionStage = 5;
			break;
		case 9:
			ShootingRange.instance.startSpawning();
		}

		actionTimer.setTimeUnits(action == 4 ? 25 : 15);
	}

	/**
	 * Truncates, e.g. 12345 gives 12.
	 */
	public final int getScore() {
		return score[0] / 1000;
	}

	/**
	 * Freezes the demo and both timers.
	 */
	public final void pause() {
		DemoMode.instance.stop();
		countdown.pause();
		actionTimer.pause();
	}

	// true once time is up, or while the round is idle and no charge is pending
	private boolean isWaiting() {
		if ((!countdown.isExpired())
			&& ((!(gameLogic.isIdle() && stage.hasNoEffects()))
				|| ((GameStage.instance != null) 
					&& (GameStage.instance.hasCharging())))) {
			return false;
		}
		return true;
	}

	/**
	 * The round is over exactly when the end pause reaches zero.
	 */
	public final boolean isComplete() {
		if (remainingTicks == 0)
			return true;

		return false;
	}

	/**
	 * Rectangles are {x, y, width, height}; touching edges count, e.g. {0,0,10,10} and {10,0,5,5}
	 * intersect because 10 >= 10.
	 */
	public static boolean intersects(int[] rect, int[] b) {
		return (rect[0] <= b[0] + b[2]) && (rect[0] + rect[2] >= b[0])
				&& (rect[1] <= b[1] + b[3]) && (rect[1] + rect[3] >= b[1]);
	}
}
