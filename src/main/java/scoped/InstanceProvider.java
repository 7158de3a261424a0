package scoped;

/** A {@link ba.a_2} implementation which returns the value directly. */
public final class InstanceProvider implements ProviderSource, j5.a_2 {
  public final Object instance;

  /** Instantiates a new {@link InstanceProvider} with an instance. */
  public InstanceProvider(Object instance) {
    this.instance = instance;
  }

  @Override
  public Object get() {
    // Returns the same object on every call, including null if it was built with null.
    return instance;
  }
}
