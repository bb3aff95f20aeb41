/*
 * Base class for engine events; each subclass passes a fixed name that its toString prints.
 */
package app.event;

public class EngineEvent {
    public final String name;

    public EngineEvent(String name) {
        this.name = name;
    }
}
