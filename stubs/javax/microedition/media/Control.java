// Stand-in for the phone's MIDP runtime: a control a Player hands out.
package javax.microedition.media;

public interface Control {
}
