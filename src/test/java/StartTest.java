/*
 * Checks startup: the loading screen holds menu state 1 until Select, then state 20 shows the main
 * menu over the title image with Start highlighted.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void splashThenSelectThenMainMenuOverTitle() throws Exception {
        Phone.launch();
        assertNotNull(MainCanvas.loadImage("mrg"));
        assertTrue(GameEngine.showLoadingScreen);
        assertEquals(1, Phone.state());
        Phone.key(Phone.SELECT);
        Phone.waitState(20, 5000);
        assertFalse(GameEngine.showLoadingScreen);
        assertSame(GameEngine.titleImage, Phone.get("background"));
        assertEquals("Start", Phone.selectedItem());
    }
}
