/*
 * A target run by a state field: 0 idle, 1 rising, 2 up, 3 hit playback, 4 going back, 5 leaving.
 * setState loads the animations each state needs, and onUpdate advances the current one once per
 * tick. Callers move it with markActive (from 0), deactivate (from 2), onFinish and onFire; hits
 * and onFire act only in state 2. slot picks the motion: 3 and 4 slide by moveOffset, other slots
 * rise behind a cover layer. A slot-0 target branches on whether getCurrentScore is 16.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import frame.DataReader;
import frame.FixedMath;
import frame.GameScreen;
import frame.Vec2;

public final class RingTossTarget extends Actor {
    private int                 state;
    /**
     * Climb per update in state 5, in fixed point: 10 pixels upward.
     */
    private int                 flyStep       = GameScreen.identity(FixedMath.fromInt(-10));
    private int                 offsetX;
    private int                 offsetY;
    private Animation           backAnim      = MiniGame.instance.createAnimator(1);
    private Animation           coverAnim     = MiniGame.instance.createAnimator(0);
    private Animation           frontAnim;
    private Animation           riseAnim;
    private Animation           hitBackAnim;
    private Animation           hitFrontAnim;
    public boolean             finished;
    private int                 hitCount;
    /**
     * Slide per update for slots 3 and 4: 2 pixels, so slot 3's 80-pixel range takes 40 updates to
     * come in.
     */
    private static int          moveStep = GameScreen.identity(FixedMath.fromInt(2));
    /**
     * Runs from getMinOffset(slot) up to 0 for slots 3 and 4; getPosition applies it.
     */
    private int                 moveOffset;

    public RingTossTarget(SpriteGroup owner, int slot, int column) {
        super(owner, slot, column);
        // Indexes getFrames() by column alone, unlike loadAnim's step * 6 + part layout.
        this.frontAnim = MiniGame.instance.createAnimator(getFrames()[column]);
    }

    public final void setSlot(int slot) {
        super.setSlot(slot);
        this.setStep(this.findTargetIndex());
    }

    /**
     * Reloads parts 0, 1, 4 and 5 for the current step; the hit layers are non-looping so state 3
     * can end on isFinished.
     */
    public final void onStepChanged() {
        this.riseAnim = this.loadAnim(0);
        this.animation = this.loadAnim(1);
        this.hitBackAnim = this.loadAnim(4);
        this.hitBackAnim.setLooping(false);
        this.hitFrontAnim = this.loadAnim(5);
        this.hitFrontAnim.setLooping(false);
    }

    public final void onStepEnd() {
        // Hits needed before the target leaves: 1 by default; a slot-0 target takes 2 at step
        // 2 and 3 at step 3.
        byte hits = 1;
        if (this.slot == 0)
            if (super.step == 2) {
                hits = 2;
            } else if (super.step == 3) {
                hits = 3;
            }

        this.hitCount = hits;
        // flipped is set for targets right of screen centre; it later decides slot-2 drift and
        // mirroring and the side slot 4 slides from.
        this.flipped = Vec2.mapCopy(this.getPosition())[0] > Scene.screenWidth / 2;
        this.offsetX = 0;
        this.offsetY = 0;
        this.animation = this.loadAnim(1);
        // Airborne slots restart at their minimum offset so state 1 slides them in from there.
        this.moveOffset = this.isAirborne() ? getMinOffset(this.slot) : 0;
    }

    private void setState(int newState) {
        this.state = newState;
        switch(this.state) {
            case 0:
                this.finished = false;
                super.releaseTarget();
                // Slots only change once no hits remain. Then a waiting step-2 slot-0 target
                // moves to slot 2 and a slot-2 one returns to slot 0. Case 0 then falls through to
                // case 1's break.
                if (this.hitCount != 0)
                    break;

                if (this.isWaiting() && super.step == 2) {
                    this.setSlot(2);
                    break;
                }

                if (this.slot == 2)
                    this.setSlot(0);
            case 1:
            default:
                break;
            // Part 2 plays once; for a waiting step-2 target its frame shows hits left, e.g. 3
            // frames with hitCount 2 show frame 1.
            case 2:
                this.animation = this.loadAnim(2);
                this.animation.setLooping(false);
                if (this.isWaiting() && super.step == 2)
                    this.animation.setFrame(this.animation.getFrameCount() - this.hitCount);
                break;
            case 3:
                if (this.slot == 1)
                    this.animation = MiniGame.instance.createAnimator(8);

                // setFrame(0) also clears finished on the non-looping hit layers, so the state-3
                // exit waits for a full replay.
                this.hitBackAnim.setFrame(0);
                this.hitFrontAnim.setFrame(0);
                break;
            case 4:
                this.finished = false;
                // Ground targets start on the last frame of part 1 because state 4 plays it
                // backwards.
                if (!this.isAirborne()) {
                    this.animation = this.loadAnim(1);
                    this.animation.setFrame(this.animation.getFrameCount() - 1);
                }
                break;
            case 5:
                this.animation = this.loadAnim(3);
                // Slots 2 and 4 and ready targets hold part 3's last frame; onUpdate waits for
                // isFinished only for slot 4 and ready targets.
                if (this.slot == 2 || this.isReady() || this.slot == 4)
                    this.animation.setLooping(false);
        }

    }

    public final void onUpdate() {
        switch(this.state) {
            // Airborne targets slide until moveOffset reaches 0. Ground targets first play
            // coverAnim to its last frame, then step riseAnim and animation together until
            // riseAnim ends.
            case 1:
                if (this.isAirborne()) {
                    this.moveOffset += moveStep;
                    if (this.moveOffset >= 0) {
                        this.moveOffset = 0;
                        this.setState(2);
                    }
                } else if (this.coverAnim.getFrame() == this.coverAnim.getFrameCount() - 1) {
                    this.riseAnim.nextFrame();
                    this.animation.nextFrame();
                    if (this.riseAnim.getFrame() == this.riseAnim.getFrameCount() - 1)
                        this.setState(2);
                } else {
                    this.coverAnim.nextFrame();
                }
                break;
            // A waiting target keeps its frame pinned to hits left. Slot 1 plays its animation
            // through, then rolls on each update for a new one-shot animation.
            case 2:
                if (this.isWaiting()) {
                    this.animation.setFrame(this.animation.getFrameCount() - this.hitCount);
                } else if (this.slot == 1)
                    if (this.animation.isFinished()) {
                        // The extra id is picked by step from {5, 49, 51, 53}, so step must be 0
                        // to 3; otherwise part 2 replays.
                        if (DataReader.randomInRange(0, 20) == 5) {
                            if (DataReader.randomInRange(0, 3) == 0) {
                                int animId = new int[]{5, 49, 51, 53}[super.step];

                                this.animation = MiniGame.instance.createAnimator(animId);
                            } else {
                                this.animation = this.loadAnim(2);
                            }

                            this.animation.setLooping(false);
                        }
                    } else {
                        this.animation.nextFrame();
                    }
                else if (this.isReady())
                    this.animation.setFrame(this.animation.getFrameCount() - this.hitCount);
                break;
            case 3:
                this.hitBackAnim.nextFrame();
                this.hitFrontAnim.nextFrame();
                // Only the back hit layer decides when playback ends; the front layer is advanced
                // alongside it.
                if (this.hitBackAnim.isFinished())
                    if (this.hitCount == 0) {
                        // Assigned directly because onFire only acts in state 2. setState(2) would
                        // also run setFrame(frameCount - 0), which throws for a waiting step-2
                        // target.
                        this.state = 2;
                        this.onFire();
                    } else {
                        this.setState(2);
                    }
                break;
            // releaseTarget runs on every update here. Ground targets reverse riseAnim and
            // animation to frame 0, then coverAnim, and reach state 0 once the cover is back at
            // frame 0.
            case 4:
                this.releaseTarget();
                if (this.isAirborne()) {
                    this.moveOffset -= moveStep;
                    if (this.moveOffset <= getMinOffset(this.slot)) {
                        this.moveOffset = getMinOffset(this.slot);
                        this.setState(0);
                    }
                } else if (this.riseAnim.getFrame() != 0) {
                    this.riseAnim.previousFrame();
                    this.animation.previousFrame();
                } else {
                    this.coverAnim.previousFrame();
                    if (this.coverAnim.getFrame() == 0)
                        this.setState(0);
                }
                break;
            case 5:
                if (this.isAirborne()) {
                    if (this.slot == 3) {
                        // Slot 3 leaves at twice its entry speed: from 0 back to -80 takes 20
                        // updates of 4 pixels.
                        this.moveOffset -= moveStep << 1;
                        this.animation.nextFrame();
                        if (this.moveOffset <= getMinOffset(this.slot)) {
                            this.moveOffset = getMinOffset(this.slot);
                            this.setState(0);
                        }
                    } else if (this.slot == 4)
                        if (this.animation.isFinished()) {
                            this.setState(4);
                        } else {
                            this.animation.nextFrame();
                        }
                } else if (this.isReady()) {
                    this.animation.nextFrame();
                    if (this.animation.isFinished()) {
                        GameScreen.instance.refresh();
                        this.setState(4);
                    }
                } else if (this.offsetY < FixedMath.fromInt(-Scene.screenHeight + 40)) {
                    this.setState(4);
                } else {
                    if (this.isWaiting()) {
                        // A waiting target first plays frames 0 and 1, then climbs while toggling
                        // between frames 2 and 3.
                        if (this.animation.getFrame() < 2) {
                            this.animation.nextFrame();
                        } else {
                            this.offsetY += this.flyStep;
                            this.animation.setFrame(this.animation.getFrame() == 3 ? 2 : 3);
                        }
                        break;
                    }

                    if (this.slot == 2) {
                        this.offsetY += this.flyStep;
                        if (this.animation.getFrame() < 4) {
                            this.animation.nextFrame();
                        } else {
                            // Flipped targets drift left and the others right. Frame 4 shows in
                            // the lower half of the climb, frame 5 past half the screen height.
                            this.offsetX += this.flipped ? this.flyStep : -this.flyStep;
                            this.animation.setFrame(Math.abs(FixedMath.toInt(this.offsetY)) < Scene.screenHeight / 2 ? 4 : 5);
                        }
                    }
                }
        }

        super.tickCooldown();
    }

    /**
     * Outside states 3 and 5, ground targets clip to a 60-pixel column centred on x, running from
     * the top down to y + 15, so parts below that line stay hidden while rising.
     */
    public final void paint(Graphics g) {
        int[] pos = this.getPosition();
        int x = FixedMath.toInt(pos[0]);
        int y = FixedMath.toInt(pos[1]);
        int drawX = x + FixedMath.toInt(this.offsetX);
        int drawY = y + FixedMath.toInt(this.offsetY);
        if (this.state == 5 || this.state == 3 || this.isAirborne()) {
            GameScreen.setScreenClip(g);
        } else {
            g.setClip(x - 30, 0, 60, y + 15);
        }

        // Layer order: back and rise, hit back, the target animation, then cover, front and hit
        // front over it. Only the target animation uses the drawX and drawY offsets.
        if (!this.isAirborne()) {
            this.backAnim.drawAt(g, x, y);
            this.riseAnim.drawAt(g, x, y);
        }

        if (this.state == 3)
            this.hitBackAnim.drawAt(g, x, y);

        // Slot-2 targets on the left half are drawn with drawFrame flag 1, mirrored.
        boolean mirrored = this.slot == 2 && !this.flipped;
        this.animation.drawFrame(g, drawX, drawY, mirrored ? 1 : 0);
        if (!this.isAirborne()) {
            this.coverAnim.drawAt(g, x, y);
            this.frontAnim.drawAt(g, x, y);
        }

        if (this.state == 3)
            this.hitFrontAnim.drawAt(g, x, y);

    }

    public final void markActive() {
        if (this.state == 0)
            this.setState(1);

    }

    public final void deactivate() {
        if (this.state == 2)
            this.setState(4);

    }

    public final void onFire() {
        if (this.state == 2) {
            if (this.slot == 1) {
                this.setState(4);
            } else {
                this.setState(5);
            }

            this.hitCount = 0;
            super.emitCurrent();
        }
    }

    public final boolean isBusy() {
        return this.state == 2;
    }

    public final boolean canInteract() {
        return this.state == 0;
    }

    /**
     * The test point sits getBoundsData()[3] above the position and must lie strictly inside the
     * effect's box. Centre (100, 50) with size 20 by 10 gives x 90..110 and y 45..55, so x = 90
     * misses.
     */
    public final boolean hits(Projectile effect) {
        if (!this.isBusy())
            return false;
        int[] pos = this.getPosition();
        int[] tip = Vec2.of(pos[0], pos[1] - super.getBoundsData()[3]);
        int[] center = effect.getCenter();
        int left = center[0] - effect.width / 2;
        int top = center[1] - effect.height / 2;
        return tip[0] > left && tip[0] < left + effect.width && tip[1] > top && tip[1] < top + effect.height;
    }

    /**
     * Slot 3 shifts y by moveOffset; slot 4 shifts x, negated when flipped, so a flipped target at
     * -40 sits 40 pixels further right. Other slots get the base position.
     */
    public final int[] getPosition() {
        int[] pos = super.getPosition();
        if (this.slot == 3) {
            pos[1] += this.moveOffset;
        } else {
            if (this.slot != 4)
                return pos;
            pos[0] += this.flipped ? -this.moveOffset : this.moveOffset;
        }

        return pos;
    }

    /**
     * Called per hit; state-3 playback then returns to state 2, or calls onFire once hits reach
     * zero.
     */
    public final void onFinish() {
        --this.hitCount;
        this.setState(3);
        if (this.hitCount == 0)
            this.finished = true;

    }

    private boolean isWaiting() {
        // A score of 16 splits slot-0 targets into waiting ones, whose frame shows hits left, and
        // ready ones, which leave by playing part 3 through.
        return this.slot == 0 && this.getCurrentScore() != 16;
    }

    private boolean isReady() {
        return this.slot == 0 && this.getCurrentScore() == 16;
    }

    private boolean isAirborne() {
        return this.slot == 3 || this.slot == 4;
    }

    /**
     * Slot 3 slides over 80 pixels, every other slot over 40.
     */
    private static int getMinOffset(int slot) {
        return slot == 3 ? FixedMath.fromInt(-80) : FixedMath.fromInt(-40);
    }

    // six animation ids are stored per step
    private Animation loadAnim(int part) {
        // For example, step 2, part 3 reads index 15.
        int animId = getFrames()[super.step * 6 + part];
        return MiniGame.instance.createAnimator(animId);
    }
}
