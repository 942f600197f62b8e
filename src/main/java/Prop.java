/**
 * A unit that does not fight: the merchants, whose params[18] is their merchantType, and the
 * pickups.
 */
public class Prop extends Unit {
}
