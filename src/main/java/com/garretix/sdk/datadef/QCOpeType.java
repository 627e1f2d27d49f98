/*
 * Package-private enum of three plain constants that, unlike the other datadef enums, carry no
 * integer codes.
 */
package com.garretix.sdk.datadef;

/**
 * 内部标记，区分之前的操作
 */
enum QCOpeType {

    TryStart,
    Start,
    Attach
}
