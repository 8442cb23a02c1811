// Stand-in for the phone's MIDP runtime: a clock in microseconds.
package javax.microedition.media;

public interface TimeBase {
	long getTime();
}
