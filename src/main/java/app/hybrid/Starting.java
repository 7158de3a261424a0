package app.hybrid;

/**
 * Motor P2P em inicialização; endereços pedidos neste estado ficam enfileirados.
 */
public final class Starting extends ResolverEvent {
    /**
     * Single shared instance. While this is the state, P2pController queues play requests.
     */
    public static final Starting INSTANCE = new Starting();

}
