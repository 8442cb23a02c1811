/*
 * Declares an empty package-private class with no fields or methods.
 */
package javax.microedition.media;

class SampledAudioPlayer {
}
