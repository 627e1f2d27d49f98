/*
 * Holds one int state value, which getState reads and setState replaces.
 */
package cn.ff.cloudphone.core.eventdef;

public class SetStateViewStateEvent {
    private int state;

    public SetStateViewStateEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
