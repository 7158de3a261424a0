package scoped;

/**
 * A {@link ba.a_2} implementation which only creates the value once.
 *
 */
public final class ScopedProvider implements ba.a_2, j5.a_2 {

  public static final Object UNINITIALIZED = new Object();

  /** Content is either the created value or {@link #UNINITIALIZED}. */
  public volatile Object instance = UNINITIALIZED;
  /**
   * The factory that is used to create the value.
   *
   * <p>This is set to {@code null} once the value has been created.
   */
  public volatile ProviderSource delegate;

  /** Instantiates a new {@link ScopedProvider} with a delegate factory. */
  public ScopedProvider(ProviderSource delegate) {

    this.delegate = delegate;
  }

  /**
   * Returns a provider that caches the instance from the given delegate provider.
   */
  public static ba.a_2 create(ProviderSource delegate) {
    // A delegate that is already a ScopedProvider caches its own value, so it is returned as is
    // and not wrapped a second time.
    if ((Object) delegate instanceof ScopedProvider) {
      return delegate;
    }
    return new ScopedProvider(delegate);
  }

  @Override
  public Object get() {
    // A local variable is used instead of the volatile field to ensure the field is not read more
    // than once.
    Object result = instance;
    // The lock is taken only while no value is stored. After that, every call returns the cached
    // value without synchronizing.
    if (result == UNINITIALIZED) {
      synchronized (this) {
        result = instance;
        if (result == UNINITIALIZED) {
          result = delegate.get();
          // The delegate may have called back into get() and already stored a value.
          Object current = instance;
          // A recursive call may already have stored a value. A different result would mean two
          // instances exist, so this fails instead of keeping either one.
          if (current != UNINITIALIZED && current != result) {
            throw new IllegalStateException("Scoped provider was invoked recursively returning different results: "
                + current + " & " + result + ". This is likely due to a circular dependency.");
          }
          instance = result;
          // null out the reference to the provider. We are never going to need it again, so we
          // can make it eligible for GC.
          delegate = null;
        }
      }
    }
    return result;
  }
}
