/*
 * Provider type that ScopedProvider wraps and InstanceProvider implements; it extends ba.a_2.
 */
package scoped;

public interface ProviderSource extends ba.a_2 {}
