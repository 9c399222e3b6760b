/*
 * Classifies the orientation of a line such as a fence or robot, with UNKNOWN before it is set.
 */
package nl.ralvetec.mobile.cowlocatormap;

enum Directions {
    UNKNOWN, HORIZONTAL, VERTICAL, DIAGONAL
}
