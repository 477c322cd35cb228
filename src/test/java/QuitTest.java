/*
 * Walks the quit prompt: Up from Start reaches Quit Game, whose prompt opens on No and returns to
 * the menu; Up then reaches Yes, which ends the MIDlet.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class QuitTest {
    @Test
    public void quitAsksReallyNoReturnsYesEndsTheMidlet() throws Exception {
        Phone.start();
        Phone.keys(new int[]{Phone.UP, Phone.SELECT});
        assertEquals(26, Phone.state());
        assertEquals("No", Phone.selectedItem());
        Phone.key(Phone.SELECT);
        assertEquals(20, Phone.state());
        assertEquals("Quit Game", Phone.selectedItem());
        // Held so the MIDlet can be compared after it ends.
        Start midlet = (Start) Start.midlet;
        Phone.keys(new int[]{Phone.SELECT, Phone.UP, Phone.SELECT});
        Thread.sleep(500);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
        assertNull(Phone.get("thread"));
    }
}
