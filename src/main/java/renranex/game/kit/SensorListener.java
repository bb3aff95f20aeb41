package renranex.game.kit;

public interface SensorListener {
    void onSensorSamper(int i, int i2);
}
