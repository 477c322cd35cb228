/*
 * Plays Training bouts through the emulator's display keys and walks the pause menu's paths.
 * NAME_ASCENDING fixes the order a, b, c, because c quits the MIDlet and leaves no game to run.
 * startMode is shared with the arena checks, so any caller can start a mode from the main menu.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Training through the canvas's keys, and the pause menu's paths. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FightTest {
    @BeforeClass
    public static void startOnce() throws Exception {
        Phone.start();
    }

    /** Main menu, Start, and the game mode at that many Downs. */
    static void startMode(int downs) throws Exception {
        // A previous game may still be showing its end message, so this waits until the canvas
        // leaves the game.
        while (MainCanvas.inGame) {
            Thread.sleep(20);
        }
        Phone.key(Phone.SELECT);
        for (int i = 0; i < downs; i++) {
            Phone.key(Phone.DOWN);
        }
        Phone.key(Phone.SELECT);
        Phone.waitState(2, 5000);
        // Gives bout time to publish the opponent and player before they are read.
        Thread.sleep(300);
    }

    @Test
    public void a_trainingBoutRunsToItsEndThroughTheKeys() throws Exception {
        startMode(0);
        assertTrue(Phone.engine("opponent") instanceof Obstacle);
        int start = ((Actor) Phone.engine("player")).posX;
        Phone.display().keyPressed(Phone.RIGHT);
        Thread.sleep(1500);
        Phone.display().keyReleased(Phone.RIGHT);
        assertTrue(((Actor) Phone.engine("player")).posX > start);
        // A held Select repeats the hit until the bout ends.
        Phone.display().keyPressed(Phone.SELECT);
        boolean won = false;
        long end = System.currentTimeMillis() + 90000;
        while (Phone.state() == 2 && System.currentTimeMillis() < end) {
            // The message stays only for the 2000 ms after the bout, so every step samples it.
            won |= "You win!".equals(MainCanvas.message);
            Thread.sleep(20);
        }
        Phone.display().keyReleased(Phone.SELECT);
        assertTrue(won);
        assertTrue(((Actor) Phone.engine("opponent")).health <= 0);
        // Training returns 0 from runGame, which leads back to the main menu.
        assertEquals(20, Phone.state());
    }

    @Test
    public void b_pauseStopsTimeBackResumesOptionsReturnsExitEndsTheFight() throws Exception {
        startMode(0);
        // The first soft key opens the pause menu, and ticks stop, so the clock holds while
        // paused.
        Phone.key(Phone.SOFT1);
        assertEquals(24, Phone.state());
        assertFalse(GameEngine.running);
        int clock = GameEngine.clock;
        Thread.sleep(300);
        assertEquals(clock, GameEngine.clock);
        Phone.key(Phone.BACK);
        Thread.sleep(300);
        assertTrue(GameEngine.clock > clock);
        // Losing the screen pauses too.
        Start.gameCanvas.hideNotify();
        assertEquals(24, Phone.state());
        Phone.keys(new int[]{Phone.SELECT, Phone.SELECT});
        assertEquals(22, Phone.state());
        Phone.key(Phone.BACK);
        assertEquals(24, Phone.state());
        assertEquals("Exit to main menu", Phone.selectedItem());
        // Exit asks for a yes or no first; Up then Select confirms it and ends the game.
        Phone.key(Phone.SELECT);
        assertEquals(26, Phone.state());
        Phone.keys(new int[]{Phone.UP, Phone.SELECT});
        Phone.waitState(20, 3000);
        assertEquals("Start", Phone.selectedItem());
    }

    @Test
    public void c_quitFromThePauseMenuEndsTheMidlet() throws Exception {
        startMode(0);
        Object midlet = Start.midlet;
        // Up from the first pause item wraps to Quit, and its confirmation takes a second Up and
        // Select.
        Phone.keys(new int[]{Phone.SOFT1, Phone.UP, Phone.SELECT, Phone.UP, Phone.SELECT});
        Thread.sleep(500);
        // Once the MIDlet has ended, the emulator's current MIDlet is no longer the one that ran
        // the game.
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
