/*
 * A projectile steps along a copied list of fixed-point path points, advancing by speed points per
 * call. It draws its kind's animation at the current point, or at the end point once the index
 * runs past the last point. Kind selects the animator and speed. While in flight the frame follows
 * progress along the path, and kinds 0 and 1 then play out their animation and hide. The hit box
 * is a width-by-height rectangle, sized per game and centered on the end point.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import frame.FixedMath;
import frame.GameScreen;
import frame.Vec2;

public final class Projectile {
	private int[] position = new int[2],
	center = new int[2];
	public int width,
	height;
	private int[][] path;				// path points
	Animation sprite;	
	int kind,					// type of effect
	pathLength,			
	pathIndex;
	private int speed;
	boolean visible,
	done;
	/**
	 * Reached only through the path constructor, which supplies the first and last path points as
	 * start and end.
	 */
	private Projectile(int kind, int[] start, int[] end) {
		visible = true;		
		pathLength = 0;
		pathIndex = 0;
		speed = 1;
		Vec2.set(position, start);
		Vec2.set(center, end);
		this.kind = kind;
		// init specific type data
		switch (this.kind) {
		case 0:
			sprite = MiniGame.instance.createAnimator(28);
			speed = 10;
			break;
		case 1:
			sprite = MiniGame.instance.createAnimator(18);
			speed = 10;
			break;
		case 2:
			sprite = MiniGame.instance.createAnimator(0);
			speed = 1;
			break;
		case 3:
			sprite = MiniGame.instance.createAnimator(38);
			speed = 1;
			break;
		case 4:
			sprite = MiniGame.instance.createAnimator(9);
			speed = 1;
			break;
		}
		// Converted to fixed point to match the fixed-point center used by getBounds.
		width = FixedMath.fromInt(getWidthForGame());
		height = FixedMath.fromInt(getHeightForGame());
	}
	public Projectile(int kind, int[][] path, int points) {	// this ctor will enforce using a path
		this(kind, path[0], path[points - 1]);
		this.path = new int[points][2];
		// pathLength doubles as the copy index here and ends equal to points.
		for (int i = 0; i < points; i++)
			Vec2.set(this.path[pathLength++], path[i]);
		this.pathLength = points;
	}
	public static int getWidthForGame() {
		int result = 0;
		switch (MiniGame.currentGame) {
		case 0: 
			result = 10; 	
			break;
		case 1: 
			result = 40;
			break;
		case 2: 
		case 3: 
		case 4: 
			result = 10;	
			break;
		}
		return result;
	}
	public static int getHeightForGame() {
		int result = 0;
		switch (MiniGame.currentGame) {
		case 0: 
			result = 20; 
			break;
		case 1: 
			result = 30;		
			break;
		case 2: 
		case 3: 
		case 4: 
			result = 10;
			break;
		}
		return result;
	}
	/**
	 * An overshoot first clamps to the last point, then to pathLength, which counts as finished.
	 * Example with pathLength 25 and speed 10: the index goes 10, 20, 24, then 25.
	 */
	public final void advance() {
		int index = pathIndex;
		pathIndex += speed;
		if (pathIndex > pathLength - 1)
			pathIndex = index < pathLength - 1 ? pathLength - 1: pathLength;
		switch (kind) {
		case 2:
			if (!isFinished()) {
				// The frame is pathIndex * frameCount / pathLength, so index 12 of 24 points with
				// 8 frames shows frame 4.
				if ((index = pathIndex * sprite.getFrameCount() / pathLength) < sprite.getFrameCount())
					sprite.setFrame(index);
				return;
			}
			break;
		case 3:
			if (!isFinished()) {
				if ((index = pathIndex * sprite.getFrameCount() / pathLength) < sprite.getFrameCount())
					sprite.setFrame(index);
			}
			break;
		case 0:
			if (!isFinished()) {
				if ((index = pathIndex * sprite.getFrameCount() / pathLength) < sprite.getFrameCount()) {
					sprite.setFrame(index);
				}
				return;
			}
			sprite.nextFrame();
			if (sprite.isFinished())
				visible = false;
			break;
		case 1:
			if (!isFinished()) {	// progressive anim
				if ((index = pathIndex * sprite.getFrameCount() / pathLength) < sprite.getFrameCount()) 
					sprite.setFrame(index);
				return;
			}
			sprite.nextFrame();
			if (sprite.isFinished())
				visible = false;
			break;
		case 4:
			if (!isFinished()) {				
				if ((index = pathIndex * sprite.getFrameCount() / pathLength) < sprite.getFrameCount()) 
					sprite.setFrame(index);
				return;
			}
			break;

		}
	}

	public final void paint(Graphics g) {
		GameScreen.setScreenClip(g);
		if (visible) {
			// Once finished, pathIndex equals pathLength and is outside path, so the stored end
			// point is drawn instead.
			int[] pos = !isFinished() ? path[pathIndex] : center;
			sprite.drawAt(g, FixedMath.toInt(pos[0]), FixedMath.toInt(pos[1]));
		}
		// In cheatMode the hit ellipse is outlined around the end point.
		if (GameScreen.cheatMode) {
			g.setColor(0xff0000);
			g.setStrokeStyle(Graphics.DOTTED);
			g.drawArc(FixedMath.toInt(center[0] - width / 2), FixedMath.toInt(center[1] - height / 2), FixedMath.toInt(width), FixedMath.toInt(height), 0, 360);
			
			g.setStrokeStyle(Graphics.SOLID);
		}
	}
	public final int[] getCenter() {
		return center;
	}
	public final int[] getBounds() {
		int x = center[0] - width / 2, 
		y = center[1] - height / 2;
		return new int[] {x, y, width, height};
	}
	private boolean isFinished() {
		if (pathIndex >= pathLength)
			return true;
		return false;
	}
	public final void setDone(boolean done) {	// can be used to determine whether ring has hit its target or not
		this.done = done;
	}
}
