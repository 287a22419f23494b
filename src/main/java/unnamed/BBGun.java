/*
 * Crosshair with a ten-shot magazine: tick moves it, fires and counts shots down, and reloads only
 * once empty; paint draws the remaining shots as a centred row of ammo icons that slides up from
 * below the screen, plus a blinking prompt when empty.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import frame.BitmapFont;
import frame.GameScreen;
import frame.MainMenu;
import frame.StringTable;

public final class BBGun extends Crosshair {
	private Animation ammoIcon;
	private int offsetY = 20;
	private int remainingCount;

	public BBGun(final Scene owner) {
		super(owner);
	}

	@Override
	public final void loadSprite() {
		this.sprite = MiniGame.instance.createAnimator(25);
		this.ammoIcon = MiniGame.instance.createAnimator(38);
		this.ammoIcon.setFrame(this.ammoIcon.getFrameCount() - 1);
		this.remainingCount = 10;
	}

	@Override
	public final void reset() {
		super.reset();
		this.remainingCount = 10;
	}

	@Override
	public final void tick() {
		this.move();
		// After a reload offsetY is 20, so the row starts lower and rises by
		// GameScreen.identity(4) each tick, clamped at 0.
		if (this.offsetY > 0) {
			this.offsetY -= GameScreen.identity(4);
			if (this.offsetY < 0) {
				this.offsetY = 0;
			}
		}
		if (this.remainingCount > 0) {
			if (GameScreen.isKeyHeld(256)) {
				this.fire();
				--this.remainingCount;
				GameScreen.clearKeys();
			}
		} else if (GameScreen.isKeyHeld(16384)) {
			this.remainingCount = 10;
			this.offsetY = 20;
		}
	}

	@Override
	public final void paint(final Graphics g) {
		super.paint(g);
		GameScreen.setScreenClip(g);
		// Centres ten icons 12 pixels apart; e.g. width 240 gives (240 + 6 - 120) >> 1 = 63, so
		// icons sit at x 63 to 171.
		final int n = Scene.screenWidth + 6 - 12 * 10 >> 1;
		final int n2 = Scene.screenHeight - 8 + this.offsetY;
		for (int i = 0; i < this.remainingCount; ++i) {
			this.ammoIcon.drawAt(g, n + i * 12, n2);
		}
		// Blinks: the prompt shows on 8 of every 12 frames.
		if (this.remainingCount == 0 && GameScreen.frameCounter % 12 < 8) {
			final BitmapFont font = MainMenu.getFont(0);
			final int n3 = Scene.screenHeight / 2 - font.getLineHeight();
			font.drawCentered(g, StringTable.lookup(52), n3);
			MainMenu.getFont(3).drawCentered(g, StringTable.lookup(64), n3 + font.getLineHeight() + 5);
		}
	}
}
