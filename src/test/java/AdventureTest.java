/*
 * Plays an Adventure through the emulator from the main menu. It wins stage 1 against Obstacle by
 * walking in and holding Select, then checks the autosave in options[3..5] and in the "ropt"
 * record after leaving by the pause menu. It then sets the last life and resumes by Load Autosave,
 * so the next lost bout ends the adventure into table 1. Each step waits for a state, an option or
 * a prompt before sending the next key, because the game runs on its own thread.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

public class AdventureTest {
    /** Answers the name prompt, as the emulator does when the prompt's Ok is chosen. */
    static void enterName(String name) throws Exception {
        // The prompt appears only after the bout's end message and its 2000 ms pause, so this
        // waits up to two minutes for the TextBox before answering it.
        long end = System.currentTimeMillis() + 120000;
        while (!(Phone.display().getCurrent() instanceof TextBox) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        TextBox prompt = (TextBox) Phone.display().getCurrent();
        prompt.setString(name);
        Phone.display().commandAction((Command) Phone.get("okCommand"), prompt);
    }

    @Test
    public void winAStageLeaveResumeFromTheAutosaveThenLoseIntoTheTable() throws Exception {
        Phone.start();
        // Select opens Start, and one Down picks Adventure in the mode list.
        Phone.keys(new int[]{Phone.SELECT, Phone.DOWN, Phone.SELECT});
        Phone.waitState(2, 5000);
        // Gives bout time to set the opponent and map under the canvas lock before they are read.
        Thread.sleep(300);
        assertTrue(Phone.engine("opponent") instanceof Obstacle);
        Object firstMap = Phone.engine("map");
        // Holding Right repeats the walk while actionHeld is set, which brings the player into
        // reach.
        Phone.display().keyPressed(Phone.RIGHT);
        Thread.sleep(1500);
        Phone.display().keyReleased(Phone.RIGHT);
        // Select stays pressed, so its action stays held and tick starts the hit again each time
        // the player can take it.
        Phone.display().keyPressed(Phone.SELECT);
        long end = System.currentTimeMillis() + 90000;
        // options[3] turns to 2 only after the win and the 2000 ms end message, so this waits up
        // to 90 s.
        while (MainCanvas.options[3] != 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Phone.display().keyReleased(Phone.SELECT);
        assertEquals(2, MainCanvas.options[3]);
        int score = MainCanvas.options[4];
        // A won stage 1 adds 100 plus a tenth of the player's health, so the score is at least
        // 100.
        assertTrue(score > 0);
        Thread.sleep(300);
        assertTrue(Phone.engine("opponent") instanceof EffectSprite);
        // Stage 2 draws backdrops[1] against EffectSprite, and releaseUnused has unloaded the
        // Obstacle frames.
        assertNotSame(firstMap, Phone.engine("map"));
        assertNull(Obstacle.frames[0]);

        // Leave by the pause menu: the autosave stays in the options record.
        Phone.keys(new int[]{Phone.SOFT1, Phone.DOWN, Phone.SELECT, Phone.UP, Phone.SELECT});
        // The record's first three ints are skipped, then stage and score are read, as saveOptions
        // left them at the end of stage 1.
        Phone.waitState(20, 3000);
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(MainCanvas.readRecord("ropt")));
        for (int i = 0; i < 3; i++) {
            saved.readInt();
        }
        assertEquals(2, saved.readInt());
        assertEquals(score, saved.readInt());

        // The last life, then Load Autosave resumes at stage 2.
        MainCanvas.options[5] = 1;
        // With one life left, the resumed bout's loss brings the lives to 0 and ends the
        // adventure.
        while (MainCanvas.inGame) {
            Thread.sleep(20);
        }
        // With a save, Up from the first mode wraps to Load Autosave at the end of the list.
        Phone.keys(new int[]{Phone.SELECT, Phone.UP});
        assertEquals("Load Autosave", Phone.selectedItem());
        Phone.key(Phone.SELECT);
        Phone.waitState(2, 5000);
        Thread.sleep(300);
        assertTrue(Phone.engine("opponent") instanceof EffectSprite);
        assertEquals(score, MainCanvas.options[4]);

        // No keys are pressed, so the player loses. The score then places at the top, where only
        // default rows stand.
        enterName("Tester");
        Phone.waitState(27, 5000);
        assertEquals(Boolean.TRUE, Phone.get("showPressAny"));
        assertEquals(1, ((Integer) Phone.get("selectedLevel")).intValue());
        assertEquals(0, GameEngine.newEntryIndex);
        assertEquals("1. Tester " + score, Phone.items()[0]);
        // A finished adventure clears the autosave's stage.
        assertEquals(0, MainCanvas.options[3]);
        // The key that dismisses the table shows the main menu at once, with Start selected.
        Phone.key(Phone.DOWN);
        assertEquals(20, Phone.state());
        assertSame(Phone.items(), Phone.get("lastItems"));
        assertEquals(0, Phone.selected());
    }
}
