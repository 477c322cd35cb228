import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base class for rendering scrolling backdrops with random scenery and ambient particles.
 */
public abstract class BackgroundBase {
    /** Random 0/1 values, one per tile (32 entries) */
    public int[] noiseBits;
    /** Random values for scenery and ambient particles (20 entries of 3) */
    public int[][] stars;
    /** Images loaded for this background. */
    public Image[] images;
    /** Whether the background images are loaded. */
    public boolean loaded;
    /** Constructor, initializing noisy bits and stars. */
    public BackgroundBase() {
        this.loaded = false;
        // Shares GameEngine.random, so each construction advances that generator.
        Random random = GameEngine.random;
        this.noiseBits = new int[32];
        this.stars = new int[20][3];

        for (int i = 0; i < 32; ++i) {
            this.noiseBits[i] = random.nextInt() & 1;
        }

        for (int i = 0; i < 20; ++i) {
            this.stars[i][0] = random.nextInt() & 511;
            // Masking before % keeps the result non-negative: 36..75.
            this.stars[i][1] = (random.nextInt() & '\uffff') % 40 + 36;
            this.stars[i][2] = random.nextInt() & '\uffff';
        }

    }

    /** Whether to display ambient stars. */
    public boolean starsEnabled;

    public int layerSpeed;

    /** Loads `count` images from prefix path (e.g., "f0", "f1", ...). */
    public void loadImages(int count, char prefix) {
        if (!this.loaded) {
            // The array is reused when count matches.
            if (this.images == null || this.images.length != count) {
                this.images = new Image[count];
            }

            // When images are already loaded nothing is read, but starsEnabled is still reset.
            this.loaded = true;

            for (int i = 0; i < count; ++i) {
                this.images[i] = MainCanvas.loadImage("" + prefix + i);
            }
        }

        this.starsEnabled = false;
    }

    /** Unloads images and runs garbage collection. */
    public void unloadImages() {
        this.loaded = false;
        if (this.images != null) {
            for (int i = 0; i < this.images.length; ++i) {
                // Entries are cleared but the array is kept, so loadImages can reuse it.
                this.images[i] = null;
            }
        }

        System.gc();
    }

    /** Subclass-specific image loading routine. */
    public abstract void load();

    /** Paints the background. */
    public abstract void paint(Graphics g);

    public void paintBackground(Graphics g) {
    }

    public void paintForeground(Graphics g) {
    }

    public int getReflection(int x) {
        return 0;
    }
}
