package app.clock;

// Marker for clock listeners (ClockTarget).
public interface ClockListener {
}
