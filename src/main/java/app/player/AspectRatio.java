/*
 * Lists three aspect-ratio choices as plain enum constants with no fields or behaviour.
 */
package app.player;

public enum AspectRatio {
    AR_MATCH_PARENT,
    AR_16_9_FIT_PARENT,
    AR_4_3_FIT_PARENT,
}
