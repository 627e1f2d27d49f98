/*
 * A single-method hook that takes one log string and returns the string to use in its place.
 */
package cn.ff.cloudphone.core.requester.interfaces;

public interface LogFilter
{
    String filter(String log);
}
