package result;

/** Result of an API call: Ok with the value, or Fail with the message and status. */
public abstract sealed class ApiResult<T> permits Ok, Fail {
}
