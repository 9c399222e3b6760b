/*
 * Display states of an animal. AnimalView gives RED, YELLOW and GREEN fixed backgrounds, and BLINK
 * alternates green and white.
 */
package nl.ralvetec.mobile.cowlocatormap;

public enum AnimalStatuses {
	RED, YELLOW, GREEN, BLINK
}
