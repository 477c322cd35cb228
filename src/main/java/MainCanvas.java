/*
 * Drives the whole MIDlet screen. A thread started by the constructor loads options and the game
 * engine, shows the main menu, then loops between polling menus and calling gameView.runGame for
 * the mode the player picked. Menus are static state shared by that thread, paint and keyPressed:
 * menuState names the screen, currentItems and selectedIndex hold the list and cursor, and flags
 * such as inGame, inTransition and showBack change how keys and painting behave. keyPressed edits
 * that state and repaints, and the run thread notices when menuState drops to a game code. Options
 * persist as eight ints in the record store "ropt".
 */
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

public class MainCanvas extends FullCanvas implements Runnable, CommandListener {

    /**
     * When non-null, paint draws only this text on a red bar at the bottom and skips everything
     * else.
     */
    public static String message = null;
    public static boolean inGame = false;

    private static Start midlet;
    private static GameEngine gameView;
    private static Image background;
    private static final Font menuFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    private static Thread thread;

    /**
     * Slide-in animation state. When paint sees a new currentItems array, scrollOffset starts at
     * the box height and shrinks on each paint. Meanwhile repaintPending keeps the run loop
     * repainting and hides the item text.
     */
    private static boolean repaintPending = false;
    private static int scrollOffset = 0;
    private static String[] lastItems = null;

    private static int screenWidth,  screenHeight;
    private static int creditsScroll;
    /**
     * Screen code: 1 first loading, 2 in a game, 5 to 9 a chosen game mode waiting for run to
     * start it, 20 main menu, 21 hiscore levels, 22 options, 24 pause, 25 game mode, 26 confirm,
     * 27 hiscore table, 30 help, 31 about. Codes above 10 keep run in its menu loop.
     */
    private static int menuState;
    private static String[] currentItems;
    private static int selectedIndex;

    private static String[] cachedItems;
    private static boolean showSelect, showBack;
    private static boolean showPressAny = false;
    /**
     * True from just before runGame until it returns. Paint uses it to tile a small pause
     * background, and key handling uses it to go back to the game instead of the main menu.
     */
    private static boolean inTransition = false;

    private static Command okCommand = new Command("Ok", Command.OK, 0);
    private static boolean confirmed = false;

    /**
     * Snapshot taken by showConfirm and restored when Yes or No is chosen.
     */
    private static int savedMenuState;
    private static String[] savedItems;
    private static boolean savedShowSelect, savedShowBack;
    private static String confirmText;
    /**
     * Key and selection replayed after Yes; Integer.MAX_VALUE in either one skips that step.
     */
    private static int confirmKey;
    private static int confirmIndex;
    private static int itemCount;

    /**
     * Set by a select key so that waitWhileLoading ends early.
     */
    private static boolean interruptWait = false;
    private static boolean loading = false;
    /**
     * Eight persisted settings: index 0 is the Sound toggle, and a non-zero index 3 enables the
     * last game-mode row, Load Autosave.
     */
    public static int[] options = new int[]{1, 1, 1, 0, 0, 3, 0, 0};

    private static int selectedLevel = 1;

    private static final String[] mainMenuItems = {"Start", "Hiscores", "Options", "Help", "About", "Quit Game"};
    private static final String[] optionItems = {"Sound"};
    /**
     * Reuses the Options and Quit Game string objects from mainMenuItems, so the identity checks
     * in keyPressed run the same branches from the pause menu.
     */
    private static final String[] pauseMenuItems = {mainMenuItems[2], "Exit to main menu", mainMenuItems[5]};
    private static final String[] levelItems = {"Masters of Adventure", "Masters of Arena", "Clear"};
    private static final String[] gameModeItems = {"Training", "Adventure", "Arena 1.dan", "Arena 5.dan", "Load Autosave"};
    private static final String[] helpLines = {"Strike down enemies to", "finish the Adventure.", "Battle Arena is", "designed for quick", "fights. You can jump,", "hit, kick and dodge.", "Play Training Level", "to learn the moves!", "For more info visit", "www.game.example"};
    private static String[] aboutLines;

    /**
     * Makes the first paint draw the loading screen once before anything else.
     */
    public boolean backgroundDrawn = false;

    public MainCanvas(Start midlet) {
        this.midlet = midlet;
        aboutLines = new String[]{"Damage-San", "Version 1.13.2", "Copyright", "Example Games Ltd 2003.", "All rights reserved.",
                "This game is protected by", "copyright and is proprietary", "to Example Games Ltd.", "Any copying, modification,",
                "distribution or public display", "of this game without", "the written consent of", "Example Games Ltd", "is strictly prohibited.",
                "support@", "games.example", "", ""
            };
        screenWidth = getWidth();
        screenHeight = getHeight();
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Runs the whole session on its own thread; any exception ends it silently.
     */
    public void run() {
        try {
            loadOptions();

            MainCanvas.menuState = 1;
            background = loadImage("mrg");
            repaint();
            serviceRepaints();
            gameView = new GameEngine(this);
            background = null;
            loading = true;
            repaint();
            serviceRepaints();

            GameEngine.playSound(0);
            // The one-hour limit means the wait in practice ends when a select key sets
            // interruptWait.
            waitWhileLoading(3600000);
            background = GameEngine.titleImage;
            loading = false;
            GameEngine.showLoadingScreen = false;

            showMainMenu();
            selectedIndex = 0;
            repaint();
            serviceRepaints();

            while (MainCanvas.thread != null) {
                if (background == null) {
                    background = loadImage("logo");
                }
                inGame = false;
                repaint();
                serviceRepaints();

                GameEngine.playSound(5);

                // Polls every 50 ms while a menu is up, repainting continuously only during the
                // about scroll or while repaintPending is set. A selection that sets menuState to
                // 5 to 9 ends this loop.
                while (MainCanvas.menuState > 10) {
                    inGame = false;
                    if (MainCanvas.menuState == 31 || MainCanvas.repaintPending) {
                        repaint();
                        serviceRepaints();
                        Thread.yield();
                    } else {
                        Thread.sleep(50);
                    }
                }

                int levelNum = MainCanvas.menuState;
                MainCanvas.menuState = 2;
                cachedItems = null;
                background = null;
                gameView.prepareGame();
                System.gc();
                inTransition = true;
                inGame = true;

                // Game codes 5 to 9 become 1 to 5: Training (5) gives 1 and Load Autosave (9)
                // gives 5. A non-zero result is the level whose hiscore table is shown next, and
                // any key leaves it for the main menu.
                int nextLevel = gameView.runGame(levelNum - 4);

                if (nextLevel == 0) {
                    showMainMenu();
                    selectedIndex = 0;
                } else {
                    showHiscoreTable(nextLevel);
                    showBack = false;
                    showPressAny = true;
                }
                inTransition = false;
            }
        } catch (Exception e) {
        }
    }

    public synchronized void paint(Graphics g) {
        if (!backgroundDrawn) {
            GameEngine.paintLoadingScreen(g);
            backgroundDrawn = true;
        }

        if (MainCanvas.message != null) {
            g.setColor(0xFFDF0000);
            g.setClip(0, 0, screenWidth, screenHeight);
            g.fillRect(0, screenHeight - 33, screenWidth, 33);
            drawShadowText(g, MainCanvas.message, screenWidth >> 1, screenHeight - 23, Graphics.TOP | Graphics.HCENTER);
            return;
        }

        // repaintPending is cleared only on the paint after scrollOffset has reached 0, so the
        // paint that resets the offset still hides the items.
        if (scrollOffset == 0) {
            repaintPending = false;
        }

        if (currentItems != null) {
            itemCount = currentItems.length;
            // When options[3] is 0 the autosave row is dropped from the count, so it is neither
            // drawn nor reachable.
            if (currentItems == gameModeItems && MainCanvas.options[3] == 0) {
                --itemCount;
            }
        }

        if (inGame) {
            gameView.paint(g);
            return;
        }

        g.setColor(0xFFDF0000);
        g.setClip(0, 0, screenWidth, screenHeight);

        if (!loading) {
            GameEngine.beforeMenuPaint();
            g.fillRect(0, 0, screenWidth, screenHeight);

            if (background != null) {
                // While a game is paused, a background smaller than the screen is tiled from the
                // top-left corner instead of centred.
                if (inTransition && (background.getWidth() < screenWidth || background.getHeight() < screenHeight)) {
                    for (int y = 0; y < screenHeight / background.getHeight() + 1; ++y) {
                        for (int x = 0; x < screenWidth / background.getWidth() + 1; ++x) {
                            g.drawImage(background, x * background.getWidth(), y * background.getHeight(), Graphics.TOP | Graphics.LEFT);
                        }
                    }
                } else {
                    g.drawImage(background, screenWidth >> 1, screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
                }

                // Darkens the background with a half-transparent layer, except on the first
                // loading screen and while a menu is sliding in.
                if (!loading && scrollOffset == 0 && menuState != 1) {
                    GameEngine.fillAlphaRect(DirectUtils.getDirectGraphics(g), 0, 0, screenWidth, screenHeight, 0x80DF0000);
                }
            }

            switch (menuState) {
                case 20:
                case 21:
                case 22:
                case 24:
                case 25:
                case 26:
                case 27:
                case 30: {
                    // The options menu measures each label plus ": Off" to leave room for the
                    // longest suffix.
                    int width = maxItemWidth(currentItems, menuState == 22 ? ": Off" : "", menuFont);
                    int height = menuFont.getHeight() * itemCount + 10;
                    int xpos = (screenWidth >> 1) - (width >> 1) - 5;
                    int ypos = screenHeight - height - 15;

                    // Trace with height 60: scrollOffset runs 60, 52, …, 4, -4, and the box grows
                    // from its middle because ypos moves down by half the remaining offset. The -4
                    // paint resets it to 0, and the next paint clears repaintPending and draws the
                    // items. Help and hiscore boxes lose 24 per paint.
                    if (currentItems != lastItems) {
                        scrollOffset = height;
                        lastItems = currentItems;
                        repaintPending = true;
                    }

                    if (scrollOffset > 0) {
                        height -= scrollOffset;
                        ypos += scrollOffset >> 1;
                        scrollOffset -= 8;
                        if (menuState == 30 || menuState == 27) {
                            scrollOffset -= 16;
                        }
                    } else {
                        scrollOffset = 0;
                    }

                    if (menuState == 21 || menuState == 25 || menuState == 26) {
                        xpos -= 10;
                        width += 20;
                    }

                    GameEngine.fillAlphaRect(DirectUtils.getDirectGraphics(g), xpos, ypos, width + 10, height, 0x90000000);
                    g.setColor(0);
                    g.drawRect(xpos, ypos, width + 10, height);

                    if (repaintPending) {
                        return;
                    }

                    g.setFont(menuFont);
                    for (int i = 0; i < itemCount; ++i) {
                        // In the hiscore table shown after a game, the row at
                        // GameEngine.newEntryIndex is lit instead of the selection.
                        if ((showPressAny && i == GameEngine.newEntryIndex) || (i == selectedIndex && showSelect)) {
                            g.setColor(0xFFFFFF);
                        } else {
                            g.setColor(0xD3AA82);
                        }

                        String item = currentItems[i];
                        // Options rows append the current value from options at the same index.
                        if (menuState == 22 && !item.equals("")) {
                            item = item + ": " + (options[i] == 1 ? "On" : "Off");
                        }

                        g.drawString(item, screenWidth >> 1, ypos + 5 + i * menuFont.getHeight(), Graphics.TOP | Graphics.HCENTER);
                    }

                    int cx = screenWidth >> 1;
                    int cy = 15;
                    int anchor = Graphics.BOTTOM | Graphics.HCENTER;

                    if (menuState == 20) {
                        drawShadowText(g, "Main Menu", cx, cy, anchor);
                    }
                    if (menuState == 21) {
                        drawShadowText(g, "Masters of Damage", cx, cy, anchor);
                    }
                    if (menuState == 27) {
                        drawShadowText(g, levelItems[selectedLevel - 1], cx, cy, anchor);
                    }
                    if (menuState == 22) {
                        drawShadowText(g, mainMenuItems[2], cx, cy, anchor);
                    }
                    if (menuState == 25) {
                        drawShadowText(g, "Game Mode", cx, cy, anchor);
                    }
                    if (menuState == 26) {
                        drawShadowText(g, confirmText, cx, screenHeight >> 1, anchor);
                        drawShadowText(g, "Really?", cx, cy, anchor);
                    }
                    if (menuState == 24) {
                        drawShadowText(g, "Paused", cx, screenHeight >> 1, anchor);
                    }
                    if (menuState == 30) {
                        drawShadowText(g, mainMenuItems[3], cx, cy, anchor);
                    }
                }
                break;

                case 31: {
                    int width = screenWidth - 10;
                    int height = menuFont.getHeight() * 5 + 10;
                    int xpos = (screenWidth >> 1) - (width >> 1);
                    int ypos = screenHeight - height - 15;

                    GameEngine.fillAlphaRect(DirectUtils.getDirectGraphics(g), xpos, ypos, width, height, 0x90000000);
                    g.setColor(0);
                    g.drawRect(xpos, ypos, width, height);
                    g.setClip(xpos, ypos, width, height);
                    g.setFont(menuFont);
                    g.setColor(0xFFFFFF);

                    if (menuState == 31) {
                        creditsScroll += 6;
                        g.setClip(0, 0, screenWidth, screenHeight);
                        drawShadowText(g, mainMenuItems[4], screenWidth >> 1, 15, Graphics.BOTTOM | Graphics.HCENTER);

                        if ((creditsScroll % 100) < 50) {
                            drawShadowText(g, aboutLines[(creditsScroll / 50) % aboutLines.length], screenWidth >> 1, ypos + (height >> 1), Graphics.BOTTOM | Graphics.HCENTER);
                            drawShadowText(g, aboutLines[(creditsScroll / 50 + 1) % aboutLines.length], screenWidth >> 1, ypos + (height >> 1) + 2, Graphics.TOP | Graphics.HCENTER);
                        }
                    }
                }
                break;
            }

            if (menuState > 10) {
                if (MainCanvas.showSelect) {
                    drawShadowText(g, "Select", 1, screenHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
                }
                if (showBack) {
                    drawShadowText(g, "Back", screenWidth - 1, screenHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);
                }
                if (showPressAny) {
                    drawShadowText(g, "Press any key", screenWidth >> 1, screenHeight - 1, Graphics.BOTTOM | Graphics.HCENTER);
                }
            }
        } else {
            GameEngine.paintLoadingScreen(g);
        }
    }

    /**
     * Busy-waits with yields until ms pass or interruptWait is set. While loading, it keeps
     * repainting the loading screen and drops the background after 5.5 seconds.
     */
    private void waitWhileLoading(int ms) {
        long start = System.currentTimeMillis();
        repaint();
        serviceRepaints();
        interruptWait = false;
        long elapsed = 0;

        while ((elapsed = System.currentTimeMillis() - start) < ms && !interruptWait) {
            try {
                if (loading) {
                    if (elapsed > 5500 && background != null) {
                        background = null;
                    }
                    repaint();
                    serviceRepaints();
                }
                Thread.yield();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Shows the table for level 1 or 2 as menuState 27. Up, Down and select are ignored there;
     * only Back leaves it.
     */
    public static void showHiscoreTable(int level) {
        selectedLevel = level;
        currentItems = GameEngine.getHiscoreLines(level);
        menuState = 27;
        showBack = true;
        showSelect = false;
    }

    public static void idle(int ms) {
    }

    public static void idleTick() {
    }

    /**
     * Keys go to the game while inGame. Otherwise a pending "Press any key" consumes the key, -7
     * acts as Back where showBack is set, and other keys move or select only in menus 20 to 26.
     */
    public void keyPressed(int keyCode) {
        if (inGame) {
            gameView.keyPressed(keyCode);
            return;
        }

        if (showPressAny) {
            showMainMenu();
            selectedIndex = 0;
            showPressAny = false;
            repaint();
            serviceRepaints();
            return;
        }

        if (isSelectKey(keyCode)) {
            interruptWait = true;
        }

        if (showBack && keyCode == -7) {
            // Leaving Options saves them and returns to the main menu with Options selected, or to
            // the pause menu with its background kept when a game is under way.
            if (menuState == 22) { // OPTIONS
                saveOptions();
                if (!inTransition) {
                    showMainMenu();
                    selectedIndex = 2;
                } else {
                    showPauseMenu(background);
                    selectedIndex = 1;
                }
            } else if (menuState == 24) { // PAUSE
                // Resuming from pause drops the background, and clearing lastItems makes the pause
                // menu slide in again next time.
                background = null;
                if (inTransition) {
                    inGame = true;
                }
                lastItems = null;
            } else if (menuState == 26) { // CONFIRM
                // Back on a confirmation picks No, which restores the saved screen.
                selectedIndex = 1;
                keyPressed(-6);
            } else if (menuState == 30) {
                showMainMenu();
                selectedIndex = 3;
            } else if (menuState == 31) {
                showMainMenu();
                selectedIndex = 4;
            } else if (menuState == 21) { // MASTERS OF DAMAGE
                showMainMenu();
                selectedIndex = 1;
            } else if (menuState == 25) { // GAME MODE
                showMainMenu();
                selectedIndex = 0;
            } else if (menuState == 27) { // HISCORE TABLE
                // Returns to the level list with the shown level selected.
                menuState = 21;
                currentItems = levelItems;
                showSelect = true;
                selectedIndex = selectedLevel - 1;
            }
        } else if (menuState == 20 || menuState == 21 || menuState == 22 || menuState == 24 || menuState == 25 || menuState == 26) {

            // ==============================================
            //  Main menu selections
            // ==============================================
            itemCount = currentItems.length;
            if (currentItems == gameModeItems && MainCanvas.options[3] == 0) {
                --itemCount;
            }
            String item;

            // Down and Up both wrap around. Empty rows are skipped by handling the same key again,
            // which needs at least one non-empty row.
            if (getGameAction(keyCode) == Canvas.DOWN) {
                ++selectedIndex;
                if (selectedIndex >= itemCount) {
                    selectedIndex = 0;
                }

                if (currentItems[selectedIndex] == "") {
                    keyPressed(keyCode);
                }
            } else if (getGameAction(keyCode) == Canvas.UP) {
                --selectedIndex;
                if (selectedIndex < 0) {
                    selectedIndex = itemCount - 1;
                }

                if (currentItems[selectedIndex] == "") {
                    keyPressed(keyCode);
                }
            } else if (isSelectKey(keyCode)) {
                // Items are matched by reference against the constant arrays, not by text.
                item = currentItems[selectedIndex];

                if (item == mainMenuItems[0]) { // START
                    currentItems = gameModeItems;
                    menuState = 25;
                    selectedIndex = 0;
                    showBack = true;
                } else if (item == mainMenuItems[1]) { // HISCORES
                    currentItems = levelItems;
                    menuState = 21;
                    selectedIndex = 0;
                    showBack = true;
                } else if (item == mainMenuItems[2]) { // OPTIONS
                    currentItems = optionItems;
                    selectedIndex = 0;
                    showBack = true;
                    menuState = 22;
                } else if (item == mainMenuItems[3]) {
                    currentItems = helpLines;
                    showBack = true;
                    showSelect = false;
                    menuState = 30;
                } else if (item == mainMenuItems[4]) {
                    showBack = true;
                    showSelect = false;
                    menuState = 31;
                    creditsScroll = 0;
                } else if (item == mainMenuItems[5]) {
                    // The first select only opens the confirmation; Yes replays this key with
                    // confirmed set, which reaches the quit.
                    if (!confirmed) {
                        showConfirm(item, keyCode, selectedIndex);
                    } else {
                        thread = null;
                        midlet.quit();
                    }
                    return;
                } else if (item == optionItems[0]) {
                    options[0] = 1 - options[0];
                    GameEngine.stopSound();
                } else if (item == pauseMenuItems[1]) {
                    // Same two-step confirmation as Quit Game, ending the game and leaving run's
                    // game call.
                    if (!confirmed) {
                        showConfirm(item, keyCode, selectedIndex);
                    } else {
                        MainCanvas.gameView.endGame(0);
                        background = null;
                        inGame = false;
                        menuState = 2;
                    }
                    return;
                } else if (item.equals("Yes") || item.equals("No")) {
                    // Restores the screen saved by showConfirm; on Yes, it replays the saved key
                    // so the original item runs its action. confirmed is reset afterwards either
                    // way.
                    menuState = savedMenuState;
                    currentItems = savedItems;
                    if (confirmIndex != Integer.MAX_VALUE) {
                        selectedIndex = confirmIndex;
                    }
                    showSelect = savedShowSelect;
                    showBack = savedShowBack;
                    if (item.equals("Yes")) {
                        confirmed = true;
                        if (confirmKey != Integer.MAX_VALUE) {
                            keyPressed(confirmKey);
                        }
                        if (inTransition) {
                            inGame = true;
                        }
                    }
                    confirmed = false;
                } else if (item == levelItems[0]) {
                    showHiscoreTable(1);
                } else if (item == levelItems[1]) {
                    showHiscoreTable(2);
                } else if (item == levelItems[2]) {
                    // Clears both tables, and resetting lastItems replays the slide-in as
                    // feedback.
                    GameEngine.clearHiscores(1);
                    GameEngine.clearHiscores(2);
                    lastItems = null;
                } else if (item == gameModeItems[0]) {
                    // Any code below 11 ends run's menu loop, which then starts that mode.
                    menuState = 5;
                } else if (item == gameModeItems[1]) {
                    menuState = 6;
                } else if (item == gameModeItems[2]) {
                    menuState = 7;
                } else if (item == gameModeItems[3]) {
                    menuState = 8;
                } else if (item == gameModeItems[4]) {
                    // Ignored when no autosave is flagged.
                    if (options[3] != 0) {
                        menuState = 9;
                    }
                } // LOAD AUTOSAVE
            }
        }
        repaint();
        serviceRepaints();
    }

    public void keyReleased(int keyCode) {
        if (inGame) {
            gameView.keyReleased(keyCode);
        }
    }

    public static void showMainMenu() {
        menuState = 20;
        currentItems = mainMenuItems;
        showSelect = true;
        showBack = false;
    }

    /**
     * When the canvas leaves the screen, sound stops and a running game is paused with no
     * background.
     */
    public void hideNotify() {
        GameEngine.stopSound();
        if (inGame) {
            showPauseMenu(null);
        }
    }

    public static void showPauseMenu(Image background) {
        // Stops the game loop through GameEngine.running and hands drawing and keys back to the
        // menu code.
        GameEngine.running = false;
        MainCanvas.background = background;
        selectedIndex = 0;
        menuState = 24;
        currentItems = pauseMenuItems;
        showBack = true;
        showSelect = true;
        inGame = false;
    }

    /**
     * Saves the current screen, shows Yes/No with No preselected, and forces a slide-in repaint.
     */
    private void showConfirm(String item, int next, int nextIndex) {
        confirmed = false;
        inGame = false;
        savedMenuState = menuState;
        savedItems = currentItems;
        savedShowSelect = showSelect;
        savedShowBack = showBack;
        menuState = 26;
        currentItems = new String[]{
            "Yes", "No"
        };
        selectedIndex = 1;
        confirmText = item;
        confirmKey = next;
        confirmIndex = nextIndex;
        showBack = true;
        showSelect = true;
        repaintPending = true;
        repaint();
        serviceRepaints();
    }

    public boolean isSelectKey(int keyCode) {
        // -6 is treated as a select key as well.
        return (getGameAction(keyCode) == Canvas.FIRE || keyCode == -6);
    }

    /**
     * Width of the widest label including the suffix; 0 for an empty array.
     */
    private static int maxItemWidth(String[] items, String extra, Font font) {
        int m = 0, w;
        for (int i = 0; i < items.length; ++i) {
            w = font.stringWidth(items[i] + extra);
            if (w > m) {
                m = w;
            }
        }
        return m;
    }

    /**
     * Draws a black copy one pixel down and right, then the white text on top, giving a shadow.
     */
    private static void drawShadowText(Graphics g, String s, int x, int y, int flags) {
        g.setColor(0x000000);
        g.drawString(s, x + 1, y + 1, flags);
        g.setColor(0xFFFFFF);
        g.drawString(s, x, y, flags);
    }

    // ========================================================================
    //  RMS & OTHER STUFF
    // ========================================================================
    public static Image loadImage(String name) {
        // Resource path from the JAR root; any failure returns null, so callers must accept a
        // missing image.
        try {
            return Image.createImage("/" + name);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Options live in record 1 of the named store. Throws if the store does not exist yet. The
     * store is closed either way.
     */
    public static byte[] readRecord(String name) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(name, false);
        try {
            return rs.getRecord(1);
        } finally {
            rs.closeRecordStore();
        }
    }

    /**
     * Creates the store if needed. With exactly one record, record 1 is overwritten; otherwise the
     * data is added, and in a new store it becomes record 1, which readRecord reads.
     */
    public static void writeRecord(String name, byte[] data) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(name, true);
        try {
            if (rs.getNumRecords() == 1) {
                rs.setRecord(1, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }
        } finally {
            rs.closeRecordStore();
        }
    }

    /**
     * Reads eight ints from "ropt". If the store is missing or short, the values read so far are
     * kept and the rest keep their defaults.
     */
    private static void loadOptions() {
        try {
            byte[] options = MainCanvas.readRecord("ropt");
            DataInputStream din = new DataInputStream(new ByteArrayInputStream(options));
            for (int i = 0; i < 8; ++i) {
                MainCanvas.options[i] = din.readInt();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Writes the same 32-byte layout; errors are ignored, so a failed save leaves any earlier
     * record as it was.
     */
    public static void saveOptions() {
        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            DataOutputStream dout = new DataOutputStream(bout);
            for (int i = 0; i < 8; ++i) {
                dout.writeInt(MainCanvas.options[i]);
            }
            MainCanvas.writeRecord("ropt", bout.toByteArray());
        } catch (Exception ex) {
        }
    }

    // ---------------------------------------------------------------------
    // PROMPT FOR USER DATA
    // ---------------------------------------------------------------------
    public String promptText(String txt) {
        // Shows a free-text box of up to 10 characters and blocks the calling thread on okCommand
        // until commandAction notifies it; an interrupt returns an empty string.
        TextBox prompt = new TextBox(txt, null, 10, 0);
        prompt.addCommand(okCommand);
        prompt.setCommandListener(this);
        midlet.display.setCurrent(prompt);

        try {
            synchronized (okCommand) {
                okCommand.wait();
            }
        } catch (InterruptedException ex) {
            return "";
        }
        return prompt.getString();
    }

    /**
     * Any command wakes a waiting promptText and puts the canvas back on screen.
     */
    public void commandAction(Command c, Displayable d) {
        synchronized (okCommand) {
            okCommand.notifyAll();
        }
        midlet.display.setCurrent(this);
    }
}
