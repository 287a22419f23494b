/*
 * Runs one balloon target and any child balloons it owns, from its first placement through its
 * idle, intro, busy and dying states. init sets the start offset and velocity for each slot kind
 * and builds the children. markActive starts the intro, and onUpdate moves the state machine and
 * the motion on by one frame, then updates the children. hits must run before onFinish, because
 * onFinish acts only on the flag that hits sets. Busy balloons claim numbered cells in
 * KeypadCursor.instance.slots and free them again. Children share the parent's owner group and are
 * placed at the owner's slot point.
 */
package unnamed;

import frame.BitmapFont;
import frame.DataReader;
import frame.FixedMath;
import frame.GameScreen;
import frame.MainMenu;
import frame.Vec2;
import javax.microedition.lcdui.Graphics;

/**
 * Unit type built for game mode 2. State 0 is idle and can be activated, 1 plays the intro, 2 is
 * busy and can be hit, and 3 is dying. A balloon may own children that share its owner group.
 */
public final class Balloon extends Actor {
   /**
    * Assigned only inside setState, so the current animation always matches the state.
    */
   private int state;

   /**
    * Extra animator drawn at the group base point whenever it is set, even while idle; built here
    * for slots 7 and 5 and replaced on dying for slot 9.
    */
   private Animation overlay;

   /**
    * Null for balloons made by the public constructor; set for children, which then take their
    * position from the parent's column.
    */
   private Balloon parent;

   /**
    * Stays null unless init builds children; each call to init replaces the whole array.
    */
   private Balloon[] children;

   /**
    * Fixed-point x,y; absolute for slots 0, 1 and 4, and added to getPosition for every other
    * slot.
    */
   private int[] offset;

   /**
    * Fixed-point motion per frame; a negative x also mirrors the drawn frame.
    */
   private int[] velocity;

   /**
    * Result of the latest hits test; onFinish reacts only when it is true.
    */
   private boolean hit;

   /**
    * Index of the KeypadCursor cell this balloon holds, or -1; while set it is drawn as a number
    * on the balloon.
    */
   int slotIndex = -1;

   /**
    * Sub-phase of the busy state: 0 looks for a free cell, 1 holds one, 2 rests.
    */
   private int phase;

   /**
    * Frames left in the current phase; drawn by startPhase and decremented once per busy frame.
    */
   private int timer;

   /**
    * Root balloons are made here; slot 5's overlay plays once instead of looping.
    */
   public Balloon(SpriteGroup owner, int slot, int column) {
      super(owner, slot, column);
      this.offset = new int[2];
      this.velocity = new int[2];
      if(slot == 7) {
         this.overlay = MiniGame.instance.createAnimator(16);
      } else if(slot == 5) {
         this.overlay = MiniGame.instance.createAnimator(7);
         this.overlay.setLooping(false);
      }
   }

   /**
    * A child shares the parent's owner group; column is its index in the parent's array, and it
    * gets no overlay.
    */
   private Balloon(Balloon parent, int slot, int column) {
      super(parent.owner, slot, column);
      this.offset = new int[2];
      this.velocity = new int[2];
      this.parent = parent;
   }

   public final void init() {
      if(this.slot == 2) {
         // Slot 2 starts at a random x at least 10 px inside the sides and at least 20 px above
         // the top, so it falls into view.
         this.offset[0] = FixedMath.fromInt(DataReader.randomInRange(10, Scene.screenWidth - 10));
         this.offset[1] = -FixedMath.fromInt(20 + DataReader.randomInRange(0, Scene.screenHeight / 2));
      }

      if(this.slot == 2 || this.slot == 8) {
         this.velocity[1] = GameScreen.identity(FixedMath.fromInt(1) / DataReader.randomInRange(1, 3));
      } else if(this.slot == 6) {
         this.velocity[0] = GameScreen.identity(FixedMath.fromInt(1));
      }

      if(this.slot == 0 || this.slot == 4) {
         // enter from a random screen edge
         switch(DataReader.randomInRange(0, 4)) {
         case 0:
            this.offset[0] = FixedMath.fromInt(DataReader.randomInRange(0, Scene.screenWidth + 40) - 20);
            this.offset[1] = FixedMath.fromInt(-20);
            break;
         case 1:
            this.offset[0] = FixedMath.fromInt(-20);
            this.offset[1] = FixedMath.fromInt(DataReader.randomInRange(0, Scene.screenHeight + 40) - 20);
            break;
         case 2:
            this.offset[0] = FixedMath.fromInt(DataReader.randomInRange(0, Scene.screenWidth + 40) - 20);
            this.offset[1] = FixedMath.fromInt(Scene.screenHeight + 20);
            break;
         case 3:
            this.offset[0] = FixedMath.fromInt(Scene.screenWidth + 20);
            this.offset[1] = FixedMath.fromInt(DataReader.randomInRange(0, Scene.screenHeight + 40) - 20);
         }

         // Half a pixel per frame on both axes, then each sign is turned toward the centre; on a
         // 240 px wide screen, a start at x 260 is past 120, so x moves left.
         this.velocity[0] = GameScreen.identity(FixedMath.fromInt(1) / 2);
         this.velocity[1] = GameScreen.identity(FixedMath.fromInt(1) / 2);
         if(this.offset[0] > FixedMath.fromInt(Scene.screenWidth / 2)) {
            this.velocity[0] = -this.velocity[0];
         }

         if(this.offset[1] > FixedMath.fromInt(Scene.screenHeight / 2)) {
            this.velocity[1] = -this.velocity[1];
         }
      }

      // Slot 7 gets as many slot-8 children as the owner's first step value, spread on a ring of
      // 25 px; slot 5 gets one idle slot-6 child; slot 0 at step 2 gets three idle slot-1
      // children.
      if(this.slot == 7) {
         if(this.owner.getSteps()[0] > 0) {
            this.createChildren(this.owner.getSteps()[0], 8);
            this.scatter(25);
         }
      } else if(this.slot == 5) {
         this.createChildren(1, 6);
         this.children[0].setState(0);
      } else if(this.slot == 0 && this.step == 2) {
         this.createChildren(3, 1);

         for(int i = 0; i < this.children.length; ++i) {
            this.children[i].setState(0);
         }
      }

   }

   /**
    * Re-running init resets the offset and velocity and replaces any children, but leaves the
    * state as it is.
    */
   public final void onStepEnd() {
      init();
   }

   /**
    * Each child is initialised at once, so its own slot rules apply to it, such as the falling
    * speed for slot 8.
    */
   private void createChildren(int count, int childSlot) {
      this.children = new Balloon[count];

      for(int i = 0; i < this.children.length; ++i) {
         this.children[i] = new Balloon(this, childSlot, i);
         this.children[i].init();
      }

   }

   /**
    * Every child is reset to distance px along +x and then turned a whole number of fixed steps,
    * so earlier offsets are lost; with 3 children and firstTurns 2, turnStep is 4 and the children
    * turn 2, 6 and 10 times.
    */
   private void scatter(int distance) {
      int firstTurns = DataReader.randomInRange(1, 3);
      int turnStep = 12 / this.children.length;

      for(int i = 0; i < this.children.length; ++i) {
         int[] childOffset;
         (childOffset = this.children[i].offset)[0] = FixedMath.fromInt(distance);
         childOffset[1] = 0;

         int turns = firstTurns + i * turnStep;

         for(int turn = 0; turn < turns; ++turn) {
            Vec2.rotateBy(childOffset, 3547, 2048);
         }
      }

   }

   private void setState(int state) {
      // The field is set before the switch; after that, the parameter is reused as the loop
      // counter in case 1.
      switch(this.state = state) {
      case 0:
         this.animation = null;
         break;
      case 1:
         // A slot-7 parent starts the intro of all its children together with its own.
         if(this.slot == 7 && this.children != null) {
            for(state = 0; state < this.children.length; ++state) {
               this.children[state].setState(1);
            }
         }

         // Slots 0 and 1 have no intro form, so they go straight to the busy state.
         if(this.slot != 0 && this.slot != 1) {
            this.animation = this.loadSprite(0);
            this.animation.setFrame(0);
            this.animation.setLooping(false);
            break;
         }

         this.setState(2);
         break;
      case 2:
         this.animation = this.loadSprite(1);
         // A random start frame keeps identical balloons out of step.
         this.animation.setFrame(DataReader.randomInRange(0, this.animation.getFrameCount()));
         this.startPhase(0);
         break;
      case 3:
         // The dying animation plays once; its end is what tells the root that the group is
         // finished.
         this.releaseTarget();
         this.animation = this.loadSprite(2);
         this.animation.setFrame(0);
         this.animation.setLooping(false);
         if(this.slot == 9) {
            this.overlay = MiniGame.instance.createAnimator(19);
            break;
         }
      }

   }

   public final void onUpdate() {
      // Runs once per frame; children are updated at the end whatever this balloon's state is.
      switch(this.state) {
      case 1:
         if(this.animation.isFinished()) {
            this.setState(2);
            break;
         }

         this.animation.nextFrame();
         break;
      case 2:
         // Phase 0 tries each frame to claim a cell until its timer reaches zero, phase 1 keeps
         // the cell while the timer runs and the balloon is on screen, and phase 2 waits before
         // trying again.
         switch(this.phase) {
         case 0:
            if(this.timer == 0) {
               this.startPhase(2);
               break;
            }

            // take the first free numbered slot, starting from a random one
            KeypadCursor screen = KeypadCursor.instance;
            int start = DataReader.randomInRange(0, screen.slots.length);

            for(int i = 0; i < screen.slots.length; ++i) {
               int index = (start + i) % screen.slots.length;
               if(screen.isSlotEmpty(index)) {
                  screen.slots[index] = this;
                  screen.slots[index].slotIndex = index;
                  break;
               }
            }

            // If no cell was free, the balloon stays in phase 0 and tries again next frame.
            if(this.slotIndex != -1) {
               this.startPhase(1);
            }
            break;
         case 1:
            if(this.timer != 0) {
               int[] screenPos = Vec2.mapCopy(this.getOrigin());
               // The bounds are inclusive, so a balloon exactly on an edge keeps its cell.
               if(screenPos[0] >= 0 && screenPos[0] <= Scene.screenWidth && screenPos[1] >= 0 && screenPos[1] <= Scene.screenHeight) {
                  break;
               }
            }

            this.releaseSlot();
            this.startPhase(2);
            break;
         case 2:
            if(this.timer == 0) {
               this.startPhase(0);
            }
         }

         // The decrement comes after the phase checks, so a phase lasts one frame longer than its
         // timer value.
         --this.timer;
         if(GameScreen.frameCounter % 2 == 0 && (this.slot == 0 || this.slot == 1)) {
            this.animation.nextFrame();
         }

         if(this.slot == 6) {
            // Slot 6 rises one pixel per frame and bounces off the screen sides, and stops once
            // its origin is 20 px above the top.
            if(this.getOrigin()[1] > FixedMath.fromInt(-20)) {
               this.offset[0] += this.velocity[0];
               this.offset[1] += GameScreen.identity(FixedMath.fromInt(-1));
               if(this.getOrigin()[0] > FixedMath.fromInt(Scene.screenWidth) || this.getOrigin()[0] < 0) {
                  this.velocity[0] = -this.velocity[0];
               }
            }
         } else if(this.slot == 2 || this.slot == 8 && this.parent.state == 3) {
            this.offset[1] += this.velocity[1];
            if(this.slot == 8 && this.getOrigin()[1] > FixedMath.fromInt(Scene.screenHeight + 30)) {
               this.setState(3);
            }

            if(GameScreen.frameCounter % 2 == 0) {
               this.animation.nextFrame();
            }
         }

         if(this.slot != 0 && this.slot != 1 && this.slot != 4) {
            break;
         }

         // drift and bounce just outside the screen edges
         this.offset[0] += this.velocity[0];
         this.offset[1] += this.velocity[1];
         // The bounce lines sit 20 px outside each edge, the same margin init uses for the start
         // position.
         if(this.offset[0] < FixedMath.fromInt(-20) || this.offset[0] > FixedMath.fromInt(Scene.screenWidth + 20)) {
            this.velocity[0] = -this.velocity[0];
         }

         if(this.offset[1] >= FixedMath.fromInt(-20) && this.offset[1] <= FixedMath.fromInt(Scene.screenHeight + 20)) {
            break;
         }

         this.velocity[1] = -this.velocity[1];
         break;
      case 3:
         this.animation.nextFrame();
         // Slot 5 only advances its two animations here and makes no completion check, so this
         // method leaves it in state 3.
         if(this.slot == 5) {
            this.overlay.nextFrame();
            break;
         }

         if(this.slot == 9) {
            // A dying slot-9 balloon moves its whole owner group down 8 px per frame until the
            // group is 20 px below the screen.
            if(this.owner.position[1] < FixedMath.fromInt(Scene.screenHeight + 20)) {
               this.owner.position[1] += GameScreen.identity(FixedMath.fromInt(8));
            }
            break;
         }

         // Only a root balloon decides when the whole group is done; children just stop in state
         // 3.
         if(this.parent == null) {
            // done once this balloon's dying animation has played and all its children are dying
            boolean finished = this.animation.isFinished();
            if(finished && this.children != null) {
               for(int i = 0; i < this.children.length; ++i) {
                  if(this.children[i].state != 3) {
                     finished = false;
                     break;
                  }
               }
            }

            if(finished) {
               // Back to state 0, the balloon counts as idle again, and countAlive below no
               // longer includes it.
               this.setState(0);
               if(this.slot == 7) {
                  GameStage.instance.spawnSpecial(this, 4, false);
               }

               if(this.slot == 0 && this.step == 2) {
                  GameStage.instance.spawnSpecial(this, 3, true);
               }

               if(this.slot == 4) {
                  this.active = false;
               }

               if(this.slot == 3) {
                  this.active = false;
                  // Extra spawn happens only when this was the last unit of the group that was not
                  // idle.
                  if(this.owner.countAlive() == 0) {
                     GameStage.instance.spawnSpecial(this, 2, true);
                  }
               }

               if(this.slot == 2) {
                  this.active = false;
               }
            }
         }
      }

      // Children are updated after the parent, so they see the parent's state from this frame.
      if(this.children != null) {
         for(int i = 0; i < this.children.length; ++i) {
            this.children[i].onUpdate();
         }
      }

   }

   public final void paint(Graphics g) {
      // Idle balloons have no animation and draw nothing but their overlay; the overlay uses the
      // group base point, not the balloon's origin.
      GameScreen.setScreenClip(g);
      if(this.overlay != null) {
         int[] basePos = Vec2.mapCopy(this.getPosition());
         this.overlay.drawAt(g, basePos[0], basePos[1]);
      }

      if(this.state != 0) {
         int[] screenPos = Vec2.mapCopy(this.getOrigin());
         int flip = 0;
         if(this.velocity[0] < 0) {
            flip = 1;
         }

         this.animation.drawFrame(g, screenPos[0], screenPos[1], flip);
         if(this.slotIndex != -1) {
            BitmapFont font = MainMenu.getFont(3);
            String label = new StringBuffer().append(this.slotIndex).append("").toString();
            font.drawText(g, label, screenPos[0] - font.getStringWidth(label) / 2, screenPos[1] - font.getLineHeight() / 2);
         }
      }

      GameScreen.setScreenClip(g);
      // Children are painted after the parent, so they appear on top of it.
      if(this.children != null) {
         for(int i = 0; i < this.children.length; ++i) {
            this.children[i].paint(g);
         }
      }

   }

   /**
    * The frame table holds three forms per step (0 intro, 1 busy, 2 dying); at step 2 the busy
    * form is entry 7. Slot 9 uses a fixed animator except for dying.
    */
   private Animation loadSprite(int formIndex) {
      if(this.slot == 9 && formIndex != 2) {
         formIndex = 18;
      } else {
         formIndex = this.getFrames()[this.step * 3 + formIndex];
      }

      return MiniGame.instance.createAnimator(formIndex);
   }

   private void startPhase(int phase) {
      this.phase = phase;
      // Draws the timer at random between the phase's two fixed-point bounds, converted to whole
      // frames.
      this.timer = DataReader.randomInRange(FixedMath.toInt(this.getFrameSlice(this.phase)[0]), FixedMath.toInt(this.getFrameSlice(this.phase)[1]));
   }

   /**
    * Does nothing when no cell is held, so it can be called on every exit path.
    */
   private void releaseSlot() {
      if(this.slotIndex != -1) {
         KeypadCursor.instance.slots[this.slotIndex] = null;
         this.slotIndex = -1;
      }
   }

   public final int[] getPosition() {
      // A child is placed at the owner's slot point chosen by its parent's column.
      return this.parent != null ? Vec2.combine(this.owner.position, this.owner.getSlotPos(this.parent.column)) : super.getPosition();
   }

   /**
    * Slots 0, 1 and 4 return their own offset array, so their offset is the absolute position.
    */
   public final int[] getOrigin() {
      return this.slot != 0 && this.slot != 1 && this.slot != 4 ? Vec2.combine(this.getPosition(), this.offset) : this.offset;
   }

   public final void markActive() {
      // Starts the intro only from idle; in any other state the call is ignored.
      if(this.state == 0) {
         this.setState(1);
      }

   }

   /**
    * Forces idle from any state and drops the animation.
    */
   public final void deactivate() {
      this.setState(0);
   }

   public final boolean isBusy() {
      return this.state == 2;
   }

   /**
    * Idle is what SpriteGroup.spawnOne checks before activating a unit, and what countAlive leaves
    * out.
    */
   public final boolean canInteract() {
      return this.state == 0;
   }

   public final boolean hits(Projectile effect) {
      this.hit = false;
      boolean result = false;
      if(this.children != null) {
         for(int i = 0; i < this.children.length; ++i) {
            // Once result is true, onFinish runs for every later child as well, but each child
            // reacts only when its own hit flag is set.
            if(result |= this.children[i].hits(effect)) {
               this.children[i].onFinish();
            }
         }
      }

      // Only a busy balloon (state 2) can be hit.
      if(this.isBusy()) {
         this.hit = MiniGame.intersects(effect.getBounds(), this.getBounds());
         result |= this.hit;
      }

      return result;
   }

   public final void onFinish() {
      if(this.hit) {
         this.setState(3);
         this.releaseSlot();
         if(this.slot == 5) {
            for(int i = 0; i < this.children.length; ++i) {
               this.children[i].activate();
            }
         } else if(this.slot == 7 && this.children != null) {
            // push every child outward by a fixed distance
            for(int i = 0; i < this.children.length; ++i) {
               Balloon child;
               int length;
               int push = FixedMath.fromInt(10);
               length = FixedMath.sqrt(Vec2.lengthSquared((child = this.children[i]).offset[0], child.offset[1]));
               // Scales each child's offset to a radius 10 px larger; a child at (30,40) has
               // length 50 and moves to (36,48).
               child.offset[0] = FixedMath.divide(FixedMath.multiply(child.offset[0], length + push), length);
               child.offset[1] = FixedMath.divide(FixedMath.multiply(child.offset[1], length + push), length);
            }
         } else if(this.slot == 9) {
            // A hit slot-9 balloon switches off its whole owner group.
            this.owner.active = false;
         } else if(this.slot == 0 && this.step == 2) {
            // Children are placed 5 px out with velocity offset/5, so each flies outward at 1 px
            // per frame, starting from the parent's absolute offset; as slot 1 they skip the intro
            // and become busy.
            this.scatter(5);

            for(int i = 0; i < this.children.length; ++i) {
               this.children[i].velocity[0] = this.children[i].offset[0] / 5;
               this.children[i].velocity[1] = this.children[i].offset[1] / 5;
               Vec2.combineInPlace(this.children[i].offset, this.offset);
               this.children[i].markActive();
            }
         }

         this.emitCurrent();
      }

   }

}
