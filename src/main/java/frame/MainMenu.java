/*
 * Holds the static state and drawing code for the game's menu screens and runs their slide, ease
 * and spring animations. Load order matters: loadFonts, loadSprites and loadMenuImages fill the
 * fonts, sprites and images that every other method reads. A board card drops in from above for
 * narration (boardState 0) or for a yes/no dialog (boardState 1). startCallback opens that dialog,
 * and updateMenu runs each frame to move the card and read input. Once the card has slid back out,
 * updateMenu runs the action picked by pendingAction. The carousel, the item list and both dialogs
 * share one cursor, one slider and the isSelectionMade latch, so only one of them should be driven
 * at a time.
 */
package frame;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Animation;
import unnamed.Checks;
import unnamed.MiniGame;
import unnamed.Settings;
import unnamed.SpriteSheet;

/**
 * Every member is static, so all menus share one cursor, one slider and one selection latch.
 */
public final class MainMenu {
    private static SpriteSheet uiAnimation;
    /**
     * Filled by loadFonts in the order of its fontNames array. Other code reads only indexes 1, 2
     * and 3 directly.
     */
    private static BitmapFont[] fonts = new BitmapFont[7];
    private static boolean fontsLoaded;
    /**
     * Supplies the narration, the animation and the dialog drawn on board 0. updateMenu checks it
     * for null before calling advance.
     */
    public static Story session;
    /**
     * Built in loadSprites and indexed by selectedBoard, in the same order as cursorOffsets and
     * paintBoard's titleKeys.
     */
    private static Animation[] boardSprites;
    private static Animation currentSprite;
    private static Animation boardCursor;
    /**
     * One x,y pair per board for boardCursor, indexed by selectedBoard. There are six pairs,
     * matching the six board sprites.
     */
    private static short[][] cursorOffsets = {{17, 149}, {20, 70}, {79, 34}, {166, 40}, {197, 120}, {146, 175}};
    public static int selectedBoard;
    public static Image ticketImage;
    public static Image titleImage;
    /**
     * Both are in FixedMath units. updateSlide eases slideOffset toward slideTarget, and
     * paintSlide draws only while slideOffset is positive.
     */
    private static int slideOffset;
    private static int slideTarget;
    /**
     * True while the current board should open toward openY. Setting it false makes updateMenu
     * slide the board back up to restY and then run its callback.
     */
    private static boolean pending;
    /**
     * -1 means no board, 0 is the narration board and 1 is the yes/no dialog board.
     */
    public static int boardState = -1;
    /**
     * The closed position lies 68 pixels above the screen, converted with FixedMath. The board
     * slides between it and openY, 20 pixels below the screen centre.
     */
    private static int restY = FixedMath.fromInt(-68);
    private static int openY = FixedMath.fromInt(GameScreen.screenHeight / 2 + 20);
    private static int boardX = FixedMath.fromInt(GameScreen.screenWidth >> 1);
    private static int currentY = restY;
    public static Animation cardSprite;
    private static Animation boardFrame;
    /**
     * The action id last passed to startCallback. updateMenu reads it once the dialog board has
     * slid out.
     */
    public static int pendingAction = -1;
    public static String pendingText;
    public static boolean hasCancel;
    /**
     * True marks the upper option. Firing turns it into chosenDialog 0, and false into 1.
     */
    public static boolean selectedOption;
    /**
     * Set when the key read at the action 8 dialog opens the action 1 dialog instead. Answering no
     * there then brings back action 8.
     */
    public static boolean pendingEnd = false;
    /**
     * Horizontal distance, in pixels, from the option text back to the cursor and to the dialog
     * option sprites.
     */
    private static int cursorGap = 10;
    private static Image menuImage;
    public static boolean scrolling;
    /**
     * Starts at the screen height, so the menu image begins fully below the screen.
     */
    private static int menuY = GameScreen.screenHeight;
    public static int carouselIndex;
    /**
     * x,y offsets of each carousel slot, measured from the menu image's left edge and from menuY.
     * It points at defaultPositions once loadMenuImages has run.
     */
    private static int[][] carouselPositions;
    private static int[][] defaultPositions;
    private static int listY = 140;
    private static int listWidth;
    private static int listHeight;
    private static int listOffset;
    private static int visibleLines;
    /**
     * Lines of the last showMessage(String) text. listOffset is the index of the first line shown.
     */
    private static String[] wrappedLines;
    private static int lineGap;
    public static Image roofImage;
    private static Image curtainImage;
    /**
     * Pixels of roof and curtain revealed, each eased by updateCurtain.
     */
    private static int roofOffset;
    private static int curtainOffset;
    public static int textY;
    public static boolean roofOpen;
    private static Image neonImage;
    /**
     * neonY is the top of the neon bar, which is hidden while it is at or below the screen height.
     * neonScroll is how far the marquee text has moved left.
     */
    public static int neonY;
    public static int neonScroll;
    /**
     * Index of the bonus card on the detail screen. updateSlideBar keeps it in 0..19.
     */
    public static int selectedItem;
    private static Animation cardIcon;
    /**
     * scrollDistance is the spacing between neighbouring cards. scrollOffset is the current slide
     * shift and eases back to 0.
     */
    private static int scrollDistance;
    private static int scrollOffset;
    private static int shakeRange;
    private static Animation spinSprite;
    /**
     * Number of restarts updateSpin still has to make.
     */
    private static int spinsLeft;
    private static int shakeX;
    private static int shakeY;
    private static Animation iconSprite;
    public static int listCursor;
    public static String[] listItems;
    /**
     * Position and velocity of each list item in FixedMath units, advanced together by springTo.
     */
    private static int[] itemY;
    private static int[] itemVel;
    private static int itemGap;
    private static int listStartY;
    private static Image menuBackground;
    private static Animation bgSprite;
    private static int slotGap;
    private static Animation[] menuItemSprites;
    private static Animation[] dialogSprites;
    /**
     * -1 until fire is pressed on the carousel or the list. After that, the index whose sprite
     * isSelectionMade plays when no dialog is pending.
     */
    private static int chosenCarousel;
    public static int chosenDialog;
    private static Animation sliderSprite;
    private static int sliderY;
    private static Animation cursorSprite;
    /**
     * cursorPos is where the cursor is drawn. updateCursor eases it toward cursorTarget, which
     * each menu sets to its highlighted slot.
     */
    private static int[] cursorPos;
    private static int[] cursorTarget;
    /**
     * Stays false after showMessage(String[],...) until the first item has almost stopped, so fire
     * is ignored while the list is still moving in.
     */
    private static boolean listReady;
    private static Image arrowVer;
    private static Image arrowHor;
    /**
     * Set by loadFonts from the small font's line height. updateSlideBar parks the neon bar just
     * above it.
     */
    private static int neonLimit;
    /**
     * Velocity kept by easeWithMomentum. updateSlide and the opening of the board both use it, and
     * setBoardState zeroes it.
     */
    private static int scrollMomentum;

    static {
        // There are six slots, matching the six menuItemSprites. paintMenuList indexes those
        // sprites by slot, so there can be no more slots than sprites.
        defaultPositions = new int[][]{{112, 16}, {25, 44}, {125, 74}, {38, 114}, {132, 132}, {42, 164}};
        // For example, a 240×320 screen gives a list 180 wide and 150 tall.
        listWidth = GameScreen.screenWidth * 3 / 4;
        listHeight = GameScreen.screenHeight / 2 - 10;
        listOffset = 0;
        lineGap = 2;
        textY = 50;
        neonY = GameScreen.screenHeight;
        neonScroll = 0;
        // For example, a 240-wide screen places the neighbouring cards 150 pixels from the centre
        // one.
        scrollDistance = GameScreen.screenWidth / 2 + 30;
        shakeRange = 30;
        itemGap = 5;
        slotGap = 65;
        chosenCarousel = -1;
        chosenDialog = -1;
        sliderY = GameScreen.screenHeight;
        cursorPos = new int[2];
        cursorTarget = new int[2];
    }

    /**
     * Builds the screen-sized background and the half-width curtain by tiling, and loads the other
     * menu images. Run this before any method that draws or reads carouselPositions.
     */
    public static void loadMenuImages() {
        Image background = GameScreen.loadImage("/menu_bg.png");
        menuBackground = Image.createImage(GameScreen.screenWidth, GameScreen.screenHeight);

        // The +1 covers the remainder. With a 240-wide screen and a 100-wide tile, 3 copies fill
        // 300 pixels. Anchor 20 is Graphics.TOP | LEFT, and only one row is drawn at y 0.
        for (int index = 0; index < menuBackground.getWidth() / background.getWidth() + 1; ++index) {
            menuBackground.getGraphics().drawImage(background, index * background.getWidth(), 0, 20);
        }

        titleImage = GameScreen.loadImage("/title.png");
        // Settings.enabled picks which menu artwork is used.
        menuImage = GameScreen.loadImage(Settings.enabled ? "/main_menu3.png" : "/main_menu2.png");
        // getCardCount and updateCarousel read carouselPositions, so they depend on this call.
        carouselPositions = defaultPositions;
        arrowVer = GameScreen.loadImage("/arrow_ver.png");
        arrowHor = GameScreen.loadImage("/arrow_hor.png");
        roofImage = GameScreen.loadImage("/roof.png");
        Image curtain = GameScreen.loadImage("/curtain.png");
        // The curtain image is half the screen wide. paintCurtain draws it twice, once from each
        // side.
        curtainImage = Image.createImage(GameScreen.screenWidth / 2, curtain.getHeight());

        for (int index = 0; index < GameScreen.screenWidth / 2 / curtain.getWidth() + 1; ++index) {
            curtainImage.getGraphics().drawImage(curtain, index * curtain.getWidth(), 0, 20);
        }

        ticketImage = GameScreen.loadImage("/ticket.png");
        neonImage = GameScreen.loadImage("/neon_light.png");
    }

    /**
     * Each call makes a separate Animation over the shared ui sheet, so every sprite keeps its own
     * frame. uiAnimation must be loaded first.
     */
    public static Animation createSprite(int id) {
        return new Animation(uiAnimation, id);
    }

    public static void loadSprites() {
        System.out.println("1");
        uiAnimation = GameScreen.loadAnimation("/ui.ani");
        System.out.println("2");
        // Sprite ids index the ui sheet.
        cursorSprite = createSprite(7);
        System.out.println("3");
        bgSprite = createSprite(25);
        System.out.println("4");
        // These sprites play once when chosen and then hold, so looping is turned off and
        // isSelectionMade can wait for the last frame.
        menuItemSprites = new Animation[6];

        for (int index = 0; index < menuItemSprites.length; ++index) {
            menuItemSprites[index] = createSprite(index + 0);
            menuItemSprites[index].setLooping(false);
        }

        System.out.println("5");
        // Uses the same sheet ids as the first two menu items, but as separate instances, so the
        // dialog and the menu animate on their own.
        dialogSprites = new Animation[2];

        for (int index = 0; index < dialogSprites.length; ++index) {
            dialogSprites[index] = createSprite(index + 0);
            dialogSprites[index].setLooping(false);
        }

        System.out.println("6");
        byte[] boardIds;
        // The id order sets which artwork each board index shows, and it must stay aligned with
        // cursorOffsets and titleKeys.
        boardSprites = new Animation[(boardIds = new byte[]{20, 16, 17, 18, 21, 19}).length];

        for (int index = 0; index < boardSprites.length; ++index) {
            boardSprites[index] = createSprite(boardIds[index]);
        }

        boardCursor = createSprite(22);
        System.out.println("7");
        sliderSprite = createSprite(6);
        System.out.println("8");
        cardSprite = createSprite(14);
        boardFrame = createSprite(15);
        System.out.println("9");
        iconSprite = createSprite(13);
        System.out.println("10");
        cardIcon = createSprite(23);
        System.out.println("11");
        spinSprite = createSprite(24);
        System.out.println("12");
    }

    /**
     * The fontsLoaded guard makes a second call do nothing. Each font is built from a .chw file of
     * character widths and a .png image.
     */
    public static void loadFonts() {
        if (!fontsLoaded) {
            String[] fontNames = {"font_big-1", "font_big-0", "font_big-2", "font_small", "font_number-1", "font_number-0", "font_trial"};

            for (int index = 0; index < fonts.length; ++index) {
                fonts[index] = new BitmapFont();
                BitmapFont font = fonts[index];
                String fontName = fontNames[index];
                // The widths file gives up to 91 bytes, one per character the font covers.
                byte[] widths = new byte[91];
                Image image = null;

                try {
                    InputStream widthsStream = font.getClass().getResourceAsStream(new StringBuffer().append("/fonts/")
                                                                          .append(fontName)
                                                                          .append(".chw").toString());
                    try {
                        // The stream is closed in the finally block even when the read throws.
                        widthsStream.read(widths);
                    } finally {
                        widthsStream.close();
                    }
                    image = Image.createImage(new StringBuffer().append("/fonts/").append(fontName).append(".png")
                                                                .toString());
                } catch (IOException e) {
                    // The error is only logged. The font is still loaded with whatever was read,
                    // and the image may be null.
                    System.out.println(new StringBuffer().append("Load Font ").append(fontName).append(" Error!")
                                                         .toString());
                    e.printStackTrace();
                }

                font.load(widths, image);
            }

            // For example, a 320-high screen and a 12-pixel line give a neonLimit of 307.
            neonLimit = GameScreen.screenHeight - fonts[3].getLineHeight() - 1;
            fontsLoaded = true;
        }

    }

    /**
     * Index 0..6, in the order of loadFonts' name list.
     */
    public static BitmapFont getFont(int index) {
        return fonts[index];
    }

    /**
     * Acts only while the narrator has lines queued. It then begins them, shows board 0 and starts
     * it sliding in.
     */
    public static void finishLoading() {
        if (session.isNarrating()) {
            session.getDialog().begin();
            setBoardState(0);
            pending = true;
            // Clears the key that started this, so updateMenu does not also read it as a narration
            // step.
            GameScreen.clearKeys();
        }

    }

    /**
     * Accepts 0..5. Run loadSprites first, since paintBoard draws the sprite chosen here.
     */
    public static void selectBoard(int board) {
        selectedBoard = board;
        currentSprite = boardSprites[selectedBoard];
    }

    public static void paintBoard(Graphics graphics) {
        GameScreen.setScreenClip(graphics);
        // The frame advances in the same call that draws it, so the animation speed follows the
        // paint rate.
        currentSprite.drawAt(graphics, 0, 0);
        currentSprite.nextFrame();
        boardCursor.drawAt(graphics, cursorOffsets[selectedBoard][0], cursorOffsets[selectedBoard][1]);
        boardCursor.nextFrame();
        BitmapFont font = fonts[2];
        int board = selectedBoard;
        // String keys for each board's title, in boardSprites order.
        short[] titleKeys = {15, 14, 17, 16, 19, 18};
        font.drawCentered(graphics, StringTable.strings[titleKeys[board]], 25);
    }

    /**
     * Draws the ticket image at x,y with the text just to its right.
     */
    public static void drawLabel(Graphics graphics, int x, int y, BitmapFont font, String text) {
        GameScreen.setScreenClip(graphics);
        graphics.drawImage(ticketImage, x, y, 20);
        // Subtraction binds tighter than >>, so the text is centred vertically. A 20-high ticket
        // and a 12-high line give y + 4.
        font.drawText(graphics, text, x + ticketImage.getWidth() + 2,
            y + (ticketImage.getHeight() - font.getLineHeight() >> 1));
    }

    /**
     * Takes pixels and stores the target in FixedMath units.
     */
    public static void setSlideTarget(int target) {
        slideTarget = FixedMath.fromInt(target);
    }

    public static void updateSlide() {
        // Uses the same scrollMomentum as the board slide, so running both in the same frames
        // mixes their velocities.
        slideOffset = easeWithMomentum(slideOffset, slideTarget);
    }

    /**
     * Hangs the title image from the top of the screen on two posts.
     */
    public static void paintSlide(Graphics graphics) {
        if (slideOffset > 0) {
            GameScreen.setScreenClip(graphics);
            int x = GameScreen.screenWidth - titleImage.getWidth() >> 1;
            // The bottom edge of the title sits at slideOffset, and the posts run from the screen
            // top down to that edge, 40 pixels either side of centre.
            int y = FixedMath.toInt(slideOffset) - titleImage.getHeight();
            graphics.drawImage(titleImage, x, y, 20);
            drawPost(graphics, GameScreen.screenWidth / 2 - 40, 0, y);
            drawPost(graphics, GameScreen.screenWidth / 2 + 40, 0, y);
        }

    }

    /**
     * Every new board starts from restY with no velocity, so it always drops in from above the
     * screen.
     */
    private static void setBoardState(int state) {
        boardState = state;
        currentY = restY;
        scrollMomentum = 0;
        System.out.println(new StringBuffer().append("set board ").append(boardState).toString());
    }

    /**
     * Call once per frame. Returns true while a board is active.
     */
    public static boolean updateMenu() {
        if (boardState == -1) {
            return false;
        }

        // While the board is open, it eases toward openY. Once closed, it rises a fixed
        // identity(fromInt(35)) per frame, and the frame it reaches restY triggers the callback
        // below.
        if (pending) {
            currentY = easeWithMomentum(currentY, openY);
        } else if (currentY > restY
            && (currentY = stepTowards(currentY, restY, GameScreen.identity(FixedMath.fromInt(35)))) == restY) {
            // The board has slid back out: run the action of the state it showed
            int finishedState = boardState;
            // boardState is cleared before the callback runs because several callbacks call
            // startCallback, which sets boardState back to 1 for a follow-up dialog. Clearing
            // it afterwards would wipe that new dialog.
            boardState = -1;
            // The narration board has closed. In mode 5, chapters 0 and 3 grant 15 points once,
            // because the score is no longer 0 afterwards. In mode 9, step 5 moves on.
            if (finishedState == 0) {
                GameFlow flow = GameFlow.instance;
                switch (flow.mode) {
                    case 5:
                        if ((session.getChapter() == 0 || session.getChapter() == 3)
                            && flow.getSession().totalScore == 0) {
                            flow.getSession().totalScore += 15;
                        }
                        break;
                    case 9:
                        if (flow.step == 5) {
                            flow.nextStep();
                        }
                        break;
                    default:
                        break;
                }
            } else if (finishedState == 1) {
                // The dialog board has closed, so the action given to startCallback runs here,
                // using selectedOption and chosenDialog.
                GameFlow flow = GameFlow.instance;
                System.out.println(new StringBuffer().append("on cb ").append(pendingAction).toString());
                switch (pendingAction) {
                    // chosenDialog is still -1 only when the dialog was cancelled without a
                    // choice. That reopens the action 1 dialog. Otherwise the choice sets soundOn.
                    case 0:
                        if (chosenDialog == -1) {
                            startCallback(1);
                            break;
                        }
                        GameScreen.soundOn = selectedOption;
                        flow.setMode(3);
                        break;
                    case 1:
                        // Yes either opens the action 9 dialog when the demo is active or stops
                        // the loop.
                        if (selectedOption) {
                            if (DemoMode.instance.isDemoActive()) {
                                startCallback(9);
                                break;
                            }
                            GameScreen.instance.stopLoop();
                            break;
                        }

                        // When both conditions hold, action 8 replaces action 0, because the later
                        // startCallback call wins.
                        if (flow.mode == 2) {
                            startCallback(0);
                        }

                        if (pendingEnd) {
                            startCallback(8);
                            pendingEnd = false;
                        }
                        break;
                    // Yes resets the game data and refreshes the first list entry's label, so
                    // listItems must be set.
                    case 2:
                        if (selectedOption) {
                            flow.session.getGameData().reset();
                            String[] items = listItems;
                            short key = StringTable.soundItemKey();
                            items[0] = StringTable.strings[key];
                        }
                        break;
                    case 3:
                        if (selectedOption) {
                            flow.setMode(5);
                        }
                        break;
                    case 5:
                        // Buying takes the item's cost off totalScore and sets its flag to 2,
                        // which makes getCardSprite show the card's own frame.
                        if (selectedOption) {
                            flow.getSession().totalScore -= flow.getSession().bonusCosts[selectedItem];
                            flow.getSession().setFlag(selectedItem, (byte) 2);
                        }
                        break;
                    case 6:
                        // Action 6 cannot be cancelled (see the cancel branch below), so it always
                        // ends in one of these two modes.
                        if (selectedOption) {
                            flow.setMode(15);
                            break;
                        }
                        flow.setMode(5);
                        break;
                    case 7:
                        if (selectedOption) {
                            flow.setMode(4);
                        }
                        break;
                    case 9:
                        // Runs whatever was chosen, because the action 9 dialog has no second
                        // option to pick.
                        GameScreen.instance.openDemoUrl();
                        GameScreen.instance.stopLoop();
                        break;
                    case 10:
                        if (flow.mode != 5) {
                            flow.setMode(5);
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        // A callback above may have called startCallback, so boardState can already be 1 again.
        // The new dialog then starts its case 1 handling in this same call.
        switch (boardState) {
            case 0:
                // Once the session reports advance true, the board is closed and slides out.
                if (session != null && session.advance()) {
                    pending = false;
                    GameScreen.clearKeys();
                }
                break;
            case 1: {
                boolean close = false;
                // Input is read only while the board is open, below the top of the screen and
                // moving slower than one unit of momentum, so a moving card ignores keys.
                if (pending && currentY > 0 && FixedMath.toInt(scrollMomentum) < 1) {
                    updateCursor();
                    if (chosenDialog == -1) {
                        // There are only two options, so both direction keys just flip the
                        // selection.
                        if (GameScreen.isKeyHeld(1)) {
                            selectedOption = !selectedOption;
                            GameScreen.clearKeys();
                        } else if (GameScreen.isKeyHeld(2)) {
                            // Same toggle as the key above.
                            selectedOption = !selectedOption;
                            GameScreen.clearKeys();
                        } else if (GameScreen.isFireHeld()) {
                            // Fire latches the choice. Clearing action 8 here leaves no callback
                            // for it when it closes.
                            chosenDialog = selectedOption ? 0 : 1;
                            if (pendingAction == 8) {
                                pendingAction = -1;
                            }

                            GameScreen.clearKeys();
                        } else if (GameScreen.isKeyHeld(2048)) {
                            // Cancel closes without a choice, so chosenDialog stays -1. Action 6
                            // ignores cancel.
                            if (hasCancel && pendingAction != 6) {
                                selectedOption = false;
                                close = true;
                                GameScreen.clearKeys();
                            }
                        } else if (GameScreen.isKeyHeld(524288)) {
                            // Only the action 8 dialog reacts to this key. It swaps in the action
                            // 1 dialog and sets pendingEnd, so answering no there brings action 8
                            // back.
                            switch (pendingAction) {
                                case 8:
                                    startCallback(1);
                                    pendingEnd = true;
                                    GameScreen.clearKeys();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                    // Aims the cursor left of the highlighted option.
                    Vec2.setXY(cursorTarget, getIconX() - cursorGap, getOptionY(selectedOption));
                }

                // isSelectionMade picks dialogSprites here because pending is still true.
                // resetSelection(false) resets only the menu sprites and chosenCarousel. chosenDialog
                // keeps its value so the close callback can read which option was taken.
                if (isSelectionMade()) {
                    // The dialog sprite has finished its selection animation, so the board closes.
                    resetSelection(false);
                    close = true;
                }

                // Clearing pending starts the slide out. The callback runs when the board reaches
                // restY.
                if (close) {
                    pending = false;
                    GameScreen.clearKeys();
                }
                break;
            }
            default:
                break;
        }

        return boardState != -1;
    }

    /**
     * Draws nothing while boardState is -1.
     */
    public static void paintCard(Graphics graphics) {
        if (cardSprite != null && boardState != -1) {
            int x = FixedMath.toInt(boardX);
            // getBoardY is the top of the card in pixels.
            int y = getBoardY();
            if (cardSprite != null && currentY > restY) {
                GameScreen.setScreenClip(graphics);
                // The posts run from the top of the screen to 20 pixels below the card's top.
                drawPosts(graphics, 0, y + 20);
                drawPosts(graphics, 0, y + 20);
            }

            switch (boardState) {
                case 0: {
                    session.getAnimation().drawAt(graphics, x, y);
                    boardFrame.drawAt(graphics, x, y);
                    // The text panel is 118×128, centred on x and starting 18 below the card's
                    // top. The dialog text is inset 2 pixels.
                    int left = x - 59;
                    int top = y + 18;
                    graphics.setColor(167639);
                    graphics.fillRect(left, top, 118, 128);
                    session.getDialog().paint(graphics, left + 2, top + 2);
                    return;
                }
                case 1:
                    cardSprite.drawAt(graphics, x, y);
                    if (cardSprite != null && pendingText != null) {
                        int boardY = getBoardY();
                        // Clips to the 130×160 card area so the wrapped text cannot spill over.
                        graphics.setClip(FixedMath.toInt(boardX) - 65, getBoardY(), 130, 160);
                        // Uses reference equality. It is true only for the action 0 dialog, since
                        // showDialog stores the same array element, and it picks font 1 and labels
                        // 27 and 75 instead of font 3 and labels 29 and 61.
                        boolean isPlain = pendingText == StringTable.strings[30];
                        int textX = FixedMath.toInt(boardX);
                        BitmapFont textFont = fonts[isPlain ? 1 : 3];
                        // Text wraps to 110 pixels, starts 55 left of centre and 20 below the card
                        // top, with a 2-pixel line gap.
                        textFont.drawWrapped(graphics, pendingText, textX - 55, boardY + 20, 110, 160, 2);
                        if (hasCancel) {
                            String yesText = StringTable.strings[isPlain ? 27 : 29];
                            String noText = StringTable.strings[isPlain ? 75 : 61];
                            BitmapFont optionFont = fonts[1];
                            // Each label is vertically centred on its getOptionY, which is also
                            // where the cursor aims.
                            optionFont.drawText(graphics, yesText, getIconX(),
                                getOptionY(true) - optionFont.getLineHeight() / 2);
                            optionFont.drawText(graphics, noText, getIconX(),
                                getOptionY(false) - optionFont.getLineHeight() / 2);
                            GameScreen.setScreenClip(graphics);
                            // The dialog option sprites sit at the cursor's x, so the cursor lands
                            // on them.
                            dialogSprites[0].drawAt(graphics, getIconX() - cursorGap, getOptionY(true));
                            dialogSprites[1].drawAt(graphics, getIconX() - cursorGap, getOptionY(false));
                            GameScreen.setScreenClip(graphics);
                            drawCursor(graphics);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * currentY is the card's centre in FixedMath units. Subtracting 80 gives the top of a 160-high
     * card.
     */
    private static int getBoardY() {
        return FixedMath.toInt(currentY) - 80;
    }

    /**
     * Every dialog opens on the second option with no choice made, and the cursor and slider start
     * below the screen. setBoardState restarts the slide from restY.
     */
    private static void showDialog(String text, boolean cancelable) {
        pendingText = text;
        selectedOption = false;
        hasCancel = cancelable;
        resetSelection(true);
        setBoardState(1);
        pending = true;
        GameScreen.clearKeys();
    }

    /**
     * Maps each action id to its message and whether it can be cancelled. An unknown id only sets
     * pendingAction and opens nothing.
     */
    public static void startCallback(int action) {
        pendingAction = action;
        switch (action) {
            case 0:
                showDialog(StringTable.strings[30], true);
                break;
            case 1:
                showDialog(StringTable.strings[44], true);
                break;
            case 2:
                showDialog(StringTable.strings[46], true);
                break;
            case 3:
                showDialog(StringTable.strings[40], true);
                break;
            case 4:
                showDialog(StringTable.strings[23], false);
                break;
            case 5:
                showDialog(StringTable.strings[42], true);
                break;
            case 6:
                showDialog(StringTable.strings[37], true);
                break;
            case 7:
                showDialog(StringTable.strings[40], true);
                break;
            case 8:
                showDialog(StringTable.strings[49], false);
                break;
            case 9:
                showDialog(StringTable.strings[11], false);
                break;
            case 10:
                showDialog(StringTable.strings[56], false);
                break;
            default:
                break;
        }

    }

    /**
     * Left edge of label 29 when centred on the card. Both option labels start at this x.
     */
    private static int getIconX() {
        int centerX = FixedMath.toInt(boardX);
        return centerX - fonts[1].getStringWidth(StringTable.strings[29]) / 2;
    }

    /**
     * Measured up from the card bottom. With a 12-pixel line, the upper option sits 48 above it
     * and the lower one 24 above.
     */
    private static int getOptionY(boolean first) {
        int offset = fonts[1].getLineHeight() + 12;
        if (first) {
            offset <<= 1;
        }

        return getBoardY() + 160 - offset;
    }

    /**
     * Six with the default positions.
     */
    public static int getCardCount() {
        return carouselPositions.length;
    }

    /**
     * The menu image moves 30 pixels per frame. Fire latches chosenCarousel, and arrows are
     * ignored until resetSelection(false) clears it.
     */
    public static void updateCarousel() {
        if (scrolling) {
            // Scrolling raises the image until its bottom meets the screen bottom. Otherwise it
            // drops back out of view.
            menuY = stepTowards(menuY, GameScreen.screenHeight - menuImage.getHeight(), 30);
        } else {
            menuY = stepTowards(menuY, GameScreen.screenHeight, 30);
        }

        // Subtraction binds tighter than >>, so this centres the image horizontally.
        int left = GameScreen.screenWidth - menuImage.getWidth() >> 1;
        Vec2.setXY(cursorTarget, left + carouselPositions[carouselIndex][0],
            menuY + carouselPositions[carouselIndex][1]);
        if (chosenCarousel == -1) {
            if (GameScreen.isKeyHeld(2)) {
                // Moving past the last slot wraps to the first, and moving before the first wraps
                // to the last.
                ++carouselIndex;
                if (carouselIndex > carouselPositions.length - 1) {
                    carouselIndex = 0;
                }

                GameScreen.clearKeys();
            } else if (GameScreen.isKeyHeld(1)) {
                --carouselIndex;
                if (carouselIndex < 0) {
                    carouselIndex = carouselPositions.length - 1;
                }

                GameScreen.clearKeys();
            } else if (GameScreen.isFireHeld()) {
                chosenCarousel = carouselIndex;
                GameScreen.clearKeys();
            }
        }

        // The cursor eases even when no key is pressed, so it keeps following the slot.
        updateCursor();
    }

    /**
     * The image and the sprites move with menuY, which updateCarousel eases.
     */
    public static void paintMenuList(Graphics graphics) {
        GameScreen.setScreenClip(graphics);
        int left = GameScreen.screenWidth - menuImage.getWidth() >> 1;
        graphics.drawImage(menuImage, left, menuY, 20);

        for (int index = 0; index < carouselPositions.length; ++index) {
            menuItemSprites[index]
                .drawAt(graphics, left + carouselPositions[index][0], menuY + carouselPositions[index][1]);
        }

        // While a board is shown, paintCard draws the cursor instead, so it is drawn only once.
        if (boardState == -1) {
            drawCursor(graphics);
        }

    }

    /**
     * Wraps the text to listWidth with the small font and shows it from the top. For example, a
     * height of 150 with a 12-pixel line and a 2-pixel gap shows 10 lines.
     */
    public static void showMessage(String text) {
        wrappedLines = fonts[3].wrapText(text, listWidth);
        visibleLines = listHeight / (fonts[3].getLineHeight() + lineGap);
        listOffset = 0;
    }

    /**
     * Scrolls one line per press.
     */
    public static void updateArrows() {
        if (GameScreen.isKeyHeld(1)) {
            if (listOffset > 0) {
                --listOffset;
            }

            GameScreen.clearKeys();
        } else if (GameScreen.isKeyHeld(2)) {
            // Stops at the last full page. Text shorter than the view gives a negative bound, so
            // it never scrolls.
            if (listOffset < wrappedLines.length - visibleLines) {
                ++listOffset;
            }

            GameScreen.clearKeys();
        }

    }

    /**
     * Draws the lines of showMessage(String) and an arrow above and below them.
     */
    public static void paintCarousel(Graphics graphics) {
        BitmapFont font = fonts[3];

        // A text shorter than the view draws only the lines it has.
        for (int line = 0; line < visibleLines && listOffset + line < wrappedLines.length; ++line) {
            font.drawCentered(graphics, wrappedLines[listOffset + line],
                listY + line * (font.getLineHeight() + lineGap));
        }

        GameScreen.setScreenClip(graphics);
        // Type 0 marks the top of the text and 2 means more lies above. The bottom arrow uses 1 at
        // the end and 3 otherwise.
        drawArrowVer(graphics, listOffset == 0 ? 0 : 2, GameScreen.screenWidth >> 1,
            listY - arrowVer.getHeight() - lineGap);
        drawArrowVer(graphics, listOffset >= wrappedLines.length - visibleLines ? 1 : 3,
            GameScreen.screenWidth >> 1, listY + listHeight + lineGap);
    }

    /**
     * Call each frame. roofOpen sets whether both parts ease toward fully shown or toward hidden.
     */
    public static void updateCurtain() {
        if (roofOpen) {
            roofOffset = easeTo(roofOffset, roofImage.getHeight());
            curtainOffset = easeTo(curtainOffset, GameScreen.screenWidth / 2);
        } else {
            roofOffset = easeTo(roofOffset, 0);
            curtainOffset = easeTo(curtainOffset, 0);
        }

    }

    public static boolean isCurtainOpen() {
        // Exact equality works because easeTo snaps to its target once the step would round to
        // zero.
        return curtainOffset == GameScreen.screenWidth / 2;
    }

    /**
     * The two halves come in from opposite sides. At screenWidth / 2 they meet in the middle,
     * along the bottom of the screen.
     */
    public static void paintCurtain(Graphics graphics) {
        GameScreen.setScreenClip(graphics);
        if (curtainOffset > 0) {
            int top = GameScreen.screenHeight - curtainImage.getHeight();
            graphics.drawImage(curtainImage, GameScreen.screenWidth - curtainOffset, top, 20);
            graphics.drawImage(curtainImage, 0 + curtainOffset - curtainImage.getWidth(), top, 20);
        }

    }

    /**
     * Tiles across the whole width. Each tile's bottom edge sits at roofOffset, so the roof drops
     * down from above.
     */
    public static void paintRoof(Graphics graphics) {
        GameScreen.setScreenClip(graphics);
        if (roofOffset > 0) {
            for (int index = 0; index < GameScreen.screenWidth / roofImage.getWidth() + 1; ++index) {
                graphics.drawImage(roofImage, index * roofImage.getWidth(),
                    roofOffset - roofImage.getHeight(), 20);
            }
        }

    }

    /**
     * Draws the tiled neon bar with the text scrolling right to left. Painting also advances the
     * scroll, so the speed follows the paint rate.
     */
    private static void paintNeon(Graphics graphics, String text) {
        GameScreen.setScreenClip(graphics);
        if (neonY < GameScreen.screenHeight) {
            int count = GameScreen.screenWidth / neonImage.getWidth() + 1;

            for (int index = 0; index < count; ++index) {
                graphics.drawImage(neonImage, index * neonImage.getWidth(), neonY, 20);
            }

            BitmapFont font = fonts[3];
            // The text starts at the right edge and moves 2 pixels per paint. With a 240-wide
            // screen and 100-wide text, it restarts after 340 pixels, which is 170 paints.
            font.drawText(graphics, text, GameScreen.screenWidth - neonScroll,
                neonY + (neonImage.getHeight() - font.getLineHeight() >> 1));
            // Scroll the marquee and wrap once the text has left the screen
            if ((neonScroll += 2) > GameScreen.screenWidth + font.getStringWidth(text)) {
                neonScroll = 0;
            }
        }

    }

    /**
     * Keys 4 and 8 step through the 20 items with wrap-around.
     */
    public static void updateSlideBar() {
        if (GameScreen.isKeyHeld(4)) {
            --selectedItem;
            if (selectedItem < 0) {
                selectedItem = 19;
            }

            // The new card starts where its neighbour was and slides to the centre as paintDetail
            // eases scrollOffset to 0. The marquee restarts.
            scrollOffset = -scrollDistance;
            neonScroll = 0;
            GameScreen.clearKeys();
        } else if (GameScreen.isKeyHeld(8)) {
            ++selectedItem;
            if (selectedItem > 19) {
                selectedItem = 0;
            }

            scrollOffset = scrollDistance;
            neonScroll = 0;
            GameScreen.clearKeys();
        }

        // The neon bar eases up until its bottom is just above neonLimit.
        neonY = easeTo(neonY, neonLimit - neonImage.getHeight() - 1);
    }

    /**
     * Draws the selected bonus card between its two neighbours, with its title, name, price and
     * award marquee. Painting also eases scrollOffset.
     */
    public static void paintDetail(Graphics graphics) {
        GameScreen.setScreenClip(graphics);
        int centerX = GameScreen.screenWidth >> 1;
        int centerY = GameScreen.screenHeight >> 1;
        int titleKey = Checks.isNormalScore(selectedItem) ? 9 : 69;
        String title = StringTable.strings[titleKey];
        fonts[2].drawCentered(graphics, title, 25);
        // Flag 0 marks a locked item, which shows a placeholder name, "???" for the price and
        // placeholder award text.
        boolean locked = MiniGame.instance.getGameData().getFlag(selectedItem) == 0;
        String name = locked ? StringTable.strings[48] : MiniGame.instance.getGameData().bonusNames[selectedItem];
        fonts[1].drawCentered(graphics, name, 25 + fonts[2].getLineHeight() + 25);
        String price = locked ? "???" : new StringBuffer().append("")
                                                         .append(MiniGame.instance.getGameData().bonusCosts[selectedItem])
                                                         .toString();
        drawLabel(graphics, centerX - ticketImage.getWidth(), centerY + 50, fonts[2], price);
        GameScreen.setScreenClip(graphics);
        // All three calls return the same cardIcon, and each sets its frame just before it is
        // drawn, so every draw must follow its own call at once.
        getCardSprite(selectedItem).drawAt(graphics, centerX + scrollOffset, centerY);
        getCardSprite(selectedItem - 1).drawAt(graphics, centerX + scrollOffset - scrollDistance, centerY);
        getCardSprite(selectedItem + 1).drawAt(graphics, centerX + scrollOffset + scrollDistance, centerY);
        // The side arrows appear only once the slide has finished.
        if (scrollOffset != 0) {
            scrollOffset = easeTo(scrollOffset, 0);
        } else {
            drawArrowHor(graphics, 2, 2, centerY);
            drawArrowHor(graphics, 3, GameScreen.screenWidth - arrowHor.getWidth() / 2 - 2, centerY);
        }

        paintNeon(graphics, locked ? StringTable.strings[85] : MiniGame.instance.getGameData().bonusAwards[selectedItem]);
    }

    /**
     * Sets the one shared card sprite to the frame for this item's flag and returns it.
     */
    private static Animation getCardSprite(int index) {
        // Adding 20 before taking the remainder wraps -1 to 19 and 20 to 0, for the neighbours of
        // items 0 and 19.
        int wrapped = (index + 20) % 20;
        byte state;
        if ((state = MiniGame.instance.getGameData().getFlag(wrapped)) == 0) {
            // Flag 0 shows the second-to-last frame, flag 1 the last, and any other flag the
            // item's own frame.
            cardIcon.setFrame(cardIcon.getFrameCount() - 2);
        } else if (state == 1) {
            cardIcon.setFrame(cardIcon.getFrameCount() - 1);
        } else {
            cardIcon.setFrame(wrapped);
        }

        return cardIcon;
    }

    /**
     * Primes the non-looping spin from its last frame and sets how many restarts updateSpin will
     * make.
     */
    public static void startSpin(int spins) {
        spinsLeft = spins;
        spinSprite.setLooping(false);
        spinSprite.setFrame(spinSprite.getFrameCount() - 1);
        spinSprite.nextFrame();
    }

    /**
     * Each time the spin is on its first frame and restarts remain, it starts over at frame 0 with
     * a new random shake offset about shakeRange either side of zero.
     */
    public static void updateSpin() {
        if (spinSprite.isFirstFrame() && spinsLeft > 0) {
            spinSprite.setFrame(0);
            shakeX = DataReader.randomInRange(0, 2 * shakeRange) - shakeRange;
            shakeY = DataReader.randomInRange(0, 2 * shakeRange) - shakeRange;
            --spinsLeft;
        }

        spinSprite.nextFrame();
    }

    /**
     * True once the animation is back on its first frame with no restarts left.
     */
    public static boolean isSpinDone() {
        return spinSprite.isFirstFrame() && spinsLeft <= 0;
    }

    public static void drawSpin(Graphics graphics, int x, int y) {
        GameScreen.setScreenClip(graphics);
        spinSprite.drawAt(graphics, x + shakeX, y + shakeY);
    }

    /**
     * Sets up the vertical item list. The third parameter is never read.
     */
    public static void showMessage(String[] items, int offsetY, int unused) {
        listItems = items;
        itemY = new int[items.length];
        itemVel = new int[listItems.length];
        // Centres items 35 tall with gaps of itemGap. For example, 4 items on a 320-high screen
        // start at (320 - 160) >> 1 = 80, plus offsetY.
        listStartY = (GameScreen.screenHeight - listItems.length * (35 + itemGap) >> 1) + offsetY;
        listCursor = 0;
        // Clears chosenCarousel, the latch this list shares with the carousel.
        resetSelection(false);
        // itemY starts at zero, so every item springs down from the top before listReady turns
        // true.
        listReady = false;
    }

    /**
     * Each frame, every item springs toward its slot, converted to FixedMath units.
     */
    public static void updateItems() {
        for (int index = 0; index < itemY.length; ++index) {
            int[] state;
            springTo(state = Vec2.of(itemY[index], itemVel[index]),
                FixedMath.fromInt(listStartY + index * (35 + itemGap)));
            itemY[index] = state[0];
            itemVel[index] = state[1];
        }

    }

    /**
     * Works like updateCarousel, but on listCursor, and fire is accepted only once listReady is
     * set.
     */
    public static void updateMenuInput() {
        if (chosenCarousel == -1) {
            if (GameScreen.isKeyHeld(2)) {
                ++listCursor;
                if (listCursor > listItems.length - 1) {
                    listCursor = 0;
                }

                GameScreen.clearKeys();
            } else if (GameScreen.isKeyHeld(1)) {
                --listCursor;
                if (listCursor < 0) {
                    listCursor = listItems.length - 1;
                }

                GameScreen.clearKeys();
            } else if (GameScreen.isFireHeld() && listReady) {
                chosenCarousel = listCursor;
                GameScreen.clearKeys();
            }
        }

        // Readiness is judged from the first item's velocity alone.
        if (Math.abs(FixedMath.toInt(itemVel[0])) <= 1) {
            listReady = true;
        }

        if (listReady) {
            // Aims the cursor at the middle of the 35-pixel item, on the list's left side.
            Vec2.setXY(cursorTarget, getListX() + 6, FixedMath.toInt(itemY[listCursor]) + 17);
            updateCursor();
        }

    }

    /**
     * The list is 130 pixels wide and centred.
     */
    private static int getListX() {
        return GameScreen.screenWidth - 130 >> 1;
    }

    /**
     * Each item gets a centred icon, a menu sprite at the cursor's x and centred text.
     * menuItemSprites is indexed per item, so there can be at most six items.
     */
    public static void paintList(Graphics graphics) {
        GameScreen.setScreenClip(graphics);
        BitmapFont font = fonts[1];
        int centerX = GameScreen.screenWidth >> 1;

        for (int index = 0; index < listItems.length; ++index) {
            GameScreen.setScreenClip(graphics);
            iconSprite.drawAt(graphics, centerX, FixedMath.toInt(itemY[index]));
            menuItemSprites[index].drawAt(graphics, getListX() + 6, FixedMath.toInt(itemY[index]) + 17);
            font.drawCentered(graphics, listItems[index],
                FixedMath.toInt(itemY[index]) + (35 - font.getLineHeight() >> 1));
            // The posts run from the bottom of the item above, or from the screen top for the
            // first item, down to this item.
            int postTop = index == 0 ? 0 : FixedMath.toInt(itemY[index - 1]) + 35;
            drawPosts(graphics, postTop, FixedMath.toInt(itemY[index]));
            drawPosts(graphics, postTop, FixedMath.toInt(itemY[index]));
        }

        // Drawn only when no board is active, for the same reason as in paintMenuList.
        if (boardState == -1) {
            drawCursor(graphics);
        }

    }

    /**
     * Draws the prebuilt background, then a grid of sprite tiles a third of the screen wide that
     * moves diagonally with frameCounter.
     */
    public static void paintBackground(Graphics graphics) {
        GameScreen.setScreenClip(graphics);
        graphics.drawImage(menuBackground, 0, 0, 20);
        int tileSize = GameScreen.screenWidth / 3;
        int rows = GameScreen.screenHeight / tileSize + 1;
        // The shift moves tiles left and down and repeats every tile, so the extra rows and the
        // fifth column cover the edges left by the shift.
        int shift = GameScreen.frameCounter % tileSize;

        for (int row = 0; row < rows + 2; ++row) {
            for (int column = 0; column < 5; ++column) {
                // Frames step with row + column, so neighbouring tiles along a diagonal share a
                // frame.
                bgSprite.setFrame((row + column) % bgSprite.getFrameCount());
                bgSprite.drawAt(graphics, column * tileSize - shift, -tileSize + row * tileSize + shift);
            }
        }

    }

    /**
     * Draws a 140-pixel bar with two borders, centred at y.
     */
    public static void paintProgress(Graphics graphics, int percent, int y) {
        GameScreen.setScreenClip(graphics);
        int left = GameScreen.screenWidth - 140 >> 1;
        graphics.setColor(5902341);
        graphics.fillRect(left - 2, y - 2, 144, 14);
        graphics.setColor(14519062);
        graphics.fillRect(left - 1, y - 1, 142, 12);
        graphics.setColor(11561736);
        graphics.fillRect(left, y, 140, 10);
        // Clipping to the inner area keeps the fill inside the frame. For example, 50 percent
        // fills 50 * 140 / 100 - 1 = 69 pixels.
        graphics.setClip(left + 1, y + 1, 139, 9);
        graphics.setColor(289731);
        graphics.fillRect(left + 1, y + 1, 139, 9);
        graphics.setColor(16644616);
        graphics.fillRect(left + 1, y + 1, percent * 140 / 100 - 1, 9);
    }

    /**
     * Fills a 2-pixel-wide post with colour 0 from top down to bottom.
     */
    private static void drawPost(Graphics graphics, int x, int top, int bottom) {
        GameScreen.setScreenClip(graphics);
        graphics.setColor(0);
        graphics.fillRect(x, top, 2, bottom - top);
    }

    /**
     * Draws a pair of posts slotGap either side of the screen centre.
     */
    private static void drawPosts(Graphics graphics, int top, int bottom) {
        drawPost(graphics, GameScreen.screenWidth / 2 - slotGap, top, bottom);
        drawPost(graphics, GameScreen.screenWidth / 2 + slotGap, top, bottom);
    }

    /**
     * Only the chosen set of sprites and its matching choice are reset. Both paths move the cursor
     * below the screen and reset sliderY, so the cursor and slider come in from the bottom again.
     */
    public static void resetSelection(boolean dialog) {
        // dialog chooses between the two dialog sprites and the menu item sprites.
        Animation[] sprites = dialog ? dialogSprites : menuItemSprites;

        for (int index = 0; index < sprites.length; ++index) {
            sprites[index].setFrame(0);
        }

        if (dialog) {
            chosenDialog = -1;
        } else {
            chosenCarousel = -1;
        }

        // Both the cursor and the slider restart just below the screen, so they travel up again on
        // the next selection.
        Vec2.setXY(cursorPos, GameScreen.screenWidth >> 1, GameScreen.screenHeight + 20);
        sliderY = GameScreen.screenHeight;
    }

    /**
     * Advances the animation after a choice and returns true once it is done. It must be called
     * each frame until then.
     */
    public static boolean isSelectionMade() {
        Animation[] sprites = pending ? dialogSprites : menuItemSprites;
        int chosen = pending ? chosenDialog : chosenCarousel;
        boolean done = false;
        if (chosen != -1) {
            // A sprite already on its last frame counts as done at once.
            if (sprites[chosen].isLastFrame()) {
                return true;
            }

            boolean sliderArrived;
            if (sliderY != cursorPos[1]) {
                // The slider steps toward the cursor's target y. It counts as arrived only when
                // sliderY equals the cursor's eased y, so the cursor must also have settled.
                sliderY = stepTowards(sliderY, cursorTarget[1], GameScreen.identity(30));
                // Pick the slider frame from how far it has travelled
                int frame;
                // The slider frame is proportional to the share of the path covered. Example:
                // screen 320, target 200, sliderY 260 is 60 of 120 travelled; with 9 frames this
                // gives 60 * 8 / 120 = frame 4. Out-of-range results are clamped to the last
                // frame.
                if ((frame = Math.abs(GameScreen.screenHeight - sliderY) * (sliderSprite.getFrameCount() - 1)
                    / Math.abs(GameScreen.screenHeight - cursorTarget[1])) < 0
                    || frame > sliderSprite.getFrameCount() - 1) {
                    // Results below zero or above the last frame show the last frame.
                    frame = sliderSprite.getFrameCount() - 1;
                }

                sliderSprite.setFrame(frame);
                sliderArrived = false;
            } else {
                sliderArrived = true;
            }

            // After the slider has arrived, the chosen sprite plays one frame per call, and true
            // comes only on a later call once it is on its last frame.
            if (sliderArrived) {
                if (sprites[chosen].isLastFrame()) {
                    done = true;
                } else {
                    sprites[chosen].nextFrame();
                }
            }
        }

        return done;
    }

    /**
     * Each axis is eased on its own with easeTo.
     */
    private static void updateCursor() {
        cursorPos[0] = easeTo(cursorPos[0], cursorTarget[0]);
        cursorPos[1] = easeTo(cursorPos[1], cursorTarget[1]);
    }

    private static void drawCursor(Graphics graphics) {
        GameScreen.setScreenClip(graphics);
        // frameCounter % 10 blinks the cursor, with frame 0 for remainders 6 to 9 and frame 1
        // otherwise.
        cursorSprite.setFrame(GameScreen.frameCounter % 10 > 5 ? 0 : 1);
        cursorSprite.drawAt(graphics, cursorPos[0], cursorPos[1]);
        if (!sliderSprite.isLastFrame()) {
            // The slider is drawn at the target x until its sprite reaches its last frame.
            sliderSprite.drawAt(graphics, cursorTarget[0], sliderY);
        }

    }

    /**
     * The arrow image holds two arrows side by side. type / 2 picks the column and odd types use
     * transform 1. The image is drawn centred on centerX and clipped to one column.
     */
    public static void drawArrowVer(Graphics graphics, int type, int centerX, int y) {
        int width = arrowVer.getWidth() / 2;
        int height = arrowVer.getHeight();
        int x = centerX - width / 2;
        graphics.setClip(x, y, width, height);
        int column = type / 2;
        int transform;
        if (type % 2 == 0) {
            transform = 0;
        } else {
            transform = 1;
        }

        GameScreen.drawRegionClipped(graphics, arrowVer, column * width, 0, width, height, transform, x, y, 20);
    }

    /**
     * Lets callers leave room for the arrows.
     */
    public static int getArrowVerHeight() {
        return arrowVer.getHeight();
    }

    /**
     * Same layout as drawArrowVer, but x is the left edge, y is centred, and odd types use
     * transform 2.
     */
    private static void drawArrowHor(Graphics graphics, int type, int x, int centerY) {
        int width = arrowHor.getWidth() / 2;
        int height = arrowHor.getHeight();
        int y = centerY - height / 2;
        graphics.setClip(x, y, width, height);
        int column = type / 2;
        int transform;
        if (type % 2 == 0) {
            transform = 0;
        } else {
            transform = 2;
        }

        GameScreen.drawRegionClipped(graphics, arrowHor, column * width, 0, width, height, transform, x, y, 20);
    }

    /**
     * Moves a third of the gap per call when soundEnabledFlag is set, otherwise three quarters,
     * and snaps once the step rounds to 0. From 0 to 10 that gives 3, 5, 6, 7, 8, 10 or 7, 9, 10.
     */
    public static int easeTo(int current, int target) {
        int result = current;
        int delta;
        if ((delta = target - current) != 0) {
            int step;
            if (Math.abs(step = GameScreen.soundEnabledFlag ? delta / 3 : delta * 3 / 4) <= 0) {
                result = target;
            } else {
                result = current + step;
            }
        }

        return result;
    }

    /**
     * Moves a fixed step toward target and lands exactly on it once within one step. For example,
     * 100 toward 0 with step 30 gives 70, 40, 10, 0.
     */
    public static int stepTowards(int current, int target, int step) {
        int result = current;
        int delta;
        if ((delta = target - current) < 0) {
            step = -step;
        }

        if (delta != 0) {
            if (Math.abs(delta) <= Math.abs(step)) {
                result = target;
            } else {
                result = current + step;
            }
        }

        return result;
    }

    // Damped approach that keeps its velocity in scrollMomentum between calls
    private static int easeWithMomentum(int current, int target) {
        // Each call adds 30% of the gap to the momentum, moves by it and keeps 60%. From 0 toward
        // 100, momentum 30 gives 30, then 18 + 21 = 39 gives 69. It snaps once the momentum is at
        // most an eighth of one unit.
        int result = current;
        int delta;
        if ((delta = target - current) != 0) {
            scrollMomentum += delta * 3 / 10;
            if (Math.abs(scrollMomentum) <= FixedMath.fromInt(1) / 8) {
                result = target;
                scrollMomentum = 0;
            } else {
                result = current + scrollMomentum;
                scrollMomentum = scrollMomentum * 6 / 10;
            }
        }

        return result;
    }

    // state[0] is the position, state[1] the velocity
    public static void springTo(int[] state, int target) {
        // Velocity gains a fifth of the gap, the position moves by it and 80% is kept. From 0
        // toward 1000 that gives 200, then 520. A resting point within 504 of its target jumps
        // straight there, since the velocity stays at or below 100.
        int delta;
        if ((delta = target - state[0]) != 0) {
            state[1] += (delta << 1) / 10;
            if (Math.abs(state[1]) <= 100) {
                state[0] = target;
                state[1] = 0;
                return;
            }

            state[0] += state[1];
            state[1] = (state[1] << 3) / 10;
        }

    }
}
