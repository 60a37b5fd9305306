/*
 * Lists four sort choices as bare enum constants with no fields or behaviour.
 */
package api;

public enum SortOrder {
    DEFAULT,
    NEW_ON_TOP,
    A_TO_Z,
    Z_TO_A,
}
