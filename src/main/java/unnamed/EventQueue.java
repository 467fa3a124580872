/*
 * Fixed-size ring buffer of int events, shared between the input callbacks that push and the loop
 * that polls. Both operations lock on the buffer array, and count tells a full queue from an empty
 * one when the two indices meet.
 */
package unnamed;

public final class EventQueue
{
  private int[] buffer;
  private int writeIndex;
  private int readIndex;
  private int count;
  
  /**
   * A size of zero or less falls back to 16 slots.
   */
  public EventQueue(int size)
  {
    if (size <= 0) {
      size = 16;
    }
    this.buffer = new int[size];
    reset();
  }
  
  public final void reset()
  {
    this.writeIndex = 0;
    this.readIndex = 0;
    this.count = 0;
  }
  
  public final int poll()
  {
    synchronized (this.buffer)
    {
      if (this.count <= 0) {
        return 0;
      }
      int event = this.buffer[(this.readIndex++)];
      if (this.readIndex >= this.buffer.length) {
        this.readIndex = 0;
      }
      this.count -= 1;
      return event;
    }
  }
  
  public final boolean push(int event)
  {
    synchronized (this.buffer)
    {
      if (this.count >= this.buffer.length) {
        return false;
      }
      this.buffer[(this.writeIndex++)] = event;
      if (this.writeIndex >= this.buffer.length) {
        this.writeIndex = 0;
      }
      this.count += 1;
      return true;
    }
  }
}
