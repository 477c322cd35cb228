/*
 * Works through each job of the main menu. Before every check, Back is pressed until state 20 and
 * Up until Start is selected, so each check starts from the same place whatever the last one left
 * open. The checks cover wrapping and return, the Sound toggle and its saving, Help and About, the
 * hiscore tables and their clearing, and when Load Autosave is listed.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The main menu's jobs, each from the main menu. */
public class MenuTest {
    @BeforeClass
    public static void startOnce() throws Exception {
        Phone.start();
    }

    @Before
    public void mainMenu() throws Exception {
        while (Phone.state() != 20) {
            Phone.key(Phone.BACK);
        }
        while (Phone.selected() != 0) {
            Phone.key(Phone.UP);
        }
    }

    @Test
    public void upAndDownWrapAndBackReturnsToTheEntry() throws Exception {
        // Up from the first item wraps to Quit Game, the last item.
        Phone.key(Phone.UP);
        assertEquals("Quit Game", Phone.selectedItem());
        Phone.key(Phone.DOWN);
        assertEquals("Start", Phone.selectedItem());
        // These are the states opened by Start, Hiscores, Options, Help and About in turn. Back
        // returns to the item it left.
        int[] states = {25, 21, 22, 30, 31};
        for (int i = 0; i < states.length; i++) {
            Phone.key(Phone.SELECT);
            assertEquals(states[i], Phone.state());
            Phone.key(Phone.BACK);
            assertEquals(20, Phone.state());
            assertEquals(i, Phone.selected());
            Phone.key(Phone.DOWN);
        }
    }

    @Test
    public void soundTogglesAndBackSavesIt() throws Exception {
        Phone.keys(new int[]{Phone.DOWN, Phone.DOWN, Phone.SELECT});
        assertEquals(22, Phone.state());
        // Sound 5 has tones in the table, so playing holds them while Sound is on.
        GameEngine.playSound(5);
        assertNotNull(Phone.field(GameEngine.class, "playing"));
        // Toggling stops what plays, and no sound plays while Sound is Off.
        Phone.key(Phone.SELECT);
        assertEquals(0, MainCanvas.options[0]);
        assertNull(Phone.field(GameEngine.class, "playing"));
        // With options[0] at 0, playSound returns before it sets playing.
        GameEngine.playSound(5);
        assertNull(Phone.field(GameEngine.class, "playing"));
        Phone.key(Phone.SELECT);
        Phone.key(Phone.SELECT);
        assertEquals(0, MainCanvas.options[0]);
        // Back leaves Options and writes the options record; options[0] is its first int.
        Phone.key(Phone.BACK);
        assertEquals(2, Phone.selected());
        // The next start reads this record.
        DataInputStream din = new DataInputStream(new ByteArrayInputStream(MainCanvas.readRecord("ropt")));
        assertEquals(0, din.readInt());
        Phone.keys(new int[]{Phone.SELECT, Phone.SELECT, Phone.BACK});
        assertEquals(1, new DataInputStream(new ByteArrayInputStream(MainCanvas.readRecord("ropt"))).readInt());
    }

    @Test
    public void helpShowsItsLinesAndAboutCyclesCredits() throws Exception {
        // Up three times from Start wraps past Quit Game and About to Help.
        Phone.keys(new int[]{Phone.UP, Phone.UP, Phone.UP, Phone.SELECT});
        assertEquals(30, Phone.state());
        assertEquals("Strike down enemies to", Phone.items()[0]);
        Phone.keys(new int[]{Phone.BACK, Phone.DOWN, Phone.SELECT});
        assertEquals(31, Phone.state());
        int first = ((Integer) Phone.get("creditsScroll")).intValue();
        Thread.sleep(500);
        // The credits keep scrolling by themselves, more than 50 in half a second.
        assertTrue(((Integer) Phone.get("creditsScroll")).intValue() > first + 50);
    }

    @Test
    public void hiscoreTablesShowRowsAndClearEmptiesBoth() throws Exception {
        Phone.keys(new int[]{Phone.DOWN, Phone.SELECT, Phone.SELECT});
        assertEquals(27, Phone.state());
        // With no store, every row keeps readHiscores' default of "---" and 0.
        assertEquals("1. --- 0", Phone.items()[0]);
        assertEquals(5, Phone.items().length);
        // A game's entry, as the hiscore entry writes it, shows in table 2.
        MainCanvas.writeRecord("rhs2", new byte[]{0, 3, 'A', 'n', 'n', 0, 0, 1, 0, 0, 3, 'B', 'e', 'n', 0, 0, 0, 9});
        Phone.keys(new int[]{Phone.BACK, Phone.DOWN, Phone.SELECT});
        assertEquals("1. Ann 256", Phone.items()[0]);
        assertEquals("2. Ben 9", Phone.items()[1]);
        assertEquals("3. --- 0", Phone.items()[2]);
        // The third item of the hiscore menu deletes both stores and stays in the menu.
        Phone.keys(new int[]{Phone.BACK, Phone.DOWN, Phone.SELECT});
        assertEquals(21, Phone.state());
        Phone.keys(new int[]{Phone.UP, Phone.SELECT});
        assertEquals("1. --- 0", Phone.items()[0]);
        assertEquals("2. --- 0", Phone.items()[1]);
    }

    @Test
    public void gameModeListsLoadAutosaveOnlyWithASave() throws Exception {
        Phone.key(Phone.SELECT);
        assertEquals(25, Phone.state());
        Phone.key(Phone.UP);
        // Without a save, the list ends with Arena 5.dan, and Up wraps to it.
        assertEquals("Arena 5.dan", Phone.selectedItem());
        Phone.key(Phone.BACK);
        // A nonzero stage in options[3] adds Load Autosave as the list's last item. The stage is
        // put back to 0 afterwards, so no later check finds a save.
        MainCanvas.options[3] = 2;
        Phone.keys(new int[]{Phone.SELECT, Phone.UP});
        assertEquals("Load Autosave", Phone.selectedItem());
        MainCanvas.options[3] = 0;
    }
}
