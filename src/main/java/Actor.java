/*
 * Models one fighter whose motion and attacks are driven by a set of SegmentTrack animation
 * tracks, each with per-segment lengths, flags, offsets and values. spawn places the actor in
 * idleState, and loadMetadata fills power, speed, width, reaction time and health from a byte
 * resource. Each tick, update advances the current track, runs one hit check against the opponent
 * when the segment changes, applies vertical and horizontal motion, and then calls onPlaced.
 * takeDamage and changeState switch tracks, and a kind 11 track locks the actor. paintWithBackdrop
 * draws the sprite clipped to the arena, with an optional wavy reflection.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base for fighters. Positions use fixed point with 8 fractional bits (x << 8). Subclasses supply
 * onEnter, getPreviewImage and onPlaced; update drives movement, hit checks and state changes.
 */
public abstract class Actor {
    /**
     * Read only while airborne, where update shifts the strike point by (overlayOffset - 40)
     * pixels.
     */
    public int overlayOffset;
    /**
     * Sign multiplier for horizontal motion and strike placement. changeState sets it to dir or
     * -dir depending on flipped, and update's fallback sets it to the track's phase.
     */
    public int facing;
    public int auxValue;
    public boolean flipped;
    /**
     * Time and motion multiplier where 256 means unchanged. toPixels and update ignore it while
     * the current track is active.
     */
    public int speedScale;
    protected Image image;
    /**
     * Slot 1 records the kind of the last landed hit (2 or 3), and hitTime[1] the delta of that
     * tick. spawn resets hitType but not hitTime.
     */
    public int[] hitType = {-1, -1};
    public int[] hitTime = {-1, -1};
    /**
     * Height in fixed point. Each tick the segment flags are added to it, and it is clamped at 0
     * unless the track kind is 11.
     */
    public int posY;
    public int posX;      // fixed-point << 8
    public int maxHealth;
    public int power;
    public boolean airborne = false;
    public int spriteWidth;
    public int reactionTime;
    /**
     * Reach in fixed point. The attacker's value places the strike point and the defender's value
     * is the hit radius; exactly 7680 (30 px) selects the special case-2 strike.
     */
    public int attackRange;
    public int drawOffsetY;
    public int elapsed;
    public int drawOffsetX;
    public int previewX;
    public int health;
    public int recordIndex;
    public int pose;
    public boolean looping;
    public SegmentTrack idleState, knockbackState;
    public SegmentTrack walkState, jumpState, dodgeState;
    public SegmentTrack lungeState, slideState, attackState, fallState, deathState;
    public SegmentTrack currentState;
    public SegmentTrack castState, counterState, chargeState, kickState, defendState;

    /**
     * Initializes all animation state tracks.
     * Defines segment lengths, movement offsets, and state relationships (loop/parent).
     */
    public void initStates() {
        idleState = new SegmentTrack(1, true, null, 0);
        idleState.lengths[0] = -1;

        // Kind 11 locks the actor. changeState refuses every change, isFinished is true on its
        // first segment, and posY may go negative.
        deathState = new SegmentTrack(3, false, null, 11);
        deathState.lengths[0] = 300;
        deathState.lengths[1] = 300;
        deathState.lengths[2] = -1;
        // flags are added to posY each tick. This negative entry only takes effect because
        // kind 11 skips the clamp at zero.
        deathState.flags[2] = -40;
        deathState.values[0] = 7;
        deathState.values[1] = 7;
        deathState.active = true;

        // changeState never makes fallState current: a request for it switches to deathState
        // instead, so these settings apply only if the field is assigned directly.
        fallState = new SegmentTrack(2, false, null, 11);
        fallState.lengths[0] = 500;
        fallState.values[0] = 7;
        fallState.lengths[1] = -1;
        fallState.values[0] = 7;
        fallState.flags[1] = 30;
        fallState.active = true;

        walkState = new SegmentTrack(4, false, idleState, 1);
        walkState.lengths[0] = 300;
        walkState.lengths[1] = 200;
        walkState.lengths[2] = 200;
        walkState.lengths[3] = 300;
        // Pushes posY up in the first segment and back down in the last. With speedScale 256
        // and timeStep 16, 180 adds 180*256*16 >> 11 = 360 per tick.
        walkState.flags[0] = 180;
        walkState.flags[3] = -180;
        // offsets move posX along facing each tick, as flags move posY. At speedScale 256 and
        // timeStep 16, 96 gives 96*256*16 >> 11 = 192, which is three quarters of a pixel.
        walkState.offsets[0] = 96;
        walkState.offsets[1] = 96;
        walkState.offsets[2] = 96;
        walkState.offsets[3] = 96;
        walkState.values[0] = 3;
        walkState.values[1] = 3;
        walkState.values[2] = 3;
        walkState.values[3] = 3;

        lungeState = new SegmentTrack(4, false, idleState, 6);
        lungeState.lengths[0] = 300;
        lungeState.lengths[1] = 500;
        lungeState.lengths[2] = 500;
        lungeState.lengths[3] = 300;
        lungeState.values[2] = 2;

        slideState = new SegmentTrack(3, false, idleState, 5);
        slideState.lengths[0] = 300;
        slideState.lengths[1] = 300;
        slideState.lengths[2] = 500;
        slideState.values[1] = 8;

        attackState = new SegmentTrack(5, false, idleState, 9);
        attackState.lengths[0] = 300;
        attackState.lengths[1] = 100;
        attackState.lengths[2] = 300;
        attackState.lengths[3] = 250;
        attackState.lengths[4] = 350;
        attackState.flags[0] = 120;
        attackState.flags[2] = -120;
        attackState.values[0] = 3;
        attackState.values[1] = 3;
        attackState.values[2] = 3;
        attackState.values[3] = 2;

        jumpState = new SegmentTrack(5, false, idleState, 9);
        jumpState.lengths[0] = 300;
        jumpState.lengths[1] = 200;
        jumpState.lengths[2] = 200;
        jumpState.lengths[3] = 300;
        jumpState.lengths[4] = 150;
        jumpState.offsets[0] = 96;
        jumpState.offsets[1] = 96;
        jumpState.offsets[2] = 96;
        jumpState.offsets[3] = 96;
        jumpState.flags[0] = 180;
        jumpState.flags[3] = -180;
        jumpState.values[0] = 3;
        jumpState.values[1] = 3;
        jumpState.values[2] = 3;
        jumpState.values[3] = 1;

        dodgeState = new SegmentTrack(5, false, idleState, 10);
        dodgeState.lengths[0] = 300;
        dodgeState.lengths[1] = 200;
        dodgeState.lengths[2] = 200;
        dodgeState.lengths[3] = 300;
        dodgeState.lengths[4] = 150;
        dodgeState.offsets[0] = 96;
        dodgeState.offsets[1] = 96;
        dodgeState.offsets[2] = 96;
        dodgeState.offsets[3] = 96;
        dodgeState.flags[0] = 180;
        dodgeState.flags[3] = -180;
        dodgeState.values[0] = 3;
        dodgeState.values[1] = 3;
        dodgeState.values[2] = 3;
        dodgeState.values[3] = 1;

        castState = new SegmentTrack(1, true, idleState, 2);
        // At speedScale 256 and timeStep 16, 128 moves 128*256*16 >> 11 = 256, one whole pixel,
        // per tick.
        castState.offsets[0] = 128;

        defendState = new SegmentTrack(1, true, idleState, 3);
        defendState.values[0] = 5;

        counterState = new SegmentTrack(1, true, idleState, 4);
        counterState.values[0] = 4;

        chargeState = new SegmentTrack(3, false, idleState, 5);
        chargeState.offsets[0] = 64;
        chargeState.lengths[0] = 420;
        chargeState.lengths[1] = 250;
        chargeState.values[1] = 6;
        chargeState.lengths[2] = 150;

        kickState = new SegmentTrack(3, false, idleState, 6);
        kickState.offsets[0] = 24;
        kickState.lengths[0] = 330;
        kickState.offsets[1] = 128;
        kickState.values[1] = 2;
        kickState.lengths[1] = 230;
        kickState.lengths[2] = 120;

        knockbackState = new SegmentTrack(2, false, idleState, 7);
        knockbackState.offsets[0] = -128;
        knockbackState.offsets[1] = -64;
        // These pull posY down, but update clamps it at 0 because the kind is not 11.
        knockbackState.flags[0] = -256;
        knockbackState.flags[1] = -256;
        knockbackState.lengths[0] = 250;
        knockbackState.lengths[1] = 300;
        // done lets changeState accept knockbackState even when the current track is not looping,
        // so a hit interrupts any track except a kind 11 one.
        knockbackState.done = true;
        // active makes toPixels halve delta and makes update use 128 in place of speedScale. With
        // timeStep 16 the -128 offset then moves 128 units, half a pixel, per tick against facing,
        // whatever the fighter's speed.
        knockbackState.active = true;
    }

    /**
     * Called at the end of spawn().
     */
    public abstract void onEnter();

    /**
     * Initializes the actor's position and state.
     *
     * @param x          Spawn X coordinate
     * @param y          Spawn Y coordinate
     * @param recordIndex Record index used by loadMetadata()
     */
    public void spawn(int x, int y, int recordIndex) {
        this.recordIndex = recordIndex;
        // Clears both hit records so no earlier hit carries into the new round.
        for (int i = 0; i < 2; i++) {
            hitType[i] = -1;
        }
        posX = x << 8;
        posY = y << 8;
        flipped = false;
        elapsed = 0;
        // Idle is entered and reset before onEnter, so the subclass hook sees a fresh track.
        // health is not restored here; only loadMetadata sets it.
        currentState = idleState;
        currentState.reset(0, 0);
        onEnter();
    }

    /**
     * Advances actor to the parent of the current animation state.
     * Called when the current state's segments run out.
     *
     * @param delta Time elapsed since last update
     * @return true if state was changed
     */
    public boolean advance(int delta) {
        // The track is rewound unless the key of its heldAction is held (GameEngine.actionHeld).
        if (currentState.heldAction == -1 || !GameEngine.actionHeld[currentState.heldAction]) {
            currentState.rewind();
        }

        // changeState refuses when the parent is null, when the actor is in a kind 11 track, or
        // when the current track is not looping and the parent is not done. In that case update
        // forces the switch itself.
        if (changeState(currentState.parent, delta, currentState.phase)) {
            posY = 0;
            return true;
        }
        return false;
    }

    /** 
     * Hook called at the start of each update.
     */
    public void updateAI(int delta, Actor other) {
    }

    /** Returns the preview drawn beside the health bar. */
    public abstract Image getPreviewImage();

    public void drawPreview(Graphics g, int y) {
        g.drawImage(this.getPreviewImage(), this.previewX, y - 3, 0);
    }

    /**
     * Converts a time duration to animation progress.
     * If the current state is in "active" mode, time is halved; otherwise it is scaled by speedScale.
     */
    public int toPixels(int delta) {
        // Example: delta 40 at speedScale 320 gives 40*320 >> 8 = 50. On an active track it gives
        // 20.
        int n;
        if (this.currentState.active) {
            n = delta >> 1;
        } else {
            n = (delta * this.speedScale) >> 8;
        }
        return n;
    }

    public abstract void onPlaced(int kind, int delta);

    public void update(int delta, int timeStep, Actor other) {
        int deltaPos;
        SegmentTrack otherState;
        int n17;
        int t3, t5, gap;
        int elapsedPixels = toPixels(delta);    // delta * speedScale >> 8
        this.updateAI(delta, other);
        int n18 = this.currentState.cursor;
        // locate is fed the scaled time, and a -1 result is handled as the end of the track, which
        // hands control to the parent.
        if (this.currentState.locate(elapsedPixels) == -1) {
            if (!this.advance(delta)) {
                // Fallback when changeState refuses: the parent is entered anyway and reset with
                // freshly scaled time. Here facing comes straight from phase, with no flipped
                // adjustment.
                facing = this.currentState.phase;
                this.currentState = this.currentState.parent;
                posY = 0;
                elapsedPixels = this.toPixels(delta);
                this.currentState.reset(elapsedPixels, delta);
            }
            // Locates again so the cursor belongs to the newly entered track before the hit check
            // compares it.
            this.currentState.locate(elapsedPixels);
        }
        // The hit check runs once per segment change, not on every tick. n18 holds the cursor from
        // before this tick's locate.
        if (n18 != this.currentState.cursor && other != null) {
            otherState = other.currentState;
            t5 = 1;
            if (facing < 0) {
                t5 = -1;
            }
            // The strike point lies attackRange ahead of posX along the sign of facing; a facing
            // of 0 counts as forward.
            gap = posX + t5 * this.attackRange;
            // Airborne strikes shift by overlayOffset - 40 pixels, converted to fixed point.
            if (airborne) {
                gap += (overlayOffset - 40) * 256 * facing;
            }
            // t3 is the absolute fixed-point distance from the strike point to the opponent.
            t3 = gap - other.posX;
            if (t3 < 0) {
                t3 = -t3;
            }
            switch (this.currentState.value) {
                case 1:
                    // Lands when the opponent is inside its own attackRange and not finished; an
                    // opponent track value of 5 blocks it with sound 9. Example: power 32 (byte 4)
                    // deals 480, so maxHealth 5120 falls after 11 such hits.
                    if (t3 < other.attackRange && !other.isFinished()) {
                        if (otherState.value == 5) {
                            GameEngine.playSound(9);
                            break;
                        }
                        other.takeDamage(1, delta, this.power * 15);
                        hitType[1] = 2;
                        hitTime[1] = delta;
                    }
                    break;
                case 2:
                    // This strike first pauses for 600. It then hits within 15360 (60 px) of a
                    // grounded opponent, ignoring the opponent's track value and isFinished.
                    if (attackRange == 7680) {
                        MainCanvas.idle(600);
                        if (t3 < 15360 && other.posY <= 0) {
                            other.takeDamage(2, delta, this.power * 5);
                            hitType[1] = 3;
                            hitTime[1] = delta;
                            break;
                        }
                        GameEngine.playSound(17);
                        break;
                    }
                    if (t3 < other.attackRange && !other.isFinished()) {
                        // An opponent value of 4 always blocks this strike, and 3 blocks it only
                        // while the attacker is grounded.
                        if (otherState.value != 4 && (otherState.value != 3 || airborne)) {
                            other.takeDamage(2, delta, this.power * 5);
                            hitType[1] = 3;
                            hitTime[1] = delta;
                            break;
                        }
                        GameEngine.playSound(9);
                    }
                    break;
                case 6:
                    // Same rules as case 1, with power * 10 damage.
                    if (t3 < other.attackRange && !other.isFinished()) {
                        if (otherState.value == 5) {
                            GameEngine.playSound(9);
                            break;
                        }
                        other.takeDamage(6, delta, this.power * 10);
                        hitType[1] = 2;
                        hitTime[1] = delta;
                    }
                    break;
                case 8:
                    // No range check and no damage: it only spawns an effect at the actor's pixel
                    // x and plays a sound.
                    GameEngine.effectAt(posX >> 8);
                    GameEngine.playSound(10);
                    break;
            }
        }
        // The motion scale is speedScale normally and 128, half speed, while the track is active.
        int t6 = this.speedScale;
        if (this.currentState.active) {
            t6 = 128;
        }
        // By precedence this is flags*t6*timeStep >> 11. The knockback flag -256 at t6 128 and
        // timeStep 16 subtracts 256, one pixel, per tick.
        posY += this.currentState.flags[this.currentState.cursor] * t6 * timeStep >> 11;
        if (posY < 0 && this.currentState.kind != 11) {
            posY = 0;
        }
        // Candidate X for this tick; it is kept only if the blocking test below allows it.
        n17 = posX + (this.currentState.offsets[this.currentState.cursor] * t6 * timeStep * facing >> 11);
        // An opponent in a kind 11 track never blocks movement.
        if (other != null && other.currentState.kind != 11) {
            t3 = posX - other.posX;
            if (t3 < 0) {
                t3 = -t3;
            }
            deltaPos = n17 - other.posX;
            if (deltaPos < 0) {
                deltaPos = -deltaPos;
            }
            // move only when not closing in on an overlapping opponent
            if (deltaPos > t3 || t3 > this.attackRange + other.attackRange - 2560) {
                // Example: two ranges of 7680 give a threshold of 12800 (50 px). Closer than that,
                // only a step that widens the gap is taken.
                posX = n17;
            }
        } else {
            posX = n17;
        }
        // Offsets are cleared each tick so that onPlaced sets them afresh before paintWithBackdrop
        // reads them.
        drawOffsetX = 0;
        drawOffsetY = 0;
        this.onPlaced(this.currentState.kind, delta);
    }

    /**
     * Knockback (kind 7) and the first segment of a kind 11 track count as finished. Strikes of
     * cases 1 and 6, and the normal case-2 branch, skip such an opponent, and paintWithBackdrop
     * blinks its sprite.
     */
    public boolean isFinished() {
        if (this.currentState.kind == 7) {
            return true;
        }
        else if (this.currentState.kind == 11 && this.currentState.cursor == 0) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * dir becomes facing, with its sign flipped unless the actor is flipped. Checks run in order:
     * null target, kind 11 lock, fallState redirect, then acceptance only if the current track is
     * looping or the target is done. A fallState request skips that last rule and leaves facing
     * unchanged.
     */
    public boolean changeState(SegmentTrack newState, int delta, int dir) {
        int dx;
        if (flipped) {
            dx = dir;
        } else {
            dx = -dir;
        }
        if (newState == null) {
            return false;
        }
        if (this.currentState.kind == 11) {
            return false;
        }
        if (newState == fallState) {
            GameEngine.playSound(1);
            this.currentState = deathState;
            this.currentState.reset(this.toPixels(delta), delta);
            return true;
        }
        if (this.currentState.looping || newState.done) {
            facing = dx;
            this.currentState = newState;
            this.currentState.reset(this.toPixels(delta), delta);
            return true;
        }
        return false;
    }

    /**
     * Damage is subtracted first. At zero or below, the actor enters deathState through fallState
     * with a 200 pause. Otherwise kinds 1, 2 and 6 each play a sound, pause for 100, 30 or 60 and
     * request knockbackState; any other kind only costs health.
     */
    public void takeDamage(int kind, int delta, int damage) {
        health -= damage;
        if (health <= 0) {
            this.changeState(fallState, delta, 1);
            MainCanvas.idle(200);
        } 
        else {
            switch (kind) {
                case 1:
                    GameEngine.playSound(20);
                    MainCanvas.idle(100);
                    this.changeState(knockbackState, delta, 1);
                    break;
                case 2:
                    GameEngine.playSound(15);
                    MainCanvas.idle(30);
                    this.changeState(knockbackState, delta, 1);
                    break;
                case 6:
                    GameEngine.playSound(13);
                    MainCanvas.idle(60);
                    this.changeState(knockbackState, delta, 1);
                    break;
            }
        }
    }

    public void paintOverlay(Graphics g, int phase, int x, int y, boolean enabled) {
    }

    /**
     * The sprite is drawn at y = 134 + drawOffsetY + mapOffsetX and mirrored when flipped. The
     * clip runs from clipX down to at most y 146.
     */
    public void paintWithBackdrop(Graphics g, int x, int mapOffsetX, BackgroundBase theMap) {
        int n = 0;
        if (this.image == null) {
            return;
        }
        // while finished, the sprite blinks on every other frame
        if (GameEngine.frameCounter % 2 == 1 || !this.isFinished()) {
            int n3 = theMap.getReflection(posX);
            int n4 = 134 + this.drawOffsetY;
            DirectUtils.getDirectGraphics(g);
            if (this.flipped) {
                n = DirectGraphics.FLIP_HORIZONTAL;
            } else {
                n = 0;
            }
            // The clip top is 42 normally; while airborne it starts 11 px below the sprite top.
            // Example: mapOffsetX 20 gives a height of 112, and 42 + 112 = 154 > 146 cuts it to
            // 104.
            int clipX = 42;
            if (this.airborne) {
                clipX = n4 + mapOffsetX + 11;
            }
            int n5 = 92 + mapOffsetX;
            if (n5 + clipX > 146) {
                n5 = 146 - clipX;
            }
            g.setClip(0, clipX, 176, n5);
            CachedSprite.drawSprite(g, this.image, this.drawOffsetX + x, n4 + mapOffsetX, 0, n);
            if (n3 > 0) {
                // wavy reflection drawn one scanline at a time
                int iyt0 = GameEngine.clock / 73;
                int n7 = this.image.getHeight();
                int n8 = n4 + n7;
                // Gap between the sprite bottom and the first reflected row. It is 4 px more when
                // the reflection is 1; a negative gap is turned into twice its size.
                int n9 = 134 - n8 + mapOffsetX;
                n9 += 2;
                if (n3 == 1) {
                    n9 += 4;
                }
                if (n9 < 0) {
                    n9 = -n9 * 2;
                }
                n8 += n9;
                // Each pass clips to one screen row n8 while the sprite's y moves down 4 per row.
                // The visible sprite row therefore climbs by 3 each step, so the image appears
                // upside down and squeezed to a third of its height.
                int n10 = n4 + 8;
                // The row count makes the last reflected row y 144.
                int n13 = 146 - n8 - 1;
                for (int i = 0; i < n13; ++i) {
                    g.setClip(0, n8, 176, 1);
                    // Horizontal wobble of 0 to 3 px from the row and the clock, shifted by -1 in
                    // the draw below.
                    int iyt1 = (n8 * 3 + iyt0) % 7 - 3;
                    if (iyt1 < 0) {
                        iyt1 = -iyt1;
                    }
                    CachedSprite.drawSprite(g, this.image, this.drawOffsetX + iyt1 - 1 + x, n10, 0, n);
                    ++n8;
                    n10 += 4;
                }
            }
            // Restores the sprite clip after the one-row reflection clips.
            g.setClip(0, clipX, 176, n5);
        }
    }

    /**
     * Reads one six-byte record from resource "/" + prefix, with record 1 at offset 0. recordIndex
     * 3 skips 12 bytes; 0 or 1 skips none.
     */
    public void loadMetadata(char prefix) {
        InputStream s = this.getClass().getResourceAsStream("/" + prefix);
        try {
            for (int i = 6; i < this.recordIndex * 6; ++i) {
                s.read();
            }
            // Each byte is scaled. For example, speedScale byte 64 becomes 256, and maxHealth byte
            // 5 becomes 5120.
            this.power = s.read() << 3;
            this.speedScale = s.read() << 2;
            this.spriteWidth = s.read() << 3;
            this.reactionTime = s.read() << 6;
            this.maxHealth = s.read() << 10;
            this.looping = s.read() != 0;
            s.close();
        } catch (Exception e) {
        }
        // Any exception, including a missing resource, is swallowed and the fields keep their old
        // values. health is reset to maxHealth either way.
        health = this.maxHealth;
    }

}
