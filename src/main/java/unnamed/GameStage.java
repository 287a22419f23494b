/*
 * Scene for the mini-games. The constructor sets up per-game background art according to
 * MiniGame.currentGame, and reset builds one SpriteGroup subclass per device of the current level,
 * refreshes it and creates its first units. In game 1 only, update drifts a marker diagonally and
 * replays bar animations at random spots. renderBackground draws a tiled strip, a solid colour or
 * both before the base background, except in game 2. The other methods walk the groups' units to
 * fire busy ones, find finished targets, activate idle units of a given slot and restart a type-13
 * sprite.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import frame.GameScreen;
import frame.DataReader;

public final class GameStage extends Scene {
	private Image background2;
	private short[][] barPositions;
	private Animation marker;
	private short[] bgOffset;
	private Animation[] bars;	
	public static GameStage instance;
	public GameStage() {
		instance = this;
		switch (MiniGame.currentGame) {
		case 0:
			background = MiniGame.instance.createAnimator(27);
			loadBackground("/et_bg_bar.png");
			break;
		case 1:
			background = MiniGame.instance.createAnimator(35);
			loadBackground("/rt_bg_bar.png");
			bars = new Animation[5];
			for (int i = 0; i < bars.length; i++) {
				bars[i] = MiniGame.instance.createAnimator(55);
				bars[i].setLooping(false);
			}
			barPositions = new short[bars.length][2];
			marker = MiniGame.instance.createAnimator(54);
			bgOffset = new short[2];
			break;
		case 2:
			
			break;
		case 3:
			background = MiniGame.instance.createAnimator(2);
			Plate.loadSprites();
			break;
		}
	}
	/**
	 * The static instance is cleared as well, so GameStage.instance is null after release.
	 */
	public final void release() {
		background = null;
		background2 = null;
		bars = null;
		onExit();
		Plate.releaseSprites();
		instance = null;
	}
	public final void reset() {
		super.reset();
		this.objects = new SpriteGroup[Scene.getGameData().devices[Scene.getGameData().currentLevel].length];
		for (int i = 0; i < objects.length; i++) {
			int deviceKind = Scene.getGameData().getDevice(i).type;	
			objects[i] = null; 
			switch (MiniGame.currentGame) {
			case 0: 
				objects[i] = new EggTossGroup(deviceKind);
				break;
			case 1:
				objects[i] = new SpriteGroup(deviceKind);
				break;
			case 2:
				objects[i] = new BalloonGroup(deviceKind);
				break;
			case 3:
				objects[i] = new PlateGroup(deviceKind);
				break;
			}
			objects[i].dataId = i;
			objects[i].refresh();	// load its unit set
			SpriteGroup item;
			int cost;
			// Groups with spawn cost -1 or size 0 get no units here.
			if ((cost = (item = objects[i]).getSpawnCost()) != -1) {
				if (item.getSize() > 0)
					item.createUnits(cost, item.getSize());
			}
		}
	}
	public final void onExit() {
		if (objects != null) {
			for (int i = 0; i < objects.length; i++)
				objects[i] = null;
			objects =  null;
		}
	}
	public final void update() {
		super.update();
		switch (MiniGame.currentGame) {
		case 0:
			break;
		case 1: 
			// The marker moves left and down by identity(4) each tick. Once it is below the screen
			// it restarts at the top with x from randomInRange(-screenWidth / 2, screenWidth).
			if (bgOffset[1] > screenHeight) {
				bgOffset[0] = (short) DataReader.randomInRange(-screenWidth / 2, screenWidth);
				bgOffset[1] = 0;
			}
			else {
				bgOffset[0] -= GameScreen.identity(4);
				bgOffset[1] += GameScreen.identity(4);
			}
			
			for (int i = 0; i < bars.length; i++) {

				if (bars[i].isFinished()) {
					// pick random area
					if (DataReader.randomInRange(0, 10000) < 1000) {
						barPositions[i][0] = (short) DataReader.randomInRange(0, Scene.screenWidth);	
						barPositions[i][1] = (short) DataReader.randomInRange(0, background2.getHeight());
						bars[i].setFrame(0);
					}
				}
				else
					bars[i].nextFrame();
			}
			break;
		}
	}
	/**
	 * Tiles the image across a screen-wide mutable image. screenWidth / width + 1 copies cover the
	 * width, for example 176 / 50 + 1 = 4 tiles for a 176-pixel screen.
	 */
	private void loadBackground(String name) {
		Image img = GameScreen.loadImage(name);
		background2 = Image.createImage(Scene.screenWidth, img.getHeight());
		int num = Scene.screenWidth / img.getWidth() + 1;
		for (int i = 0; i < num; i++)
			background2.getGraphics().drawImage(img, i * img.getWidth(), 0, Graphics.LEFT | Graphics.TOP);
	}
	public final void renderBackground(Graphics g) {
		switch (MiniGame.currentGame) {
		case 0:
			g.drawImage(background2, 0, 0, Graphics.LEFT | Graphics.TOP);
			super.renderBackground(g);
			break;
		case 1:
			g.drawImage(background2, 0, 0, Graphics.LEFT | Graphics.TOP);
			marker.drawAt(g, bgOffset[0], bgOffset[1]);
			for (int i = 0; i < bars.length; i++) {
				if (!bars[i].isFinished())
					bars[i].drawFrame(g, barPositions[i][0], barPositions[i][1], (barPositions[i][0] % 2 == 0 ? 0 : 1));
			}
			super.renderBackground(g);
			break;
		case 2:
			g.setColor(0x25B9F1);
			g.fillRect(0, 0, Scene.screenWidth, Scene.screenHeight);
			break;
		case 3:
			g.setColor(0xA7874B);
			g.fillRect(0, 0, Scene.screenWidth, Scene.screenHeight);
			super.renderBackground(g);
			break;
		}
	}
	public final void updateSpecials() {
		if (objects == null)
			return;
		
		for (int i = 0; i < objects.length; i++) {
			SpriteGroup item;
			if (objects[i] != null && (item = objects[i]).units != null) {
				for (int j = 0; j < item.units.length; j++) {
					// Only busy units receive onFire on each call.
					if (item.units[j] != null && item.units[j].isBusy())
						item.units[j].onFire();
				}
			}
		}
	}
	/**
	 * Only mode 1 is checked, and every unit there is cast to RingTossTarget.
	 */
	public final boolean hasCharging() {
		if (MiniGame.currentGame == 1 && objects != null) {
			for (int i = 0; i < objects.length; i++) {
				Actor[] units;
				if (objects[i] != null && (units = objects[i].units) != null) {
					for (int j = 0; j < units.length; j++) {
						RingTossTarget cube;
						// Returns true as soon as any unit's finished flag is set.
						if ((cube = (RingTossTarget)units[j]).finished)
							return true;
					}
				}
			}
		}
		return false;
	}
	/**
	 * Activates idle, interactable units in groups whose first unit has the given slot. With
	 * iterative false it stops after the first such unit; otherwise it activates every one in all
	 * matching groups. In game 3 each plate first takes its spawn x from the column position in
	 * the cube's owner.
	 */
	public final void spawnSpecial(Actor cube, int index, boolean iterative) {
		for (int i = 0; i < objects.length; i++) {
			Actor[] units;
			if (objects[i].units != null && objects[i].units[0].slot == index && (units = objects[i].units) != null) {
				for (int j = 0; j < units.length; j++) {
					if (!units[j].active && units[j].canInteract()) {
						System.out.println("spawn special");
						if (MiniGame.currentGame == 3)
							((Plate)units[j]).spawnX = cube.owner.getSlotPos(cube.column)[0];
						units[j].activate();
						if (!iterative)	
							return;
					}
				}
			}
		}
	}
	/**
	 * Resets the first finished type-13 group sprite to frame 0, then stops.
	 */
	public final void checkSpecial() {
		for (int i = 0; i < objects.length; i++) {
			if (objects[i].typeIndex == 13 && objects[i].sprite.isFinished()) {
				objects[i].sprite.setFrame(0);
				return;
			}
		}
	}
}
