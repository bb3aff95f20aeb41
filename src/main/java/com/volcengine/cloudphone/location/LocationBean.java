/*
 * Plain data holder that pairs an op_type number with an EventDataBean of location readings. The
 * readings include position, altitude, bearing, speed, their accuracies, two timestamps and the
 * provider. It has no logic: every field is read and written only through its getter and setter.
 */
package com.volcengine.cloudphone.location;

public class LocationBean {
    /**
     * May be null until setEvent_data is called. Callers must check it before reading the
     * readings.
     */
    private EventDataBean event_data;
    /**
     * Boxed Integer, so an unset op_type is null rather than 0.
     */
    private Integer op_type;

    public EventDataBean getEvent_data() {
        return event_data;
    }

    public Integer getOp_type() {
        return op_type;
    }

    public void setEvent_data(EventDataBean event_data) {
        this.event_data = event_data;
    }

    public void setOp_type(Integer op_type) {
        this.op_type = op_type;
    }

    /**
     * Mirrors the readings of an android Location. Every field is a boxed type, so a reading that
     * was never set stays null and can be told apart from a real zero.
     */
    public static class EventDataBean{
        private Double accuracyMeters;
        private Double altitude;
        private Double bearing;
        private Double bearingAccuracyDegrees;
        /**
         * Long, not Double. It must hold a whole nanosecond count without the rounding a Double
         * would add to large values.
         */
        private Long elapsedRealtimeNanos;
        private Double latitude;
        private Double longitude;
        private String provider;
        private Double speed;
        private Double speedAccuracyMetersPerSecond;
        /**
         * Long, kept apart from elapsedRealtimeNanos. The two are separate timestamps and are
         * never converted into each other here.
         */
        private Long time;
        private Double verticalAccuracyMeters;

        public Double getAccuracyMeters() {
            return accuracyMeters;
        }

        public Double getAltitude() {
            return altitude;
        }

        public Double getBearing() {
            return bearing;
        }

        public Double getBearingAccuracyDegrees() {
            return bearingAccuracyDegrees;
        }

        public Long getElapsedRealtimeNanos() {
            return elapsedRealtimeNanos;
        }

        public Double getLatitude() {
            return latitude;
        }

        public Double getLongitude() {
            return longitude;
        }

        public String getProvider() {
            return provider;
        }

        public Double getSpeed() {
            return speed;
        }

        public Double getSpeedAccuracyMetersPerSecond() {
            return speedAccuracyMetersPerSecond;
        }

        public Long getTime() {
            return time;
        }

        public Double getVerticalAccuracyMeters() {
            return verticalAccuracyMeters;
        }

        public void setAccuracyMeters(Double accuracyMeters) {
            this.accuracyMeters = accuracyMeters;
        }

        public void setAltitude(Double altitude) {
            this.altitude = altitude;
        }

        public void setBearing(Double bearing) {
            this.bearing = bearing;
        }

        public void setBearingAccuracyDegrees(Double bearingAccuracyDegrees) {
            this.bearingAccuracyDegrees = bearingAccuracyDegrees;
        }

        public void setElapsedRealtimeNanos(Long elapsedRealtimeNanos) {
            this.elapsedRealtimeNanos = elapsedRealtimeNanos;
        }

        public void setLatitude(Double latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(Double longitude) {
            this.longitude = longitude;
        }

        public void setProvider(String provider) {
            this.provider = provider;
        }

        public void setSpeed(Double speed) {
            this.speed = speed;
        }

        public void setSpeedAccuracyMetersPerSecond(Double speedAccuracyMetersPerSecond) {
            this.speedAccuracyMetersPerSecond = speedAccuracyMetersPerSecond;
        }

        public void setTime(Long time) {
            this.time = time;
        }

        public void setVerticalAccuracyMeters(Double verticalAccuracyMeters) {
            this.verticalAccuracyMeters = verticalAccuracyMeters;
        }
    }

}
