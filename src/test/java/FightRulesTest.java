/*
 * Checks Actor's fight rules by calling update by hand in 16 ms steps, outside a running bout. The
 * rules covered are a hit in reach, a miss out of reach, a block, a fall at zero health, and a
 * track that loops while its action is held. Phone.launch runs once before all of them.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules of Actor's that a fight rests on, with the game's own fighters. */
public class FightRulesTest {
    @BeforeClass
    public static void startOnce() throws Exception {
        Phone.launch();
    }

    /** The player at x, facing right, runs its hit on the other, who stands still. */
    static GameObject strike(int x, Actor other) {
        GameObject p = new GameObject();
        // Record 3 is the player's record. flipped set to true faces the player right, toward the
        // other fighter.
        p.spawn(x, 0, 3);
        p.flipped = true;
        assertTrue(p.changeState(p.chargeState, 0, 1));
        // Seventy-four steps of 16 ms cover about 1.2 s, long enough for the hit to land and the
        // target to react.
        for (int time = 16; time < 1200; time += 16) {
            p.update(time, 16, other);
        }
        return p;
    }

    @Test
    public void aHitInReachCostsHealthAndKnocksBack() throws Exception {
        Obstacle o = new Obstacle();
        o.spawn(70, 0, 1);
        GameObject p = strike(40, o);
        // A landed hit costs ten times the striker's power.
        assertEquals(o.maxHealth - p.power * 10, o.health);
        assertSame(o.knockbackState, o.currentState);
        assertTrue(o.isFinished());
    }

    @Test
    public void aStrikeOutOfReachMisses() throws Exception {
        Obstacle o = new Obstacle();
        // At 150 the target stands 110 px away, against 30 px in the hit-in-reach case.
        o.spawn(150, 0, 1);
        strike(40, o);
        assertEquals(o.maxHealth, o.health);
    }

    @Test
    public void aBlockHoldsAgainstAHit() throws Exception {
        Walker w = new Walker();
        w.spawn(70, 0, 1);
        // Not flipped, the Walker faces left, toward the striker.
        w.flipped = false;
        assertTrue(w.changeState(w.defendState, 0, 1));
        strike(40, w);
        assertEquals(w.maxHealth, w.health);
    }

    @Test
    public void aFighterAtZeroHealthFallsAndStaysDown() throws Exception {
        Obstacle o = new Obstacle();
        o.spawn(70, 0, 1);
        o.health = 1;
        strike(40, o);
        assertTrue(o.health <= 0);
        assertSame(o.deathState, o.currentState);
        // Once down, the fighter refuses every new state, even at a later time.
        assertFalse(o.changeState(o.idleState, 2000, 1));
    }

    @Test
    public void aMarkedTrackRepeatsWhileItsMarkIsActive() throws Exception {
        GameObject p = new GameObject();
        p.spawn(40, 0, 3);
        assertTrue(p.changeState(p.walkState, 0, 1));
        // Game action 2 is Canvas.LEFT; the mark holds while that action is held.
        GameEngine.actionHeld[2] = true;
        int time = 0;
        while ((time += 16) < 1500) {
            // Each step sets the loop anew, as GameEngine.tick does, because the track's marks are
            // set per update.
            p.walkState.heldAction = 2;
            p.walkState.parent = p.walkState;
            p.walkState.phase = p.facing;
            p.update(time, 16, null);
        }
        assertSame(p.walkState, p.currentState);
        GameEngine.actionHeld[2] = false;
        // With the action released, the walk runs out and the fighter returns to idle within 1.5
        // s.
        while ((time += 16) < 3000) {
            p.update(time, 16, null);
        }
        assertSame(p.idleState, p.currentState);
    }
}
