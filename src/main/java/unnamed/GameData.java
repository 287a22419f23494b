/*
 * Loads and holds game data read from bundled resources: background scene geometry and level
 * parameters for one world at a time, plus a bonus table read once at construction. Most getters
 * index their arrays by currentLevel, so loadLevels must have run for the current world, and
 * currentLevel must be below its level count, before they are called. Progress (total score, five
 * records, twenty flags and the session's visited array) is saved to and restored from an RMS
 * record store in one fixed field order, and cleared by reset.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import frame.DataReader;
import frame.FixedMath;
import frame.GameScreen;
import frame.MainMenu;

public final class GameData {
    /**
     * Resource paths are built as "/" + prefix + "_" + kind + ".dat"; loadBackground uses kind
     * index 1 and loadLevels index 2, so a world number must be 0 to 4.
     */
    String[] worldPrefixes = {"et", "rt", "bp", "bb", "sd"};
    String[] fileKinds = {"object", "back", "level"};

    public byte[] propTypes;
    public int[][] propBounds;
    public byte[][] propFrames;
    public byte[][] propTargets;
    public int[][][] propPoints;
    /**
     * Per-scene arrays: the first index is the scene and matches across hitBoxes, platformPoints,
     * enemyPoints, startX, scripts and triggers, since loadBackground sizes them all from one
     * scene count.
     */
    public int[][][] hitBoxes;
    public int[][][] platformPoints;
    public int[][][] enemyPoints;
    public int[] startX;
    public byte[][] scripts;
    public int[][][] triggers;

    /**
     * Index into every per-level array; nothing here checks it against the loaded level count.
     */
    public int currentLevel = 0;
    int[] levelTargets;
    byte[] requiredAccuracy;
    short[] timeLimits;
    private byte[] unlocks;
    private byte[] permits;
    int[] shotLimits;
    ObjectDef[][] devices;

    public String[] bonusNames;
    public String[] bonusAwards;
    private String[] bonusItemLists;
    public short[] bonusCosts;
    private byte[] bonusLevels;
    public byte[][] bonusSlots;

    /**
     * The save layout writes exactly this many flag bytes, so resizing it changes the record
     * format that loadFromStore expects.
     */
    byte[] flags = new byte[20];
    public int totalScore;
    public int[] records = new int[5];

    private String recordStoreName = "ToyStoryMania";

    private boolean loaded;

    /**
     * The bonus table is read here, so "/bonus.dat" must be readable whenever a GameData is
     * created.
     */
    public GameData() {
        loadBonuses();
    }

    /**
     * Replaces all six per-scene arrays for world n. Per scene the file holds a byte box count
     * with four shorts per box, a byte platform count and a byte enemy count each followed by x,y
     * short pairs, a start x short, a byte script length with raw bytes, then a short trigger
     * count with x,y pairs. Coordinates pass through FixedMath.fromInt; script bytes are kept as
     * read.
     */
    public final void loadBackground(int n) {
        DataInputStream stream = GameScreen.openResource(new StringBuffer().append("/").append(this.worldPrefixes[n]).append("_").append(this.fileKinds[1]).append(".dat").toString());
        int sceneCount = DataReader.readByte(stream);
        this.hitBoxes = new int[sceneCount][][];
        this.platformPoints = new int[sceneCount][][];
        this.enemyPoints = new int[sceneCount][][];
        this.startX = new int[sceneCount];
        this.scripts = new byte[sceneCount][];
        this.triggers = new int[sceneCount][][];
        for (int i = 0; i < sceneCount; ++i) {
            // Counts come from readByte, whose result fits a byte element, so they are signed; a
            // stored count above 127 gives a negative size and the allocation throws.
            int boxCount = DataReader.readByte(stream);
            this.hitBoxes[i] = new int[boxCount][];
            for (int j = 0; j < boxCount; ++j) {
                this.hitBoxes[i][j] = new int[4];
                for (int k = 0; k < 4; ++k) {
                    this.hitBoxes[i][j][k] = FixedMath.fromInt(DataReader.readShort(stream));
                }
            }
            int platformCount = DataReader.readByte(stream);
            this.platformPoints[i] = new int[platformCount][2];
            for (int j = 0; j < platformCount; ++j) {
                this.platformPoints[i][j][0] = FixedMath.fromInt(DataReader.readShort(stream));
                this.platformPoints[i][j][1] = FixedMath.fromInt(DataReader.readShort(stream));
            }
            int enemyCount = DataReader.readByte(stream);
            this.enemyPoints[i] = new int[enemyCount][2];
            for (int j = 0; j < enemyCount; ++j) {
                this.enemyPoints[i][j][0] = FixedMath.fromInt(DataReader.readShort(stream));
                this.enemyPoints[i][j][1] = FixedMath.fromInt(DataReader.readShort(stream));
            }
            this.startX[i] = FixedMath.fromInt(DataReader.readShort(stream));
            int scriptLength = DataReader.readByte(stream);
            this.scripts[i] = new byte[scriptLength];
            for (int j = 0; j < scriptLength; ++j) {
                this.scripts[i][j] = DataReader.readByte(stream);
            }
            // The trigger count alone is read as a short, so a scene may hold up to 32767
            // triggers.
            int triggerCount = DataReader.readShort(stream);
            this.triggers[i] = new int[triggerCount][2];
            for (int j = 0; j < triggerCount; ++j) {
                this.triggers[i][j][0] = FixedMath.fromInt(DataReader.readShort(stream));
                this.triggers[i][j][1] = FixedMath.fromInt(DataReader.readShort(stream));
            }
        }
        // The reads above advance one shared stream, so their order must match the file byte for
        // byte.
        DataReader.closeStream(stream);
    }

    /**
     * Adds one up to level 5 and returns the level unchanged after that: 4 gives 5, 5 gives 6, 6
     * gives 6, 7 gives 7.
     */
    public final int getNextLevel() {
        int n = this.currentLevel + 1;
        if (this.currentLevel > 5) {
            --n;
        }
        return n;
    }

    /**
     * Level 11 is the only level counted as final; isBossLevel below also accepts 5.
     */
    public final boolean isFinalLevel() {
        if (this.currentLevel == 11) {
            return true;
        }
        return false;
    }

    public final int getLevelTarget() {
        return this.levelTargets[this.currentLevel];
    }

    public final int getRequiredAccuracy() {
        return this.requiredAccuracy[this.currentLevel];
    }

    public final short getTimeLimit() {
        return this.timeLimits[this.currentLevel];
    }

    public final byte getUnlock() {
        return this.unlocks[this.currentLevel];
    }

    public final int getShotLimit() {
        return this.shotLimits[this.currentLevel];
    }

    public final boolean isBossLevel() {
        if (this.currentLevel != 5 && this.currentLevel != 11) {
            return false;
        }
        return true;
    }

    /**
     * Replaces all seven per-level arrays for world n and prints the values it reads to standard
     * output.
     */
    public final void loadLevels(int n) {
        DataInputStream stream = GameScreen.openResource(new StringBuffer().append("/").append(this.worldPrefixes[n]).append("_").append(this.fileKinds[2]).append(".dat").toString());
        int levelCount = DataReader.readByte(stream);
        System.out.println(new StringBuffer().append("level num ").append(levelCount).toString());
        this.levelTargets = new int[levelCount];
        this.requiredAccuracy = new byte[levelCount];
        this.timeLimits = new short[levelCount];
        this.unlocks = new byte[levelCount];
        this.permits = new byte[levelCount];
        this.shotLimits = new int[levelCount];
        this.devices = new ObjectDef[levelCount][];
        // Each level holds a target int, an accuracy byte, a time short, unlock and permit bytes and a
        // shot count int. Then comes a device count, and each ObjectDef reads its own fields.
        for (int i = 0; i < levelCount; ++i) {
            System.out.println(new StringBuffer().append("Level ").append(i).toString());
            this.levelTargets[i] = DataReader.readInt(stream);
            this.requiredAccuracy[i] = DataReader.readByte(stream);
            this.timeLimits[i] = DataReader.readShort(stream);
            System.out.println(new StringBuffer().append("level time ").append(this.timeLimits[i]).toString());
            this.unlocks[i] = DataReader.readByte(stream);
            this.permits[i] = DataReader.readByte(stream);
            System.out.println(new StringBuffer().append("unlock ").append(this.unlocks[i]).append(" permit").append(this.permits[i]).toString());
            this.shotLimits[i] = DataReader.readInt(stream);
            int deviceCount = DataReader.readByte(stream);
            System.out.println(new StringBuffer().append("device num ").append(deviceCount).toString());
            this.devices[i] = new ObjectDef[deviceCount];
            for (int j = 0; j < deviceCount; ++j) {
                // Each ObjectDef receives this GameData and then reads its own fields from the
                // same stream, so the next level's data starts right where the device's bytes end.
                this.devices[i][j] = new ObjectDef(this);
                this.devices[i][j].read(stream);
            }
        }
        DataReader.closeStream(stream);
    }

    /**
     * n must be below the device count read for currentLevel.
     */
    public final ObjectDef getDevice(int n) {
        return this.devices[this.currentLevel][n];
    }

    // No stars unless the level goal was met; then one to three by score against the target.
    public final int getStarRating(int score) {
        // The goal check reads the shared MiniGame instance's first score and hit rate, not the
        // score argument.
        final MiniGame instance = MiniGame.instance;
        // instance.gameData may be another GameData than this one, so the goal check and the bands
        // below can use different levels.
        if (!(instance.score[0] >= instance.gameData.levelTargets[instance.gameData.currentLevel]
                && instance.stage.getHitRate() >= instance.gameData.requiredAccuracy[instance.gameData.currentLevel])) {
            return 0;
        }
        // With a target of 1000, scores from 2000 give 3 stars, 1500 to 1999 give 2, 1000 to 1499
        // give 1; shifting left by one doubles the target.
        final int target = this.levelTargets[this.currentLevel];
        if (score >= target << 1) {
            return 3;
        }
        if (score >= target * 3 / 2) {
            return 2;
        }
        if (score >= target) {
            return 1;
        }
        return 0;
    }

    /**
     * Each bonus is stored as name, item list and award strings, a short cost, a byte level and
     * five slot bytes; the strings are read in that file order, not the order the fields are
     * declared.
     */
    private void loadBonuses() {
        DataInputStream stream = GameScreen.openResource("/bonus.dat");
        final int bonusCount = DataReader.readByte(stream);
        this.bonusNames = new String[bonusCount];
        this.bonusAwards = new String[bonusCount];
        this.bonusItemLists = new String[bonusCount];
        this.bonusCosts = new short[bonusCount];
        this.bonusLevels = new byte[bonusCount];
        // Every bonus has five slots and the inner loop uses that length, so the file must hold
        // exactly five slot bytes per bonus.
        this.bonusSlots = new byte[bonusCount][5];
        for (int i = 0; i < bonusCount; ++i) {
            this.bonusNames[i] = DataReader.readString(stream);
            this.bonusItemLists[i] = DataReader.readString(stream);
            this.bonusAwards[i] = DataReader.readString(stream);
            this.bonusCosts[i] = DataReader.readShort(stream);
            this.bonusLevels[i] = DataReader.readByte(stream);
            for (int j = 0; j < this.bonusSlots[i].length; ++j) {
                this.bonusSlots[i][j] = DataReader.readByte(stream);
            }
        }
        DataReader.closeStream(stream);
    }

    /**
     * An item list of "no" gives null, which callers must check; any other list is wrapped with
     * font 3 to the screen width and returned as wrapText's array.
     */
    public final String[] getBonusItems(int n) {
        if (this.bonusItemLists[n].equals("no")) {
            return null;
        }
        return MainMenu.getFont(3).wrapText(this.bonusItemLists[n], GameScreen.screenWidth);
    }

    public final byte getPermit() {
        return this.permits[this.currentLevel];
    }

    public final int getFlagCount() {
        return this.flags.length;
    }

    /**
     * n must be 0 to 19; flags hold whatever byte the caller stores.
     */
    public final void setFlag(int n, byte b) {
        this.flags[n] = b;
    }

    public final byte getFlag(int n) {
        return this.flags[n];
    }

    /**
     * Clears score, records, flags and the session's visited entries and turns sound off if it is
     * on; nothing is written to the store, so saveToStore must run for the reset to persist.
     */
    public final void reset() {
        this.totalScore = 0;
        for (int i = 0; i < this.records.length; ++i) {
            this.records[i] = 0;
        }
        for (int i = 0; i < this.flags.length; ++i) {
            this.flags[i] = 0;
        }
        final boolean[] visited = MainMenu.session.visited;
        for (int i = 0; i < visited.length; ++i) {
            visited[i] = false;
        }
        if (GameScreen.soundOn) {
            GameScreen.instance.toggleSound();
        }
    }

    /**
     * Deleting the store first means the new store holds only the record added below; a failed
     * delete, such as when no store exists yet, is printed and ignored.
     */
    public final void saveToStore() {
        try {
            RecordStore.deleteRecordStore(this.recordStoreName);
        }
        catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            System.out.println("save rms ...");
            // Order: total score int, five record ints, twenty flag bytes, one boolean per visited
            // entry; loadFromStore reads back in the same order.
            dataOutputStream.writeInt(this.totalScore);
            for (int i = 0; i < this.records.length; ++i) {
                dataOutputStream.writeInt(this.records[i]);
            }
            for (int j = 0; j < this.flags.length; ++j) {
                dataOutputStream.writeByte(this.flags[j]);
            }
            final boolean[] visited = MainMenu.session.visited;
            for (int k = 0; k < visited.length; ++k) {
                dataOutputStream.writeBoolean(visited[k]);
            }
            // Closing flushes the data stream so every written byte is in the array taken next.
            dataOutputStream.close();
        }
        catch (IOException ex2) {
            ex2.printStackTrace();
        }
        final byte[] byteArray = byteArrayOutputStream.toByteArray();
        System.out.println(new StringBuffer().append("Saved length: ").append(byteArray.length).append(" Byte").toString());
        try {
            final RecordStore open = RecordStore.openRecordStore(this.recordStoreName, true);
            open.addRecord(byteArray, 0, byteArray.length);
            open.closeRecordStore();
        }
        catch (RecordStoreException ex3) {
            ex3.printStackTrace();
        }
    }

    /**
     * Opens without creating, so a missing store throws, is printed and yields false. Returns true
     * only when every field was read without an IOException; a record that ends early leaves the
     * fields read so far overwritten and returns false.
     */
    public final boolean loadFromStore() {
        this.loaded = false;
        byte[] record = null;
        try {
            final RecordStore open = RecordStore.openRecordStore(this.recordStoreName, false);
            // The last added record has ID getNextRecordID() - 1; because saveToStore recreates
            // the store, that is the latest save.
            record = open.getRecord(open.getNextRecordID() - 1);
            open.closeRecordStore();
        }
        catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
        if (record == null) {
            return false;
        }
        final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(record));
        try {
            System.out.println("load rms ...");
            this.totalScore = dataInputStream.readInt();
            for (int i = 0; i < this.records.length; ++i) {
                this.records[i] = dataInputStream.readInt();
            }
            for (int j = 0; j < this.flags.length; ++j) {
                this.flags[j] = dataInputStream.readByte();
            }
            // The visited array must be as long as when the record was saved; a longer one reads
            // past the record end and the load fails.
            final boolean[] visited = MainMenu.session.visited;
            for (int k = 0; k < visited.length; ++k) {
                visited[k] = dataInputStream.readBoolean();
            }
            dataInputStream.close();
            this.loaded = true;
        }
        catch (IOException ex2) {
            ex2.printStackTrace();
        }
        return this.loaded;
    }
}
