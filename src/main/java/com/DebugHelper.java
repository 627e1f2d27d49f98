/*
 * Declares a class with no members.
 */
package com;

public class DebugHelper {
}
