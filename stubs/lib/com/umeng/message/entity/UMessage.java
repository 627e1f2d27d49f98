// Stand-in for the unserved Umeng push SDK: only the members this app calls.
package com.umeng.message.entity;

/** A pushed message: a custom payload, or a title and text to notify. */
public class UMessage {
    public String custom;
    public String title;
    public String text;
}
