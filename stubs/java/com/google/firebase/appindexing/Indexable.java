// Stand-in for com.google.firebase.appindexing.Indexable (firebase-appindexing, not served here).
package com.google.firebase.appindexing;

public interface Indexable {
    class Builder {
        private String name;
        private String url;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        /**
         * Returns an empty Indexable; unlike firebase-appindexing, name and url are dropped.
         */
        public Indexable build() {
            return new Indexable() {
            };
        }
    }
}
