// Stand-in for the phone's MIDP runtime: a media failure.
package javax.microedition.media;

/**
 * Lacks MIDP's message constructor.
 */
public class MediaException extends Exception {
}
