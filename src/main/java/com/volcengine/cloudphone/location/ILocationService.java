/*
 * Contract for a location source that can start continuous or one-shot updates to an
 * ILocationListener and stop them. RequestOptions bundles the request parameters.
 * DefaultLocationService passes all three of them for continuous updates, but only the provider
 * for a single update.
 */
package com.volcengine.cloudphone.location;

public interface ILocationService {

    void requestLocationUpdates(RequestOptions options, ILocationListener listener);

    void requestSingleUpdate(RequestOptions options, ILocationListener listener);

    void stopUpdates();

    /**
     * Has no setters, so the values fixed in the constructor are the ones read by the service.
     */
    class RequestOptions{
        private long mMinTime;
        private float mMinDistance;
        private String mProvider;

        public RequestOptions(String provider, long minTime, float minDistance) {
            this.mProvider = provider;
            this.mMinTime = minTime;
            this.mMinDistance = minDistance;
        }

        public float getMinDistance() {
            return mMinDistance;
        }

        public long getMinTime() {
            return mMinTime;
        }

        public String getProvider() {
            return mProvider;
        }

        @Override
        public String toString() {
            return "RequestOptions{" +
                    "mMinTime=" + mMinTime +
                    ", mMinDistance=" + mMinDistance +
                    ", mProvider='" + mProvider + '\'' +
                    '}';
        }
    }

}
