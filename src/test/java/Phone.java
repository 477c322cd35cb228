import java.lang.reflect.Field;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in-process as MicroEmulator's Headless does (RMS in memory, no window) and
 * presses keys on the canvas as the emulator does. Each test class runs in a JVM of its own.
 */
public class Phone {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT1 = -6, BACK = -7;

    /** Starts the MIDlet and waits on the screen that asks for Select. */
    public static void launch() throws Exception {
        Headless.main(new String[]{"--appclassloader", "system", "Start"});
        long end = System.currentTimeMillis() + 20000;
        while (!Boolean.TRUE.equals(get("loading")) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Thread.sleep(300);
    }

    /** Starts the MIDlet and presses Select to reach the main menu. */
    public static void start() throws Exception {
        launch();
        // A Select that comes before the loading screen waits for it is lost, so it is pressed again.
        for (int i = 0; i < 5 && state() == 1; i++) {
            key(SELECT);
            Thread.sleep(1000);
        }
        waitState(20, 5000);
    }

    public static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static void key(int code) throws Exception {
        display().keyPressed(code);
        // A key that ends the MIDlet leaves no display to release it on.
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        if (access != null && access.getDisplayAccess() != null) {
            access.getDisplayAccess().keyReleased(code);
        }
        Thread.sleep(30);
    }

    /** Presses each key in turn. */
    public static void keys(int[] codes) throws Exception {
        for (int i = 0; i < codes.length; i++) {
            key(codes[i]);
        }
    }

    public static Object get(String field) throws Exception {
        return field(MainCanvas.class, field);
    }

    /** A static field of the class, private ones too. */
    public static Object field(Class c, String field) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    /** A field of the running game, such as its player, opponent or map. */
    public static Object engine(String field) throws Exception {
        Field f = GameEngine.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(get("gameView"));
    }

    public static int state() throws Exception {
        return ((Integer) get("menuState")).intValue();
    }

    public static String[] items() throws Exception {
        return (String[]) get("currentItems");
    }

    public static int selected() throws Exception {
        return ((Integer) get("selectedIndex")).intValue();
    }

    public static String selectedItem() throws Exception {
        return items()[selected()];
    }

    /** Waits until the canvas reaches the menu state, or fails after ms. */
    public static void waitState(int state, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (state() != state) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("menu state " + state() + ", waited for " + state);
            }
            Thread.sleep(20);
        }
    }
}
