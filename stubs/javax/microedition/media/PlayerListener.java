// Stand-in for the phone's MIDP runtime: a listener a Player keeps; nothing here calls it.
package javax.microedition.media;

/**
 * Lacks MIDP's playerUpdate method.
 */
public interface PlayerListener {
}
