/*
 * Single callback taking an event type, two ints and an object.
 */
package unnamed;

public interface Callback {
	public int invoke(int type,int num,int num2,Object obj);
}
