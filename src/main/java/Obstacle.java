/*
 * An Actor whose four frames are static and shared by every instance: they are loaded once and
 * released together. onPlaced picks frame 0..2 from the state id and its track cursor, then turns
 * the fixed-point position into draw offsets. updateAI advances the current state and, every few
 * time steps, switches to slideState or attackState.
 */
import javax.microedition.lcdui.Image;

public class Obstacle
  extends Actor {
  public static Image[] frames = new Image[4];
  /**
   * Guards loadFrames so the images are read only once until unloadFrames clears it.
   */
  public static boolean loaded = false;
  /**
   * Horizontal correction per frame, subtracted when unflipped and added when flipped.
   */
  public static int[] frameOffsets = { -1, -1, -1, 0 };
  
  public Obstacle() { previewX = 142;
    initStates();
    // Same 1/256-pixel units as posX: 7680 >> 8 is 30 pixels.
    attackRange = 7680;
    flipped = false;
  }
  
  public void onEnter() { loadFrames();
    loadMetadata('v');
  }
  
  public static void loadFrames() {
    if (!loaded) { loaded = true;
      for (int i = 0; i < 4; i++) {
        frames[i] = MainCanvas.loadImage("r" + i);
      }
    }
  }
  
  public static void unloadFrames() {
    loaded = false;
    for (int i = 0; i < 4; i++) frames[i] = null;
    // The references are cleared first so the collector can reclaim the images.
    System.gc();
  }
  
  public void onPlaced(int stateId, int time)
  {
    // pose selects frame 0..2 here. Frame 3 serves only as the preview image.
    pose = 0;
    switch (stateId)
    {
    // States 0 and 11 keep pose 0 and zero posY only at the first segment.
    case 0: 
    case 11: 
      if (currentState.cursor == 0) posY = 0; break;
    case 9: 
      if (currentState.cursor < 3) { pose = 1;
      } else {
        posY = 0;
      }
      break;
    case 5: 
      if (currentState.cursor != 2) pose = 2;
      break;
    }
    
    image = frames[pose];
    // Raises the draw position by the frame height plus the height above ground in whole pixels.
    drawOffsetY += -(posY >> 8) - image.getHeight();
    if (!flipped) {
      // posX 2560 with pose 0 gives 10 - (-1) = 11 pixels added.
      drawOffsetX += (posX >> 8) - frameOffsets[pose];
    } else {
      drawOffsetX = -drawOffsetX + (posX >> 8) + frameOffsets[pose];
    }
  }
  
  public void updateAI(int time, Actor other)
  {
    if (currentState.kind == 0) {
      advance(time);
      // Only slots 4 and 5 of the six-step cycle act; slot 4 is skipped while looping.
      switch ((time >> 2) % 6)
      {
      case 4: 
        if (!looping) changeState(slideState, time, 1);
        break;
      case 5: 
        changeState(attackState, time, 1);
      }
    }
  }
  

  public Image getPreviewImage()
  {
    return frames[3];
  }
}
