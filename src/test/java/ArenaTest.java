import static org.junit.Assert.*;

import org.junit.Test;

public class ArenaTest {
    static Walker walker() throws Exception {
        return (Walker) Phone.engine("opponent");
    }

    static void arena(int downs) throws Exception {
        while (Phone.state() != 20) {
            Phone.key(Phone.DOWN);
        }
        FightTest.startMode(downs);
    }

    @Test
    public void arenasFightWalkerAtTheirRecordsAndEnterTheMastersOfArena() throws Exception {
        Phone.start();
        arena(2);
        Walker easy = walker();
        assertEquals(6 << 3, easy.power);
        // Walker faces right, so it starts left of the player, who faces it.
        Actor player = (Actor) Phone.engine("player");
        assertTrue(easy.flipped && !player.flipped && easy.posX < player.posX);
        // A bout lost with no damage done does not place: no prompt, and no row is lit.
        player.health = 1;
        Phone.waitState(27, 90000);
        assertEquals(2, ((Integer) Phone.get("selectedLevel")).intValue());
        assertEquals(-1, GameEngine.newEntryIndex);

        arena(3);
        Walker hard = walker();
        assertEquals(10 << 3, hard.power);
        assertTrue(hard.maxHealth > easy.maxHealth);
        hard.takeDamage(1, GameEngine.clock, hard.health);
        AdventureTest.enterName("Champ");
        Phone.waitState(27, 10000);
        assertEquals(0, GameEngine.newEntryIndex);
        assertEquals("1. Champ " + (hard.maxHealth / 10 + 500), Phone.items()[0]);
    }
}
