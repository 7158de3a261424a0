/*
 * Immutable settings for the P2P engine: an auth URL, a domain suffix, a broker value and
 * credentials. P2pController keeps one instance in a volatile field, and its key method reads only
 * the first three fields.
 */
package app.hybrid;

import java.util.Objects;

public final class EngineConfig {
    public final String authUrl;
    public final String domainSuffix;
    public final String mkBroker;
    public final String username;
    public final String password;

    public EngineConfig(String authUrl, String domainSuffix, String mkBroker, String username, String password) {
        this.authUrl = authUrl;
        this.domainSuffix = domainSuffix;
        this.mkBroker = mkBroker;
        this.username = username;
        this.password = password;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof EngineConfig)) {
            return false;
        }
        EngineConfig that = (EngineConfig) other;


        // Objects.equals lets null fields compare equal, but hashCode calls hashCode on every
        // field, so hashing needs all five non-null.
        if (!(Objects.equals(this.authUrl, that.authUrl)))
            return false;
        if (!(Objects.equals(this.domainSuffix, that.domainSuffix)))
            return false;
        if (!(Objects.equals(this.mkBroker, that.mkBroker)))
            return false;
        if (!(Objects.equals(this.username, that.username)))
            return false;
        if (!(Objects.equals(this.password, that.password)))
            return false;
        return true;
    }
    @Override
    public int hashCode() {
        // Folds the five field hashes in order with multiplier 31 and adds password's hash last
        // without a final multiply.
        int result = ((((((authUrl.hashCode() * 31) + domainSuffix.hashCode()) * 31) + mkBroker.hashCode()) * 31) + username.hashCode()) * 31;
        return password.hashCode() + result;
    }
    @Override
    public String toString() {
        // Writes all five fields into the returned text, username and password included.
        return new StringBuilder("EngineConfig(authUrl=").append(authUrl)
                .append(", domainSuffix=").append(domainSuffix).append(", mkBroker=").append(mkBroker)
                .append(", username=").append(username).append(", password=").append(password).append(')').toString();
    }

}
