/*
 * Opponent AI for a GameObject. When the other actor's current track is due and holds value 1 or
 * 6, it defends; when it holds 2 and the other is in range, it counters, dodges or attacks.
 * Otherwise it keeps the distance: beyond the other's reach it wanders at random, and within it it
 * charges or lunges. Nothing happens beyond 51200 units.
 */
import javax.microedition.lcdui.Image;

public class Walker
  extends GameObject {
  public Walker() {}
  
  /**
   * 5120 >> 8 is 20 pixels; it is set before super.spawn runs.
   */
  public void spawn(int x, int y, int time) { attackRange = 5120;
    super.spawn(x, y, time);
    loadMetadata('p');
    flipped = true;
    previewX = 142; }
  
  public Image getPreviewImage() { return images[17]; }
  
  public void updateAI(int time, Actor other)
  {
    // i is the absolute horizontal distance in 1/256 pixels.
    int i = posX - other.posX;
    if (i < 0) i = -i;
    boolean due = other.currentState.isDue(reactionTime, time);
    if ((due) && (other.currentState.contains(1))) {
      changeState(defendState, time, 1);
    } else if ((due) && (other.currentState.contains(6))) {
      changeState(defendState, time, 1);
    }
    else if ((due) && (other.currentState.contains(2))) {
      // With the other's attackRange at 7680, this holds below 12800, that is 50 pixels.
      if ((currentState != counterState) && (i - 5120 < other.attackRange))
      {
        // Slots 0 and 1 counter; slots 2 and 3 dodge or attack only while not looping.
        switch ((time >> 2) % 4)
        {
        case 0: 
        case 1: 
          changeState(counterState, time, 1);
          break;
        case 2: 
          if (!looping) changeState(dodgeState, time, 1);
          break;
        case 3: 
          if (!looping) changeState(attackState, time, 1);
          break;
        }
      }
    }
    else if (i < 51200)
    {
      if (i - 5120 >= other.attackRange)
      {
        // Re-picks at most once every 500 time units. nextInt() % 5 can be negative, so only 0 and
        // 2 walk forward and 1 walks back; other results make no state change.
        if (time - elapsed > 500)
        {
          elapsed = time;
          advance(time);
          switch (GameEngine.random.nextInt() % 5)
          {
          case 0: 
          case 2: 
            changeState(walkState, time, 1);
            break;
          case 1: 
            changeState(walkState, time, -1);
          }
        } }
      else { advance(time);
        // In reach, time alternates between charging and, when not looping, lunging.
        switch ((time >> 2) % 2)
        {
        case 0: 
          changeState(chargeState, time, 1);
          break;
        case 1: 
          if (!looping) changeState(lungeState, time, 1);
        }
      }
    }
  }
}
