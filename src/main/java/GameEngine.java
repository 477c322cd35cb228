import com.nokia.mid.ui.DirectGraphics;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.rms.RecordStore;

/**
 * The game: loads what it draws, runs the fights on MainCanvas's thread, and keeps the sounds and
 * the hiscore tables. Time runs in milliseconds of play; the clock stops while the game is paused.
 */
public class GameEngine {
    public static Random random = new Random();
    public static int frameCounter, clock, tickDelta;
    public static int scrollX, offsetY, groundLine, scrollPos, windTime;
    public static boolean running = false;
    /** Set while the key of that game action is held, so the move it started repeats. */
    public static boolean[] actionHeld = new boolean[13];
    public static Image titleImage;
    public static boolean showLoadingScreen = false;
    public static int newEntryIndex = -1;

    private static Image effectImage;
    private static int effectX, effectTime = -1000;

    /** Tones of each sound, as pairs of note and milliseconds. */
    private static final int[][] sounds = {
        {72, 120, 76, 120, 79, 240}, {43, 400}, null, null, null,
        {60, 200, 64, 200, 67, 200, 72, 400, 67, 200, 64, 400}, null, null, null, {84, 60},
        {50, 150}, null, null, {55, 120}, null, {62, 80}, {70, 100}, {45, 120}, null, null,
        {57, 160}
    };
    /** The tune that plays; its thread stops once this no longer holds it. */
    private static volatile int[] playing;

    private static final int ROWS = 5, PLAYER_RECORD = 3, LEFT_X = 24, RIGHT_X = 120, STAGES = 6;

    private MainCanvas canvas;
    private BackgroundBase[] backdrops = {new ScrollingBackground(), new ForegroundLayer(), new GroundLayer()};
    private BackgroundBase map;
    private GameObject player;
    private Actor opponent;
    private SegmentTrack lastMove;
    private int lastAction = -1, pendingAction = -1;
    private boolean ended;

    public GameEngine(MainCanvas canvas) {
        this.canvas = canvas;
        titleImage = MainCanvas.loadImage("title");
        effectImage = MainCanvas.loadImage("fx");
        for (int i = 0; i < backdrops.length; i++) {
            backdrops[i].load();
        }
        GameObject.loadFrames();
        EffectSprite.loadFrames();
        Obstacle.loadFrames();
        showLoadingScreen = true;
    }

    /** The title, and while showLoadingScreen is set, the call to press Select. */
    public static void paintLoadingScreen(Graphics g) {
        int w = g.getClipWidth(), h = g.getClipHeight();
        g.setColor(0);
        g.fillRect(0, 0, w, h);
        if (titleImage != null) {
            g.drawImage(titleImage, w >> 1, h >> 1, Graphics.VCENTER | Graphics.HCENTER);
        }
        if (showLoadingScreen) {
            g.setColor(0xFFFFFF);
            g.drawString("Press Select", w >> 1, h - 4, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }

    /** The menus draw on their own; nothing of the game needs to be ready for them. */
    public static void beforeMenuPaint() {
    }

    public static void fillAlphaRect(DirectGraphics dg, int x, int y, int w, int h, int argb) {
        dg.fillPolygon(new int[]{x, x + w, x + w, x}, 0, new int[]{y, y, y + h, y + h}, 0, 4, argb);
    }

    /** Plays sound n of the table on a thread of its own, unless Sound is Off. */
    public static void playSound(int n) {
        if (MainCanvas.options[0] == 0 || sounds[n] == null) {
            return;
        }
        final int[] tones = sounds[n];
        playing = tones;
        new Thread() {
            public void run() {
                for (int i = 0; i < tones.length && playing == tones; i += 2) {
                    try {
                        Manager.playTone(tones[i], tones[i + 1], 80);
                        Thread.sleep(tones[i + 1]);
                    } catch (Exception e) {
                        return;
                    }
                }
            }
        }.start();
    }

    public static void stopSound() {
        playing = null;
    }

    // ---------------------------------------------------------------------
    // HISCORES: table 1 "Masters of Adventure", 2 "Masters of Arena"
    // ---------------------------------------------------------------------
    public static String[] getHiscoreLines(int level) {
        String[] names = new String[ROWS];
        int[] scores = new int[ROWS];
        readHiscores(level, names, scores);
        String[] lines = new String[ROWS];
        for (int i = 0; i < ROWS; i++) {
            lines[i] = (i + 1) + ". " + names[i] + " " + scores[i];
        }
        return lines;
    }

    public static void clearHiscores(int level) {
        try {
            RecordStore.deleteRecordStore("rhs" + level);
        } catch (Exception e) {
        }
    }

    /** Default rows stay where the store is missing or short. */
    private static void readHiscores(int level, String[] names, int[] scores) {
        for (int i = 0; i < ROWS; i++) {
            names[i] = "---";
            scores[i] = 0;
        }
        try {
            DataInputStream din = new DataInputStream(new ByteArrayInputStream(MainCanvas.readRecord("rhs" + level)));
            for (int i = 0; i < ROWS; i++) {
                names[i] = din.readUTF();
                scores[i] = din.readInt();
            }
        } catch (Exception e) {
        }
    }

    /**
     * A score that places asks for a name and goes into the table, with newEntryIndex on its row.
     * Returns the table to show.
     */
    private int enterHiscore(int level, int score) {
        String[] names = new String[ROWS];
        int[] scores = new int[ROWS];
        readHiscores(level, names, scores);
        int row = ROWS;
        while (row > 0 && score > scores[row - 1]) {
            row--;
        }
        newEntryIndex = -1;
        if (row < ROWS) {
            String name = canvas.promptText("Your name");
            for (int i = ROWS - 1; i > row; i--) {
                names[i] = names[i - 1];
                scores[i] = scores[i - 1];
            }
            names[row] = name;
            scores[row] = score;
            try {
                ByteArrayOutputStream bout = new ByteArrayOutputStream();
                DataOutputStream dout = new DataOutputStream(bout);
                for (int i = 0; i < ROWS; i++) {
                    dout.writeUTF(names[i]);
                    dout.writeInt(scores[i]);
                }
                MainCanvas.writeRecord("rhs" + level, bout.toByteArray());
            } catch (Exception e) {
            }
            newEntryIndex = row;
        }
        return level;
    }

    // ---------------------------------------------------------------------
    // THE FIGHT
    // ---------------------------------------------------------------------
    public void prepareGame() {
        ended = false;
        clock = 0;
        effectTime = -1000;
        frameCounter = 0;
        newEntryIndex = -1;
        for (int i = 0; i < actionHeld.length; i++) {
            actionHeld[i] = false;
        }
    }

    /**
     * 1 Training, 2 Adventure, 3 Arena 1.dan, 4 Arena 5.dan, 5 the autosaved Adventure. Returns 0
     * for the main menu, else the hiscore table to show.
     */
    public int runGame(int mode) {
        if (mode == 1) {
            bout(new Obstacle(), 1, backdrops[0]);
            return 0;
        }
        if (mode == 3 || mode == 4) {
            int record = mode == 3 ? 1 : 5;
            boolean won = bout(new Walker(), record, backdrops[2]);
            if (ended) {
                return 0;
            }
            return enterHiscore(2, (opponent.maxHealth - Math.max(opponent.health, 0)) / 10 + (won ? 100 * record : 0));
        }
        return adventure(mode == 5);
    }

    /**
     * Stage after stage against Obstacle, EffectSprite and Walker over the three backdrops. The
     * autosave in options[3..5] holds the next stage, the score and the lives.
     */
    private int adventure(boolean resume) {
        int[] o = MainCanvas.options;
        if (!resume) {
            o[3] = 1;
            o[4] = 0;
            o[5] = 3;
        }
        while (true) {
            int stage = o[3];
            Actor opp = stage % 3 == 1 ? new Obstacle() : stage % 3 == 2 ? new EffectSprite() : new Walker();
            BackgroundBase next = backdrops[(stage - 1) % 3];
            next.layerSpeed = (stage - 1) / 3 % 2;
            boolean won = bout(opp, (stage + 2) / 3, next);
            if (ended) {
                return 0;
            }
            if (won) {
                o[4] += 100 * stage + player.health / 10;
                if (stage == STAGES) {
                    break;
                }
                o[3] = stage + 1;
            } else if (--o[5] == 0) {
                break;
            }
            MainCanvas.saveOptions();
        }
        int score = o[4];
        o[3] = 0;
        o[4] = 0;
        o[5] = 3;
        MainCanvas.saveOptions();
        return enterHiscore(1, score);
    }

    /** Frees the frames and backdrops that the coming bout does not draw. */
    private void releaseUnused(Actor opp, BackgroundBase next) {
        // Mirrored sprites are made again on their next draw, so released images are not held.
        CachedSprite.cache.removeAllElements();
        if (!(opp instanceof EffectSprite)) {
            EffectSprite.releaseFrames();
        }
        if (!(opp instanceof Obstacle)) {
            Obstacle.unloadFrames();
        }
        for (int i = 0; i < backdrops.length; i++) {
            if (backdrops[i] != next) {
                backdrops[i].unloadImages();
            }
        }
    }

    /** One bout until a fighter is down or endGame is called. Returns true if the player won. */
    private boolean bout(Actor opp, int record, BackgroundBase backdrop) {
        backdrop.load();
        backdrop.starsEnabled = true;
        GameObject p = new GameObject();
        opp.spawn(RIGHT_X, 0, record);
        p.spawn(LEFT_X, 0, PLAYER_RECORD);
        // An actor that is flipped faces right, so it starts on the left.
        if (opp.flipped) {
            opp.posX = LEFT_X << 8;
            p.posX = RIGHT_X << 8;
        }
        p.flipped = !opp.flipped;
        // MainCanvas.paint holds the canvas: it draws the old bout or the new one.
        synchronized (canvas) {
            map = backdrop;
            player = p;
            opponent = opp;
            releaseUnused(opp, backdrop);
        }
        lastMove = null;
        lastAction = -1;
        pendingAction = -1;
        int downAt = -1;
        long last = System.currentTimeMillis();
        while (!ended) {
            long now = System.currentTimeMillis();
            if (MainCanvas.inGame) {
                running = true;
                tick((int) Math.min(now - last, 100));
                if (downAt < 0 && (player.health <= 0 || opp.health <= 0)) {
                    downAt = clock;
                }
                if (downAt >= 0 && clock - downAt > 1500) {
                    break;
                }
            }
            last = now;
            canvas.repaint();
            canvas.serviceRepaints();
            pause(20);
        }
        running = false;
        if (ended) {
            return false;
        }
        boolean won = player.health > 0;
        MainCanvas.message = won ? "You win!" : "You lose!";
        canvas.repaint();
        canvas.serviceRepaints();
        pause(2000);
        MainCanvas.message = null;
        return won;
    }

    private void tick(int dt) {
        frameCounter++;
        tickDelta = dt;
        clock += dt;
        scrollPos += dt;
        windTime += dt;
        // A pressed key's move starts once the player can take it, and again while the key is held.
        int next = pendingAction >= 0 ? pendingAction : lastAction >= 0 && actionHeld[lastAction] ? lastAction : -1;
        if (next >= 0 && move(next)) {
            pendingAction = -1;
        }
        // While its key is held, the move's track leads back into itself (see Actor.advance).
        if (lastMove != null && player.currentState == lastMove) {
            lastMove.heldAction = lastAction;
            lastMove.parent = lastMove;
            lastMove.phase = player.facing;
        }
        player.update(clock, dt, opponent);
        opponent.update(clock, dt, player);
        keepInArena(player);
        keepInArena(opponent);
    }

    private static void keepInArena(Actor a) {
        a.posX = Math.max(0, Math.min(a.posX, 152 << 8));
    }

    /** Walk forward and back, jump, hit, kick, and dodge with a leap back. */
    private boolean move(int action) {
        SegmentTrack t;
        int dir = 1;
        switch (action) {
            case Canvas.LEFT:
            case Canvas.RIGHT:
                t = player.walkState;
                dir = (action == Canvas.RIGHT) == player.flipped ? 1 : -1;
                break;
            case Canvas.UP:
                t = player.jumpState;
                break;
            case Canvas.FIRE:
                t = player.chargeState;
                break;
            case Canvas.GAME_A:
            case Canvas.GAME_B:
                t = player.kickState;
                break;
            case Canvas.DOWN:
                t = player.dodgeState;
                dir = -1;
                break;
            default:
                return true;
        }
        if (player.changeState(t, clock, dir)) {
            lastMove = t;
            lastAction = action;
            return true;
        }
        return false;
    }

    public static void effectAt(int x) {
        effectX = x;
        effectTime = clock;
    }

    public void paint(Graphics g) {
        if (opponent == null) {
            return;
        }
        g.setClip(0, 0, 176, 220);
        g.setColor(0x305080);
        g.fillRect(0, 0, 176, 220);
        map.paintBackground(g);
        map.paint(g);
        paintFighter(g, player);
        paintFighter(g, opponent);
        g.setClip(0, 0, 176, 220);
        map.paintForeground(g);
        if (clock - effectTime < 300) {
            g.drawImage(effectImage, effectX + scrollX, groundLine + 134, Graphics.BOTTOM | Graphics.HCENTER);
        }
        g.setColor(0);
        g.fillRect(0, 0, 176, 42);
        g.fillRect(0, 146, 176, 74);
        paintHealth(g, player, 38);
        paintHealth(g, opponent, 88);
    }

    private void paintFighter(Graphics g, Actor a) {
        a.paintWithBackdrop(g, scrollX, groundLine, map);
        a.paintOverlay(g, a.drawOffsetX + scrollX, groundLine + 134 + a.drawOffsetY, clock, a.flipped);
    }

    /** The portrait, and the health against the full health as a 50 px bar. */
    private void paintHealth(Graphics g, Actor a, int x) {
        g.setClip(0, 0, 176, 220);
        a.drawPreview(g, 7);
        g.setColor(0x808080);
        g.drawRect(x, 16, 50, 6);
        g.setColor(0xDF0000);
        g.fillRect(x + 1, 17, 49 * Math.max(a.health, 0) / Math.max(a.maxHealth, 1), 5);
    }

    /** The soft keys pause; the other keys are the player's moves, repeated while held. */
    public void keyPressed(int keyCode) {
        if (keyCode == -6 || keyCode == -7) {
            MainCanvas.showPauseMenu(titleImage);
            canvas.repaint();
            return;
        }
        int action = canvas.getGameAction(keyCode);
        actionHeld[action] = true;
        pendingAction = action;
    }

    public void keyReleased(int keyCode) {
        actionHeld[canvas.getGameAction(keyCode)] = false;
    }

    /** Ends the game that runs; runGame then returns 0. */
    public void endGame(int result) {
        ended = true;
    }

    private static void pause(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }
}
