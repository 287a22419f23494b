/*
 * Manages one group of units built from a device record and from per-type tables in MiniGame's
 * game data. createUnits builds the unit kind that matches the current game and initialises each
 * one. Each frame, updateUnits runs a wave scheduler that activates idle units over time and then
 * updates every unit. collides tests a projectile against the units, finishes the first unit it
 * hits and can hand control to a following group. position, active and the units array are read
 * and changed by the units as well.
 */
package unnamed;

import frame.FixedMath;
import frame.GameScreen;
import frame.DataReader;
import frame.Vec2;
import javax.microedition.lcdui.Graphics;

public class SpriteGroup {
            /**
             * Drawn at the group position on top of the units; when null, nothing is drawn.
             */
            protected Animation sprite;

            /**
             * Row index into the per-type tables, such as hit boxes, platform points and triggers.
             */
            public int typeIndex;

            /**
             * Key used for every device-record lookup; refresh needs it already set.
             */
            public int dataId;

            /**
             * Mirrors the group sprite and negates the x of path points.
             */
            public boolean flipped;

            /**
             * Fixed-point x,y; paintSprite converts it to whole pixels.
             */
            public int[] position;

            /**
             * Only an active group starts waves; it is cleared when the group hands control to the
             * next one.
             */
            public boolean active;

            public Actor[] units;

            /**
             * Units still to activate in the current wave; while above zero, no new wave is
             * checked.
             */
            private int pending;

            /**
             * Frames until the next wave check; loaded with the cooldown when a wave ends.
             */
            private int spawnTimer;

            /**
             * Frames until the next activation within a wave, two seconds apart.
             */
            private int spawnDelay;

            public SpriteGroup(int index) {
      this.position = new int[2];
      this.typeIndex = index;
   }

   /**
    * The group starts active only when the device flags equal -1. pending is not cleared, so a
    * wave that is under way goes on.
    */
   public void refresh() {
      Vec2.set(this.position, MiniGame.instance.gameData.getDevice(this.dataId).position);
      this.active = this.getFlags() == -1;
      this.resetTimers();
   }

   /**
    * column is the unit's index; each unit is initialised straight after it is made.
    */
   public final void createUnits(int slot, int count) {
      this.units = new Actor[count];

      for(int i = 0; i < this.units.length; ++i) {
         this.units[i] = this.createUnit(slot, i);
         this.units[i].init();
      }

   }

   public void resetTimers() {
      this.spawnTimer = 0;
      this.spawnDelay = 0;
   }

   public final int getWidth() {
      // A type with no hit boxes has width 0. The width is the first box's third value.
      int[] box = MiniGame.instance.gameData.hitBoxes[this.typeIndex].length > 0 ? MiniGame.instance.gameData.hitBoxes[this.typeIndex][0] : new int[]{0, 0, 0, 0};
      return box[2];
   }

   /**
    * Types with platform points use the point count; all others use the device's points value.
    */
   public int getSize() {
      return this.getSlotCount() > 0 ? this.getSlotCount() : this.getPoints();
   }

   /**
    * Types without platform points give a zero offset, so units sit on the group position.
    */
   public int[] getSlotPos(int i) {
      return this.getSlotCount() > 0 ? this.getSlotOffset(i) : new int[2];
   }

   /**
    * Waves start only for active groups on layer 0, but units are updated even when the group is
    * inactive.
    */
   public void updateUnits() {
      if(this.units != null) {
         if(this.active && this.getLevel() == 0) {
            this.spawnOne();
         }

         for(int i = 0; i < this.units.length; ++i) {
            if(this.units[i] != null) {
               this.units[i].onUpdate();
            }
         }
      }

   }

   public void paint(Graphics g) {
      this.paintUnits(g);
      this.paintSprite(g);
   }

   public final void paintSprite(Graphics g) {
      GameScreen.setScreenClip(g);
      if(this.sprite != null) {
         int flip = this.flipped ? 1 : 0;
         this.sprite.drawFrame(g, FixedMath.toInt(this.position[0]), FixedMath.toInt(this.position[1]), flip);
      }

   }

   public final void paintUnits(Graphics g) {
      GameScreen.setScreenClip(g);
      if(this.units != null) {
         for(int i = 0; i < this.units.length; ++i) {
            Actor unit;
            if((unit = this.units[i]) != null) {
               unit.paint(g);
            }
         }
      }

   }

   /**
    * Stops at the first unit that reports a hit. A next group id other than -1 activates that
    * group and switches this one off.
    */
   public final boolean collides(Projectile e) {
      Actor unit;
      boolean result = false;
      if(this.units != null) {
         for(int i = 0; i < this.units.length; ++i) {
            if((unit = this.units[i]) != null && (result = unit.hits(e))) {
               unit.onFinish();
               GameScreen.instance.refresh();
               if(this.getNext() != -1) {
                  MiniGame.instance.stage.activateGroup(this.getNext());
                  this.active = false;
               }
               break;
            }
         }
      }

      return result;
   }

   /**
    * Returning true pauses spawnOne completely, both waves and timers.
    */
   public boolean isBlocked() {
      return false;
   }

   public void spawnOne() {
      int start;
      int i;
      if(this.units != null && !this.isBlocked()) {
         // The delay starts at zero, so the first unit of a wave comes at once and each later one
         // two seconds after it; pending falls only when an idle unit is found.
         if(this.pending > 0) {
            label53:
            {
               if(this.spawnDelay <= 0) {
                  this.spawnDelay = GameScreen.secondsToFrames(2);
                  start = DataReader.randomInRange(0, this.units.length);

                  // activate the first idle unit, starting from a random one
                  for(i = 0; i < this.units.length; ++i) {
                     if(this.units[(start + i) % this.units.length].canInteract()) {
                        this.units[(start + i) % this.units.length].activate();
                        --this.pending;
                        break;
                     }
                  }
                  break label53;
               }

               --this.spawnDelay;
            }

            if(this.pending == 0) {
               this.spawnTimer = this.getCooldown();
            }
            return;
         }

         // Once the timer runs out, the check repeats every frame until a wave starts, because the
         // timer keeps falling.
         if(--this.spawnTimer <= 0) {
            start = this.countAlive();
            // Groups of fewer than three units refill all idle units at once.
            if(this.units.length < 3) {
               if(start < this.units.length) {
                  this.pending = this.units.length - start;
               }

               return;
            }

            i = this.getUnitLimit();
            // With 6 units, no cap (-1), a limit of 2 and 3 alive, 3+2 is at most 6, so 3 are
            // queued; with 5 alive, 7 is more than 6 and no wave starts.
            if(start + i <= this.getMaxUnits()) {
               this.pending = this.getMaxUnits() - start;
            }
         }

      }
   }

   /**
    * Counts units that are not idle; for a balloon, any state other than 0.
    */
   public final int countAlive() {
      int count = 0;

      for(int i = 0; i < this.units.length; ++i) {
         if(!this.units[i].canInteract()) {
            ++count;
         }
      }

      return count;
   }

   public static Scene getScreen() {
      return MiniGame.instance.stage;
   }

   public final int getSlotCount() {
      return MiniGame.instance.gameData.platformPoints[this.typeIndex].length;
   }

   public final int[] getSlotOffset(int index) {
      return MiniGame.instance.gameData.platformPoints[this.typeIndex][index];
   }

   public final int[] getChildOffset(int index) {
      return MiniGame.instance.gameData.enemyPoints[this.typeIndex][index];
   }

   public final byte[] getScript() {
      return MiniGame.instance.gameData.scripts[this.typeIndex];
   }

   public final boolean hasPath() {
      return this.getPathCount() > 0;
   }

   public final int getPathCount() {
      return MiniGame.instance.gameData.triggers[this.typeIndex].length;
   }

   /**
    * A negative index wraps back once from the end and larger ones wrap by modulo; with 4 points,
    * -1 gives 3 and 5 gives 1. Flipping changes only the returned point.
    */
   public final int[] getPathPoint(int div) {
      int count = this.getPathCount();
      if(div < 0) {
         div += count;
      }

      int[] point = Vec2.copy(MiniGame.instance.gameData.triggers[this.typeIndex][div % count]);
      if(this.flipped) {
         point[0] = -point[0];
      }

      return point;
   }

   public final int getSpawnCost() {
      return MiniGame.instance.gameData.getDevice(this.dataId).subtype;
   }

   public int getLevel() {
      return MiniGame.instance.gameData.getDevice(this.dataId).layer;
   }

   public final int getReload() {
      // Device values for reload and cooldown are in seconds; they are converted to frames here.
      return GameScreen.secondsToFrames(MiniGame.instance.gameData.getDevice(this.dataId).direction);
   }

   public final int getCooldown() {
      return GameScreen.secondsToFrames(MiniGame.instance.gameData.getDevice(this.dataId).width);
   }

   public final int getSpawnInterval() {
      // A per-second value to a per-frame one. For example, 1000 at 20 frames a second gives 50.
      return MiniGame.instance.gameData.getDevice(this.dataId).height / GameScreen.framesPerSecond;
   }

   public final int getPriority() {
      return MiniGame.instance.gameData.getDevice(this.dataId).group;
   }

   public final int getPoints() {
      return MiniGame.instance.gameData.getDevice(this.dataId).mode;
   }

   public int getNext() {
      return MiniGame.instance.gameData.getDevice(this.dataId).value;
   }

   public final int getFlags() {
      return MiniGame.instance.gameData.getDevice(this.dataId).delay;
   }

   private int getMaxUnits() {
      byte limit;
      // -1 in the record means no cap, which is the size of the units array.
      return (limit = MiniGame.instance.gameData.getDevice(this.dataId).speed) == -1 ? this.units.length : limit;
   }

   public int getUnitLimit() {
      byte limit;
      return (limit = MiniGame.instance.gameData.getDevice(this.dataId).count) == -1 ? this.units.length : limit;
   }

   /**
    * Balloon uses the first entry as its count of slot-8 children.
    */
   public final short[] getSteps() {
      return MiniGame.instance.gameData.getDevice(this.dataId).params;
   }

   /**
    * Game modes outside 0 to 4 give no unit, and null is returned.
    */
   public final Actor createUnit(int slot, int column) {
      Actor unit = null;
      // the unit type depends on the current game mode
      switch(MiniGame.currentGame) {
      case 0:
         unit = new CarriageActor(this, slot, column);
         break;
      case 1:
         unit = new RingTossTarget(this, slot, column);
         break;
      case 2:
         unit = new Balloon(this, slot, column);
         break;
      case 3:
         unit = new Plate(this, slot, column);
         break;
      case 4:
         unit = new DiskActor(this, slot, column);
         break;
      default:
         break;
      }

      return unit;
   }
}
