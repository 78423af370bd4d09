// Stand-in for the Qiniu SDK's Configuration (its cloud can't be had here): only the zone the app sets.
package com.qiniu.android.storage;

import com.qiniu.android.common.AutoZone;

public final class Configuration {
    final AutoZone zone;

    private Configuration(Builder builder) {
        zone = builder.zone;
    }

    public static class Builder {
        private AutoZone zone = new AutoZone(true, null);

        public Builder zone(AutoZone zone) {
            this.zone = zone;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
