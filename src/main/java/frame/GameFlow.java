/*
 * This is the game's global state machine: setMode records the previous mode, resets frameCount,
 * runs the entry action for the new mode, then sets MainMenu.roofOpen. showStep runs the numbered
 * sub-steps that follow a result. Mode 9 stores the star rating in session.tick and any unlocked
 * bonus name in infoText, and step 5 then chooses its lines from those two values. Many modes and
 * both steps dereference session, so it must be set before they run.
 */
package frame;

import javax.microedition.lcdui.Image;

import unnamed.Checks;
import unnamed.GameData;
import unnamed.MiniGame;

/**
 * GameFlow: the global state machine. Holds the current mode and sets what happens on
 * entering each mode.
 */
public final class GameFlow {
	/**
	 * Set by the constructor, so it holds the last GameFlow built.
	 */
	public static GameFlow instance;
	int mode;
	/**
	 * Most modes and both steps dereference this, so it must be set before they run.
	 */
	MiniGame session;
	Image splashImage;
	int tick = 0;
	int step;
	int turn;
	int ticketsWon;
	int bestLevel;
	/**
	 * The constructor's setMode(13) overwrites this straight away with 0, the default value of
	 * mode.
	 */
	int previousMode = -1;
	/**
	 * Holds the name of the bonus unlocked by the last rated result, or null; mode 9 clears and
	 * sets it, and step 5 reads it.
	 */
	private String infoText;
	/**
	 * Reset to 0 by every setMode.
	 */
	int frameCount;

	public GameFlow() {
		instance = this;
		setMode(13); // splash screen
	}

	/**
	 * Requires a session. Pausing and showing the message happen only when switching on, and
	 * roofOpen always mirrors the session's running flag.
	 */
	public final void setRunning(boolean running) {
		if (running) {
			this.session.pause();
			// The message joins strings 76, the sound key (90 or 57 depending on soundOn), 33, 71
			// and 87.
			MainMenu.showMessage(StringTable.lookupAll(new short[] { 76, StringTable.soundItemKey(), 33, 71, 87 }), 20, 0);
		}

		this.session.running = running;
		MainMenu.roofOpen = this.session.running;
	}

	public final void nextStep() {
		// Pre-increments, so from step 4 this runs step 5.
		this.showStep(++this.step);
	}

	public final void showStep(int step) {
		this.step = step;
		// Only steps 5 and 6 have actions; any other step only records its number.
		switch(this.step) {
		case 5:
			MainMenu.session.clearNarrative();
			// On a boss level a tick of 0 (no stars) shows string 28, an unlocked bonus shows 63,
			// and anything else shows 24. A normal level shows 88 or 67 and loads narrative at the
			// table offset for the current game and tick.
			if (this.getSession().isBossLevel()) {
				if (this.session.tick == 0) {
					MainMenu.session.showLine(StringTable.strings[28]);
				} else if (this.infoText != null) {
					MainMenu.session.showLine(StringTable.strings[63]);
				} else {
					MainMenu.session.showLine(StringTable.strings[24]);
				}
			} else if (this.session.tick == 0) {
				MainMenu.session.showLine(StringTable.strings[88]);
				MainMenu.session.loadNarrative(Story.offsetFromTable(MiniGame.currentGame, this.session.tick));
			} else {
				MainMenu.session.showLine(StringTable.strings[67]);
				MainMenu.session.loadNarrative(Story.offsetFromTable(MiniGame.currentGame, this.session.tick));
			}

			if (this.infoText != null) {
				MainMenu.session.showLine(StringTable.strings[45] + "\n" + this.infoText);
			}

			if (this.getSession().isFinalLevel()) {
				MainMenu.session.loadNarrative(Story.offsetThird(MiniGame.currentGame));
			}

			MainMenu.finishLoading();
			GameScreen.instance.refresh();
			break;
		case 6:
			// A normal level with no stars starts callback 6, a final level returns to mode 5, and
			// any other case does nothing.
			if (!this.getSession().isBossLevel() && this.session.tick == 0) {
				MainMenu.startCallback(6);
			} else if (this.getSession().isFinalLevel()) {
				this.setMode(5);
			}
		}

	}

	/**
	 * Records the previous mode and resets frameCount before the entry action, so entry actions
	 * see both. roofOpen is recomputed for every mode at the end.
	 */
	public final void setMode(int newMode) {
		System.out.println("set mode state " + newMode);
		this.previousMode = this.mode;
		this.mode = newMode;
		this.frameCount = 0;
		switch(newMode) {
		case 0:
			this.splashImage = GameScreen.loadImage("/Frm_enorbus.png");
			break;
		case 1:
			this.splashImage = null;
			break;
		case 2:
			MainMenu.startCallback(0);
			break;
		case 3:
			// Addition binds before the shift, so the target is (screenHeight + titleHeight) / 2;
			// for example, 320 and 80 give 200.
			MainMenu.setSlideTarget(GameScreen.screenHeight + MainMenu.titleImage.getHeight() >> 1);
			GameScreen.instance.playSound(5, 0, -1);
			GameScreen.instance.refresh();
			break;
		case 4:
			MainMenu.setSlideTarget(20 + MainMenu.titleImage.getHeight());
			MainMenu.scrolling = true;
			MainMenu.resetSelection(false);
			GameScreen.instance.playSound(5, 0, -1);
			GameScreen.instance.refresh();
			// The demo callback starts only when arriving from mode 3.
			if (DemoMode.instance.isDemoActive() && this.previousMode == 3) {
				MainMenu.startCallback(8);
			}
			break;
		case 5:
			this.session.unload();
			MainMenu.selectBoard(MiniGame.currentGame);
			MainMenu.session.clearNarrative();
			// Narrative 0 loads until it has been visited; after that, 3 loads with no total
			// score, 1 when arriving from mode 4, and 2 otherwise.
			if (!MainMenu.session.isVisited(0)) {
				MainMenu.session.loadNarrative(0);
			} else if (this.getSession().totalScore == 0) {
				MainMenu.session.loadNarrative(3);
			} else if (this.previousMode == 4) {
				MainMenu.session.loadNarrative(1);
			} else {
				MainMenu.session.loadNarrative(2);
			}

			MainMenu.finishLoading();
			GameScreen.instance.playSound(5, 0, -1);
			GameScreen.instance.refresh();
			break;
		case 6:
			MainMenu.showMessage(StringTable.lookupAll(new short[]{81}), 20, 0);
			GameScreen.instance.stopSound();
			break;
		case 7:
			// The level briefing is built only while the session is not running.
			if (!this.session.running) {
				MainMenu.session.clearNarrative();
				if (this.getSession().currentLevel == 0) {
					// The first level shows its first narrative until that has been visited, and
					// its second narrative after that.
					if (!MainMenu.session.isVisited(Story.offsetFirst(MiniGame.currentGame))) {
						MainMenu.session.loadNarrative(Story.offsetFirst(MiniGame.currentGame));
					} else {
						MainMenu.session.loadNarrative(Story.offsetSecond(MiniGame.currentGame));
					}
				}

				if (this.getSession().isBossLevel()) {
					MainMenu.session.showLine(StringTable.strings[73]);
				}

				StringBuffer buffer = new StringBuffer();
				if (this.getSession().isBossLevel()) {
					buffer.append(StringTable.strings[80]);
				} else {
					buffer.append(StringTable.strings[62] + " " + this.getSession().getNextLevel() + " "
							+ StringTable.strings[66] + StringTable.strings[5]);
				}

				buffer.append("\n");
				buffer.append("\n" + StringTable.strings[51] + " " + this.getSession().getLevelTarget());
				buffer.append("\n" + StringTable.strings[54] + " " + this.getSession().getRequiredAccuracy()
						+ StringTable.strings[6]);
				// Shows the shot count only when Checks.isLowScore accepts it, otherwise a placeholder
				// string.
				String shotsText = Checks.isLowScore(this.getSession().getShotLimit())
						? this.getSession().getShotLimit() + "" : StringTable.strings[86];
				buffer.append("\n" + StringTable.strings[4] + " " + shotsText);
				buffer.append("\n" + StringTable.strings[50] + " "
						+ CountdownTimer.formatTime(this.getSession().getTimeLimit() * 3));
				MainMenu.session.showLine(buffer.toString());
				MainMenu.finishLoading();
			}
			break;
		default:
			break;
		case 9:
			this.infoText = null;
			MainMenu.startSpin(0);
			// Captures the record before this result can raise it.
			this.bestLevel = this.getSession().records[MiniGame.currentGame];
			// session.tick is reused as the star rating of score[0], and it selects sound 6 for a
			// nonzero rating or sound 7 for zero.
			this.session.tick = this.getSession().getStarRating(this.session.score[0]);
			GameScreen.instance.playSound(this.session.tick != 0 ? 6 : 7, 0, 1);
			GameScreen.instance.refresh();
			// Only boss levels or rated results add to the running total. For example, a cursor of
			// 500 plus a score of 300 gives 800, which beats a record of 700, so the record
			// becomes 800 and spin 5 starts.
			if (this.getSession().isBossLevel() || this.session.tick != 0) {
				this.session.cursor[0] += this.session.score[0];
				if (this.session.cursor[0] > this.getSession().records[MiniGame.currentGame]) {
					this.getSession().records[MiniGame.currentGame] = this.session.cursor[0];
					MainMenu.startSpin(5);
				}

				this.getSession().totalScore += this.session.getScore();
				if (this.session.tick != 0) {
					GameData data = this.getSession();
					byte unlock;
					String bonusName = null;
					// A result of -1 means there is no unlock, and a flag of 0 means the bonus has
					// not been unlocked yet; setting the flag to 1 means the same bonus is named
					// only once.
					if ((unlock = data.getUnlock()) != -1 && data.getFlag(unlock) == 0) {
						data.setFlag(unlock, (byte)1);
						bonusName = data.bonusNames[unlock];
					}

					this.infoText = bonusName;
				}
			}

			// Clears the per-run counters for the next play.
			this.step = 0;
			this.session.score[1] = 0;
			this.turn = 0;
			this.ticketsWon = 0;
			break;
		case 10:
			String message = StringTable.strings[47] + " " + GameScreen.version + StringTable.strings[2];
			MainMenu.showMessage(message);
			break;
		case 11:
			MainMenu.showMessage(StringTable.strings[12]);
			break;
		case 12:
			MainMenu.neonY = GameScreen.screenHeight;
			MainMenu.neonScroll = 0;
			MainMenu.selectedItem = 0;
			break;
		case 13:
			this.splashImage = GameScreen.loadImage("/disney.png");
			break;
		case 14:
			MainMenu.showMessage(StringTable.lookupAll(new short[]{StringTable.soundItemKey(), 0}), 0, 0);
			break;
		case 15:
			this.session.step = 0;
		}

		// The roof is open only in modes 6, 8, 9 and 15.
		if (this.mode != 6 && this.mode != 15 && this.mode != 8 && this.mode != 9) {
			MainMenu.roofOpen = false;
		} else {
			MainMenu.roofOpen = true;
		}

	}

	public final GameData getSession() {
		// Returns null while no session is set.
		return this.session != null ? this.session.getGameData() : null;
	}
}
