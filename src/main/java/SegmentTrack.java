/**
 * Holds a sequence of segments, each with a length and a value, laid end to end from origin.
 * locate finds the segment holding a position and records its index, value and the distance into
 * it. reset and resetFrom set origin and threshold, rewind, draw fresh jitter and then locate.
 * isDue compares a time with the threshold plus half a span plus jitter. contains searches values
 * from the cursor onward.
 */
public class SegmentTrack
{
  public int[] lengths;
  public int[] offsets;
  public int[] flags;
  public int[] values;
  public int count;
  public int cursor;
  public boolean looping;
  public SegmentTrack parent;
  public int origin;
  public int kind;
  public int value;
  public int phase;
  public int heldAction;
  public int delta = 0;
  public boolean done = false;
  public int threshold;
  private int jitter;
  private SegmentTrack owner;
  public boolean active;
  
  public SegmentTrack(int count, boolean looping, SegmentTrack owner, int kind)
  {
    this.kind = kind;
    this.count = count;
    this.looping = looping;
    this.owner = owner;
    active = false;
    lengths = new int[count];
    offsets = new int[count];
    flags = new int[count];
    values = new int[count];
    // A one-segment track gets length -1, so locate treats it as open-ended.
    if (count != 1) {
      for (int i = 0; i < count; i++)
      {
        lengths[i] = 0;
        offsets[i] = 0;
        flags[i] = 0;
        values[i] = 0;
      }
    } else {
      lengths[0] = -1;
    }
  }
  
  public boolean isDue(int span, int time) {
    // jitter lies in -65535..65535, so jitter % span keeps its sign; span must be non-zero. With
    // span 100, threshold 1000 and jitter 250, the check is true after 1100.
    return time > threshold + span / 2 + jitter % span;
  }
  
  public void reset(int origin, int threshold)
  {
    this.origin = origin;
    this.threshold = threshold;
    rewind();
    jitter = (GameEngine.random.nextInt() % 65536);
    locate(origin);
  }
  
  public void resetFrom(SegmentTrack source, int position, int threshold) {
    origin = source.origin;
    this.threshold = threshold;
    rewind();
    jitter = (GameEngine.random.nextInt() % 65536);
    locate(position);
  }
  
  public boolean contains(int flag) {
    for (int i = cursor; i < count; i++) {
      if (values[i] == flag) return true;
    }
    return false;
  }
  
  public void rewind() {
    heldAction = -1;
    // Restores the owner given to the constructor.
    parent = owner;
    phase = 0;
  }
  
  public int locate(int position)
  {
    cursor = -1;
    int i = 0;
    int j = origin;
    // With no segments, cursor stays -1 and value is left unchanged.
    if (count < 1) return -1;
    for (;;) {
      cursor += 1;
      if (cursor >= count) break;
      i = lengths[cursor];
      // delta is the distance from the current segment's start. With origin 0, lengths {10,20} and
      // position 15: segment 0 ends at 10, then segment 1 gives delta 5 and returns 1.
      delta = (position - j);
      j += i;
      if (position <= j) {
        value = values[cursor];
        return cursor;
      }
    }
    // a length of -1 marks an open-ended last segment
    if (i == -1) {
      // The -1 also pulled j one below the running total, so positions past the earlier segments
      // land here on the last one.
      cursor -= 1;
      value = values[cursor];
      return cursor;
    }
    // Past the end of a closed track: no segment, and value 0.
    cursor = -1;
    value = 0;
    return -1;
  }
}
