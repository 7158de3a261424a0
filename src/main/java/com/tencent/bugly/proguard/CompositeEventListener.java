/*
 * Fans out OkHttp's per-call lifecycle events to a list of listeners, so several observers can
 * share one client that accepts only a single EventListener. Each override loops over listeners in
 * list order and passes its arguments through unchanged, keeping no state of its own; the list is
 * the only shared state.
 */
package com.tencent.bugly.proguard;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * Forwards every event to all registered listeners.
 */
public class CompositeEventListener extends EventListener {
    /**
     * Public and mutable, so fill it before the client starts calls: the enhanced for loops
     * iterate it directly, and an ArrayList changed structurally mid-loop throws
     * ConcurrentModificationException. Insertion order is delivery order, an empty list makes
     * every event a no-op, and a listener added twice receives each event twice.
     */
    public ArrayList<okhttp3.EventListener> listeners = new ArrayList<>();

    /**
     * If a listener throws, the listeners after it never see the event and the exception goes back
     * to OkHttp's calling thread; the same holds for every method here.
     */
    @Override
    public void callEnd(Call call) {
        for (okhttp3.EventListener listener : listeners) {
            listener.callEnd(call);
        }
    }

    /**
     * OkHttp ends a call with either callEnd or callFailed, so a listener tracking outcomes needs
     * both.
     */
    @Override
    public void callFailed(Call call, IOException ioe) {
        for (okhttp3.EventListener listener : listeners) {
            listener.callFailed(call, ioe);
        }
    }

    /**
     * Forwarded first in a call's lifecycle, so per-call state a listener sets up here exists for
     * the later events.
     */
    @Override
    public void callStart(Call call) {
        for (okhttp3.EventListener listener : listeners) {
            listener.callStart(call);
        }
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        for (okhttp3.EventListener listener : listeners) {
            listener.connectEnd(call, inetSocketAddress, proxy, protocol);
        }
    }

    /**
     * A failed attempt can be followed by another connectStart on a different route within the
     * same call.
     */
    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        for (okhttp3.EventListener listener : listeners) {
            listener.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        }
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        for (okhttp3.EventListener listener : listeners) {
            listener.connectStart(call, inetSocketAddress, proxy);
        }

    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        for (okhttp3.EventListener listener : listeners) {
            listener.connectionAcquired(call, connection);
        }
    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
        for (okhttp3.EventListener listener : listeners) {
            listener.connectionReleased(call, connection);
        }
    }

    /**
     * The host name and the resolved address list are passed on without copying, so a listener
     * that alters the list affects the listeners that follow it.
     */
    @Override
    public void dnsEnd(Call call, String string, List<InetAddress> list) {
        for (okhttp3.EventListener listener : listeners) {
            listener.dnsEnd(call, string, list);
        }
    }

    @Override
    public void dnsStart(Call call, String string) {
        for (okhttp3.EventListener listener : listeners) {
            listener.dnsStart(call, string);
        }
    }

    /**
     * The long is the count of request body bytes sent, as reported by OkHttp.
     */
    @Override
    public void requestBodyEnd(Call call, long l) {
        for (okhttp3.EventListener listener : listeners) {
            listener.requestBodyEnd(call, l);
        }
    }

    @Override
    public void requestBodyStart(Call call) {
        for (okhttp3.EventListener listener : listeners) {
            listener.requestBodyStart(call);
        }
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        for (okhttp3.EventListener listener : listeners) {
            listener.requestHeadersEnd(call, request);
        }
    }

    @Override
    public void requestHeadersStart(Call call) {
        for (okhttp3.EventListener listener : listeners) {
            listener.requestHeadersStart(call);
        }
    }

    /**
     * The long is the count of response body bytes read, as reported by OkHttp.
     */
    @Override
    public void responseBodyEnd(Call call, long l) {
        for (okhttp3.EventListener listener : listeners) {
            listener.responseBodyEnd(call, l);
        }
    }

    @Override
    public void responseBodyStart(Call call) {
        for (okhttp3.EventListener listener : listeners) {
            listener.responseBodyStart(call);
        }
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        for (okhttp3.EventListener listener : listeners) {
            listener.responseHeadersEnd(call, response);
        }
    }

    @Override
    public void responseHeadersStart(Call call) {
        for (okhttp3.EventListener listener : listeners) {
            listener.responseHeadersStart(call);
        }
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        for (okhttp3.EventListener listener : listeners) {
            listener.secureConnectEnd(call, handshake);
        }
    }

    /**
     * Fired only for TLS connections; plain HTTP calls skip both secureConnect events.
     */
    @Override
    public void secureConnectStart(Call call) {
        for (okhttp3.EventListener listener : listeners) {
            listener.secureConnectStart(call);
        }
    }
}
