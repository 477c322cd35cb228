import javax.microedition.lcdui.Image;

/**
 * The player's fighter, drawn from the images p0 to p17 and the records in p. Walker is the
 * computer playing it.
 */
public class GameObject extends Actor {
    /** 0 to 11 a pose for each state kind, 12 in the air, 13 to 15 the strikes, 16 and 17 portraits. */
    public static Image[] images = new Image[18];
    public static boolean loaded = false;

    public GameObject() {
        initStates();
        attackRange = 5120;
    }

    public void onEnter() {
        loadFrames();
        loadMetadata('p');
    }

    public static void loadFrames() {
        if (!loaded) {
            loaded = true;
            for (int i = 0; i < 18; ++i) {
                images[i] = MainCanvas.loadImage("p" + i);
            }
        }
    }

    public void onPlaced(int kind, int time) {
        if (kind == 0 || (kind == 11 && currentState.cursor == 0)) {
            posY = 0;
        }
        pose = kind;
        if (posY > 0) {
            pose = 12;
        }
        // Strike values 1, 2 and 6 (see Actor.update) show poses 13, 14 and 15.
        if (currentState.value == 1 || currentState.value == 2) {
            pose = 12 + currentState.value;
        } else if (currentState.value == 6) {
            pose = 15;
        }
        image = images[pose];
        drawOffsetY += -(posY >> 8) - image.getHeight();
        drawOffsetX += posX >> 8;
    }

    public Image getPreviewImage() {
        return images[16];
    }
}
