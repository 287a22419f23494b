/*
 * Runs the game's single MIDP canvas. A background thread started by start2 drives a fixed-length
 * frame loop that first updates the state held in GameFlow and then repaints, and paint draws
 * whatever the current mode number selects. Key events are folded into one static bit mask,
 * keyState, which the loop reads through isKeyHeld, anyKeyHeld and isFireHeld and clears after
 * acting, so one press triggers one action. Mode 13 leads to 0, then the loading mode 1 reads
 * fonts, strings, images, sprites and the saved session before handing over to mode 2, and the
 * menu, board, game, results and item screens follow from there. One MMAPI Player is held at a
 * time: playSound prepares it and refresh starts it only while soundOn is set. When the loop ends,
 * session and demo data are saved and the MIDlet destroys itself.
 */
package frame;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import unnamed.MidletMenu;
import unnamed.MiniGame;
import unnamed.Settings;
import unnamed.SpriteSheet;
import unnamed.ScorePopup;

/**
 * Implements Runnable for the frame thread and PlayerListener for its own Player; instance, the
 * screen size, the frame timing and the key helpers are static.
 */
public final class GameScreen extends Canvas implements Runnable, PlayerListener {

    /**
     * Replaced in the constructor by the MIDlet-Version attribute, which is null when the
     * descriptor does not define it.
     */
    public static String version = "1.0";
    /** Enables cheat */
    public static boolean cheatMode = false;
    /**
     * Set from the DemoURL attribute in the constructor and passed to platformRequest by
     * openDemoUrl.
     */
    private static String demoUrl = "";
    /**
     * Read once by the static block. Static initialisers run in textual order, so this is already
     * true there and selects a screen height of 320.
     */
    public static boolean soundEnabledFlag = true;
    private static boolean fullscreenFlag = false;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Target frame length in milliseconds. The loop sleeps out any time left so that each frame
     * lasts at least this long, and framesPerSecond and secondsToFrames are derived from it.
     */
    public static int frameMillis;
    public static int framesPerSecond;
    /**
     * Set by the constructor to the newest GameScreen. The frame loop, the exit key and the
     * loading steps reach the running screen through it.
     */
    public static GameScreen instance;
    private GameMIDlet midlet;
    /**
     * Set by hideNotify when the screen goes away outside a running game. The next visible frame
     * then restarts looping sound and drops any pending keys.
     */
    private boolean repaintPending;
    /**
     * Ends the frame loop. It is set by the exit signal in modes 0 and 13 and by stopLoop, after
     * which run saves data and destroys the MIDlet.
     */
    private boolean finished;
    /**
     * Raw code of the last key pressed that was not turned into the exit signal; any key release
     * resets it to 0.
     */
    public static int lastKeyCode;
    /**
     * Bit mask of the latest key event. Each special key replaces the whole mask, only direction
     * and fire game actions are OR'ed in, and a release or a handled action sets it back to 0.
     */
    private static int keyState;
    private GameFlow gameState;
    private boolean started;
    /**
     * Counts shown frames for timing effects such as the blinking hint in mode 3. It is reset to 0
     * on reaching Integer.MAX_VALUE, so it never goes negative.
     */
    public static int frameCounter;
    /**
     * Time taken at the start of the current frame, used to work out how long to sleep at the end
     * of it.
     */
    private long frameStartTime;
    /**
     * Resource folders that openResource, loadImage and loadAnimation put in front of names. Each
     * starts with a slash, so lookups are absolute within the JAR.
     */
    private static String dataPath = "/data";
    private static String imagePath = "/image";
    private static String animationPath = "/animation";
    /**
     * Starts false, so nothing plays until toggleSound sets it. refresh checks it before starting
     * the player.
     */
    public static boolean soundOn = false;
    /**
     * The single prepared player. playSound stops and closes any previous one before it creates a
     * new one.
     */
    private Player player;
    /**
     * Index into soundNames of the held player, or -1 before the first playSound. A repeated call
     * with the held index is ignored.
     */
    private int currentSoundIndex;
    /**
     * Loop count given to the held player. -1 is the MMAPI value for looping without end, and it
     * is the only value for which run restarts sound when the screen returns.
     */
    private int loopCount;
    /**
     * Base names of the files under /sound/, indexed by playSound, which adds the file ending
     * chosen by its format argument.
     */
    private String[] soundNames;
    /**
     * Tracks deviceUnavailable and deviceAvailable events reported for the player.
     */
    private boolean deviceUnavailable;

    static {
        /** Disables cheat mode. */
        cheatMode = false;
        // The condition is the literal true, so the width is always 240.
        screenWidth = true ? 240 : 176;
        screenHeight = soundEnabledFlag ? 320 : 208;
        keyState = 0;
        frameMillis = 50;
        // At 50 ms a frame this gives 20 frames a second. Integer division rounds down for lengths
        // that do not divide 1000.
        framesPerSecond = 1000 / frameMillis;
    }

    public GameScreen(GameMIDlet midlet) {
        // Both start at -1: no sound index is held yet, and the loop count already equals the
        // endless-loop value that the resume check in run looks for.
        this.currentSoundIndex = -1;
        this.loopCount = -1;
        this.soundNames = new String[]{"egg_toss", "ring_toss", "balloon_pop", "shoot_plate", "shoot_disk", "menu", "win", "lose"};

        this.midlet = midlet;
        instance = this;
        // Drawing never asks the canvas for its size; it uses the fixed screenWidth and
        // screenHeight from the static block.
        setFullScreenMode(true);
        GameScreen.version = this.midlet.getAppProperty("MIDlet-Version");
        // Cheat mode is on only when the CheatMode attribute exists and reads ON in any letter
        // case. A missing attribute or any other value turns it off.
        if (this.midlet.getAppProperty("CheatMode") == null || !this.midlet.getAppProperty("CheatMode").toUpperCase().equals("ON")) {
            cheatMode = false;
        } else {
            cheatMode = true;
        }

        this.midlet.getAppProperty("EnableMoreGames");
        this.midlet.getAppProperty("More-Games-Name");
        this.midlet.getAppProperty("More-Games");
        demoUrl = this.midlet.getAppProperty("DemoURL");
        // paint and the frame loop both work on this one GameFlow through gameState.
        this.gameState = new GameFlow();
    }

    /**
     * Switches to mode 4 through the shared GameFlow.instance instead of this screen's gameState
     * field.
     */
    public final void goToMenu() {
        GameFlow.instance.setMode(4);
    }

    /**
     * Writes Settings.enabled, which the mode 4 carousel and the continue step of the results
     * screen branch on. soundOn is left unchanged.
     */
    public final void setSoundOn(boolean enabled) {
        Settings.enabled = enabled;
    }

    /**
     * The first call makes this canvas current and starts the frame thread. Later calls, such as
     * those from showNotify, only bring the canvas back to the front, so only one frame thread is
     * ever started.
     */
    public final void start2() {
        if (this.started) {
            if (Display.getDisplay(this.midlet).getCurrent() != this) {
                Display.getDisplay(this.midlet).setCurrent(this);
                return;
            }
            return;
        }
        this.started = true;
        Display.getDisplay(this.midlet).setCurrent(this);
        new Thread(this).start();
    }

    /**
     * Draws one frame for the current mode in layers: a full clear, the shared background for most
     * modes, the mode's own content, then card, roof, the ticket count, softkey labels and the
     * demo line. Each later layer covers the earlier ones.
     */
    public final void paint(Graphics graphics) {
        // drawRegionClipped narrows the clip when mirror is 0, so the full screen is restored
        // before anything is drawn.
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(178412);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        Graphics gfx = graphics;
        GameFlow flow = this.gameState;
        // Screen centre by halving with shifts: 120 and 160 for 240 by 320.
        int cx = screenWidth >> 1;
        int cy = screenHeight >> 1;
        BitmapFont titleFont = MainMenu.getFont(0);
        BitmapFont menuFont = MainMenu.getFont(2);
        // Splash, loading, board and game modes paint their own full background, so only the other
        // modes get the shared one.
        if (flow.mode != 13 && flow.mode != 0 && flow.mode != 1 && flow.mode != 5 && flow.mode != 7) {
            MainMenu.paintBackground(gfx);
        }
        switch (flow.mode) {
            case 0:
            case 13:
                setScreenClip(gfx);
                // Mode 13 fills black and mode 0 white before the splash image is centred. Anchor
                // 20 is top-left, so the offsets centre the image; for example, a 100 px wide
                // image on a 240 px screen starts at x 70.
                gfx.setColor(flow.mode == 13 ? 0 : 16777215);
                gfx.fillRect(0, 0, screenWidth, screenHeight);
                gfx.drawImage(flow.splashImage, (screenWidth - flow.splashImage.getWidth()) >> 1, (screenHeight - flow.splashImage.getHeight()) >> 1, 20);
                break;
            case 1:
                // The text is drawn four times in a dark colour at one-pixel diagonal offsets and
                // once in white on top, which gives it an outline. It sits one font height plus 10
                // above the centre; for example, 160 - 16 - 10 = 134 for a 16 px font.
                String loadingText = "Loading...";
                Font defaultFont = gfx.getFont();
                gfx.setColor(5248776);
                gfx.drawString(loadingText, (cx - (defaultFont.stringWidth(loadingText) / 2)) - 1, ((cy - defaultFont.getHeight()) - 10) - 1, 20);
                gfx.drawString(loadingText, (cx - (defaultFont.stringWidth(loadingText) / 2)) + 1, ((cy - defaultFont.getHeight()) - 10) - 1, 20);
                gfx.drawString(loadingText, (cx - (defaultFont.stringWidth(loadingText) / 2)) - 1, ((cy - defaultFont.getHeight()) - 10) + 1, 20);
                gfx.drawString(loadingText, (cx - (defaultFont.stringWidth(loadingText) / 2)) + 1, ((cy - defaultFont.getHeight()) - 10) + 1, 20);
                gfx.setColor(16777215);
                gfx.drawString(loadingText, cx - (defaultFont.stringWidth(loadingText) / 2), (cy - defaultFont.getHeight()) - 10, 20);
                // The progress bar follows flow.tick, the same counter that schedules the loading
                // steps in run.
                MainMenu.paintProgress(gfx, flow.tick, cy);
                break;
            case 2:
                break;
            case 3:
                MainMenu.paintSlide(gfx);
                // The hint blinks once the slide has run more than 5 frames. It shows on frames 11
                // to 15 of every 16, about 250 ms in each 800 ms at 50 ms a frame.
                if (flow.frameCount > 5 && frameCounter % 16 > 10) {
                    BitmapFont hintFont = MainMenu.getFont(1);
                    hintFont.drawCentered(gfx, StringTable.strings[22], (screenHeight - hintFont.getLineHeight()) - 20);
                }
                break;
            case 4:
                MainMenu.paintSlide(gfx);
                MainMenu.paintMenuList(gfx);
                break;
            case 5:
                MainMenu.paintBoard(gfx);
                MainMenu.paintCurtain(gfx);
                break;
            case 6:
                // While the curtain is open it is drawn alone; otherwise the board shows behind
                // it.
                if (!MainMenu.isCurtainOpen()) {
                    MainMenu.paintBoard(gfx);
                }
                MainMenu.paintCurtain(gfx);
                int gameIndex = MiniGame.currentGame;
                // Maps game index 0 to 4 to its title string. In this file, mode 6 is entered only
                // when the chosen board is not 5, and board 5 goes to mode 12 instead.
                short[] gameNameIds = new short[]{3, 26, 60, 55, 65};
                titleFont.drawCentered(gfx, StringTable.strings[gameNameIds[gameIndex]], MainMenu.textY);
                titleFont.drawCentered(gfx, StringTable.strings[74], MainMenu.textY + titleFont.getLineHeight() + 20);
                // The stored record for this game goes two rows below the title, at textY plus
                // twice the title line height plus 20; for example, textY + 80 for a 20 px line.
                menuFont.drawCentered(gfx, flow.getSession().records[MiniGame.currentGame] + "", MainMenu.textY + ((titleFont.getLineHeight() + 20) << 1));
                MainMenu.paintList(gfx);
                break;
            case 7:
                if (!MainMenu.isCurtainOpen()) {
                    // The game is drawn unless the curtain is open. When session.running is true,
                    // the in-game list and its title are drawn over it.
                    flow.session.render(gfx);
                }
                MainMenu.paintCurtain(gfx);
                if (flow.session.running) {
                    titleFont.drawCentered(gfx, StringTable.strings[38], MainMenu.roofImage.getHeight() + 10);
                    MainMenu.paintList(gfx);
                }
                break;
            case 8:
                flow.session.render(gfx);
                break;
            case 9:
                MainMenu.paintCurtain(gfx);
                // Results layout: each row moves offsetY down by the font's line height plus a gap
                // of 10, 20 or 6 px.
                int offsetY = MainMenu.textY;
                titleFont.drawCentered(gfx, StringTable.strings[74], MainMenu.textY);
                offsetY += titleFont.getLineHeight() + 10;
                // bestLevel is the value counted up in step 3 of the results, and the spin graphic
                // appears beside it only during that step.
                menuFont.drawCentered(gfx, flow.bestLevel + "", offsetY);
                if (flow.step == 3) {
                    MainMenu.drawSpin(gfx, cx, offsetY);
                }
                offsetY += menuFont.getLineHeight() + 20;
                // Boss levels show one fixed string; other levels show a label followed by the
                // next level number.
                String statusText = flow.getSession().isBossLevel() ? StringTable.strings[34] : StringTable.strings[43] + " " + flow.getSession().getNextLevel();
                menuFont.drawCentered(gfx, statusText, offsetY);
                // Labels sit one eighth in from the left and values end one eighth in from the
                // right, at 30 and 210 on a 240 px screen. Each value is right-aligned by
                // subtracting its width.
                int leftX = 0 + (screenWidth / 8);
                int rightX = screenWidth - (screenWidth / 8);
                offsetY += menuFont.getLineHeight() + 20;
                menuFont.drawText(gfx, StringTable.strings[53], leftX, offsetY);
                // Index 1 of score, and of cursor below, is the value that is counted up and
                // shown. Index 0 is its target, which run copies over when fire skips the count.
                String playerInfo = flow.session.score[1] + "";
                menuFont.drawText(gfx, playerInfo, rightX - menuFont.getStringWidth(playerInfo), offsetY);
                offsetY += menuFont.getLineHeight() + 6;
                menuFont.drawText(gfx, StringTable.strings[10], leftX, offsetY);
                playerInfo = flow.turn + StringTable.strings[6];
                menuFont.drawText(gfx, playerInfo, rightX - menuFont.getStringWidth(playerInfo), offsetY);
                offsetY += menuFont.getLineHeight() + 6;
                // The third row is shown only on a boss level or when the star rating (tick) is
                // non-zero, matching the condition for moving on in the update loop.
                if (flow.getSession().isBossLevel() || flow.session.tick != 0) {
                    menuFont.drawText(gfx, StringTable.strings[7], leftX, offsetY);
                    playerInfo = flow.session.cursor[1] + "";
                    menuFont.drawText(gfx, playerInfo, rightX - menuFont.getStringWidth(playerInfo), offsetY);
                }
                offsetY += menuFont.getLineHeight() + 20;
                // The label starts one ticket-image width left of the horizontal centre.
                MainMenu.drawLabel(gfx, (screenWidth / 2) - MainMenu.ticketImage.getWidth(), offsetY, menuFont, " " + flow.ticketsWon);
                break;
            case 10:
                MainMenu.paintSlide(gfx);
                MainMenu.paintCarousel(gfx);
                break;
            case 11:
                MainMenu.paintSlide(gfx);
                MainMenu.paintCarousel(gfx);
                MainMenu.paintCurtain(gfx);
                break;
            case 12:
                MainMenu.paintDetail(gfx);
                break;
            case 14:
                MainMenu.paintList(gfx);
                break;
            case 15:
                MainMenu.paintCurtain(gfx);
                // While session.advance runs each frame in the loop, this screen shows
                // session.step as progress.
                MainMenu.paintProgress(gfx, flow.session.step, screenHeight >> 1);
                menuFont.drawCentered(gfx, StringTable.strings[1], MainMenu.textY + ((titleFont.getLineHeight() + 20) << 1));
                break;
            default:
                break;
        }
        // Card and roof are painted after every mode's content, so they sit above it.
        MainMenu.paintCard(gfx);
        MainMenu.paintRoof(gfx);
        // The ticket count is drawn only in modes 5, 6, 12 and 9.
        if (flow.mode == 5 || flow.mode == 6 || flow.mode == 12 || flow.mode == 9) {
            MainMenu.drawLabel(gfx, 2, 2, MainMenu.getFont(3), flow.getSession().totalScore + "");
        }
        // Splash and loading screens get no softkey labels.
        if (!(flow.mode == 13 || flow.mode == 0 || flow.mode == 1)) {
            String rightKeyLabel;
            String leftKeyLabel = "";
            rightKeyLabel = "";
            // With boardState 1 the labels depend on the pending board, boardState 0 clears both,
            // and any other value falls through to labels chosen by mode.
            if (MainMenu.boardState == 1) {
                // This compares references, so Buy appears only when pendingText is the same
                // String object as the one stored at strings[11].
                if (MainMenu.pendingText == StringTable.strings[11]) {
                    leftKeyLabel = "Buy";
                } else {
                    leftKeyLabel = StringTable.strings[72];
                }
                // The cancel label appears only when hasCancel is set and pendingAction is not 6.
                // pendingAction 0 uses string 41 and any other value uses 36.
                if (MainMenu.hasCancel && MainMenu.pendingAction != 6) {
                    int cancelLabelIndex = MainMenu.pendingAction == 0 ? 41 : 36;
                    rightKeyLabel = StringTable.strings[cancelLabelIndex];
                }
            } else if (MainMenu.boardState == 0) {
                rightKeyLabel = "";
                leftKeyLabel = "";
            } else {
                switch (flow.mode) {
                    case 4:
                        leftKeyLabel = StringTable.strings[72];
                        rightKeyLabel = StringTable.strings[41];
                        break;
                    case 5:
                    case 14:
                        leftKeyLabel = StringTable.strings[72];
                        rightKeyLabel = StringTable.strings[36];
                        break;
                    case 6:
                        leftKeyLabel = StringTable.strings[72];
                        rightKeyLabel = StringTable.strings[77];
                        break;
                    case 7:
                        // While the game plays only the right label is shown; when the in-game
                        // list is up both labels are shown.
                        if (!flow.session.running) {
                            rightKeyLabel = StringTable.strings[84];
                            break;
                        }
                        leftKeyLabel = StringTable.strings[72];
                        rightKeyLabel = StringTable.strings[36];
                        break;
                    case 9:
                        leftKeyLabel = StringTable.strings[70];
                        // In the results screen the right label appears only at step 6, where the
                        // back key leaves through callback 3.
                        if (flow.step != 6) {
                            rightKeyLabel = "";
                            break;
                        } else {
                            rightKeyLabel = StringTable.strings[77];
                            break;
                        }
                    case 10:
                    case 11:
                        rightKeyLabel = StringTable.strings[36];
                        break;
                    case 12:
                        // The left label appears only when the selected item's flag is 1, the same
                        // test that lets fire act in mode 12.
                        if (flow.getSession().getFlag(MainMenu.selectedItem) == 1) {
                            leftKeyLabel = StringTable.strings[59];
                        }
                        rightKeyLabel = StringTable.strings[77];
                        break;
                    default:
                        break;
                }
            }
            BitmapFont softkeyFont = MainMenu.getFont(3);
            softkeyFont.drawText(gfx, leftKeyLabel, 1, (screenHeight - softkeyFont.getLineHeight()) - 1);
            softkeyFont.drawText(gfx, rightKeyLabel, (screenWidth - softkeyFont.getStringWidth(rightKeyLabel)) - 1, (screenHeight - softkeyFont.getLineHeight()) - 1);
        }
        // While a demo is active its status line goes at the top centre of every screen except
        // splash, loading and modes 2 and 3.
        if (DemoMode.instance.isDemoActive() && flow.mode != 13 && flow.mode != 0 && flow.mode != 2 && flow.mode != 1 && flow.mode != 3) {
            BitmapFont statusFont = MainMenu.getFont(3);
            statusFont.drawCentered(gfx, DemoMode.instance.getStatusText(), 2);
        }
        System.currentTimeMillis();
    }

    /**
     * While the canvas is shown and current, each pass runs one update, repaints synchronously and
     * sleeps out the rest of frameMillis. While it is hidden, the loop polls every 500 ms. It
     * returns only after finished is set.
     */
    public final void run() {
        while (!this.finished) {
            // Updates run only while this canvas is visible and current, so the game does not
            // advance behind other screens.
            if (isShown() && Display.getDisplay(GameMIDlet.instance).getCurrent() == this) {
                this.frameStartTime = System.currentTimeMillis();
                System.currentTimeMillis();
                // First visible frame after hideNotify: sound resumes only for an endlessly
                // looping track outside mode 6, and keys pressed in the meantime are dropped.
                if (this.repaintPending) {
                    if (this.loopCount == -1 && this.gameState.mode != 6) {
                        this.refresh();
                    }
                    this.repaintPending = false;
                    keyState = 0;
                }
                GameFlow flow = this.gameState;
                // Handlers compare frameCount with limits such as 40 in the splash modes and 4 and
                // 5 in the menus.
                flow.frameCount++;
                MainMenu.updateCurtain();
                // When updateMenu returns true it has used this frame, and no mode handler runs.
                if (!MainMenu.updateMenu()) {
                    switch (flow.mode) {
                        case 0:
                        case 13:
                            // && binds tighter than ||, so the splash ends after 40 frames (2 s at
                            // 50 ms) or on any key other than the exit signal. Mode 13 leads to 0,
                            // and 0 leads to the loading mode 1.
                            if (flow.frameCount > 40 || anyKeyHeld() && !isKeyHeld(524288)) {
                                flow.setMode(flow.mode == 13 ? 0 : 1);
                                keyState = 0;
                            }
                            // The exit signal here ends the frame loop, which then saves data and
                            // destroys the MIDlet.
                            if (isKeyHeld(524288)) {
                                instance.finished = true;
                            }
                            break;
                        case 1:
                            // Loading is spread over frames so the progress bar keeps moving:
                            // fonts at tick 10, strings at 30, menu images at 50, sprites at 60,
                            // the story panel and menu music at 70, and the saved session at 90.
                            // tick grows by 2 each frame, so each case runs only if tick passes
                            // through that exact even value.
                            switch (flow.tick) {
                                case 10:
                                    MainMenu.loadFonts();
                                    break;
                                case 30:
                                    DataInputStream dis = openResource("/StrDef.str");
                                    // The string file holds a one-byte count followed by that many
                                    // strings, each read with DataReader.readString.
                                    byte count = DataReader.readByte(dis);
                                    StringTable.strings = new String[count];
                                    for (int i = 0; i < StringTable.strings.length; i++) {
                                        StringTable.strings[i] = DataReader.readString(dis);
                                        if (i == 12) {
                                            // Append the key help to the instructions text
                                            String[] table = StringTable.strings;
                                            table[i] = new StringBuffer().append(table[i]).append("\nSelect: LSK or 5 or Fire.\n\nCancel/Return: RSK").toString();
                                            table = StringTable.strings;
                                            table[i] = new StringBuffer().append(table[i]).append(" or C").toString();
                                            table = StringTable.strings;
                                            table[i] = new StringBuffer().append(table[i]).append(" or Return").toString();
                                            table = StringTable.strings;
                                            table[i] = new StringBuffer().append(table[i]).append(".").toString();
                                        }
                                    }
                                    DataReader.closeStream(dis);
                                    break;
                                case 50:
                                    MainMenu.loadMenuImages();
                                    break;
                                case 60:
                                    MainMenu.loadSprites();
                                    break;
                                case 70:
                                    MainMenu.session = new Story(MainMenu.getFont(3), 114, 124);
                                    // Prepares the menu track, sound 5, as MIDI that loops without
                                    // end. It starts only through refresh, and only when soundOn
                                    // is set.
                                    instance.playSound(5, 0, -1);
                                    break;
                                case 90:
                                    // The session is created and filled from the record store
                                    // before mode 2 is reached, so later modes can rely on
                                    // getSession.
                                    flow.session = new MiniGame();
                                    flow.getSession().loadFromStore();
                                    break;
                            }
                            flow.tick += 2;
                            // If tick starts at 0, mode 1 lasts 52 frames, about 2.6 s, before
                            // mode 2.
                            if (flow.tick >= 104) {
                                flow.setMode(2);
                                break;
                            }
                            break;
                        case 2:
                            // Bit 2048 stands for key codes -7, -8 and -11. In mode 2 it opens
                            // callback 1.
                            if (isKeyHeld(2048)) {
                                MainMenu.startCallback(1);
                                keyState = 0;
                                break;
                            }
                            break;
                        case 3:
                            MainMenu.updateSlide();
                            // Any key but the exit signal moves from the slide show to the main
                            // menu; the exit signal opens callback 1 instead.
                            if (anyKeyHeld() && !isKeyHeld(524288)) {
                                flow.setMode(4);
                                keyState = 0;
                            }
                            if (isKeyHeld(524288)) {
                                MainMenu.startCallback(1);
                                keyState = 0;
                                break;
                            }
                            break;
                        case 4:
                            MainMenu.updateCarousel();
                            // The slide keeps moving behind the carousel once more than 4 frames
                            // have passed in this mode.
                            if (flow.frameCount > 4) {
                                MainMenu.updateSlide();
                            }
                            if (isKeyHeld(2048)) {
                                MainMenu.startCallback(1);
                                keyState = 0;
                            }
                            if (MainMenu.isSelectionMade()) {
                                // Carousel entries: 0 opens the board screen (mode 5); 1 opens the
                                // sound list (mode 14) unless Settings.enabled sends it to
                                // MidletMenu; 2 and 3 open modes 11 and 10; 4 makes a platform
                                // request, or runs callback 1 when there are five cards; 5 runs
                                // callback 1.
                                switch (MainMenu.carouselIndex) {
                                    case 0:
                                        flow.setMode(5);
                                        break;
                                    case 1:
                                        if (!Settings.enabled) {
                                            flow.setMode(14);
                                            break;
                                        }
                                        MidletMenu.showActivationOrStatus();
                                        MainMenu.resetSelection(false);
                                        break;
                                    case 2:
                                        flow.setMode(11);
                                        break;
                                    case 3:
                                        flow.setMode(10);
                                        break;
                                    case 4:
                                        if (MainMenu.getCardCount() == 5) {
                                            MainMenu.startCallback(1);
                                            break;
                                        }
                                        // Sound is stopped before MidletMenu.tryPlatformRequest,
                                        // and the selection is cleared so the carousel responds
                                        // again afterwards.
                                        instance.stopSound();
                                        MidletMenu.tryPlatformRequest();
                                        MainMenu.resetSelection(false);
                                        break;
                                    case 5:
                                        MainMenu.startCallback(1);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            }
                            break;
                        case 5:
                            if (isKeyHeld(1)) {
                                // Each table maps the current board, 0 to 5, to its neighbour in
                                // that direction. For example, up from board 0 goes to 1, down
                                // from board 3 goes to 4, left from 5 goes to 0, and right from 0
                                // goes to 5.
                                MainMenu.selectBoard(new int[]{1, 2, 2, 3, 3, 4}[MainMenu.selectedBoard]);
                                keyState = 0;
                                break;
                            } else if (isKeyHeld(2)) {
                                MainMenu.selectBoard(new int[]{0, 0, 1, 4, 5, 5}[MainMenu.selectedBoard]);
                                keyState = 0;
                                break;
                            } else if (isKeyHeld(4)) {
                                MainMenu.selectBoard(new int[]{0, 1, 2, 2, 1, 0}[MainMenu.selectedBoard]);
                                keyState = 0;
                                break;
                            } else if (isKeyHeld(8)) {
                                MainMenu.selectBoard(new int[]{5, 4, 3, 3, 4, 5}[MainMenu.selectedBoard]);
                                keyState = 0;
                                break;
                            } else {
                                if (isFireHeld()) {
                                    // Fire makes the chosen board the current game. Board 5 opens
                                    // mode 12; any other board opens mode 6, unless an active demo
                                    // has expired, in which case callback 10 runs.
                                    MiniGame.currentGame = MainMenu.selectedBoard;
                                    if (MainMenu.selectedBoard != 5) {
                                        if (DemoMode.instance.isDemoActive() && DemoMode.instance.isExpired()) {
                                            MainMenu.startCallback(10);
                                        } else {
                                            flow.setMode(6);
                                        }
                                    } else {
                                        flow.setMode(12);
                                    }
                                    keyState = 0;
                                } else if (isKeyHeld(2048)) {
                                    flow.setMode(4);
                                    keyState = 0;
                                }
                            }
                            break;
                        case 6:
                            MainMenu.updateMenuInput();
                            MainMenu.updateItems();
                            if (MainMenu.isSelectionMade()) {
                                // A ticket is spent only for games 0..4, just before the session
                                // advances in mode 15.
                                if (MiniGame.currentGame < 5) {
                                    flow.getSession().totalScore--;
                                    flow.setMode(15);
                                }
                            }
                            // The back key returns to the board screen, mode 5.
                            if (isKeyHeld(2048)) {
                                flow.setMode(5);
                                keyState = 0;
                                break;
                            }
                            break;
                        case 7:
                            // When running is false the game is playing. It updates each frame
                            // until isComplete, then pauses and shows the results in mode 9, and
                            // the back key opens the in-game list with setRunning(true).
                            if (!flow.session.running) {
                                if (!flow.session.isComplete()) {
                                    if (isKeyHeld(2048)) {
                                        flow.setRunning(true);
                                        keyState = 0;
                                        break;
                                    } else {
                                        flow.session.update();
                                        // An active demo that has run out ends play through
                                        // callback 10; this is checked after every game update.
                                        if (DemoMode.instance.isDemoActive() && DemoMode.instance.isExpired()) {
                                            MainMenu.startCallback(10);
                                            break;
                                        }
                                    }
                                } else {
                                    flow.session.pause();
                                    flow.setMode(9);
                                    break;
                                }
                            } else {
                                MainMenu.updateMenuInput();
                                MainMenu.updateItems();
                                if (MainMenu.isSelectionMade()) {
                                    // In-game list: 0 resumes play, 1 toggles sound and relabels
                                    // the item, 2 opens mode 11, and 3 and 4 start callbacks 3 and
                                    // 7.
                                    switch (MainMenu.listCursor) {
                                        case 0:
                                            flow.setRunning(false);
                                            break;
                                        case 1:
                                            instance.toggleSound();
                                            // The item text is refreshed from
                                            // StringTable.soundItemKey right after the toggle, so
                                            // it matches the new soundOn value.
                                            MainMenu.listItems[1] = StringTable.strings[StringTable.soundItemKey()];
                                            MainMenu.resetSelection(false);
                                            break;
                                        case 2:
                                            flow.setMode(11);
                                            break;
                                        case 3:
                                            MainMenu.startCallback(3);
                                            break;
                                        case 4:
                                            MainMenu.startCallback(7);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                if (isKeyHeld(2048)) {
                                    flow.setRunning(false);
                                    keyState = 0;
                                    break;
                                }
                            }
                            break;
                        case 9:
                            GameFlow results = flow;
                            // Results run in steps: 0 counts the score, 1 the turn count, 2 the
                            // cursor pair and tickets won, and 3 the best level with the spin.
                            // Step 4 waits for fire, and step 6 offers continue or back.
                            switch (flow.step) {
                                case 0:
                                    // The step ends on the frame when both entries of score become
                                    // equal.
                                    ScorePopup.stepPair(results.session.score);
                                    if (results.session.score[0] == results.session.score[1]) {
                                        results.nextStep();
                                        break;
                                    }
                                    break;
                                case 1:
                                    // turn moves toward the stage hit rate by 1 each frame, so it
                                    // reaches any integer target exactly; for example, 0 to 75
                                    // takes 75 frames.
                                    results.turn = ScorePopup.stepTowards(results.turn, results.session.getStage().getHitRate(), 1);
                                    if (results.turn == results.session.getStage().getHitRate()) {
                                        results.nextStep();
                                        break;
                                    }
                                    break;
                                case 2:
                                    ScorePopup.stepPair(results.session.cursor);
                                    if (results.session.cursor[0] == results.session.cursor[1]) {
                                        // ticketsWon is taken from getScore only once the cursor
                                        // count has finished.
                                        results.ticketsWon = results.session.getScore();
                                        results.nextStep();
                                        break;
                                    }
                                    break;
                                case 3:
                                    MainMenu.updateSpin();
                                    int bestBefore = results.bestLevel;
                                    int storedRecord = results.getSession().records[MiniGame.currentGame];
                                    // bestLevel moves toward the stored record of the current game
                                    // in increments of 55 per frame. Step 3 also waits for the
                                    // board animation to finish before advancing.
                                    results.bestLevel = ScorePopup.stepTowards(bestBefore, storedRecord, 55);
                                    if (results.bestLevel == results.getSession().records[MiniGame.currentGame] && MainMenu.isSpinDone()) {
                                        results.nextStep();
                                        break;
                                    }
                                    break;
                                case 6:
                                    // Continuing needs fire, either a boss level or a non-zero
                                    // session.tick, and a level that is not the final one. With
                                    // Settings.enabled set, MidletMenu handles it; otherwise the
                                    // level goes up by one and mode 15 prepares it.
                                    if (isFireHeld() && (results.getSession().isBossLevel() || results.session.tick != 0) && !results.getSession().isFinalLevel()) {
                                        if (Settings.enabled) {
                                            MidletMenu.activateOrShowStatus();
                                            break;
                                        }
                                        results.getSession().currentLevel++;
                                        results.setMode(15);
                                    }
                                    // The back key leaves the results through callback 3.
                                    if (isKeyHeld(2048)) {
                                        MainMenu.startCallback(3);
                                        break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            // Fire during steps 0 to 3 copies every target into its shown value
                            // and jumps to step 4, so the counting can be skipped. Fire at step 4
                            // moves on to the next step.
                            if (isFireHeld()) {
                                if (flow.step < 4) {
                                    flow.session.score[1] = flow.session.score[0];
                                    flow.turn = flow.session.getStage().getHitRate();
                                    flow.session.cursor[1] = flow.session.cursor[0];
                                    flow.ticketsWon = flow.session.getScore();
                                    flow.bestLevel = flow.getSession().records[MiniGame.currentGame];
                                    flow.showStep(4);
                                    keyState = 0;
                                    break;
                                } else if (flow.step == 4) {
                                    flow.nextStep();
                                }
                                keyState = 0;
                                break;
                            }
                            break;
                        case 10:
                            MainMenu.updateArrows();
                            // The back key in mode 10 always returns to the main menu.
                            if (isKeyHeld(2048)) {
                                flow.setMode(4);
                                keyState = 0;
                                break;
                            }
                            break;
                        case 11:
                            MainMenu.updateArrows();
                            if (isKeyHeld(2048)) {
                                // Mode 11 is opened from the main menu or from the in-game list.
                                // Going back to the game also reopens that list through
                                // setRunning(true), so play does not resume at once.
                                if (flow.previousMode == 7) {
                                    flow.setMode(7);
                                    flow.setRunning(true);
                                } else {
                                    flow.setMode(flow.previousMode);
                                }
                                keyState = 0;
                                break;
                            }
                            break;
                        case 12:
                            MainMenu.updateSlideBar();
                            // Fire acts only on an item whose flag is 1.
                            if (isFireHeld() && flow.getSession().getFlag(MainMenu.selectedItem) == 1) {
                                // When totalScore has reached the item's bonusCosts entry, callback 5 runs;
                                // otherwise callback 4 runs. Either path needs the picked item to
                                // have status 1.
                                if (flow.getSession().totalScore >= flow.getSession().bonusCosts[MainMenu.selectedItem]) {
                                    MainMenu.startCallback(5);
                                } else {
                                    MainMenu.startCallback(4);
                                }
                                keyState = 0;
                            }
                            if (isKeyHeld(2048)) {
                                flow.setMode(5);
                                keyState = 0;
                            }
                            // In cheat mode the star key (bit 4096) sets every item flag to 1 and
                            // the hash key (bit 8192) sets every flag to 2.
                            if (cheatMode) {
                                int i;
                                if (isKeyHeld(4096)) {
                                    for (i = 0; i < flow.getSession().getFlagCount(); i++) {
                                        flow.getSession().setFlag(i, (byte) 1);
                                    }
                                    keyState = 0;
                                    break;
                                } else if (isKeyHeld(8192)) {
                                    for (i = 0; i < flow.getSession().getFlagCount(); i++) {
                                        flow.getSession().setFlag(i, (byte) 2);
                                    }
                                    keyState = 0;
                                    break;
                                }
                            }
                            break;
                        case 14:
                            MainMenu.updateMenuInput();
                            MainMenu.updateItems();
                            // Sound list: entry 0 toggles sound and relabels itself, and entry 1
                            // starts callback 2. The back key returns to mode 4.
                            if (MainMenu.isSelectionMade()) {
                                switch (MainMenu.listCursor) {
                                    case 0:
                                        instance.toggleSound();
                                        MainMenu.listItems[0] = StringTable.strings[StringTable.soundItemKey()];
                                        MainMenu.resetSelection(false);
                                        break;
                                    case 1:
                                        MainMenu.startCallback(2);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            if (isKeyHeld(2048)) {
                                flow.setMode(4);
                                keyState = 0;
                                break;
                            }
                            break;
                        case 15:
                            // advance is called every frame until it returns true, and then game
                            // mode 7 begins.
                            if (flow.session.advance()) {
                                flow.setMode(7);
                                break;
                            }
                            break;
                    }
                }
                System.currentTimeMillis();
                // serviceRepaints blocks until paint has run, so the frame's drawing is finished
                // before the elapsed time is measured.
                repaint();
                serviceRepaints();
                frameCounter++;
                // The counter is reset after it reaches Integer.MAX_VALUE, before the next
                // increment could wrap it to a negative value.
                if (frameCounter >= Integer.MAX_VALUE) {
                    frameCounter = 0;
                }
                long elapsed = System.currentTimeMillis() - this.frameStartTime;
                // Each frame is padded to at least frameMillis milliseconds. With frameMillis 50, a
                // frame that took 12 ms sleeps for 38 ms, and a frame of 50 ms or more does not
                // sleep at all.
                if (elapsed < frameMillis) {
                    try {
                        Thread.sleep(frameMillis - elapsed);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // While the canvas is hidden, hideNotify is repeated on each 500 ms poll.
                hideNotify();
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after finished is set: data is saved first, then the client is closed and
        // the MIDlet destroyed.
        releaseResources();
        MidletMenu.closeClient();
        this.midlet.notifyDestroyed();
    }

    /**
     * Turns a key press into keyState. On exit-capable screens codes -8 and -11 become the exit
     * signal 524288; otherwise each special code replaces the mask with its own bit, and direction
     * or fire game actions are OR'ed in.
     */
    public final void keyPressed(int key) {
        boolean exitKey;
        // MidletMenu receives every key first, before any mapping.
        MidletMenu.pressKey(key);
        // Outside the regular screens the clear keys send the exit signal
        if ((this.gameState.mode != 13 && this.gameState.mode != 0) && ((this.gameState.mode != 3 || (MainMenu.cardSprite != null && MainMenu.boardState != -1)) && (this.gameState.mode != 4 || MainMenu.pendingAction != 8))) {
            exitKey = false;
        } else {
            // Exit is possible in modes 13 and 0, in mode 3 when cardSprite is null or boardState
            // is -1, and in mode 4 when pendingAction is 8. Only codes -11 and -8 exit.
            switch (key) {
                case -11:
                case -8:
                    exitKey = true;
                    break;
                default:
                    exitKey = false;
                    break;
            }
        }
        if (exitKey) {
            keyState = 524288;
            System.out.println(new StringBuffer().append("keyPressed = ").append(keyState).toString());
            return;
        }
        // Keys that are not turned into the exit signal record their raw code before mapping.
        lastKeyCode = key;
        // Code -6 gives bit 1024, which isFireHeld accepts just like the fire game action.
        if (key == -6) {
            keyState = 1024;
            return;
        } else if (key != -7 && key != -8 && key != -11) {
            // Codes 42, 35 and 48 to 57 are the MIDP star, hash and digit keys. Only star, hash,
            // 0, 1, 3, 7 and 9 get their own bits; the other digits fall through to getGameAction.
            if (key == 42) {
                keyState = 4096;
                return;
            } else if (key == 35) {
                keyState = 8192;
                return;
            } else if (key == 48) {
                keyState = 16384;
                return;
            } else if (key == 49) {
                keyState = 32768;
                return;
            } else if (key == 51) {
                keyState = 65536;
                return;
            } else if (key == 55) {
                keyState = 131072;
                return;
            } else if (key == 57) {
                keyState = 262144;
                return;
            } else if (key == -10) {
                keyState = 1048576;
                return;
            } else {
                // The MIDP game actions UP 1, DOWN 6, LEFT 2, RIGHT 5 and FIRE 8 map to bits 1, 2,
                // 4, 8 and 256. A key with no game action leaves the mask as it was.
                int gameAction = getGameAction(key);
                if (gameAction == 1) {
                    keyState |= 1;
                }
                if (gameAction == 6) {
                    keyState |= 2;
                }
                if (gameAction == 2) {
                    keyState |= 4;
                }
                if (gameAction == 5) {
                    keyState |= 8;
                }
                if (gameAction == 8) {
                    keyState |= 256;
                }
                return;
            }
        } else {
            keyState = 2048;
            return;
        }
    }

    /**
     * Any release clears the whole mask and the key code, so a held key stays visible only until a
     * handler clears it or the key comes up.
     */
    public final void keyReleased(int key) {
        lastKeyCode = 0;
        keyState = 0;
    }

    /**
     * True if any bit of key is set in the mask, so passing several bits tests for any one of
     * them.
     */
    public static boolean isKeyHeld(int key) {
        if ((keyState & key) != 0) {
            return true;
        }
        return false;
    }

    public static boolean anyKeyHeld() {
        if (keyState != 0) {
            return true;
        }
        return false;
    }

    /**
     * Fire counts from either the fire game action (256) or code -6 (1024).
     */
    public static boolean isFireHeld() {
        if ((keyState & 256) != 0 || (keyState & 1024) != 0) {
            return true;
        }
        return false;
    }

    public static void clearKeys() {
        keyState = 0;
    }

    /**
     * Called by the platform and by run while hidden. In mode 7 with boardState -1 it only opens
     * the in-game list; anywhere else it stops sound and marks the next visible frame to restart
     * looping sound.
     */
    public final void hideNotify() {
        boolean inRunningGame = false;
        keyState = 0;
        if ((MainMenu.boardState != -1 ? 0 : 1) != 0 && gameState.mode == 7) {
            inRunningGame = true;
        }
        if (inRunningGame) {
            if (!gameState.session.running) {
                gameState.setRunning(true);
                return;
            }
            return;
        }
        stopSound();
        this.repaintPending = true;
    }

    /**
     * Becoming visible goes through start2, which starts the frame thread the first time and
     * otherwise only makes this canvas current.
     */
    public final void showNotify() {
        start2();
    }

    /**
     * The loop ends at its next check, after which run saves data and destroys the MIDlet.
     */
    public final void stopLoop() {
        finished = true;
    }

    /**
     * Saves the session and demo state only when both GameFlow.instance and its session exist, so
     * an exit before a session is set skips saving.
     */
    public final void releaseResources() {
        if (GameFlow.instance != null
                && GameFlow.instance.getSession() != null) {
            GameFlow.instance.getSession().saveToStore();
            DemoMode.instance.save();
        }
    }

    /**
     * Loads from the /image folder. An IOException is printed and null returned, so callers must
     * allow for null.
     */
    public static Image loadImage(String name) {
        Image img = null;
        try {
            img = Image.createImage(imagePath + name);
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
        return img;
    }

    /**
     * Resources are looked up by absolute path under /data through the String class.
     */
    public static DataInputStream openResource(String path) {
        return new DataInputStream("".getClass().getResourceAsStream(dataPath + path));
    }

    /**
     * Only builds the /animation path; the loading itself is left to SpriteSheet.
     */
    public static SpriteSheet loadAnimation(String name) {
        return new SpriteSheet(animationPath + name);
    }

    public static void setScreenClip(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * With mirror 0 it shows columns srcX to srcX+width-1 by clipping to the destination rectangle
     * and drawing the whole image shifted left by srcX. For example, srcX 32 and width 16 at dstX
     * 100 draw the image at x 68 and show its columns 32 to 47. Other mirror values reset the clip
     * and use drawRegion. In both branches the source rows start at 0.
     */
    public static void drawRegionClipped(Graphics graphics, Image image, int srcX, int srcY, int width, int height, int mirror, int dstX, int dstY, int anchor) {
        if (mirror == 0) {
            graphics.setClip(dstX, dstY, width, height);
            graphics.drawImage(image, dstX - srcX, dstY, 20);
            return;
        }
        setScreenClip(graphics);
        graphics.drawRegion(image, srcX, 0, width, height, mirror, dstX, dstY, 20);
    }

    /**
     * If a player already exists for the same index, the call returns without touching the loop
     * count. Any other player is stopped, deallocated and closed first, so at most one player is
     * held. Playback does not start here; refresh does that, and only while soundOn is set.
     */
    public final void playSound(int soundIndex, int format, int loops) {
        try {
            if (this.player != null) {
                if (this.currentSoundIndex == soundIndex) {
                    return;
                }
                this.player.stop();
                this.player.deallocate();
                this.player.close();
                this.player = null;
            }
            // Format 0 loads the .mid file as audio/midi; any other format loads the .wav file as
            // audio/x-wav.
            String path = new StringBuffer().append("/sound/").append(this.soundNames[soundIndex]).append(format == 0 ? ".mid" : ".wav").toString();
            System.out.println(new StringBuffer().append("init sound ").append(path).toString());
            this.currentSoundIndex = soundIndex;
            this.player = Manager.createPlayer("".getClass().getResourceAsStream(path), format == 0 ? "audio/midi" : "audio/x-wav");
            this.player.prefetch();
            this.player.realize();
            this.loopCount = loops;
            // The player is fetched, set to loop and listened to here, but not started.
            this.player.setLoopCount(this.loopCount);
            this.player.addPlayerListener(this);
        } catch (IOException ioException) {
            ioException.printStackTrace();
        } catch (MediaException mediaException) {
            mediaException.printStackTrace();
        }
    }

    /**
     * Starts the held player only when sound is on. It is called on toggle and on the first
     * visible frame after the screen returns.
     */
    public final void refresh() {
        if (this.player != null && soundOn) {
            try {
                System.out.println("play sound ...");
                this.player.start();
            } catch (MediaException mediaException) {
                mediaException.printStackTrace();
            }
        }
    }

    /**
     * Stops without deallocating, so refresh can start the same player again.
     */
    public final void stopSound() {
        if (this.player != null) {
            try {
                System.out.println("stop sound ...");
                this.player.stop();
            } catch (MediaException mediaException) {
                mediaException.printStackTrace();
            }
        }
    }

    /**
     * Flips soundOn and starts or stops the held player to match.
     */
    public final void toggleSound() {
        soundOn = !soundOn;
        if (soundOn) {
            refresh();
        } else {
            stopSound();
        }
    }

    /**
     * Converts seconds to frames at the configured frame length, e.g. 2 seconds at 50 ms a frame
     * gives 40 frames. seconds * 1000 overflows int above 2147483 seconds.
     */
    public static int secondsToFrames(int seconds) {
        return (seconds * 1000) / frameMillis;
    }

    public static int identity(int value) {
        return value;
    }

    /**
     * Stops sound and asks the platform to open demoUrl. When platformRequest returns true, the
     * MIDlet must exit before the request is served, so data is saved and the MIDlet destroyed.
     * Any exception is swallowed and the game keeps running.
     */
    public final void openDemoUrl() {
        stopSound();
        try {
            if (midlet.platformRequest(demoUrl)) {
                releaseResources();
                MidletMenu.closeClient();
                this.midlet.notifyDestroyed();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sets deviceUnavailable on a deviceUnavailable event and clears it on deviceAvailable, but
     * only if it was set.
     */
    public final void playerUpdate(Player source, String event, Object data) {
        if (event == "deviceUnavailable") {
            this.deviceUnavailable = true;
        } else if (event == "deviceAvailable" && this.deviceUnavailable) {
            this.deviceUnavailable = false;
        }
    }
}
