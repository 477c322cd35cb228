/*
 * Animates one computer-controlled fighter whose ten images, e0 to e9, are shared by every
 * instance through static fields; onEnter loads them and releaseFrames drops them. onPlaced turns
 * a placement type and progress into a pose, picks frames[pose] and shifts drawOffsetX and
 * drawOffsetY so the image sits on the actor's position, mirroring the horizontal shift when
 * flipped. paintOverlay draws an extra animation only while airborne, which onPlaced sets for
 * placement type 6. updateAI reads the target's state and the horizontal gap to pick defending,
 * countering, charging or a random lunge or cast.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class EffectSprite extends Actor {

    public static Image[] frames = new Image[10];
    public static boolean framesLoaded = false;

    /**
     * Horizontal anchor per pose, in pixels: it is subtracted from posX >> 8 when facing normally
     * and added when flipped. For example, pose 2 places the image 21 pixels left of the actor's X
     * when unflipped.
     */
    public static int[] frameOffsets = new int[]{
        -1,
        -1,
        21,
        -1, 3,
        -1,
        -1, 0, 0, 0, 0
    };

    public EffectSprite() {
        initStates();
        previewX = 142;
        attackRange = 5120;
        flipped = false;
    }

    public void onEnter() {
        loadFrames();
        loadMetadata('e');
    }

    public static void loadFrames() {
        if (!framesLoaded) {
            framesLoaded = true;
            for (int i = 0; i < 10; ++i) {
                frames[i] = MainCanvas.loadImage("e" + i);
            }
        }
    }

    public void paintOverlay(Graphics g, int screenX, int screenY, int now, boolean flipped) {
        if (airborne) {
            screenX += 11;
            overlayOffset = 0;
            // overlayOffset slides the overlay left as the state progresses. At cursor 1 it grows
            // with delta, and at cursor 2 it shrinks as delta nears that step's length; a delta of
            // 80 gives 80 >> 3 = 10 pixels.
            switch (currentState.cursor) {
                case 1:
                    overlayOffset = currentState.delta >> 3;
                    break;
                case 2:
                    overlayOffset = (currentState.lengths[currentState.cursor] - currentState.delta) >> 3;
                    break;
            }

            // Cycles once every 128 units of now through frames 6, 7, 8 and then 7 mirrored. For
            // example, now = 400 gives (400 >> 7) % 4 = 3, the mirrored frame.
            int frame = (now >> 7) % 4;
            if (frame == 3) {
                DirectUtils.getDirectGraphics(g);
                CachedSprite.drawSprite(g, frames[7], screenX - overlayOffset, screenY, 0, DirectGraphics.FLIP_HORIZONTAL);
            } else {
                g.drawImage(frames[6 + frame], screenX - overlayOffset, screenY, 0);
            }
        }
    }

    public static void releaseFrames() {
        framesLoaded = false;
        for (int i = 0; i < 10; ++i) {
            frames[i] = null;
        }
        System.gc();
    }

    public void onPlaced(int placementType, int progress) {
        pose = 1;
        airborne = false;
        switch (placementType) {
            case 0:
                posY = 0;
                break;
            case 2:
                // Alternates poses 0 and 1 as progress grows. Progress 205 gives 1025 >> 10 = 1,
                // which is pose 1, and progress 410 gives 2050 >> 10 = 2, which is pose 0.
                pose = ((progress * 5) >> 10) % 2;
                break;
            case 3:
            case 4:
                pose = 3;
                break;
            case 5:
                pose = 0;
                if (currentState.cursor == 1) {
                    pose = 2;
                }
                break;
            case 6:
                airborne = true;
                break;
            case 7:
                pose = 4;
                break;
            case 11:
                if (currentState.cursor == 0) {
                    posY = 0;
                }
                pose = 5;
                break;
        }

        image = frames[pose];
        // Positions lose 8 bits to become pixels, so posY 2560 lifts the image 10 pixels, and
        // subtracting the height puts its bottom edge there. Both offsets add to whatever they
        // already held.
        drawOffsetY += -(posY >> 8) - image.getHeight();
        if (!flipped) {
            drawOffsetX += (posX >> 8) - frameOffsets[pose];
        } else {
            drawOffsetX = -drawOffsetX + (posX >> 8) + frameOffsets[pose];
        }
    }

    public void updateAI(int gameTime, Actor target) {
        int distanceX = posX - target.posX;
        if (distanceX < 0) {
            distanceX = -distanceX;
        }

        boolean validAttack = target.currentState.isDue(reactionTime, gameTime);

        // Checked in order: target states containing 1 or 6 are defended and 2 is countered.
        // Re-entering counterState is skipped so an ongoing counter is not restarted.
        if (validAttack && target.currentState.contains(1)) {
            changeState(defendState, gameTime, 1);
        } else if (validAttack && target.currentState.contains(6)) {
            changeState(defendState, gameTime, 1);
        } else if (validAttack && target.currentState.contains(2)) {
            if (currentState != counterState) {
                changeState(counterState, gameTime, 1);
            }
        } else if (distanceX < 51200) {
            // If the actor is out of the target's reach by at least 5120, it only rolls once more
            // than 300 time units have passed since elapsed; if closer, it charges on every call.
            // With attackRange 5120, a gap of 10240 rolls and 10000 charges, while gaps of 51200
            // or more do nothing.
            if (distanceX - 5120 >= target.attackRange) {
                if (gameTime - elapsed > 300) {
                    elapsed = gameTime;
                    advance(gameTime);
                    int nextState = -1;
                    // nextInt() % 10 ranges from -9 to 9, and negative results fall to default and
                    // do nothing. 0, 2, 3, 5 and 7 try to lunge. 1 and 6 fall through to cast with
                    // 1, and 4 casts with -1.
                    switch (GameEngine.random.nextInt() % 10) {
                        case 0:
                        case 2:
                        case 3:
                        case 5:
                        case 7:
                            if (!looping && changeState(lungeState, gameTime, 1)) {
                                GameEngine.playSound(16);
                            }
                            return;
                        case 1:
                        case 6:
                            nextState = 1;
                        case 4:
                            changeState(castState, gameTime, nextState);
                        default:
                            return;

                    }
                }
            } else {
                advance(gameTime);
                changeState(chargeState, gameTime, 1);
            }
        }
    }

    public Image getPreviewImage() {
        return frames[9];
    }
}
