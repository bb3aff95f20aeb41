/*
 * Declares one callback that takes a sensor type and a state.
 */
package renranex.game.kit;

public interface SensorListener {
    void onSensorSamper(int sensorType, int state);
}
