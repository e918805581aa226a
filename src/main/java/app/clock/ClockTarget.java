/*
 * Holds a task target and two int values, set once in the constructor and readable as public final
 * fields.
 */
package app.clock;

import app.tasks.TaskTarget;

public final class ClockTarget implements ClockListener {
    public final TaskTarget target;
    public final int firstValue;
    public final int secondValue;
    
    public ClockTarget(final TaskTarget target,
                       final int first, final int second) {
        this.target = target;
        this.firstValue = first;
        this.secondValue = second;
    }
}
