/*
 * Resolver event naming the channel address being started, or waiting in P2pController's queue;
 * equality and hash follow that single address.
 */
package app.hybrid;

import java.util.Objects;

/**
 * Canal em preparação no motor P2P, ou enfileirado até o motor ficar pronto.
 */
public final class Preparing extends ResolverEvent {
    public final String channelUrl;

    public Preparing(String url) {
        super();
        this.channelUrl = url;
    }

    @Override
    public boolean equals(Object that) {
        if (this == that) {
            return true;
        }
        if (!(that instanceof Preparing)) {
            return false;
        }

        // Two null addresses compare equal here, while hashCode dereferences channelUrl and needs
        // it non-null.
        if (!(Objects.equals(this.channelUrl, ((Preparing)(that)).channelUrl)))
            return false;
        return true;

    }

    @Override
    public int hashCode() {
        return channelUrl.hashCode();
    }

    @Override
    public String toString() {
        return new StringBuilder("Preparing(channelUrl=").append(channelUrl).append(')').toString();
    }

}
