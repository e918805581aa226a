package app.tasks;

// The target a ClockTarget holds.
public class TaskTarget {
}
