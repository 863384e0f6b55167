// Stand-in for the unserved IM service SDK: the user info sent when a customer-service chat opens.
package io.rong.imlib.model;

public class CSCustomServiceInfo {
    private final String userId;

    private CSCustomServiceInfo(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public static class Builder {
        private String userId;

        public Builder userId(String userId) {
            this.userId = userId;
            return this;
        }

        public CSCustomServiceInfo build() {
            return new CSCustomServiceInfo(userId);
        }
    }
}
