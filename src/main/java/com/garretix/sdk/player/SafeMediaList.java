/*
 * Declares an empty class with no fields or methods.
 */
package com.garretix.sdk.player;

public class SafeMediaList {
}
