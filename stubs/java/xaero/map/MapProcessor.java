// Stand-in for Xaero's World Map 1.20.1 xaero.map.MapProcessor: the map processor of a session, that a map screen is built on.
package xaero.map;

public class MapProcessor {
}
